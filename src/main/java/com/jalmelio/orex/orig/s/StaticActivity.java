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
 * A 1x1 window at the top-left that only stays while the screen is off; it closes on the
 * CLOSE_FRONT_ACTIVITY broadcast or when the screen turns on.
 */
public class StaticActivity extends Activity {
    private static final String TAG = StaticActivity.class.getName();
    
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryLog.log("screensaver", "one pixel activity ---------> receive close intent");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BatteryLog.log("screensaver", "one pixel activity ---------> on create");
        Window localWindow = getWindow();
        // Gravity plus zero offsets pin the window to the corner before shrinking it to one pixel.
        localWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        localLayoutParams.height = 1;
        localLayoutParams.width = 1;
        localWindow.setAttributes(localLayoutParams);
        // Registered before the screen check, so an immediate finish still reaches the unregister
        // in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("com.jalmelio.orex.daemon.CLOSE_FRONT_ACTIVITY"));
        finishIfScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BatteryLog.log("screensaver", "one pixel activity ---------> on destroy");
        unregisterReceiver(closeReceiver);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on resume, since the screen may have come on meanwhile.
		finishIfScreenOn();
	}
    
	private void finishIfScreenOn(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()){
			finish();
		}
	}

}
