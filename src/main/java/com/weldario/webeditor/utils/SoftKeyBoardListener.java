/*
 * Registers a global layout listener on the activity's decor view. On each layout pass it compares
 * the height of the visible window frame with a stored baseline. The first pass only records that
 * baseline. Each reported change then moves the baseline, so the next open or close is measured
 * against the new height.
 */
package com.weldario.webeditor.utils;

import com.weldario.mark.imageeditor.component.KeyboardState;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of an activity's window: a drop of more than 200 px means the soft
 * keyboard opened (its height is the drop), a return means it closed.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void initKeyboardHeight(int keyboardHeight);

        void keyBoardState(KeyboardState state);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Zero means no baseline has been taken yet.
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > 200) {
                    listener.initKeyboardHeight(visibleHeight - height);
                    listener.keyBoardState(KeyboardState.STATE_OPEN);
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    listener.keyBoardState(KeyboardState.STATE_HIDE);
                    visibleHeight = height;
                }
            }
        });
    }
}
