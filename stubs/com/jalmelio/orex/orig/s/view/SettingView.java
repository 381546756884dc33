package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the orex charging screen's settings menu (switching the SDK's screen off): shows nothing. */
public class SettingView extends FrameLayout {

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
    }
}
