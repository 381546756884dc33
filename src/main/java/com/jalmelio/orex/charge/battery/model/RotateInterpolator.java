package com.jalmelio.orex.charge.battery.model;

import android.view.animation.Interpolator;

/**
 * Turn of the charging stage's spinner: slow at the start and end of each turn.
 */
public class RotateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
