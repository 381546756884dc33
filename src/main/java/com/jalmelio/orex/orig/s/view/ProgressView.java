/*
 * Battery progress bar. It has a fill image whose width tracks the charge percent, a percent label
 * or completion icon, and a highlight image that sweeps across the filled part in a loop.
 * bindViews must run first, since it binds the children and measures the sweep width and maximum
 * bar width that every later step uses. Each BatteryStatusModel update stores the percent, resizes
 * the fill and stops the sweep once the battery is full.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.charge.battery.model.BatteryStatusModel;
import com.jalmelio.orex.base.util.BatteryLog;

import java.util.Observable;
import java.util.Observer;

public class ProgressView extends RelativeLayout implements Observer {
	

    public static String TAG = ProgressView.class.getName();
	
    private ImageView progressFill;
    private ImageView moveImage;
    private ImageView completeImage;

    private LinearLayout progressLayout;
    private TextView progressText;
    private TextView percentText;

    /**
     * percent starts at 0 and changes only in update.
     */
    private int moveWidth, maxWidth, percent;
    private boolean full;
    /**
     * Cleared by stopMove; the end listener checks it before restarting the sweep.
     */
    boolean moving;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews() {
        progressFill = (ImageView) findViewById(R.id.iv_battery_view_progress);
        moveImage = (ImageView) findViewById(R.id.iv_battery_view_move);
        completeImage = (ImageView) findViewById(R.id.iv_battery_view_complete);
        progressText = (TextView) findViewById(R.id.tv_battery_view_progress);

        percentText = (TextView) findViewById(R.id.tv_battery_view_baifenhao);
        progressLayout = (LinearLayout) findViewById(R.id.layout_battery_view_progress);

        measureViews();
    }

    //测量移动图片的宽度，并计算进度条最大宽度
    private void measureViews() {
        // Unspecified specs let the image report its natural width before layout, so the sweep can
        // start just off the left edge.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        moveImage.measure(wSpec, hSpec);
        moveWidth = moveImage.getMeasuredWidth();
        // Maximum bar width is 112 dp in pixels, for example 336 px at density 3.0.
        maxWidth = (int) (112 * getContext().getResources().getDisplayMetrics().density);
    }

    public void startMove() {
        moving = true;
        moveImage.clearAnimation();
        moveImage.setTranslationX(-moveWidth);
        moveImage.setAlpha(1f);
        moveImage.setVisibility(View.VISIBLE);

        // Sharing the interpolator keeps the move and the fade from opaque to transparent on the
        // same linear timing.
        AnimationSet animSet = new AnimationSet(true);
        // Travels from one image width left of the bar to the fill's right edge; with percent 50
        // at density 3.0 the end point is 168 px. Duration scales the same way, so 50 percent
        // gives 1500 ms, and 0 percent gives a zero-length, zero-duration sweep.
        TranslateAnimation translateAnim = new TranslateAnimation(-moveWidth, (int)(maxWidth*(percent/100f)), 0, 0);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(translateAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setDuration((long) (3000 * (percent/100f)));
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // stopMove clears the flag first, so an end callback that follows the clear
                // returns here instead of restarting the sweep.
                if (!moving) {
                    return;
                }
                moveImage.setTranslationX(-moveWidth);
                moveImage.setAlpha(1f);
                moveImage.setVisibility(View.VISIBLE);
                // Restarts the same set object, so the 800 ms start offset and the length computed
                // in startMove apply to every loop. A later percent change takes effect only when
                // startMove is called again.
                moveImage.startAnimation(animation);
            }
        });

        animSet.setStartOffset(800);
        moveImage.startAnimation(animSet);
    }

    public void stopMove() {
    	BatteryLog.log("batterycharge", "progress view stop move----->");
        moving = false;
        // Cancels any property animation as well as the view animation started by startMove.
        moveImage.animate().cancel();
        moveImage.clearAnimation();
        moveImage.setVisibility(View.GONE);
    }

    public void setProgress(int p) {
        // Below 100 shows the numeric percent and hides the completion icon; 100 or more hides the
        // number and shows the icon.
        if (p < 100) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(p + "");
            percentText.setVisibility(View.VISIBLE);
            completeImage.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            completeImage.setVisibility(View.VISIBLE);
        }

        LayoutParams lp = (LayoutParams) progressFill.getLayoutParams();
        // The fill is the same fraction of maxWidth; for example, 75 at density 2.0 gives 168 px
        // of 224. requestLayout is needed because editing the params in place does not trigger a
        // layout pass.
        lp.width = (int) (maxWidth * (p / 100f));
        progressFill.requestLayout();
    }

    @Override
    public void update(Observable observable, Object data) {
        BatteryLog.log("batterycharge", "progress view update----->");
        // Casts without a check, so this view should only observe BatteryStatusModel.
        BatteryStatusModel model = (BatteryStatusModel) observable;
        // Stored for the next startMove; it does not change a sweep that is already running.
        percent = model.getPercent();
        setProgress(percent);
        full = model.isFull();

        if (full) {
            stopMove();
        }
    }
}
