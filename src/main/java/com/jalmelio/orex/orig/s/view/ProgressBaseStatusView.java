/*
 * Base for the three charge-stage badges: fast, normal and slow. It inflates a shared layout
 * holding a spinning ring, a stage icon, a completion icon and a label, and lets subclasses swap
 * in stage images through the overridable initViews. setViewStatus starts or stops the ring spin
 * and recolours the label. Touching a badge restarts a 4-second timer on a shared static runnable,
 * which hides the description images held in the subclasses' static fields. updateStatusTip hides
 * those images at once and picks a description text from ProgressStatusView's static battery
 * range.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.charge.battery.model.BatteryStatusModel;
import com.jalmelio.orex.charge.battery.model.BatteryTextModel;
import com.jalmelio.orex.charge.battery.model.RotateInterpolator;
import com.jalmelio.orex.base.util.BatteryLog;

public class ProgressBaseStatusView extends RelativeLayout {

    private static String TAG = ProgressBaseStatusView.class.getName();
	/** 电池中间加载动画*/
    public ImageView rotateImage;
    public ImageView fastImage;
    /**完成图标*/
    public ImageView completeImage;
    public ImageView runImage;
    public TextView statusText;
    private RotateAnimation rotateAnimation;
    /**
     * One handler per instance, so removeCallbacks in onTouchEvent and onDetachedFromWindow only
     * cancels posts made through this instance's handler.
     */
    public Handler handler = new Handler();
    public View rootView;

    public ProgressBaseStatusView(Context context) {
        // This constructor does not inflate the layout, so every child view field stays null.
        super(context);
    }

    public ProgressBaseStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews is overridable and runs here, before subclass field initializers and
        // constructor bodies, so overrides may only use fields set by this class.
        initViews();
        initAnimation();
    }

    private void initAnimation() {
        // A full turn from 0 to 359 degrees about the view's centre, one turn per 1800 ms,
        // repeating until cancelled. The same object is reused for every start.
        rotateAnimation = new RotateAnimation(0,359, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new RotateInterpolator());
        rotateAnimation.setDuration(1800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void initViews(){
        // Inflates into this view, so the returned root is this layout itself and later lookups
        // search its subtree.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.battery_status_base_view, this);
        rotateImage = (ImageView) rootView.findViewById(R.id.iv_battery_fast_rotate);
        fastImage = (ImageView) rootView.findViewById(R.id.iv_battery_fast);
        completeImage = (ImageView) rootView.findViewById(R.id.battery_base_view_complete);
        runImage = (ImageView) rootView.findViewById(R.id.iv_battery_base_run_view);
        statusText = (TextView) rootView.findViewById(R.id.tv_battery_base);
    }

    public void setBatteryRotate(boolean isBeingWatching){
        BatteryLog.log("batterycharge", "progress base status view----->set battery rotate");
        if(isBeingWatching){

            rotateImage.setVisibility(View.VISIBLE);
            // While watching, the ring is visible and spinning and the label is white. The else
            // branch hides the ring and switches to a muted label colour.
            rotateImage.startAnimation(rotateAnimation);
            statusText.setTextColor(getResources().getColor(R.color.b_white));
        }else{
            rotateImage.clearAnimation();
            rotateImage.setVisibility(View.GONE);
            // Clears the animation from the view and also cancels the shared animation object,
            // which setBatteryRotate(true) starts again later.
            rotateAnimation.cancel();
            statusText.setTextColor(getResources().getColor(R.color.b_v2_setting_item_title_des));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	BatteryLog.log("batterycharge", "progress base status view----->on touch event");
        // Removing first means repeated touches extend the delay: the hide always falls 4000 ms
        // after the latest touch.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000);
        // The subclasses call this and then return true themselves, consuming the event.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(hideRunnable);
    }

    //更改带字图的状态
    public static void updateStatusTip(){
        // Reads the three static fields directly, so each must have been set by its subclass's
        // initViews or onAttachedToWindow before this runs.
        ProgressNormalStatusView.normalDesImage.setVisibility(View.INVISIBLE);
        ProgressSlowStatusView.slowDesImage.setVisibility(View.INVISIBLE);
        ProgressFastStatusView.fastDesImage.setVisibility(View.INVISIBLE);

        // With no range recorded yet, only the hiding above happens. The under-80 and under-100
        // ranges set the same text, and exactly 100 sets a different one.
        if( ProgressStatusView.batteryStatus != null){
            if(ProgressStatusView.batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_UNDER_80){
                BatteryTextModel.getInstance().setDesText("正在充电中....");
            }else if(ProgressStatusView.batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_UNDER_100){
                BatteryTextModel.getInstance().setDesText("正在充电中....");
            }else if(ProgressStatusView.batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_EQUAL_100){
                BatteryTextModel.getInstance().setDesText("已充满，电池涓流保养中");
            }
        }
    }

    public void setViewStatus(boolean status) {
        setBatteryRotate(status);
    }
    /**
     * 展示完成状态
     */
    public void showCompleteState(){
        // Shows the completion icon in place of the stage icon; nothing in this class reverts it.
        completeImage.setVisibility(View.VISIBLE);
        fastImage.setVisibility(View.INVISIBLE);
    }

    //设置一个延时消失的定时器
    public static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            ProgressNormalStatusView.normalDesImage.setVisibility(View.INVISIBLE);
            ProgressSlowStatusView.slowDesImage.setVisibility(View.INVISIBLE);
            ProgressFastStatusView.fastDesImage.setVisibility(View.INVISIBLE);

        }
    };
}
