package com.weldario.app.unit.util;

import com.weldario.app.unit.R;

/**
 * The theme colours, in the order of NightModeToggle's saved values (sky_purple … sky_khaki).
 */
public class ColorConst {
    public static final int[] COLOR_VALUES = {R.color.sky_purple, R.color.sky_yellow, R.color.sky_green, R.color.sky_blue,
            R.color.sky_red, R.color.sky_pink, R.color.sky_gray, R.color.sky_khaki};
    public static final int[] COLOR_NAMES = {R.string.sky_purple, R.string.sky_yellow, R.string.sky_green, R.string.sky_blue,
            R.string.sky_red, R.string.sky_pink, R.string.sky_gray, R.string.sky_khaki};
}
