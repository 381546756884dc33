/*
 * Checks a drawn pattern against the gesture stored by UserManager and reacts to the outcome. On
 * success it either clears the gesture (cancel mode) or opens MainActivity with the version extras
 * and resets the error count. Each failure adds one to the stored error count, vibrates and shakes
 * the tip. From five failures on, it clears the gesture, switches to the device-id user and opens
 * the login screen. It also shows the current user's name and local avatar.
 */
package com.weldario.mark.app.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.view.GestureContentView;
import com.weldario.mark.app.view.GestureDrawline;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class GestureVerifyController extends BaseController{

    // 手势密码
    public FrameLayout mGestureContainer;

    // 手势View
    private GestureContentView mGestureContentView;

    // 重试次数
    private int count = 0;

    public TextView text_user_name;
    private ImageView iv_login;

    private GestureVerifyActivity activity;

    public GestureVerifyController(BaseActivity act) {
        super(act);
    }

    public void onClick(View v) {
    }

    @Override
    protected void initView() {

        activity = (GestureVerifyActivity) currAct;

        text_user_name = (TextView) activity.findViewById(R.id.text_user_name);

        mGestureContainer = (FrameLayout) activity.findViewById(R.id.gesture_container);

        iv_login = (ImageView)activity.findViewById(R.id.iv_login);

        // Given true and the stored gesture; the drawn input is judged through checkedSuccess and
        // checkedFail, so onGestureCodeInput is left empty.
        mGestureContentView = new GestureContentView(activity, true, UserManager.getGesture(), new GestureDrawline.GestureCallBack() {

            public void onGestureCodeInput(String inputCode) {
            }

            public void checkedSuccess() {
                mGestureContentView.clearDrawlineState(0L);
                // Cancel mode turns the gesture lock off by storing an empty gesture; the activity
                // closes in both branches.
                if (activity.isCancel) {
                    UserManager.setGesture("");
                }else{
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("newVersionUrl", activity.newVersionUrl);
                    intent.putExtra("versionInfo", activity.versionInfo);

                    // The failure count goes back to zero only on this unlock path.
                    UserManager.setGestureError(0);

                    activity.startActivity(intent);
                }
                activity.finish();
            }

            public void checkedFail() {
                mGestureContentView.clearDrawlineState(1300L);
                activity.mTextTip.setVisibility(View.VISIBLE);
                // The persisted count is the source of truth, so failures add up across visits to
                // this screen; a stored 4 becomes 5 here.
                count = UserManager.getGestureError();
                UserManager.setGestureError(++count);
                Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
                // Pattern {0, 150} with repeat -1 means one 150 ms buzz right away and no repeat.
                vibrator.vibrate(new long[] { 0, 150 }, -1);
                activity.mTextTip.setText("密码错误" + count + "次");
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                activity.mTextTip.startAnimation(shakeAnimation);

                // With the example above, the fifth failure shows "5" in the tip and then forces a
                // new login.
                if (UserManager.getGestureError() >= 5) { // 不超过5次
                    againLogin();
                }
            }
        });

        mGestureContentView.setParentView(mGestureContainer);

        displayUserName();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.text_cancel:
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 重新登陆
     */
    private void againLogin() {
        // The gesture is cleared before the user swap, so the login screen does not come back to
        // this check.
        UserManager.resetGesture();
        //从mPreferences里面读出username，deviceId；然后注销。
        CommUtils.getPreference("username");

        // The session switches to the user keyed by the device id, the same id displayUserName
        // treats as not logged in.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);

        Intent intent = new Intent(activity, LoginRegistActivity.class);
        intent.putExtra("gestureLogin",true);
        activity.startActivity(intent);
        activity.finish();
    }

    private void displayUserName(){
        // No user, or a user whose name equals the device id, is shown with the no_login text and
        // the avatar is left alone.
        if((UserManager.getInstance().getUserInfo() == null)||(UserManager.getInstance().getUserInfo().username.equals(CommUtils.getDeviceId()))){
            text_user_name.setText(activity.getResources().getString(R.string.no_login));
        }else {
            text_user_name.setText(UserManager.getInstance().getUserInfo().username);
            String headImg = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().username).metaDataProfileInfo.headImg;
            // The avatar loads only when headImg names an existing local file; otherwise the
            // default face is set.
            if (!headImg.isEmpty()) {
                if (new File(headImg).isFile()) {
                    ImageLoader.getInstance().displayImage("file://" + headImg, iv_login, AppApplication.getInstance().getHeadOptions());
                }else{
                    iv_login.setImageResource(R.mipmap.pic_faces_normal);
                }
            }else{
                iv_login.setImageResource(R.mipmap.pic_faces_normal);
            }
        }
    }
}
