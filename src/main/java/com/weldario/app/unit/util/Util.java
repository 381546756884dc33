package com.weldario.app.unit.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Small UI helpers of the QQ sign-in listeners.
 */
public class Util {

    /** Shows a toast from any thread. */
    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The sign-in flow opens no progress dialog of its own, so there is nothing to close. */
    public static void dismissDialog() {
    }
}
