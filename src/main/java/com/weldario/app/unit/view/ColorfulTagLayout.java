package com.weldario.app.unit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.weldario.app.unit.view.flowlayout.FlowLayout;

/**
 * The tag cloud of the tag list: a FlowLayout whose gaps are set by its owner.
 */
public class ColorfulTagLayout extends FlowLayout {

    public ColorfulTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
        requestLayout();
    }
}
