/*
 * Runs the gesture-pattern edit screen in one of three modes, chosen by the activity's
 * mGestureOperateType: 2 sets a new pattern by drawing it twice, 1 removes the stored pattern
 * after it is drawn correctly, and 3 checks the current pattern and then runs the same draw-twice
 * flow. initView builds a GestureContentView whose callback holds each mode's logic, and the flags
 * mOriginalInput and mIsFirstInput record the step reached between draws. Results go through
 * UserManager: the saved pattern and a persisted failure count that, at five or more, leads to
 * SecuritySystemActivity or to the subclass's againLogin.
 */
package com.weldario.app.unit.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.GestureEditActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.view.gesture.GestureContentView;
import com.weldario.app.unit.view.gesture.GestureDrawline;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * Subclasses supply only againLogin; the view wiring, both draw steps and the failure handling all
 * live here.
 */
public abstract class GestureEditBaseController extends BaseController {

    /**
     * Holds the failure count read back from UserManager before it is incremented; the
     * five-failure check reads the persisted value, not this field.
     */
    private int count;
    /**
     * Typed view of currAct, assigned at the start of initView and null until then; every callback
     * and click handler reaches the screen's widgets through it.
     */
    public GestureEditActivity activity;
    /**
     * True while the next valid draw is the first of the pair; any valid draw sets it false, and
     * only the reset link sets it true again.
     */
    private boolean mIsFirstInput = true;
    /**
     * Pattern from the first draw that the second draw must equal exactly; each new first draw
     * overwrites it.
     */
    private String mFirstPassword = null;

    private boolean mIsSecondInput = true;
    private String mSecondPassword = null;

    /**
     * In modify mode, true until the current pattern has been matched; the modify callbacks act on
     * success or failure only while it holds.
     */
    private boolean mOriginalInput = true;
    private String mOriginalPassword = null;

    public GestureEditBaseController(BaseActivity activity) {
        super(activity);
    }

    /**
     * Assigned only inside the three mode branches of initView; the calls after them and
     * onActivityResult use it.
     */
    private GestureContentView mGestureContentView;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The cast requires this controller to be attached to a GestureEditActivity.
        activity = (GestureEditActivity) currAct;
        if (activity.mGestureOperateType == 2) {//开启手势密码
            // Set mode: the view gets an empty stored pattern and the false flag, and all the
            // logic sits in onGestureCodeInput, while checkedSuccess and checkedFail stay empty.
            mGestureContentView = new GestureContentView(activity, false, "", new GestureDrawline.GestureCallBack() {

                @Override
                public void checkedSuccess() {
                }

                @Override
                public void checkedFail() {
                }

                @Override
                public void onGestureCodeInput(String inputCode) {
                    // A stroke shorter than four points is rejected before either step, so it
                    // neither fills mFirstPassword nor counts as a mismatch.
                    if (!isInputPassValidate(inputCode)) {
                        activity.mTextTip.setTextColor(activity.getResources().getColor(R.color.gesture_notices_normal));
                        activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_link_at_least_four_points)));
                        mGestureContentView.clearDrawlineState(0L);
                        return;
                    }

                    // 第一次输入，记录第一次输入的密码
                    if (mIsFirstInput) {
                        mFirstPassword = inputCode;
                        // Shows the first pattern on the lock indicator so the user can see what
                        // to repeat.
                        updateCodeList(inputCode);
                        mGestureContentView.clearDrawlineState(0L);
                        activity.mTextReset.setClickable(true);
                        activity.mTextReset.setText(R.string.gesture_tips_draw_again);

                    } else {
                        // Example: a first draw of 1235 followed by 1235 saves 1235, zeroes the
                        // failure count and closes the screen; a second draw of 1236 shakes the
                        // tip instead and keeps 1235 as the target.
                        if (inputCode.equals(mFirstPassword)) {// 第二次输入与第一次相同，保存密码
                            Toast.makeText(activity, R.string.gesture_setup_success, Toast.LENGTH_SHORT).show();
                            mGestureContentView.clearDrawlineState(0L);
                            UserManager.setGesture(inputCode);
                            UserManager.setGestureError(0);
                            activity.finish();
                        } else {// 两次不一样，给出提示，并重新设置
                            activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_please_redraw)));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                            activity.mTextTip.startAnimation(shakeAnimation);
                            // The delayed clear leaves the wrong pattern on screen for a moment
                            // before it is wiped.
                            mGestureContentView.clearDrawlineState(1000L);
                        }
                    }
                    // This runs after either branch, so after a mismatch the next draw is still
                    // compared with the same first pattern until the reset link sets the flag
                    // back.
                    mIsFirstInput = false;
                }
            });
        } else if (activity.mGestureOperateType == 1) {//关闭手势密码
            activity.mLockIndicator.setVisibility(View.INVISIBLE);
            activity.mTextTip.setText(activity.getResources().getString(R.string.gesture_tips_original));
            activity.tv_title.setText(activity.getResources().getString(R.string.title_close_gesture));
            // Close mode: the view gets the stored pattern and the true flag, and only
            // checkedSuccess and checkedFail carry logic, so this mode relies on the view calling
            // them.
            mGestureContentView = new GestureContentView(activity, true, UserManager.getGesture(), new GestureDrawline.GestureCallBack() {

                @Override
                public void onGestureCodeInput(String inputCode) {

                }

                @Override
                public void checkedSuccess() {
                    mGestureContentView.clearDrawlineState(0L);
                    // A matched pattern removes the gesture by storing an empty string and zeroes
                    // the failure count before the screen closes.
                    UserManager.setGesture("");
                    UserManager.setGestureError(0);
                    activity.finish();
                }

                @Override
                public void checkedFail() {
                    mGestureContentView.clearDrawlineState(1300L);
                    activity.mTextTip.setVisibility(View.VISIBLE);
                    // Reads the persisted count rather than the field, so failures from earlier
                    // screens add up; for example, a stored 4 becomes 5 here and triggers the
                    // branch below.
                    count = UserManager.getGestureError();
                    count++;
                    UserManager.setGestureError(count);
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern {0, 50} with repeat -1 gives one 50 ms pulse with no lead-in
                    // delay and no repetition.
                    vibrator.vibrate(new long[]{0, 50}, -1);
                    activity.mTextTip.setText(activity.getString(R.string.gesture_error_times, count));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    activity.mTextTip.startAnimation(shakeAnimation);
                    if (UserManager.getGestureError() >= 5) {
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        // With neither a phone number nor an email, the gesture is reset and the
                        // user must log in again; otherwise SecuritySystemActivity opens under
                        // request 119, and its result 110 is handled in onActivityResult.
                        if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                                && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                            UserManager.resetGesture();
                            againLogin();
                        } else {
                            Intent intent = new Intent(activity, SecuritySystemActivity.class);
                            intent.putExtra("channel", "close");//关闭手势密码
                            activity.startActivityForResult(intent, 119);
                        }
                    }
                }
            });
        } else if (activity.mGestureOperateType == 3) {//修改手势密码
            // Modify mode starts on the original-pattern step, and the indicator stays hidden
            // until the current pattern is matched.
            activity.mLockIndicator.setVisibility(View.INVISIBLE);
            activity.mTextTip.setText(activity.getResources().getString(R.string.gesture_tips_original));
            activity.tv_title.setText(activity.getResources().getString(R.string.title_modify_gesture));
            mGestureContentView = new GestureContentView(activity, false, UserManager.getGesture(), new GestureDrawline.GestureCallBack() {
                @Override
                public void checkedSuccess() {
                    // Called from onGestureCodeInput below after a match; the guard makes it do
                    // nothing once the original step is over.
                    if (mOriginalInput) {
                        mGestureContentView.clearDrawlineState(0L);
                        activity.mTextTip.setText(R.string.gesture_tips_new_code);
                        activity.mTextReset.setClickable(true);
                        activity.mTextReset.setText(R.string.gesture_tips_new_code);
                        mOriginalInput = false;
                        // Entering the draw-twice step switches the tip, the reset link and the
                        // indicator to the new-pattern prompt.
                        activity.mLockIndicator.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void checkedFail() {
                    // Same failure handling as close mode but with channel modify, and it counts
                    // only misses on the original-pattern step.
                    if (mOriginalInput) {
                        mGestureContentView.clearDrawlineState(1300L);
                        activity.mTextTip.setVisibility(View.VISIBLE);
                        count = UserManager.getGestureError();
                        count++;
                        UserManager.setGestureError(count);
                        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{0, 50}, -1);
                        activity.mTextTip.setText(activity.getString(R.string.gesture_error_times, count));
                        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        activity.mTextTip.startAnimation(shakeAnimation);
                        if (UserManager.getGestureError() >= 5) {
                            UserInfo userInfo = UserManager.getInstance().getUserInfo();
                            if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                                    && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                                UserManager.resetGesture();
                                againLogin();
                            } else {
                                Intent intent = new Intent(activity, SecuritySystemActivity.class);
                                intent.putExtra("channel", "modify");//修改手势密码
                                activity.startActivityForResult(intent, 119);
                            }
                        }
                    }
                }

                @Override
                public void onGestureCodeInput(String inputCode) {
                    // The length check comes first, so a too-short stroke on the original step
                    // shows the four-point tip and is not counted as a failure.
                    if (!isInputPassValidate(inputCode)) {
                        activity.mTextTip.setTextColor(activity.getResources().getColor(R.color.gesture_notices_normal));
                        activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_link_at_least_four_points)));
                        mGestureContentView.clearDrawlineState(0L);
                        return;
                    }
                    if (mOriginalInput) {//输入原密码
                        // The match against the stored pattern is made here, and the result goes
                        // to this callback's own success or failure handler.
                        if (inputCode.equals(UserManager.getGesture())) {
                            mOriginalPassword = inputCode;
                            checkedSuccess();
                        } else {
                            checkedFail();
                        }
                        // Returns so that the matching original draw is not also taken as the
                        // first new pattern.
                        return;
                    }
                    // 第一次输入，记录第一次输入的密码
                    if (mIsFirstInput) {
                        mFirstPassword = inputCode;
                        updateCodeList(inputCode);
                        mGestureContentView.clearDrawlineState(0L);
                        activity.mTextReset.setClickable(true);
                        activity.mTextReset.setText(R.string.gesture_tips_draw_again);

                    } else {
                        if (inputCode.equals(mFirstPassword)) {// 第二次输入与第一次相同，保存密码
                            Toast.makeText(activity, R.string.gesture_setup_success, Toast.LENGTH_SHORT).show();
                            mGestureContentView.clearDrawlineState(0L);
                            UserManager.setGesture(inputCode);
                            UserManager.setGestureError(0);
                            activity.finish();
                        } else {// 两次不一样，给出提示，并重新设置
                            activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_please_redraw)));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                            activity.mTextTip.startAnimation(shakeAnimation);
                            mGestureContentView.clearDrawlineState(1000L);
                        }
                    }
                    mIsFirstInput = false;
                }
            });
        }
        // Runs after the branches, so one of the three modes must have created the view.
        mGestureContentView.setParentView(activity.mGestureContainer);
        // Starts with an empty path on the indicator.
        updateCodeList("");
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Back closes the screen without saving anything.
        if (v.getId() == R.id.iv_back) {
            activity.finish();
        }
        // Reset restarts only the draw-twice step; in modify mode mOriginalInput stays false, so
        // the original pattern is not asked for again.
        if (v.getId() == R.id.text_reset) {
            mIsFirstInput = true;
            updateCodeList("");
            activity.mTextTip.setTextColor(ContextCompat.getColor(activity, R.color.gesture_notices_normal));
            activity.mTextTip.setText(activity.getString(R.string.draw_release_map));
        }
    }

    /**
     * 检查输入的密码是否符合要求
     *
     * @param password 输入的密码
     * @return true:密码输入合法，false:密码长度太短
     */
    private boolean isInputPassValidate(String password) {
        // Null or empty input is invalid, and otherwise only the length counts; for example, 123
        // fails and 1234 passes.
        if (TextUtils.isEmpty(password) || password.length() < 4) {
            return false;
        }
        return true;
    }

    private void updateCodeList(String inputCode) {
        // An empty string clears the drawn path.
        activity.mLockIndicator.setPath(inputCode);
    }

    /**
     * Called after five or more failures when the account has neither a phone number nor an email,
     * right after UserManager.resetGesture.
     */
    public abstract void againLogin();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 110 on request 119 from SecuritySystemActivity removes the gesture, zeroes the
        // failure count and closes the screen, the same outcome as a correct draw in close mode.
        if (requestCode == 119 && resultCode == 110) {
            mGestureContentView.clearDrawlineState(0L);
            UserManager.setGesture("");
            UserManager.setGestureError(0);
            activity.finish();
        }
    }
}
