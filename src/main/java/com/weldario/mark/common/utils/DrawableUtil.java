/*
 * Builds view backgrounds in code: a rounded rectangle with an optionally dashed border, and a
 * selector that swaps drawables while pressed.
 */
package com.weldario.mark.common.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 代码生成圆角背景与按压态选择器
 */
public class DrawableUtil {

    public static GradientDrawable generateDrawable(int fillColor, float radius, int strokeWidth, int strokeDashWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        // setStroke takes color before dash width, unlike this method's parameters, and the dash
        // gap is fixed at 0.
        drawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, 0);
        return drawable;
    }

    public static Drawable generateSelector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it must follow the pressed entry, because
        // StateListDrawable picks the first match.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
