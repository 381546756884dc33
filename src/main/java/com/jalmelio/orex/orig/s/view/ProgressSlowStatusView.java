/*
 * Slow-charging badge, built like its two siblings. It sets slow-stage images and a label, and
 * shares its description image through the static slowDesImage. On touch it shows only that
 * description and reports the slow-button action.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.charge.battery.model.BatteryTextModel;

public class ProgressSlowStatusView extends ProgressBaseStatusView {

    private static String TAG = ProgressBaseStatusView.class.getName();

    public static ImageView slowDesImage;

    public ProgressSlowStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressSlowStatusView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Called from the base constructor through initViews, before any field initialization of
        // this class. super.initViews must come first, since it binds the base views written
        // below.
        initStatusViews();
    }

    public void initStatusViews() {

        // Same id as the sibling badges; the static field ends up pointing at the latest
        // instance's view.
        slowDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);

        fastImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_slow));
        runImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_slow_ing));
        statusText.setText(getResources().getString(R.string.b_battery_status_slow_text));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        slowDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears only a reference to this instance's own view, leaving one set by a newer instance
        // untouched.
        if (slowDesImage == findViewById(R.id.iv_battery_fast_des)) {
            slowDesImage = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Restarts the shared 4000 ms hide timer. The return value is discarded because this badge
        // always consumes the touch.
        super.onTouchEvent(event);

        ProgressNormalStatusView.normalDesImage.setVisibility(View.INVISIBLE);
        ProgressFastStatusView.fastDesImage.setVisibility(View.INVISIBLE);

        slowDesImage.setVisibility(View.VISIBLE);

        // Recorded as an action so ProgressStatusView can show the action text rather than the
        // description text.
        BatteryTextModel.getInstance().setAction(BatteryTextModel.TextAction.BATTERY_SLOW_BUTTON_ACTION);
        return true;
    }
}
