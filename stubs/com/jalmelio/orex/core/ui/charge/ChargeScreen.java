package com.jalmelio.orex.core.ui.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalmelio.orex.orig.s.BatteryChargeMainActivity;

/** Stand-in for the orex SDK's charging-screen service, only what its charging screen needs: setup keeps the source tag and, from then
 * on, a power-connected broadcast opens BatteryChargeMainActivity (which reads the battery itself); no ads, no tasks. */
public class ChargeScreen {

    public static void setup(Context context, String es, String appname) {
        context.getSharedPreferences("orex_prefs", Context.MODE_PRIVATE).edit().putString("charge_es", es).apply();
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ctx.startActivity(new Intent(ctx, BatteryChargeMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }
}
