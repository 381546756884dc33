package com.weldario.mark.yinjieditor.base;

import android.widget.EditText;

/** An EditText's selection with start <= end, whichever way it was made. */
public class Selection {
    public final int start;
    public final int end;

    public Selection(EditText editor) {
        int a = Math.max(0, editor.getSelectionStart());
        int b = Math.max(0, editor.getSelectionEnd());
        start = Math.min(a, b);
        end = Math.max(a, b);
    }
}
