/*
 * Converts dp to pixels by delegating to ScreenUtils.dip2px, which rounds to nearest.
 */
package com.weldario.mark.common.utils;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }
}
