/*
 * Turns two broadcasts into battery model updates: the system battery-changed broadcast sets both
 * the percent and the full flag, and a custom full action sets only the flag. Each update notifies
 * the model's observers.
 */
package com.jalmelio.orex.orig.s.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.jalmelio.orex.base.util.BatteryLog;
import com.jalmelio.orex.charge.battery.model.BatteryStatusModel;

/**
 * Puts the level and charge state of each battery broadcast into BatteryStatusModel;
 * "battery_action_full_send" marks the battery full.
 */
public class ProgressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryStatusModel model = BatteryStatusModel.getInstance();
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Scales the level to a percent: level 45 on scale 50 gives 90; a scale of zero or
            // less falls back to the raw level to avoid dividing by zero.
            int percent = scale > 0 ? level * 100 / scale : level;
            BatteryLog.log("batterycharge", "progress receiver----->" + percent + " status " + status);
            model.update(percent, status == BatteryManager.BATTERY_STATUS_FULL);
        } else if ("battery_action_full_send".equals(intent.getAction())) {
            // Keeps the last known percent and only forces the full flag on.
            model.update(model.getPercent(), true);
        }
    }
}
