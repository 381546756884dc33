package com.weldario.app.note.compoment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a new tag name on one line: line breaks are dropped as they are typed or pasted.
 */
public class InfoTagTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (i < s.length() && (s.charAt(i) == '\n' || s.charAt(i) == '\r')) {
                s.delete(i, i + 1);
            }
        }
    }
}
