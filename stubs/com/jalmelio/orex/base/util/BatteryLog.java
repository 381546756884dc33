package com.jalmelio.orex.base.util;

import android.content.Context;
import android.util.Log;

/** Stand-in for the orex SDK's log: writes to logcat; release has nothing to free. */
public class BatteryLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void release(Context context) {
    }
}
