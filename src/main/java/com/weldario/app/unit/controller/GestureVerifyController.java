/*
 * Checks the stored gesture pattern on the verify screen before letting the user through. initView
 * builds a GestureContentView from UserManager's stored pattern, and its checkedSuccess and
 * checkedFail callbacks decide the outcome: a match zeroes the persisted failure count and closes
 * the screen, while each miss raises the count until five misses lead to a forced re-login or to
 * SecuritySystemActivity. The re-login link, the SecuritySystemActivity result 120 and the
 * five-miss path all end in againLogin, and displayUserName fills in the account's name and
 * avatar.
 */
package com.weldario.app.unit.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.view.gesture.GestureContentView;
import com.weldario.app.unit.view.gesture.GestureDrawline;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;

public class GestureVerifyController extends BaseController {

    private GestureContentView mGestureContentView;
    private GestureVerifyActivity activity;
    /**
     * Working copy of the persisted failure count; the five-miss check reads UserManager, not this
     * field.
     */
    private int count;

    public GestureVerifyController(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        activity = (GestureVerifyActivity) currAct;
        // The view is given the stored pattern and reports each draw through checkedSuccess or
        // checkedFail; onGestureCodeInput is left empty.
        mGestureContentView = new GestureContentView(activity, true, UserManager.getGesture(), new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
            }

            @Override
            public void checkedSuccess() {
                mGestureContentView.clearDrawlineState(0L);
                // When the activity's isCancel flag is set, a correct draw also removes the
                // gesture.
                if (activity.isCancel) {
                    UserManager.setGesture("");
                }
                UserManager.setGestureError(0);
                activity.finish();
            }

            @Override
            public void checkedFail() {
                // The clear delay is shorter than on the edit screen, and the avatar border turns
                // red to mark the miss.
                mGestureContentView.clearDrawlineState(500L);
                activity.mTextTip.setVisibility(View.VISIBLE);
                activity.iv_login.setBorderColor(ContextCompat.getColor(activity, R.color.gesture_red));
                // Increments the persisted count, so misses from earlier sessions count too; for
                // example, a stored 4 becomes 5 and reaches the threshold below.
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
                    // With no phone number and no email, the gesture is reset and the user must
                    // log in again; otherwise SecuritySystemActivity opens with channel gesture
                    // under request 119.
                    if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                            && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                        UserManager.resetGesture();
                        againLogin();
                    } else {
                        Intent intent = new Intent(activity, SecuritySystemActivity.class);
                        intent.putExtra("channel", "gesture");
                        activity.startActivityForResult(intent, 119);
                    }
                }
            }
        });
        mGestureContentView.setParentView(activity.mGestureContainer);
        displayUserName();

    }

    @Override
    protected void initEventListener() {
        // The re-login link asks for confirmation first, and only the positive button calls
        // againLogin.
        activity.tv_re_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(activity)
                        .positiveText(activity.getResources().getString(R.string.re_login))
                        .positiveColor(ContextCompat.getColor(activity, R.color.template_selected_text_color))
                        .negativeText(R.string.cancel)
                        .content(activity.getResources().getString(R.string.lost_gesture))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                againLogin();
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Resets the app-wide isGesture flag however the screen closes, before the base cleanup
        // runs.
        YinjiApplication.isGesture = false;
        super.onDestroy();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
    }

    /**
     * Unlike the edit controller's version, the login intent uses CLEAR_TOP with SINGLE_TOP, so an
     * existing LoginRegisterActivity in the task is reused with the activities above it removed,
     * rather than a new one being stacked.
     */
    private void againLogin() {
        YinjiApplication.initUnbindPush();
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_change_background = true;
        YinjiApplication.should_load_me_profile_again = true;
        Intent i = new Intent(activity, LoginRegisterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("gestureLogin", true);
        activity.startActivity(i);
        activity.finish();
    }

    private void displayUserName() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // When logged out, the no-login text is shown and the avatar is left as it is.
        if (!UserManager.getInstance().isLogin()) {//未登录
            activity.text_user_name.setText(activity.getResources().getString(R.string.no_login));
        } else {//已登录
            activity.text_user_name.setText(userInfo.loginname);
            // The avatar is loaded only when headImg is non-empty and names an existing file; an
            // empty or missing path falls back to the default face image.
            final String headImg = ProfileManager.getProfile(userInfo.userid).headImg;
            if (!headImg.isEmpty()) {
                if (new File(headImg).isFile()) {
                    GlideImageLoader.displayImage("file://" + headImg, activity.iv_login);
                } else {
                    activity.iv_login.setImageResource(R.mipmap.pic_faces_normal);
                }
            } else {
                activity.iv_login.setImageResource(R.mipmap.pic_faces_normal);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 110 on request 119 removes the gesture, zeroes the count and closes the screen;
        // result 120 on the same request forces the re-login instead.
        if (requestCode == 119 && resultCode == 110) {
            mGestureContentView.clearDrawlineState(0L);
            UserManager.setGesture("");
            UserManager.setGestureError(0);
            activity.finish();
        }
        //再次登录
        if (requestCode == 119 && resultCode == 120) {
            againLogin();
        }
    }
}
