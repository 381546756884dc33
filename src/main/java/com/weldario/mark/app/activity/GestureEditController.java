/*
 * Runs the two-step gesture setup. The first valid pattern is kept and shown on the LockIndicator;
 * the second must match it. On a match, UserManager.setGesture stores the pattern and the activity
 * closes. A pattern shorter than four characters is rejected at either step. The reset view
 * returns the flow to the first step. The controller writes to the activity's public mTextTip and
 * mTextReset fields.
 */
package com.weldario.mark.app.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.view.GestureContentView;
import com.weldario.mark.app.view.GestureDrawline;
import com.weldario.mark.app.view.LockIndicator;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.manager.UserManager;

public class GestureEditController extends BaseController{

    /**
     * True while waiting for the first pattern; it becomes false after any valid input and goes
     * back to true on reset.
     */
    private boolean mIsFirstInput = true;

    private FrameLayout mGestureContainer;

    private GestureContentView mGestureContentView;

    private LockIndicator mLockIndicator;

    /**
     * The first pattern, which the second drawing is compared against; a mismatch keeps it, so the
     * user can retry only the confirmation.
     */
    private String mFirstPassword = null;

    private GestureEditActivity activity;

    public GestureEditController(BaseActivity act) {
        super(act);
    }

    public void onClick(View v) {
    }

    @Override
    protected void initView() {

        activity = (GestureEditActivity) currAct;

        mGestureContainer = (FrameLayout) activity.findViewById(R.id.gesture_container);

        mLockIndicator = (LockIndicator) activity.findViewById(R.id.lock_indicator);

        // Built with false and an empty code, unlike the verify controller; all the logic here
        // runs in onGestureCodeInput, and the two check callbacks are left empty.
        mGestureContentView = new GestureContentView(activity, false, "", new GestureDrawline.GestureCallBack() {
            public void onGestureCodeInput(String inputCode){
                // Invalid input returns before mIsFirstInput is cleared, so the user stays on the
                // same step.
                if (!isInputPassValidate(inputCode)) {
                    activity.mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }
                // The first pattern is stored and drawn on the indicator, the lines are cleared at
                // once, and reset becomes usable.
                if (mIsFirstInput) {
                    mFirstPassword = inputCode;
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    activity.mTextReset.setClickable(true);
                    activity.mTextReset.setText("重新设置手势密码");
                } else {
                    // Exact string equality: the same points must be drawn in the same order.
                    if (inputCode.equals(mFirstPassword)) {
                        Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
                        mGestureContentView.clearDrawlineState(0L);
                        UserManager.setGesture(inputCode);
                        activity.finish();
                    } else {
                        activity.mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        // The tip shakes and the wrong lines stay on screen for 1300 ms before
                        // they are cleared.
                        activity.mTextTip.startAnimation(shakeAnimation);
                        // 保持绘制的线，1.3秒后清除
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                }
                // Runs after both branches, so after a mismatch the next valid input is compared
                // again instead of being taken as a new first pattern.
                mIsFirstInput = false;
            }

            public void checkedSuccess() {

            }
            public void checkedFail() {

            }
        });

        mGestureContentView.setParentView(mGestureContainer);

        // Clears the indicator so that setup starts with no points shown.
        updateCodeList("");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }

    /**
     * 检查用户输入的手势密码是否合法
     * @param inputPassword
     * @return
     */
    private boolean isInputPassValidate(String inputPassword) {

        // "123" fails because its length is 3; "1235" passes. Null or empty input also fails.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }


    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.text_cancel:
                activity.finish();
                break;
            case R.id.text_reset:
                // Returns to step one and clears the indicator; mFirstPassword is replaced by the
                // next valid input.
                mIsFirstInput = true;
                updateCodeList("");
                activity.mTextTip.setText("绘制解锁图案");
                break;
            default:
                break;
        }

    }

    /**
     * 更新手势图案指示
     * @param inputCode
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }
}
