/*
 * Keeps one shared instance that moves edit panel views vertically, holding the application
 * context in a static field. putViewOutOfEyes sets a translation at once. translateViewFromBottom
 * animates between the laid-out position and a caller-given offset. The two deprecated methods
 * animate using the screen height, which is read through the stored context.
 */
package com.weldario.mark.imageeditor.component;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.weldario.mark.imageeditor.utils.BitmapUtils;
import com.weldario.mark.imageeditor.utils.LogUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class EditPanelComponent {
    private static final String TAG = EditPanelComponent.class.getSimpleName();
    private static EditPanelComponent animInstance = null;
    private static Context mContext;

    public final static int MODE_LEFT = 1;
    public final static int MODE_TOP = 2;
    public final static int MODE_RIGHT = 3;
    public final static int MODE_BOTTOM = 4;

    /**
     * Only the first call's context is used, and only its application context is stored, so later
     * calls with other contexts get the same instance.
     */
    public static EditPanelComponent getInstance(Context context) {
        if (null == animInstance) {
            synchronized (EditPanelComponent.class) {
                if (null == animInstance) {
                    mContext = context.getApplicationContext();
                    animInstance = new EditPanelComponent();
                }
            }
        }
        return animInstance;
    }

    /**
     * Only MODE_BOTTOM moves the view: it sets the Y translation directly, with no animation.
     * MODE_LEFT, MODE_TOP and MODE_RIGHT leave the view as it is, and any other value only logs an
     * error.
     */
    public void putViewOutOfEyes(View mView, int mode, int offSet) {
        switch (mode) {
            case MODE_LEFT:
                break;
            case MODE_TOP:
                break;
            case MODE_RIGHT:
                break;
            case MODE_BOTTOM:
                mView.setTranslationY(offSet);
                LogUtil.e(TAG, "view hide complete");
                break;
            default:
                LogUtil.e(TAG, "anim mode error");
                break;
        }
    }

    @Deprecated
    public void translateFromBottomToShowUpComplete(View mView, int duration) {
        int screenHeight = BitmapUtils.getScreenPixels(mContext).heightPixels;
        ViewPropertyAnimator.animate(mView).translationY(0).setDuration(duration).start();
    }

    @Deprecated
    public void translateBottomToHiddenComplete(View mView, int duration) {
        int screenHeight = BitmapUtils.getScreenPixels(mContext).heightPixels;
        // Animates the view down by the full screen height in pixels, measured from its laid-out
        // position.
        ViewPropertyAnimator.animate(mView).translationY(screenHeight).setDuration(duration).start();
    }

    /**
     * When flag is true, the view animates back to translation 0 in 100 ms. When it is false, the
     * view animates to offSet in 150 ms. Both use linear interpolation. For example, false with
     * offSet 200 leaves the view 200 px below its laid-out position.
     */
    public void translateViewFromBottom(View mView, boolean flag, int offSet) {
        if (flag) {
            ViewPropertyAnimator.animate(mView).setInterpolator(new LinearInterpolator()).translationY(0).setDuration(100).start();
        } else {
            ViewPropertyAnimator.animate(mView).setInterpolator(new LinearInterpolator()).translationY(offSet).setDuration(150).start();
        }
    }

}
