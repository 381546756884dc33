/*
 * Adds nothing to SwipeRefreshLayout; the (Context, AttributeSet) constructor is the one layout
 * inflation uses.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the recycle bin.
 */
public class SampleSwipeRefreshLayout extends SwipeRefreshLayout {

    public SampleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
