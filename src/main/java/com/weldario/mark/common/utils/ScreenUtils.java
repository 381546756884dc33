/*
 * Converts between dp and pixels with the display density and reports the screen size in pixels.
 */
package com.weldario.mark.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive values to nearest: 11 dp at density 1.5 is
        // 16.5, plus 0.5 gives 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // px2dip uses the same rounding: 17 px at density 1.5 is about 11.33, giving 11.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
