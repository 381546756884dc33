package com.weldario.app.unit.compoment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Launcher quirks for home-screen shortcuts.
 */
public class ShortcutHelper {

    /**
     * OPPO launchers only accept shortcuts from apps on their white list; this asks the launcher
     * to add this package. Other makers need nothing.
     */
    public static void add2OppoWhiteList(Context context, int requestCode) {
        if (!"OPPO".equalsIgnoreCase(Build.MANUFACTURER)) return;
        Intent intent = new Intent("com.oppo.launcher.action.ADD_WHITE_LIST");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("requestCode", requestCode);
        context.sendBroadcast(intent);
    }
}
