/*
 * Runs the account settings screen. On start it refreshes the user record from the server, loads
 * the profile on a worker thread, and then renders the phone, email, wx, QQ and fb binding rows
 * and the delete-account row according to registerType and the language build. Clicks either open
 * another activity (request code 119) or fill layout_bottom_action with a sheet whose buttons
 * bind, unbind or delete. Every network callback posts a code through sendMainHandlerMessage, and
 * processMainHandleMessage applies it, usually by re-running initData so the rows redraw. wx
 * binding finishes in onResume from a code left in OAuthModel. QQ binding chains the login result,
 * a union id lookup (message 64), a user info fetch and bindOAuth.
 */
package com.weldario.app.unit.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.ModifyPwdActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.app.unit.util.Util;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsController extends BaseController {

    private static final int ACCOUNT_CANCELLATION = 110;
    /**
     * Message posted by the cancellation sheet's operate button; its handler swaps in the final
     * confirmation sheet, type 17.
     */
    private static final int ACCOUNT_DELETE_CONFIRM = 17;
    /**
     * Posted by every deleteUser success callback in this class; its handler runs logout.
     */
    private static final int ACCOUNT_DELETE_SUCCESS = 15;
    /**
     * Posted by deleteUser failures with args[0]; the handler casts that to String for a toast.
     */
    private static final int ACCOUNT_DELETE_FAILED = 16;
    /**
     * Email-unbind outcome used when phone, wx and QQ are all unbound; it shows sheet 10, which
     * offers phone binding instead of removing the email.
     */
    private static final int MAIL_SPLIT_BIND_IF = 10;
    /**
     * Email-unbind outcome used when at least one other binding exists; it shows sheet 11, whose
     * operate button calls splitBind("email").
     */
    private static final int MAIL_SPLIT_BIND_ELSE = 11;
    private static final int SPLIT_BIND_SUCCESS = 12;
    private static final int SPLIT_BIND_FAILED = 13;
    /**
     * Handled by unbinding email directly, with no sheet and no network check.
     */
    private static final int SEND_SPLIT_EMAIL = 14;
    /**
     * Posted when the server refresh in reloadData succeeds, so that initData re-reads the profile
     * and redraws from the updated user info.
     */
    private static final int RELOAD_DATA_REQUEST = 86;
    /**
     * Its handler expects a Boolean in msg.obj and stores it under the "sync" preference.
     */
    private final int AUTO_SYNC_SWITCHED = 82;
    /**
     * Carries the ProfileInfo that the initData worker thread read; the obj may be null.
     */
    private final int GET_USER_INFO_OK = 65;
    private SettingsActivity mActivity;
    private MaterialDialog materialDialog;
    /**
     * Progress dialog shown only while reloadData waits for the server refresh; both callbacks
     * dismiss it.
     */
    private ProgressDialog dialog;
    private ProfileInfo profileInfo;
    private int index = 1;
    /**
     * Fetched again from the application object on every wxOAuth call.
     */
    IWXAPI wxApi = null;
    /**
     * 是否微信第三方认证
     */
    private boolean isWxOAuthLogin = false;
    /**
     * Measured height of the last sheet built by setBottomLayout. Every sheet's close action and
     * the final bottomAnim call read it, so a call with startAnim false slides using whatever
     * sheet was built last.
     */
    private int height = 0;

    /**
     * Created once by initDeleteAccountDialog and reused on later opens.
     */
    private AlertDialog mDeleteAccountDialog;
    private View view;
    /**
     * State of the first checkbox in the delete dialog. tv_delete proceeds only when this and opsS
     * are both true, and the state persists between openings of the dialog.
     */
    private boolean opsf;
    private boolean opsS;
    private ImageView opsFirst;
    private ImageView opsSecond;
    /**
     * Static so that the static initOpenidAndToken can write the token into it. It is assigned in
     * qqOAuth, so the QQ flow needs qqOAuth to run before the login result arrives.
     */
    public static Tencent mTencent;
    /**
     * Given both to mTencent.login and to the result handlers in onActivityResult. A non-empty
     * result reaches doComplete, which stores the token and openid on mTencent.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK" + ":" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };
    /**
     * Taken from the raw login response in onActivityResult and later sent with bindOAuth.
     */
    private String qqOpenId = "";
    /**
     * Receives the QQ profile fetched in getUserInfo. The response's string form becomes authJson
     * for bindOAuth with channel "qq", together with qqOpenId and the unionId set by message 64.
     */
    IUiListener userUIListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                return;
            }
            try {
                // This loading dialog stays open until the handler for 350521 or 350522 dismisses
                // it.
                showLoadingDialog(R.string.being_binding);
                String authJson = response.toString();
                String callid = mActivity.getPackageName();
                UserManager.getInstance().bindOAuth(authJson, "qq", qqOpenId, unionId, callid, new ICallBack() {
                    @Override
                    public void onSuccess(Object... args) {
                        // 350521 and 350522 are the bind success and failure codes that this
                        // file's handler matches. The failure handler casts args[0] to String for
                        // its toast.
                        sendMainHandlerMessage(350521, args[0]);
                    }

                    @Override
                    public void onFailed(Object... args) {
                        sendMainHandlerMessage(350522, args[0]);
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }
    };
    /**
     * Set by message 64 just before getUserInfo runs, so userUIListener always reads the union id
     * from the same login.
     */
    private String unionId;
    /**
     * Shared singleton. The wx callback leaves WXEntryOAuthCode here, and bindOAuthResume consumes
     * it.
     */
    private OAuthModel mOAuthModel = OAuthModel.getInstances();


    public SettingsController(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        // The controller works only with SettingsActivity, because it reaches that activity's view
        // fields directly; any other activity fails this cast.
        mActivity = (SettingsActivity) currAct;

        //重新拉取UserInfo信息
        dialog = new ProgressDialog(mActivity);
        // The title is set once here; reloadData only shows and dismisses the dialog.
        dialog.setTitle(mActivity.getResources().getString(R.string.sync_user_info));
        reloadData();
    }

    /**
     * 重新拉取UserInfo信息
     */
    private void reloadData() {
        // Without internet, neither the server refresh nor initData runs from here.
        if (CommUtils.hasInternet()) {
            dialog.show();
            // On success it posts RELOAD_DATA_REQUEST, so the screen is drawn a second time from
            // the refreshed record. A failure only closes the dialog.
            UserManager.getUserInfo(UserManager.getInstance().getUserInfo(), new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(RELOAD_DATA_REQUEST, null);
                    dialog.dismiss();
                }

                @Override
                public void onFailed(Object... args) {
                    dialog.dismiss();
                }
            });
            // 同步信息
            initData();
        }
    }

    /**
     * Reads the profile of the current userid off the main thread and hands it back as
     * GET_USER_INFO_OK. The handler then calls setContent, which performs all of the rendering.
     */
    @Override
    protected void initData() {
        // A placeholder until the worker thread's result replaces it, possibly with null.
        profileInfo = new ProfileInfo();
        new Thread() {
            public void run() {
                String currentAccountID = UserManager.getInstance().getUserInfo().userid;
                ProfileInfo profile = ProfileManager.getProfile(currentAccountID);
                sendMainHandlerMessage(GET_USER_INFO_OK, profile);
            }
        }.start();
    }

    /**
     * Only the screen rows are registered here. The delete dialog's views also route to this
     * onClick through initDeleteAccountDialog, so onClick handles both sets of ids.
     */
    @Override
    protected void initEventListener() {
        mActivity.rl_user_phone.setOnClickListener(this);
        mActivity.rl_user_pwd_info.setOnClickListener(this);
        mActivity.ll_email.setOnClickListener(this);
        mActivity.ll_auth_login.setOnClickListener(this);
        mActivity.ll_auth_login_qq.setOnClickListener(this);
        mActivity.delete_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == R.id.rl_user_phone) {
            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // registerType 1 always gets the phone sheet. Otherwise, an empty number opens
            // BindingPhoneActivity with startMode 0, and a number that isn't 11 characters (for
            // example, 7) opens it without that extra. An 11-character number shows the sheet with
            // the masked number.
            if (userInfo.registerType == 1) {
                setBottomLayout(1, true);
            } else if (userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) {
                intent.putExtra("startMode", 0);
                mActivity.startActivity(intent);
            } else if (userInfo.phoneNumber.isEmpty() || userInfo.phoneNumber.length() != 11) {
                mActivity.startActivity(intent);
            } else {
                setBottomLayout(1, true);
            }

        } else if (viewId == R.id.rl_user_pwd_info) {
            mActivity.startDataActivity(ModifyPwdActivity.class);
        } else if (viewId == R.id.ll_email) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // With no email bound, opens the web email-binding page for result 119. With an email
            // bound, shows the email sheet, type 5.
            if (userInfo.useremail == null || userInfo.useremail.isEmpty()) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("URL_Channel", "fromEMailBind");
                intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "sdk_email/email_bind/index.php");
                intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_bind_email));
                mActivity.startActivityForResult(intent, 119);
            } else {
                setBottomLayout(5, true);
            }
        } else if (viewId == R.id.ll_auth_login) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // wx must be installed first. If it is unbound, wxOAuth starts binding; if it is
            // bound, sheet 2 offers rebind or unbind.
            if (CommUtils.isWeixinAvilible(mActivity)) {
                if (userInfo.userwx == null || userInfo.userwx.isEmpty()) {
                    wxOAuth();
                } else {
                    setBottomLayout(2, true);
                }
            } else {
                ToastUtil.makeText(mActivity, R.string.wx_not_install);
            }
        } else if (viewId == R.id.ll_auth_login_qq) {
            if (CommUtils.isQQClientAvailable(mActivity)) {

                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo.userqq == null || userInfo.userqq.isEmpty()) {
                    qqOAuth();
                } else {
                    setBottomLayout(3, true);
                }

            } else {
                ToastUtil.makeText(mActivity, R.string.OAuth_qq_is_not_install);
            }
        } else if (viewId == R.id.delete_user) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // The device user, whose userid equals the device id, stands for the logged-out state
            // and cannot open the delete dialog.
            if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
                initDeleteAccountDialog();
            }
        } else if (viewId == R.id.tv_delete) {
            // Unless both checkboxes are ticked, the delete click is ignored without feedback.
            if (opsf && opsS) {
                if (CommUtils.isNetAvailable(mActivity)) {
                    // Both flags were true, so flipping them clears them, and the next dialog
                    // opening shows them unticked.
                    opsf = !opsf;
                    opsS = !opsS;
                    mDeleteAccountDialog.dismiss();
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // An account with neither phone nor email is deleted at once. Otherwise
                    // SecuritySystemActivity verifies the user first, and its result 110 for
                    // request 119 triggers deleteUser in onActivityResult.
                    if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                            && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                        UserManager.getInstance().deleteUser(new ICallBack() {
                            @Override
                            public void onSuccess(Object... args) {
                                sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                            }

                            @Override
                            public void onFailed(Object... args) {
                                sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, args[0]);
                            }
                        });
                    } else {
                        // 跳转验证页面
                        Intent intent = new Intent(mActivity, SecuritySystemActivity.class);
                        intent.putExtra("channel", "accountCancel");
                        mActivity.startActivityForResult(intent, 119);
                    }
                } else {
                    ToastUtil.makeText(mActivity, R.string.net_error);
                }

            }
        } else if (viewId == R.id.tv_cancel) {
            if (mDeleteAccountDialog != null && mDeleteAccountDialog.isShowing()) {
                mDeleteAccountDialog.dismiss();
            }
        } else if (viewId == R.id.iv_ops_first) {
            // Toggles the flag and redraws its icon so the tick shown matches the state that
            // tv_delete checks.
            opsf = !opsf;
            setImageViewStatus(opsf, opsFirst);
        } else if (viewId == R.id.iv_ops_second) {
            opsS = !opsS;
            setImageViewStatus(opsS, opsSecond);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns from the wx app, a pending authorization code is turned into a
        // bind request here.
        bindOAuthResume();
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_USER_INFO_OK:
                profileInfo = (ProfileInfo) msg.obj;
                setContent();
                break;
            case AUTO_SYNC_SWITCHED:
                boolean isSyncChecked = (boolean) msg.obj;
                //更新Preference
                CommUtils.savePreference("sync", isSyncChecked);
                break;
            case MAIL_SPLIT_BIND_IF:
                setBottomLayout(10, true);
                break;
            case MAIL_SPLIT_BIND_ELSE:
                setBottomLayout(11, true);
                break;
            case SPLIT_BIND_SUCCESS:
                ToastUtil.makeText(mActivity, R.string.settings_unbind_success);
                // Re-reading the profile redraws the binding rows through setContent and
                // renderView.
                initData();
                break;
            case SPLIT_BIND_FAILED:
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;
            case SEND_SPLIT_EMAIL:
                splitBind("email");
                break;
            case 350521:
                dismissLoadingDialog();
                ToastUtil.makeText(mActivity, R.string.bind_success);
                // Shared by the wx and QQ bind flows; both dismiss the dialog from
                // showLoadingDialog before the toast.
                initData();
                break;
            case 350522:
                dismissLoadingDialog();
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;
            case RELOAD_DATA_REQUEST:
                initData();
                break;
            case ACCOUNT_DELETE_SUCCESS:
                logout();
                break;
            case ACCOUNT_DELETE_FAILED:
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;
            case ACCOUNT_DELETE_CONFIRM:
                setBottomLayout(17, true);
                break;
            case 64:
                // Message 64 carries the union id from getTencentUnionIdAndLogin. Storing it
                // before getUserInfo lets userUIListener send it with the bind.
                unionId = (String) msg.obj;
                getUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 获取UserInfo
     */
    private void getUserInfo() {
        // Uses the token that initOpenidAndToken stored on mTencent, so it only works after a QQ
        // login result has been processed.
        com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(mActivity, mTencent.getQQToken());
        userInfo.getUserInfo(userUIListener);
    }

    /**
     * 设置内容
     */
    private void setContent() {
        // The login name is shown first and then replaced by the no_login text when isDidUser
        // matches the userid. renderView runs even when the profile load returned null.
        if (profileInfo != null) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            mActivity.tv_user_account.setText(userInfo.loginname);
            if (UserManager.isDidUser(userInfo.userid)) {
                mActivity.tv_user_account.setText(mActivity.getResources().getString(R.string.no_login));
            }
            profileInfo.userName = userInfo.loginname;
        }
        renderView();
    }

    /**
     * Chooses which rows show. registerType 0 only sets the name. Types 1, 2, 3 and 5 hide the
     * account-info row, and types 2 and 3 also hide the password row when neither phone nor email
     * is bound. Type 5 shows the transferred mail as the name and makes the email row
     * non-clickable. Type 3 keeps the name that setContent set.
     */
    private void renderView() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
            if (userInfo.registerType == 0) {

                mActivity.tv_user_account.setText(userInfo.loginname);
            } else if (userInfo.registerType == 1) {
                mActivity.tv_user_account.setText(userInfo.loginname);
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
            } else if (userInfo.registerType == 2) {
                mActivity.tv_user_account.setText(userInfo.loginname);
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
                if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) &&
                        (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                    mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                    mActivity.divider_email.setVisibility(View.GONE);
                }
            } else if (userInfo.registerType == 5) {
                mActivity.tv_user_account.setText(CommUtils.transferMail(userInfo.loginname));
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
                mActivity.ll_email.setClickable(false);
                mActivity.ll_email.setFocusable(false);
                mActivity.ll_email.setVisibility(View.VISIBLE);
                mActivity.divider_email.setVisibility(View.VISIBLE);
            }else if(userInfo.registerType == 3){
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
                if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) &&
                        (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                    mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                    mActivity.divider_email.setVisibility(View.GONE);
                }
            }
            // The English build shows the fb row and hides phone, password, wx and QQ, after the
            // per-type choices above.
            if (JudgementLanguages.getInstance().isEnVersion()) {
                mActivity.ll_auth_login_fb.setVisibility(View.VISIBLE);
                mActivity.rl_user_phone.setVisibility(View.GONE);
                mActivity.divider_bind_phone.setVisibility(View.GONE);
                mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                mActivity.ll_auth_login.setVisibility(View.GONE);
                mActivity.ll_auth_login_qq.setVisibility(View.GONE);
                mActivity.divider_wx.setVisibility(View.GONE);
            }
        }else{
            // Device-user branch: every account row and the delete row are hidden, and the name
            // reads no_login.
            mActivity.rl_user_phone.setVisibility(View.GONE);
            mActivity.rl_user_pwd_info.setVisibility(View.GONE);
            mActivity.ll_email.setVisibility(View.GONE);
            mActivity.ll_auth_login.setVisibility(View.GONE);
            mActivity.tv_user_account.setText(mActivity.getResources().getString(R.string.no_login));
            mActivity.ll_auth_login_qq.setVisibility(View.GONE);
            mActivity.ll_auth_login_fb.setVisibility(View.GONE);
            mActivity.divider_account.setVisibility(View.GONE);
            mActivity.divider_bind_phone.setVisibility(View.GONE);
            mActivity.divider_email.setVisibility(View.GONE);
            mActivity.divider_modify_password.setVisibility(View.GONE);
            mActivity.divider_wx.setVisibility(View.GONE);
            mActivity.delete_user.setVisibility(View.GONE);
        }
        // The status texts are filled for every account, including rows hidden above.
        showPhoneIsBind();
        showEMailIsBind();
        showAuthState();
    }

    /**
     * 显示手机是否绑定
     */
    private void showPhoneIsBind() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) {
            mActivity.tv_user_phone.setText(R.string.phone_bind_state_unbind);
            mActivity.tv_user_phone2.setVisibility(View.GONE);
        } else {
            mActivity.tv_user_phone.setText(R.string.phone_bind_state_bind);
            mActivity.tv_user_phone.setTextColor(mActivity.getResources().getColor(R.color.safe_high));
            mActivity.tv_user_phone2.setVisibility(View.VISIBLE);
            mActivity.tv_user_phone2.setText(CommUtils.coverPhoneNumber(userInfo.phoneNumber));
        }
    }

    /**
     * 显示邮箱是否绑定
     */
    private void showEMailIsBind() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.useremail == null || userInfo.useremail.isEmpty()) {
            mActivity.tv_email.setText(R.string.state_unbind);
        } else {
            mActivity.tv_email.setText(userInfo.useremail);
        }
    }

    /**
     * 设置授权登录
     */
    private void showAuthState() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mActivity.tv_auth_state.setText(R.string.state_bound);
        if (userInfo.userwx == null || (userInfo.userwx.isEmpty() && userInfo.registerType != 2)) {
            mActivity.tv_auth_state.setText(R.string.state_unbind);
        }
        mActivity.tv_auth_state_qq.setText(R.string.state_bound);
        if (userInfo.userqq == null || (userInfo.userqq.isEmpty() && userInfo.registerType != 3)) {
            mActivity.tv_auth_state_qq.setText(R.string.state_unbind);
        }
        mActivity.tv_auth_state_fb.setText(R.string.state_bound);
        if (userInfo.userfb == null || (userInfo.userfb.isEmpty() && userInfo.registerType != 6)) {
            mActivity.tv_auth_state_fb.setText(R.string.state_unbind);
        }
    }
    /**
     * 微信授权
     */
    private void wxOAuth() {
        wxApi = YinjiApplication.getWXapi();
        if (wxApi.isWXAppInstalled()) {
            showLoadingDialog(R.string.login_transfer);

            final SendAuth.Req req = new SendAuth.Req(new Bundle());
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";//应用开发者提供的标识微信将回调应用时原样返回。
            wxApi.sendReq(req);
            isWxOAuthLogin = true;
        } else {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.wx_not_install));
        }
    }


    /**
     * 绑定OAuth 当前Activity Resume时回调
     */
    private void bindOAuthResume() {
        // Acts only when a code is waiting and this screen started the wx request. The flag is
        // cleared before the request, so a later resume does not bind twice.
        if (!mOAuthModel.WXEntryOAuthCode.isEmpty() && !(mOAuthModel.WXEntryOAuthCode.length() <= 0) && isWxOAuthLogin) {
            dismissLoadingDialog();
            showLoadingDialog(R.string.please_wait_for_binding);
            isWxOAuthLogin = false;
            // 配置绑定参数
            String authJson = "{\"code\":\"" + mOAuthModel.WXEntryOAuthCode + "\"}";
            String channel = "wx";// 用于登录的SDK
            String openId = "";
            String unionid = "";
            String callid = mActivity.getPackageName();
            UserManager.getInstance().bindOAuth(authJson, channel, openId, unionid, callid, new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(350521, args[0]);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(350522, args[0]);
                }
            });
            // The code is cleared once the request is sent; the callbacks don't need it.
            mOAuthModel.WXEntryOAuthCode = "";
        }
    }

    /**
     * 显示Loading对话框
     */
    private void showLoadingDialog(int stringId) {
        // Each call builds a new indeterminate dialog and overwrites materialDialog. That is why
        // bindOAuthResume dismisses the current one before showing its own.
        materialDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.please_wait_a_moment)
                .content(mActivity.getResources().getString(stringId))
                .progress(true, 0)
                .show();
    }

    /**
     * 关闭显示Loading对话框
     */
    public void dismissLoadingDialog() {
        // Clearing the reference makes repeated calls do nothing, since both bind outcomes call
        // this.
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    /**
     * 设置底部布局
     */
    private void setBottomLayout(int type, boolean startAnim) {

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (startAnim) {
            switch (type) {
                case 110://注销账号
                    View view = View.inflate(mActivity, R.layout.layout_setting_account_cancellation, null);

                    TextView tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMainHandlerMessage(ACCOUNT_DELETE_CONFIRM, null);
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
                case 1: // phone
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_phone, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    TextView tv_bind_notice = (TextView) view.findViewById(R.id.tv_bind_notice);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
                            intent.putExtra("startMode", 0);
                            mActivity.startActivityForResult(intent, 119);
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });

                    // Fills current_bind_phone with the masked number. This sheet is reached for
                    // registerType 1 or for an 11-character number.
                    tv_bind_notice.setText(mActivity.getResources().getString(R.string.current_bind_phone, CommUtils.coverPhoneNumber(userInfo.phoneNumber)));
                    break;
                case 2: // wx
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_wx, null);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView tv_split_bind = (TextView) view.findViewById(R.id.tv_split_bind);
                    if (userInfo.registerType == 2) { // 2是微信注册的，不允许解绑
                        tv_split_bind.setVisibility(View.GONE);
                    }
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            wxOAuth();
                        }
                    });
                    tv_split_bind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (CommUtils.isNetAvailable(mActivity)) {
                                splitBind("wx");
                            } else {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                            }
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
                case 3://qq
                    // The QQ sheet mirrors the wx one, except that its rebind button checks the
                    // network before qqOAuth and unbinding is hidden for registerType 3.
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_qq, null);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tv_split_bind = (TextView) view.findViewById(R.id.tv_split_bind);
                    if (userInfo.registerType == 3) { // 3表示qq的
                        tv_split_bind.setVisibility(View.GONE);
                    }
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);

                            if (CommUtils.isNetAvailable(mActivity)) {
                                qqOAuth();
                            } else {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                            }
                        }
                    });
                    tv_split_bind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (CommUtils.isNetAvailable(mActivity)) {
                                splitBind("qq");
                            } else {
                                ToastUtil.makeText(mActivity, R.string.net_error);

                            }
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
                case 5://email
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    tv_bind_notice = (TextView) view.findViewById(R.id.tv_bind_notice);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tv_split_bind = (TextView) view.findViewById(R.id.tv_split_bind);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, WebViewActivity.class);
                            intent.putExtra("URL_Channel", "fromEMailBind");
                            intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "sdk_email/email_bind/index.php");
                            intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_bind_email));
                            mActivity.startActivityForResult(intent, 119);
                        }
                    });
                    // userInfo here was captured when the sheet was built. Only when phone, wx and
                    // QQ are all empty is IF posted; for example, an empty phone and wx with a QQ
                    // id set posts ELSE. The next setBottomLayout call replaces this sheet, so it
                    // isn't closed here.
                    tv_split_bind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) {
                                if (userInfo.userwx == null || userInfo.userwx.isEmpty()) {
                                    if (userInfo.userqq == null || userInfo.userqq.isEmpty()) {//email
                                        sendMainHandlerMessage(MAIL_SPLIT_BIND_IF, null);
                                    } else {
                                        sendMainHandlerMessage(MAIL_SPLIT_BIND_ELSE, null);
                                    }
                                } else {
                                    sendMainHandlerMessage(MAIL_SPLIT_BIND_ELSE, null);
                                }
                            } else {
                                sendMainHandlerMessage(MAIL_SPLIT_BIND_ELSE, null);
                            }
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    tv_bind_notice.setText(mActivity.getResources().getString(R.string.current_bind_email, userInfo.useremail));
                    // Accounts registered with email (type 5) cannot unbind it.
                    if (userInfo.registerType == 5 ) {
                        tv_split_bind.setVisibility(View.GONE);
                    }
                    break;
                case 10://email
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email_if, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    // Cases 10 and 11 measure the inflated view itself, while the other cases
                    // measure the container.
                    height = CommUtils.getMeasureHeight(view);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
                            intent.putExtra("startMode", 0);
                            // Uses startActivity, so no result for request 119 comes back to
                            // refresh this screen.
                            mActivity.startActivity(intent);
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
                case 11://email
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email_else, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(view);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (CommUtils.isNetAvailable(mActivity)) {
                                splitBind("email");
                            } else {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                            }
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
                case 17://确定删除账号
                    view = View.inflate(mActivity, R.layout.layout_setting_account_cancellation_confirm, null);
                    tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);

                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (CommUtils.isNetAvailable(mActivity)) {
                                // The final confirmation deletes without checking for phone or
                                // email, unlike the tv_delete path.
                                UserManager.getInstance().deleteUser(new ICallBack() {
                                    @Override
                                    public void onSuccess(Object... args) {
                                        sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                                    }

                                    @Override
                                    public void onFailed(Object... args) {
                                        sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, args[0]);
                                    }
                                });
                            } else {
                                //无网络
                                ToastUtil.makeText(mActivity, R.string.net_error);
                            }
                        }
                    });
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
            }
        }
        // Runs for every call: it opens the sheet when startAnim is true and otherwise closes it
        // with the stored height.
        mActivity.bottomAnim(startAnim, height);
    }

    /**
     * 解绑
     * which :wx ,qq , email
     */
    private void splitBind(String which) {
        // which is "wx", "qq" or "email". Success toasts and re-runs initData; failure toasts
        // args[0] as a String.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        UserManager.getInstance().splitBindOAuth(userInfo, which, new ICallBack() {
            @Override
            public void onSuccess(Object... args) {
                sendMainHandlerMessage(SPLIT_BIND_SUCCESS, args[0]);
            }

            @Override
            public void onFailed(Object... args) {
                sendMainHandlerMessage(SPLIT_BIND_FAILED, args[0]);
            }
        });
    }

    /**
     * 注销完成退出
     */
    private void logout() {
        // After deletion it unbinds push, switches back to the device user and sets the
        // application's static reload flags, so other screens fetch again. It then replaces this
        // screen with the login screen.
        YinjiApplication.initUnbindPush();
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);// 切换回设备用户
        BiscuitsToast.makeText(mActivity,mActivity.getResources().getString(R.string.delete_user));
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true; // 收藏夹从网络拉取数据
        YinjiApplication.should_load_short_cut_again = true; // Shortcut从网络拉取数据
        YinjiApplication.should_change_background = true;
        YinjiApplication.should_load_me_profile_again = true;
        Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 处理Activity回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for this request code carry the QQ login response under key_response. openid is
        // read from the raw JSON before the SDK hands the same data to loginListener.
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                String json = data.getStringExtra("key_response");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    qqOpenId = jsonObject.getString("openid");
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                    Tencent.handleResultData(data, loginListener);
                    // This reads the token that onActivityResultData just stored on mTencent
                    // through loginListener, so it must stay after that call. The union id arrives
                    // as message 64.
                    getTencentUnionIdAndLogin(mTencent.getAccessToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Result 110 arrives after SecuritySystemActivity has verified an account cancellation;
        // the deletion itself runs here.
        if (requestCode == 119 && resultCode == 110) {
            //当上一个页面绑定账号注销成功页面
            UserManager.getInstance().deleteUser(new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, args[0]);
                }
            });
        }
        // Result 121 asks for the server refresh plus a redraw, and 122 only for the local redraw.
        // These checks are separate ifs on the same request code.
        if (requestCode == 119 && resultCode == 121) {
            reloadData();
        }
        if (requestCode == 119 && resultCode == 122) {
            initData();
        }
    }

    /**
     * With no valid session, it starts login. With a valid session and the static
     * isServerSideLogin set, it logs out and logs in again. With a valid session otherwise, it
     * only logs out, and no login starts on this call.
     */
    private void qqOAuth() {
        mTencent = YinjiApplication.getTencentAPI();
        if (!mTencent.isSessionValid()) {
            //noinspection unchecked
            mTencent.login(mActivity, "all", loginListener);
            isServerSideLogin = false;
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK" + ":" + SystemClock.elapsedRealtime());
        } else {
            if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                mTencent.logout(mActivity);
                //noinspection unchecked
                mTencent.login(mActivity, "all", loginListener);
                isServerSideLogin = false;
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK" + ":" + SystemClock.elapsedRealtime());
                return;
            }
            mTencent.logout(mActivity);
        }
    }


    /**
     * Shared base for QQ login listeners. Null or empty JSON responses stop here; any other
     * response is cast to JSONObject and passed to doComplete, which subclasses override. Errors
     * and cancels toast through Util and close Util's dialog.
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject obj = (JSONObject) response;
            if (null != obj && obj.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(mActivity, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(mActivity, "onCancel: ");
            Util.dismissDialog();
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * Stores the token, its expiry and the openid on the static mTencent only when all three are
     * non-empty. A missing key throws inside the try and leaves mTencent unchanged.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static, so every instance of this controller shares it with qqOAuth and the cancel handler.
     */
    private static boolean isServerSideLogin = false;


    /**
     * On success, message 64 carries the union id to the handler, which continues the QQ bind. On
     * failure nothing is posted and the flow stops; no loading dialog has been opened at this
     * stage.
     */
    private void getTencentUnionIdAndLogin(String accessToken) {
        NetManager.getTencentUnionID(accessToken, new ICallBack() {
            @Override
            public void onSuccess(Object... args) {
                String unionId = (String) args[0];
                sendMainHandlerMessage(64, unionId);
            }

            @Override
            public void onFailed(Object... args) {

            }
        });
    }


    /**
     * 注销账号模态框
     */
    private void initDeleteAccountDialog() {
        // The view and listeners are built once and kept in fields, so the checkbox icons and
        // flags survive between openings.
        if (mDeleteAccountDialog == null){
            view = View.inflate(mActivity, R.layout.dialog_delete_account, null);
            TextView tv_delete = (TextView)view.findViewById(R.id.tv_delete);
            TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
            opsFirst = (ImageView)view.findViewById(R.id.iv_ops_first);
            opsSecond = (ImageView)view.findViewById(R.id.iv_ops_second);
            tv_delete.setOnClickListener(this);
            tv_cancel.setOnClickListener(this);
            opsFirst.setOnClickListener(this);
            opsSecond.setOnClickListener(this);
            mDeleteAccountDialog = new AlertDialog.Builder(mActivity).create();
        }
        // Redraws the icons from opsf and opsS on every opening, so they show the current flags.
        setImageViewStatus(opsf,opsFirst);
        setImageViewStatus(opsS,opsSecond);

        mDeleteAccountDialog.show();
        // The content is set after show(), because the dialog installs its default layout when it
        // is first shown, which would replace content set earlier.
        mDeleteAccountDialog.getWindow().setContentView(view);
    }

    /**
     * Shows the selected icon for true and the normal icon for false, the two states the delete
     * dialog's checkboxes use.
     */
    private void setImageViewStatus(boolean flag,ImageView imageView) {
        if (flag){
            imageView.setImageResource(R.mipmap.pic_icon_selected);
        }else {
            imageView.setImageResource(R.mipmap.pic_icon_select_normal);
        }
    }

}
