package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the orex charging screen's blurred-wallpaper background: a plain view (its colour comes from the layout). */
public class BackgroundBlur extends View {

    public BackgroundBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
    }
}
