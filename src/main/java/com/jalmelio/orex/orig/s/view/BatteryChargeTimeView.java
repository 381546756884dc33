/*
 * Shows the current time and date in two text views and keeps them current. The constructor
 * registers a broadcast receiver for clock tick, time change and time zone change, and subscribes
 * the view to the shared TimeInfoModel. The owner must call unregisterTimeReceiver to release that
 * receiver. refresh must run before the first model notification, because it binds the text views
 * that update writes to.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.charge.battery.model.TimeInfoModel;
import com.jalmelio.orex.orig.s.receiver.TimeReceiver;

import java.util.Observable;
import java.util.Observer;

/**
 * 注册时间广播接收器，并实现Observer接口，通过update方法接收TimeInfoModel的变化，更新时间和日期
 */
public class BatteryChargeTimeView extends RelativeLayout implements Observer {

    public static String TAG = BatteryChargeTimeView.class.getName();
    private TimeReceiver timeReceiver;
    private TextView timeView;
    private TextView dateView;
    private String timeText;
    private String dateText;
    private Context context;

    public BatteryChargeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registered in the constructor with the given context, so the receiver stays registered
        // until unregisterTimeReceiver is called, whether or not the view is attached to a window.
        registerTimeReceiver();

        TimeInfoModel.getInstance().addObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes after a detach. java.util.Observable ignores an observer that is already
        // registered, so the constructor's earlier call causes no duplicate.
        TimeInfoModel.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        TimeInfoModel.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // Binds the views that update relies on, as well as filling them now.
        timeView = (TextView) findViewById(R.id.time_textview);
        dateView = (TextView) findViewById(R.id.date_textview);
        dateView.setText(TimeInfoModel.getInstance().getCurrentDate());
        timeView.setText(TimeInfoModel.getInstance().getCurrentTime(context));
    }

    //注册时间 timereceiver
    private void registerTimeReceiver() {
        timeReceiver = new TimeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // The tick arrives once a minute and is delivered only to receivers registered at runtime
        // like this one.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
    }

    public void unregisterTimeReceiver(){
            context.unregisterReceiver(timeReceiver);
    }

    @Override
    public void update(Observable updateItem, Object info) {
        // Casts without a check, so this view should only be added as an observer of
        // TimeInfoModel.
        timeText = ((TimeInfoModel) updateItem).getTime(getContext());
        dateText = ((TimeInfoModel) updateItem).getDate();
        timeView.setText(timeText);
        dateView.setText(dateText);
    }

}
