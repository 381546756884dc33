/*
 * Runs the login screen. It wires the fragment's controls, performs password login and WeChat, QQ
 * and Weibo authorization, and turns each outcome into a main-handler message. Password login and
 * the WeChat and QQ OAuth paths all post 61 with a UserInfo. That message swaps the user, then
 * posts 63, either directly or after the attention dialog, which may be reached through 66.
 * Message 63 starts profile pulling and push binding, sets reload flags and opens the main screen.
 * WeChat login spans two calls: loginWx sets isWxAuthLogin, and onResume later consumes the code
 * held in OAuthModel. QQ login passes through onActivityResult, the union-id request, message 64
 * and the user-info callback before calling loginOAuth.
 */
package com.weldario.app.unit.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.AccountsView;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.app.unit.fragment.LoginFragment;
import com.weldario.app.unit.util.Util;
import com.weldario.app.unit.wbapi.AccessTokenKeeper;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network and SDK callbacks never touch the UI themselves. They post a what code with
 * sendMainHandlerMessage, and processMainHandleMessage handles it.
 */
public class LoginFragmentController extends BaseController {

    private LoginFragment mLoginFragment;
    private LoginRegisterActivity mActivity;
    private OAuthModel mOAuthModel;
    /**
     * Static, so the instance fetched in initData is shared across controller instances and with
     * the static initOpenidAndToken, which writes the token and open id into it.
     */
    public static Tencent mTencent;
    /**
     * Static; loginWx fetches it again from the application getter if it is still null.
     */
    private static IWXAPI wxApi;
    /**
     * Static, so its value outlives a controller instance; when true, loginQq logs out and starts
     * a fresh login.
     */
    private static boolean isServerSideLogin;
    /**
     * Set by loginWx once the WeChat request is sent and cleared in bindOAuthResume, so a code in
     * OAuthModel is only consumed after this controller started the request.
     */
    private boolean isWxAuthLogin = false;
    /**
     * QQ login listener; BaseUiListener drops null or empty responses before doComplete stores the
     * token and open id into mTencent.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };
    /**
     * Set from message 64 and sent with qqOpenId to loginOAuth in userUIListener.
     */
    private String unionId;
    /**
     * Filled from the "openid" field of the QQ activity result and stays empty until that result
     * arrives.
     */
    private String qqOpenId = "";

    /** 微博Web授权类，提供登陆等功能  **/
    private AuthInfo mAuthInfo;

    /** 注意：SsoHandler 仅当sdk支持sso时有效 */
    private SsoHandler mSsoHandler;
    /** 显示认证后的信息，如 AccessToken */
    private Oauth2AccessToken mAccessToken;

    private boolean isPopShowing=false;

    /**
     * Only passes its arguments to the base class; the typed fragment and activity fields are set
     * later in initView.
     */
    public LoginFragmentController(BaseFragmentActivity activity, BaseFragment currFrag, View currFragContentView) {
        super(activity, currFrag, currFragContentView);
    }

    @Override
    protected void initView() {
        // These casts throw ClassCastException if the controller is attached to another fragment
        // or activity type.
        mLoginFragment = (LoginFragment) currFrag;
        mActivity =  (LoginRegisterActivity) currFragAct;
        // Called after mActivity is set, because initData reads the saved Weibo token through it.
        initData();
    }

    @Override
    protected void initData() {
        mOAuthModel = OAuthModel.getInstances();
        mTencent = YinjiApplication.getTencentAPI();
        wxApi = YinjiApplication.getWXapi();

        // If a previously saved Weibo token is still valid, its text is shown at once with the
        // "has existed" prefix.
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
        if (mAccessToken.isSessionValid()) {
            updateTokenView(true);
        }
    }

    @Override
    protected void initEventListener() {
        // Each listener is this controller, so all these clicks go to onClick, which branches on
        // the view id.
        mLoginFragment.tv_login.setOnClickListener(this);
        mLoginFragment.tv_forget_pwd.setOnClickListener(this);
        mLoginFragment.iv_erase_username.setOnClickListener(this);
        mLoginFragment.iv_pwd_eye.setOnClickListener(this);
        mLoginFragment.iv_password_erase.setOnClickListener(this);
        mLoginFragment.login_wx.setOnClickListener(this);
        mLoginFragment.login_qq.setOnClickListener(this);
        mLoginFragment.login_wb.setOnClickListener(this);
        mLoginFragment.iv_more_account.setOnClickListener(this);

        SpannableStringBuilder privacySpanBuilder = new SpannableStringBuilder();
        privacySpanBuilder.append("登录或注册即同意《隐私协议》");
        // Offsets 8 to 14 cover characters 8 through 13 of the 14-character text, which is 《隐私协议》,
        // so only that bracketed part responds to taps.
        privacySpanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view)
            {
                // Opens the privacy page under the H5 base URL, with its title, in
                // WebViewActivity.
                Intent tmpIntent = new Intent(mActivity, WebViewActivity.class);
                tmpIntent.putExtra("dataUrl", mActivity.getResources().getString(R.string.H5_BASE_URL) + "pvacypolicy/index.html");
                tmpIntent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_privacy_policy));
                mActivity.startActivity(tmpIntent);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLoginFragment.tv_privacy.setText(privacySpanBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mLoginFragment.tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        mLoginFragment.tv_privacy.setText(privacySpanBuilder);
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // The what codes used here are 61, 62, 63, 64 and 66; any other code falls through to
        // default and does nothing beyond the base handling.
        switch (msg.what) {
            case 61: // login succeeded
                CommLog.d("login ok...");
                final UserInfo user = (UserInfo) msg.obj;
                // When the user has a non-empty id and UserManager asks for an update,
                // swapUserToUserId runs on a background thread and posts 63 if there is no head
                // image or 66 if there is one. Otherwise initUnbindPush and swapUser run here, and
                // 63 is posted or the dialog is shown directly.
                if (user.userid != null && !user.userid.isEmpty() && UserManager.getInstance().isNeedUpdateUserInfo(user)) {
                    // 登陆成功，需要更新用户信息
                    ToastUtil.makeText(mActivity, R.string.updating_data);
                    AsyncTaskUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            UserManager.getInstance().swapUserToUserId(user);
                            if (user.headImg == null || "".equals(user.headImg)) {
                                sendMainHandlerMessage(63, user);
                            } else {
                                sendMainHandlerMessage(66, user);
                            }
                        }
                    });
                } else {
                    YinjiApplication.initUnbindPush();
                    // 一般登录
                    UserManager.getInstance().swapUser(user.userid, false);
                    if (user.headImg == null || "".equals(user.headImg)) {
                        sendMainHandlerMessage(63, user);
                    } else {
                        showOAuthAttentionDialog(user);
                    }
                }
                // Runs as soon as either branch has started, so on the background path it runs
                // before swapUserToUserId has necessarily finished.
                UserManager.getInstance().expireNeedUpdateUserInfo();
                break;
            case 62: // login failed
                // The failure object must be a UserInfo; its errorMsg is shown under the form. Any
                // other type throws ClassCastException on the cast.
                mLoginFragment.dismissLoadingDialog();
                mLoginFragment.tv_msg_notices.setVisibility(View.VISIBLE);
                mLoginFragment.tv_msg_notices.setText(((UserInfo) msg.obj).errorMsg);
                break;
            // Final step of each successful login, reached from 61, from the dialog's button, or
            // from the background swap.
            case 63:
                // 耗费网络资源的拉取数据
                BaseWorker.broadcastPullProfileData(((UserInfo) msg.obj).userid);

                // 注册推送
                YinjiApplication.bindPush();

                mLoginFragment.dismissLoadingDialog();
                // Sets application-wide reload flags and drops the cached Storage.list before the
                // main screen is opened.
                YinjiApplication.should_load_note_book_again = true;
                YinjiApplication.should_load_collect_book_again = true;
                YinjiApplication.should_load_short_cut_again = true;
                YinjiApplication.should_change_background = true;
                if (Storage.list!=null)
                    Storage.list=null;
                DataManager.updateDataForNewVersion();
                updateVip();
                Intent i = new Intent();
                // The main screen is reached through an action string. CLEAR_TOP with SINGLE_TOP
                // removes the activities above it, and this activity then finishes.
                i.setAction(YinjiApplication.getmMainAction());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(i);
                mActivity.finish();

                ToastUtil.makeText(mActivity, R.string.login_success);

                // 刷新token
                UserManager.getInstance().getToken(null);
                break;
            case 64: // QQ union id received
                // The union id arrives as a String. The QQ user-info request uses the token
                // mTencent holds now, and userUIListener continues the login.
                unionId = (String) msg.obj;
                com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(mActivity, mTencent.getQQToken());
                userInfo.getUserInfo(userUIListener);
                break;
            case 66:
                // Posted only from the background swap, so the dialog is built on the main thread.
                showOAuthAttentionDialog((UserInfo) msg.obj);
                break;
            default:
                break;
        }
    }

    private void updateVip() {
        // Returns early without a network; both callbacks are empty, so any effect comes from
        // UserManager.getUserInfo itself.
        if (!CommUtils.hasInternet()) {
            return;
        }
        UserManager.getUserInfo(UserManager.getInstance().getUserInfo(), new ICallBack()
        {
            @Override
            public void onSuccess(Object... params)
            {
            }

            @Override
            public void onFailed(Object... params)
            {
            }
        });
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_login) {
            // Checks run in this order and stop at the first failure: username, password, network,
            // then the agreement checkbox. The last two write their message into tv_msg_notices.
            if (!mLoginFragment.checkUserName()) return;
            if (!mLoginFragment.checkPassword()) return;
            if (!CommUtils.hasInternet()) {
                mLoginFragment.tv_msg_notices.setVisibility(View.VISIBLE);
                mLoginFragment.tv_msg_notices.setText(mActivity.getResources().getString(R.string.net_error));
                return;
            }
            if (!mLoginFragment.check_box.isChecked()) {
                mLoginFragment.tv_msg_notices.setVisibility(View.VISIBLE);
                mLoginFragment.tv_msg_notices.setText(mActivity.getResources().getString(R.string.please_check_link));
                return;
            }
            // clear the errorMsg if is any
            mLoginFragment.tv_msg_notices.setText("");
            mLoginFragment.tv_msg_notices.setVisibility(View.GONE);
            // Hides the keyboard before the loading dialog and the network call.
            CommUtils.hintKbTwo(mLoginFragment.et_username);
            doLogin();
        } else if (id == R.id.iv_erase_username) {
            mLoginFragment.et_username.setText("");
        } else if (id == R.id.iv_erase_pwd) {
            mLoginFragment.et_pwd.setText("");
        } else if (id == R.id.tv_forget_pwd) {
            Intent intent = new Intent(mActivity, ReFindPasswordActivity.class);
            intent.putExtra("openState", "chooserReFind");
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_not_change);
        } else if (id == R.id.iv_pwd_eye) {
            mLoginFragment.changePwdEyesMode();
        } else if (id == R.id.iv_password_erase) {
            mLoginFragment.et_pwd.setText("");
        } else if (id == R.id.login_wx) {
            loginWx();
        } else if (id == R.id.login_qq) {
            loginQq();
        } else if (id == R.id.login_wb) {
            loginWb();
        } else if (id == R.id.iv_more_account) {
            // The account popup is created once, tied to the username row and field, and later
            // clicks only toggle it.
            if (mLoginFragment.mPopWindow == null) {
                mLoginFragment.mPopWindow = new AccountsView(mActivity);
                mLoginFragment.mPopWindow.setUsefulView(mLoginFragment.rl_username_login, mLoginFragment.et_username);
            }
            if (mLoginFragment.mPopWindow.isShowing()) {
                mLoginFragment.mPopWindow.dismissView();
            } else {
                mLoginFragment.mPopWindow.showView();
            }
        }
    }

    private void doLogin() {
        // A fresh UserInfo carries the trimmed login name and the CommUtils.md5 of the trimmed
        // password. The same object is posted with 61, so its fields become the user handled
        // there.
        final UserInfo user = new UserInfo();
        mLoginFragment.showLoadingDialog(R.string.being_login);
        user.loginname = mLoginFragment.et_username.getText().toString().trim();
        user.password = CommUtils.md5(mLoginFragment.et_pwd.getText().toString().trim());
        CommLog.d("login start......");
        UserManager.login(user, new ICallBack() {
            @Override
            public void onSuccess(Object... obj) {
                // The login name is cached for the account picker only after a successful login.
                AccountsView.saveAccountIntoCache(user.loginname);
                sendMainHandlerMessage(61, user);
            }

            @Override
            public void onFailed(Object... obj) {
                // The failure object is passed on unchanged; case 62 expects a UserInfo.
                sendMainHandlerMessage(62, obj[0]);
            }
        });
    }

    private void updateTokenView(boolean hasExisted) {
        // The expiry time from the token is formatted in local time as yyyy/MM/dd HH:mm:ss and
        // inserted with the token into the format string.
        String date =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(mAccessToken.getExpiresTime())
                        );
        String format = mActivity.getString(R.string.weibosdk_demo_token_to_string_format_1);
        mLoginFragment.mTokenText.setText(String.format(format, mAccessToken.getToken(), date));

        String message = String.format(format, mAccessToken.getToken(), date);
        // For example, a token restored at start-up gets the "has existed" text and a newline
        // prepended, while a new authorization shows only the formatted line.
        if (hasExisted) {
            message = mActivity.getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
        mLoginFragment.mTokenText.setText(message);
    }

    /**
     * 发起微信授权登录
     */
    private void loginWx() {
        // Retries the application getter while the static handle is null; if it is still null, the
        // not-installed toast is shown.
        if (wxApi == null) {
            wxApi = YinjiApplication.getWXapi();
        }
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            // The progress dialog is kept in the fragment's materialDialog field, not in the
            // fragment's own loading dialog.
            mLoginFragment.materialDialog = new MaterialDialog.Builder(mActivity).content(mActivity.getResources().getString(R.string.login_transfer)).progress(true, 0).show();
            SendAuth.Req req = new SendAuth.Req(new Bundle());
            // Requests the user-info scope; the state value is returned with the authorization
            // result.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            wxApi.sendReq(req);
            // Set only after the request is sent, so bindOAuthResume accepts a code only after a
            // real request.
            isWxAuthLogin = true;
        } else {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.wx_not_install));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WeChat returns to the app without an activity result, so the code left in OAuthModel is
        // checked each time the screen resumes.
        bindOAuthResume();
    }

    private void bindOAuthResume() {
        if (!(mOAuthModel.WXEntryOAuthCode.isEmpty()) && mOAuthModel.WXEntryOAuthCode.length() > 0 && isWxAuthLogin) {
            mLoginFragment.showLoadingDialog(R.string.being_login);
            isWxAuthLogin = false;
            // The code is wrapped as {"code":"..."} and sent with provider "wx", an empty open id
            // and union id, and the package name.
            UserManager.loginOAuth("{\"code\":\"" + mOAuthModel.WXEntryOAuthCode + "\"}", "wx", "", "", mActivity.getPackageName(), new ICallBack() {
                @Override
                public void onSuccess(Object... obj) {
                    sendMainHandlerMessage(61, obj[0]);
                }

                @Override
                public void onFailed(Object... obj) {
                    sendMainHandlerMessage(62, obj[0]);
                }
            });
            // Cleared right after the request is issued, so a later resume does not send the same
            // code again.
            mOAuthModel.WXEntryOAuthCode = "";
        }
    }

    /**
     * 在此处理qq登录授权。
     */
    private void loginQq() {
        if (!CommUtils.isQQClientAvailable(mActivity)) {
            ToastUtil.makeText(mActivity, R.string.OAuth_qq_is_not_install);
            return;
        }
        // With no valid session it starts a login. With a valid server-side session it logs out
        // and logs in again. With any other valid session it only logs out.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mLoginFragment, "all", loginListener);
            isServerSideLogin = false;
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            if (isServerSideLogin) { // Server-side 模式的登陆, 先退出，再进行SSO登陆
                mTencent.logout(mActivity);
                mTencent.login(mLoginFragment, "all", loginListener);
                isServerSideLogin = false;
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                return;
            }
            mTencent.logout(mActivity);
        }
    }

    /**
     * Needs all three keys; a missing key makes getString throw, and the catch then leaves
     * mTencent unchanged. The token and open id are stored only when all three values are
     * non-empty.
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
     * Shared QQ listener base: onComplete filters out null or empty responses, and subclasses
     * override doComplete to handle the rest.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            // The cast throws ClassCastException if the SDK returns anything but a JSONObject.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancels show a toast and close whatever dialog Util tracks.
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
     * QQ登陆获取用户信息回调
     */
    IUiListener userUIListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (null == o) {
                return;
            }
            try {
                // Shown before the request, so the 61 or 62 result is expected to dismiss it.
                mLoginFragment.showLoadingDialog(R.string.being_login);
                String jsonStr = o.toString();
                String packageName = mActivity.getPackageName();
                UserManager.loginOAuth(jsonStr, "qq", qqOpenId, unionId, packageName, new ICallBack() {
                    @Override
                    public void onSuccess(Object... obj) {
                        sendMainHandlerMessage(61, obj[0]);
                    }

                    @Override
                    public void onFailed(Object... obj) {
                        sendMainHandlerMessage(62, obj[0]);
                    }
                });
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login request
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                String resultStr = data.getStringExtra("key_response");
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    qqOpenId = jsonObject.getString("openid");
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                    Tencent.handleResultData(data, loginListener);
                    getTencentUnionIdAndLogin(mTencent.getAccessToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // SSO 授权回调
        if (mSsoHandler != null) {
            // mSsoHandler exists only after loginWb has run, so Weibo results are forwarded only
            // once that login has started.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 登录微博
     */
    private void loginWb() {
        // 创建授权认证信息
        mAuthInfo = YinjiApplication.geWeiboAuthInfo();
        // A new handler is created on each tap, so onActivityResult forwards to the most recent
        // one.
        mSsoHandler = new SsoHandler(mActivity, mAuthInfo);

        mSsoHandler.authorizeClientSso(new LoginFragmentController.AuthListener());
    }

    /**
     * Weibo authorization ends here: it only shows, saves and toasts the token and does not call
     * the login service.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // A valid token is shown, saved with AccessTokenKeeper and confirmed by toast.
            // Otherwise the failure toast adds the returned "code" value when there is one.
            if (mAccessToken.isSessionValid()) {
                // 显示 Token
                updateTokenView(false);
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
                ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.weibosdk_demo_toast_auth_success));
            } else {
                String code = values.getString("code");
                String message = mActivity.getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                ToastUtil.makeText(mActivity, message);
            }
        }

        @Override
        public void onCancel() {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.weibosdk_demo_toast_auth_canceled));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastUtil.makeText(mActivity, "Auth exception : " + e.getMessage());
        }
    }

    /**
     * Only the success path posts 64; a failed union-id request posts nothing, so the QQ login
     * stops there.
     */
    private void getTencentUnionIdAndLogin(String accessToken) {
        NetManager.getTencentUnionID(accessToken, new ICallBack() {
            @Override
            public void onSuccess(Object... obj) {
                String u_union_id = (String) obj[0];
                sendMainHandlerMessage(64, u_union_id);
            }

            @Override
            public void onFailed(Object... obj) {
            }
        });
    }

    /**
     * Dismisses the loading dialog, then shows a custom-layout dialog that cannot be cancelled.
     * Only its "got it" button dismisses it and posts 63, so login always finishes through that
     * button.
     */
    public void showOAuthAttentionDialog(final UserInfo user) {
        mLoginFragment.dismissLoadingDialog();
        View inflateToday = View.inflate(mActivity, R.layout.dialog_oauth_first_remind, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        TextView tv_got_it = (TextView) inflateToday.findViewById(R.id.tv_got_it);
        tv_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginFragment.mOAuthAttentionDialog.dismiss();
                sendMainHandlerMessage(63, user);
            }
        });
        mLoginFragment.mOAuthAttentionDialog = builder.create();
        mLoginFragment.mOAuthAttentionDialog.setCancelable(false);
        mLoginFragment.mOAuthAttentionDialog.show();
        // The layout is set on the window after show(), so it replaces the AlertDialog's own
        // content.
        mLoginFragment.mOAuthAttentionDialog.getWindow().setContentView(inflateToday);
    }
}
