package com.jalmelio.orex.orig.s.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.orex.charge.battery.model.TimeInfoModel;

/**
 * Time tick, time and time zone changes refresh the charging screen's clock.
 */
public class TimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeInfoModel.getInstance().update();
    }
}
