/*
 * Fast-charging badge. It fills the base layout with fast-stage images and a label, and publishes
 * its description image in a static field that the sibling badges and the base class hide.
 * Touching it hides the other two descriptions, shows its own and reports the fast-button action
 * to BatteryTextModel.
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

public class ProgressFastStatusView extends ProgressBaseStatusView {

    private static String TAG = ProgressFastStatusView.class.getName();

    private Context mContext;
    public static ImageView fastDesImage;

    
    public ProgressFastStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, so mContext is still null while initViews runs from the base
        // constructor.
        mContext = context;
    }

	public ProgressFastStatusView(Context context) {
		super(context);
	}
	
	@Override
	public void initViews() {
		// super must run first, because initStatusViews writes into fastImage, runImage and
		// statusText, which are bound there.
		super.initViews();
		initStatusViews();
	}
	
	public void initStatusViews() {
	    
		// Each badge looks up the same id within its own inflated subtree. The static field keeps
		// the view of the most recently initialized or attached instance.
		fastDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);
        fastImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_fast));
        runImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_battery_fast_ing));
        statusText.setText(getResources().getString(R.string.b_battery_status_fast_text));
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fastDesImage = (ImageView) findViewById(R.id.iv_battery_fast_des);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the static field only if it still points at this instance's view, so detaching an
        // older instance leaves a newer one's reference intact.
        if (fastDesImage == findViewById(R.id.iv_battery_fast_des)) {
            fastDesImage = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs the base logic so the 4-second hide timer restarts. Its result is ignored and true
        // is returned to consume the gesture.
        super.onTouchEvent(event);

        ProgressNormalStatusView.normalDesImage.setVisibility(View.INVISIBLE);
        ProgressSlowStatusView.slowDesImage.setVisibility(View.INVISIBLE);

        fastDesImage.setVisibility(View.VISIBLE);

        BatteryTextModel.getInstance().setAction(BatteryTextModel.TextAction.BATTERY_FAST_BUTON_ACTION);
        return true;
    }
}
