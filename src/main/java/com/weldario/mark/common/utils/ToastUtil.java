/*
 * Shows a short toast from either literal text or a string resource id.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示短提示
 */
public class ToastUtil {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
