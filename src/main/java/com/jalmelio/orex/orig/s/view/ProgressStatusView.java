/*
 * Coordinates the charge screen's progress bar and its three stage badges from battery state.
 * start binds the child views, subscribes to BatteryTextModel and starts the progress sweep,
 * unless a full battery was already reported. Attaching re-subscribes only once start has bound
 * the views, and detaching unsubscribes. update responds to BatteryStatusModel by moving the
 * badges through the stages and setting a description text, and to BatteryTextModel by showing the
 * description or action text.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.charge.battery.model.BatteryStatusModel;
import com.jalmelio.orex.charge.battery.model.BatteryTextModel;
import com.jalmelio.orex.base.util.BatteryLog;

import java.util.Observable;
import java.util.Observer;

public class ProgressStatusView extends RelativeLayout implements Observer {

    public static String TAG = ProgressStatusView.class.getName();

    private TextView descText;
    private ProgressView progressView;
    private ProgressNormalStatusView normalView;
    private ProgressFastStatusView fastView;
    private ProgressSlowStatusView slowView;
    /**
     * Static, so it holds the range from the last update of any instance. It is null until the
     * first BatteryStatusModel update and is read by ProgressBaseStatusView.updateStatusTip.
     */
    public static BatteryStatusModel.BatteryPercentRange batteryStatus;
    /**
     * Stays false until an update reports a full battery; start checks it to skip the sweep.
     */
    private boolean full = false;

    public ProgressStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        BatteryTextModel.getInstance().addObserver(this);
        // Views must be bound before the sweep starts and before any update arrives, since update
        // uses them without null checks.
        bindViews();
        if (!full) {
            progressView.startMove();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // descText is set only by bindViews, so subscription is skipped until start has run.
        if (descText != null) {
            BatteryTextModel.getInstance().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        BatteryTextModel.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    private void bindViews() {
        descText = (TextView) findViewById(R.id.tv_battery_des);

        progressView = (ProgressView) findViewById(R.id.layout_battery_wave);
        progressView.bindViews();

        fastView = (ProgressFastStatusView) findViewById(R.id.battery_progress_base_layout_fast);
        normalView = (ProgressNormalStatusView) findViewById(R.id.battery_progress_base_layout_normal);
        slowView = (ProgressSlowStatusView) findViewById(R.id.battery_progress_base_layout_slow);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof BatteryStatusModel) {
            BatteryStatusModel model = (BatteryStatusModel) observable;
            batteryStatus = model.getPercentRange();

            // The badges advance by range. Under 80 spins the fast badge. Under 100 stops fast,
            // marks it complete and spins normal. Equal to 100 marks fast and normal complete and
            // spins slow. For example, moving from under-80 to under-100 leaves fast showing its
            // completion icon while normal spins.
            if(batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_UNDER_80){
                fastView.setViewStatus(true);
                BatteryLog.log("batterycharge", "process status view----->小于80");
                BatteryTextModel.getInstance().setDesText(getResources().getString(R.string.b_battery_time_des_none));
            }else if(batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_UNDER_100){
                fastView.setViewStatus(false);
                fastView.showCompleteState();
                normalView.setViewStatus(true);
                BatteryLog.log("batterycharge", "process status view----->小于100");
                BatteryTextModel.getInstance().setDesText(getResources().getString(R.string.b_battery_time_des_none));
            }else if(batteryStatus == BatteryStatusModel.BatteryPercentRange.BATTERY_PERCENT_EQUAL_100){
                fastView.showCompleteState();
                normalView.showCompleteState();
                normalView.setViewStatus(false);
                slowView.setViewStatus(true);
                BatteryLog.log("batterycharge", "process status view----->充满");
                BatteryTextModel.getInstance().setDesText(getResources().getString(R.string.b_battery_time_des_slow));
            }

            // Checked after the range branch, so a full report overrides that branch's description
            // text, stops the slow spin and leaves all three badges in the completed state.
            full = model.isFull();
            if (full) {
                BatteryTextModel.getInstance().setDesText(getResources().getString(R.string.b_battery_time_des_full));
                slowView.setViewStatus(false);
                slowView.showCompleteState();
                fastView.showCompleteState();
                normalView.showCompleteState();
            }

        } else if (observable instanceof BatteryTextModel) {
            BatteryLog.log("batterycharge", "process status view----->");
            BatteryTextModel model = (BatteryTextModel) observable;

            // Any text type other than description shows the action text set by the badges' touch
            // handlers.
            if (model.getTextType() == BatteryTextModel.TextType.BATTERY_DES_TEXT) {
                descText.setText(model.getDesText());
            } else {
                descText.setText(model.getActionText());
            }
        }

    }

}
