package com.weldario.app.lib.zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/** Keeps the screen's size and density for the code scanner's frame. */
public class ZXingLibrary {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
