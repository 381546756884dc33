/*
 * Diary text field that adds no behaviour to EditText; both constructors only pass creation from
 * code or XML to super.
 */
package com.weldario.mark.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 日记正文输入框
 */
public class DiaryEditText extends EditText {

    public DiaryEditText(Context context) {
        super(context);
    }

    public DiaryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
