/*
 * Infers the keyboard from changes in the window's visible height. A global-layout callback
 * compares each new height with a stored baseline and reports large drops as opening and large
 * rises as closing. setListener creates the watcher and attaches the callback object afterwards.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame and reports the soft keyboard opening and closing, with
 * its height.
 */
public class SoftKeyBoardListener {
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout only records the baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // A change of 200px or less leaves the baseline as it was, and so does any change
                // while no listener is set.
                if (rootViewVisibleHeight == visibleHeight || listener == null) return;
                // A shrink of more than 200px is the keyboard opening; a growth as large, closing.
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    // For example, a baseline of 1920 and a new height of 1100 report a height of
                    // 820 and make 1100 the new baseline, so a later return to 1920 reports
                    // hiding.
                    listener.initKeyboardHeight(rootViewVisibleHeight - visibleHeight);
                    listener.keyBoardState(SoftKeyboardState.STATE_OPEN);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    listener.keyBoardState(SoftKeyboardState.STATE_HIDE);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * Each call registers another layout listener on the decor view; the observer holds the
     * watcher, so the caller keeps no reference.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        new SoftKeyBoardListener(activity).listener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void initKeyboardHeight(int keyboardHeight);

        void keyBoardState(SoftKeyboardState state);
    }
}
