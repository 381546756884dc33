/*
 * Asks the signed-in user to re-enter their password and reports the outcome back to the calling
 * screen. A tap on validate checks input and network, sends the MD5 of the trimmed password with
 * the login name to UserManager, and the callbacks post code 100001 or 100002 to the main handler.
 * On success processMainHandleMessage picks a dialog text from the activity's mChannel and, once
 * acknowledged, finishes with result 110. The forgot-password dialog either switches to a
 * device-id user and opens the login screen, or finishes with result 120, depending on mChannel.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * 安全系统界面Controller
 */
public class SecuritySystemBaseController extends BaseController {

    /**
     * Set in initView by casting the base activity; every handler reaches the views and mChannel
     * through this field.
     */
    public SecuritySystemActivity mActivity;

    public SecuritySystemBaseController(BaseActivity currAct) {
        super(currAct);
    }

    @Override
    protected void initView() {
        mActivity = (SecuritySystemActivity) currAct;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEventListener() {
        mActivity.tv_validate.setOnClickListener(this);
        mActivity.iv_password_eye.setOnClickListener(this);
        mActivity.iv_back.setOnClickListener(this);
        mActivity.tv_forgot_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: the activity's isCanModify flag, its
        // checkInput, then network availability, which shows a toast when absent.
        if (v.getId() == R.id.tv_validate) {
            if (!mActivity.isCanModify) {
                return;
            }
            if (mActivity.checkInput()) {
                if (!CommUtils.isNetAvailable(mActivity)) {
                    ToastUtil.makeText(mActivity, R.string.net_error);
                    return;
                }
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // Leading and trailing spaces are dropped and only the MD5 hash of the rest is
                // passed to checkLoginPassword, with the trimmed login name.
                String password_str = CommUtils.md5(mActivity.et_password.getText().toString().trim());
                UserManager.checkLoginPassword(userInfo.loginname.trim(), password_str, new ICallBack() {
                    @Override
                    public void onSuccess(Object... object) {
                        // Both outcomes go through the main handler with object[0]; on success
                        // that value is shown as a toast, so it is cast to String there.
                        sendMainHandlerMessage(100001, object[0]);

                    }

                    @Override
                    public void onFailed(Object... object) {
                        sendMainHandlerMessage(100002, object[0]);
                    }
                });
            }
        }
        // The view ids are tested one after another, so only the branch whose id matches the
        // clicked view runs.
        if (v.getId() == R.id.iv_password_eye) {
            mActivity.changePwdEyesMode(mActivity.iv_password_eye, mActivity.et_password);
        }
        if (v.getId() == R.id.iv_back) {
            mActivity.onBackPressed();
        }

        if (v.getId() == R.id.tv_forgot_password){
            final MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                    .title(mActivity.getResources().getString(R.string.title_re_login))
                    .positiveText(mActivity.getResources().getString(R.string.re_login))
                    .positiveColor(ContextCompat.getColor(mActivity,R.color.template_selected_text_color))
                    .negativeText(R.string.cancel)
                    .content(mActivity.getResources().getString(R.string.lost_gesture))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Channels close and modify swap to a user keyed by the device id,
                            // raise the application's reload flags for notebook, story and
                            // profile, and open the login screen with CLEAR_TOP and SINGLE_TOP and
                            // gestureLogin set; every other channel finishes with result 120 for
                            // the caller to handle.
                            if ("close".equals(mActivity.mChannel)|| "modify".equals(mActivity.mChannel)){
                                Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
                                UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
                                YinjiApplication.should_load_note_book_again = true;
                                YinjiApplication.should_load_story_again = true;
                                YinjiApplication.should_load_me_profile_again = true;
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("gestureLogin",true);
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }else {
                                mActivity.setResult(120);
                                mActivity.finish();
                            }

                        }
                    })
                    .build();
            dialog.show();
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // Dialog text by channel: accountCancel gets the account-destroyed text; gesture,
            // close and modify the gesture text; fromMain and fromAccount the notebook text; any
            // other channel shows an empty body.
            case 100001: // 密码校验成功
                ToastUtil.makeText(mActivity, (String) msg.obj);
                String content = "accountCancel".equals(mActivity.mChannel) ? mActivity.getString(R.string.settings_account_destoryed) : "";
                if ("gesture".equals(mActivity.mChannel)|| "close".equals(mActivity.mChannel)|| "modify".equals(mActivity.mChannel)) {
                    content = mActivity.getResources().getString(R.string.security_system_dialog_content_gesture);
                }
                if ("fromMain".equals(mActivity.mChannel) || "fromAccount".equals(mActivity.mChannel)) {
                    content = mActivity.getResources().getString(R.string.security_system_dialog_content_notebook);
                }
                showDialog(content);
                break;
            case 100002: // 密码校验失败
                // Failure only reveals the error notice; no dialog is shown and the screen stays
                // open for another try.
                mActivity.tv_error_notice.setVisibility(View.VISIBLE);
                if ("accountCancel".equals(mActivity.mChannel)) {
                    return;
                }
                break;
        }
    }


    /**
     * Touches outside do not cancel this dialog; its positive button dismisses it and finishes the
     * activity with result 110.
     */
    private void showDialog(String content) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        builder.content(content).title(R.string.settings_dialog_notice)
                .positiveText(R.string.settings_dialog_know_it)
                .positiveColor(ContextCompat.getColor(mActivity,R.color.grass_green))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        mActivity.setResult(110);
                        mActivity.finish();
                    }
                })
                .canceledOnTouchOutside(false);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }
}
