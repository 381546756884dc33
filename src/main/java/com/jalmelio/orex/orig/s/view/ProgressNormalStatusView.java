/*
 * Normal-charging badge, built like the fast badge. It sets normal-stage images and a label, and
 * exposes its description image through the static normalDesImage for the siblings and the base
 * class. On touch it shows only its own description and reports the normal-button action.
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

public class ProgressNormalStatusView extends ProgressBaseStatusView {

    private static String TAG = ProgressBaseStatusView.class.getName();

    public static ImageView normalDesImage;

    public ProgressNormalStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public ProgressNormalStatusView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		// super must run first, because initStatusViews uses the images and label bound by the
		// base initViews. The base constructor calls this before this class's constructor body
		// runs.
		super.initViews();
		initStatusViews();
	}
	
	public void initStatusViews() {
	    // Uses the same id as the other badges, resolved inside this instance's own subtree.
	    normalDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);
        fastImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_normal));
        runImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_normal_ing));
        statusText.setText(getResources().getString(R.string.b_battery_status_normal_text));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		normalDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the static reference only while it is still this instance's view, so a newer
		// attached instance keeps its own.
		if (normalDesImage == findViewById(R.id.iv_battery_fast_des)) {
			normalDesImage = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		ProgressFastStatusView.fastDesImage.setVisibility(View.INVISIBLE);
		ProgressSlowStatusView.slowDesImage.setVisibility(View.INVISIBLE);

		// Shown after hiding the other two, so only this description remains visible. The hide
		// timer restarted by super.onTouchEvent hides it 4000 ms later.
		normalDesImage.setVisibility(View.VISIBLE);

        BatteryTextModel.getInstance().setAction(BatteryTextModel.TextAction.BATTERY_NORMAL_BUTTON_ACTION);
        return true;
	}
}
