package com.jalmelio.orex.orig.s;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jalmelio.orex.base.util.BatteryLog;

/**
 * Same 1x1 top-left window as StaticActivity, closed by the same broadcast or when the screen is
 * on.
 */
public class StaticActivity2 extends Activity {
    private static final String TAG = StaticActivity2.class.getName();
    
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryLog.log("screensaver", "one pixel another activity ---------> receive close intent");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BatteryLog.log("screensaver", "one pixel another activity ---------> oncreate");
        Window localWindow = getWindow();
        // Gravity and zero offsets place the window in the corner; width and height are one pixel.
        localWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        localLayoutParams.height = 1;
        localLayoutParams.width = 1;
        localWindow.setAttributes(localLayoutParams);
        // Registered before the screen check so onDestroy always has a receiver to unregister.
        registerReceiver(closeReceiver, new IntentFilter("com.jalmelio.orex.daemon.CLOSE_FRONT_ACTIVITY"));
        finishIfScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BatteryLog.log("screensaver", "one pixel another activity ---------> ondestroy");
        unregisterReceiver(closeReceiver);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the check on every resume, not only at creation.
		finishIfScreenOn();
	}
    
	private void finishIfScreenOn(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()){
			finish();
		}
	}
}
