package com.weldario.mark.yinjieditor.view;

import android.content.Context;

/** The editor's dialog is the app's MyDialog (showDialog(layout, width, height)). */
public class MyDialog extends com.weldario.app.unit.view.MyDialog {
    public MyDialog(Context context) {
        super(context);
    }
}
