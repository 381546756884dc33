package com.weldario.mark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MarkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent localIntent) {
        // Reuses the incoming intent, keeping its action and extras, and sends it to RemindService,
        // which dispatches on that action.
        localIntent.setClass(context, RemindService.class);
        localIntent.putExtra("BinderName", "ReminderBinder");
        context.startService(localIntent);
    }
}
