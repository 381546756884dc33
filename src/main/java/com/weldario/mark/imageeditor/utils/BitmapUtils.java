/*
 * Returns the display metrics of the context's resources, which carry the screen size and density.
 */
package com.weldario.mark.imageeditor.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class BitmapUtils {
    public static DisplayMetrics getScreenPixels(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
