/*
 * Wraps a Dialog whose outside-touch, cancelable and bottom-gravity flags are stored by setters
 * and applied only when a showDialog variant runs, so the setters must be called before showing.
 * Each showDialog variant sizes the window through windowDeploy, applies the flags and calls show.
 * Any exception in those steps is caught and ignored, so a failure leaves the dialog hidden
 * without any signal to the caller.
 */
package com.weldario.app.unit.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.weldario.app.unit.R;

public class CommonDialog extends Dialog {
    private Window window = null;
    /**
     * Read only inside the showDialog methods; changing it after the dialog is shown has no effect
     * until the next showDialog call.
     */
    private boolean Outside = true;
    private boolean Cancelable = true;

    public CommonDialog(Context CONTEXT) {
        super(CONTEXT);
    }

    public CommonDialog(Context CONTEXT, int STYLE) {
        super(CONTEXT, STYLE);
    }

    /**
     * 设置dialog是不是可以触摸外部取消，默认true
     *
     * @param touchOutside
     */
    public void setTouchOutside(boolean touchOutside) {
        this.Outside = touchOutside;
    }

    /**
     * 设置dialog是不是取消对话框，默认true
     *
     * @param cancelable
     */
    public void setCanceled(boolean cancelable) {
        this.Cancelable = cancelable;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    /**
     * Checked only by the no-argument showDialog, so the variant that takes an explicit width and
     * height always stays centred.
     */
    private boolean showBottom = false;

    public void showDialog(int LAYOUT) {
        try {
            setContentView(LAYOUT);
            showDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the content without showing it; pair it with the no-argument showDialog.
     */
    public void setLayoutResId(int layout) {
        setContentView(layout);
    }

    public void showDialog() {
        try {
            // Full width, height fitted to content.
            windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            if (showBottom) {
                // This must come after windowDeploy, which resets the gravity to CENTER; in the
                // reverse order the bottom placement would be overwritten.
                getWindow().setGravity(Gravity.BOTTOM);
            }
            setCanceledOnTouchOutside(Outside);
            setCancelable(Cancelable);
            show();
        } catch (Exception e) {
        }
    }

    /**
     * Width and height are passed straight into the window attributes, so both pixel sizes and the
     * MATCH_PARENT and WRAP_CONTENT constants are accepted.
     */
    public void showDialog(int LAYOUT, int width, int height) {
        try {
            setContentView(LAYOUT);
            windowDeploy(width, height);
            setCanceledOnTouchOutside(Outside);
            setCancelable(Cancelable);
            show();
        } catch (Exception e) {
        }
    }

    //设置窗口显示
    public void windowDeploy(int width, int height) {
        window = getWindow(); //得到对话框
        window.setBackgroundDrawableResource(R.color.transparent); //设置窗口背景
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = width;
        wl.height = height;
        window.setAttributes(wl);
    }
}
