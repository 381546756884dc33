/*
 * Collects a numeric password of up to six digits in a 1×1-pixel EditText and mirrors its length
 * into six equal-width cells, each showing a dot while a digit sits at that position.
 * afterTextChanged handles every edit, whether typed or set by clearPasswordDelay. It redraws all
 * cells, reports the text to the listener, and reports it a second time as finished when it
 * reaches six characters. A tap anywhere on the row moves focus to the hidden field.
 */
package com.weldario.app.unit.view.gridpasswordview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-digit password box: a hidden number field (its first child) and six cells showing a dot
 * per digit typed. Every change is reported, and the sixth digit also as a finished input.
 */
public class GridPasswordView extends LinearLayout {
    /**
     * Shared by the length filter, the cell count and the finish check, so changing it resizes all
     * three together.
     */
    private static final int PASSWORD_LENGTH = 6;
    private final EditText mInputView;
    private final TextView[] mCells = new TextView[PASSWORD_LENGTH];
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mInputView = new EditText(context);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInputView.setCursorVisible(false);
        // The input field is added first and kept 1×1 so it takes keystrokes, while the cells,
        // each weight 1 with width 0, split the rest of the row evenly.
        addView(mInputView, new LayoutParams(1, 1));
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            mCells[i] = new TextView(context);
            mCells[i].setGravity(Gravity.CENTER);
            mCells[i].setBackgroundResource(android.R.drawable.edit_text);
            addView(mCells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.requestFocus();
            }
        });
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Every cell is rewritten on each change: with "123", cells 0 to 2 get a dot and 3
                // to 5 are cleared, so deleting a digit removes its dot too.
                for (int i = 0; i < PASSWORD_LENGTH; i++) mCells[i].setText(i < password.length() ? "●" : "");
                // Without a listener the cells still update but nothing is reported.
                if (mListener == null) return;
                mListener.onTextChanged(password);
                // The LengthFilter keeps the text from passing six characters, so this fires when
                // the sixth digit lands, right after onTextChanged for the same string.
                if (password.length() == PASSWORD_LENGTH) mListener.onInputFinish(password);
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    /** Empties the box after the delay, on the activity's UI thread. */
    public void clearPasswordDelay(long delay, final Activity activity) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing goes through the text watcher, so the cells empty and the
                        // listener gets onTextChanged with an empty string.
                        mInputView.setText("");
                    }
                });
            }
        }, delay);
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
