package com.weldario.mark.yinjieditor.view;

import android.content.Context;
import android.util.AttributeSet;

/** The font row of the editor's font list is the image editor's SelectableView. */
public class SelectableView extends com.weldario.mark.imageeditor.view.SelectableView {
    public SelectableView(Context context) {
        super(context);
    }

    public SelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
