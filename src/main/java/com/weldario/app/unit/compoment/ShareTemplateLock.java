/*
 * Drives the WeChat binding steps that gate locked templates. A host builds it with an Activity
 * and binds a dialog view through setDialogLayout or setRemindDialogLayout. showIsBind then swaps
 * each button for its done label, using the user's userwx for the bind row and
 * TemplateManager.checkTemplateBindStatus for the copy row. Tapping bind sends a WeChat SendAuth
 * request. When the host later calls bindOAuthResume, the code left in OAuthModel goes to
 * UserManager.bindOAuth, and the result comes back through a Handler that refreshes the views, or
 * reloads the WebView if setPageIsSpaceSize chose that mode. The copy buttons put text on the
 * clipboard and open WeChat.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareTemplateLock implements View.OnClickListener {
    private WebView webView;
    private TextView tv_wx_bind;
    private ImageView iv_copy;
    private ImageView iv_copy_tempalte_name;
    private TextView tv_copy;
    private OAuthModel mOAuthModel;
    private Activity activity;
    private MaterialDialog materialDialog;
    private Dialog myDialog;
    private DownloadInfo mDownloadInfo;
    private TextView tv_lock_dialog_title;
    private TextView tv_copy_reply;
    private boolean isSpaceSize = false;
    private TextView tv_success;
    private TextView tv_step;

    /**
     * When isSpaceSize is true, every bind refresh reloads this WebView instead of calling
     * showIsBind, so webView must be set before a bind finishes in that mode.
     */
    public void setPageIsSpaceSize(boolean isSpaceSize, WebView webView) {
        this.isSpaceSize = isSpaceSize;
        this.webView = webView;
    }

    /**
     * check template lock
     */
    public interface RefreshTemplateLockListener {
        void refreshTemplateLock();
    }

    private RefreshTemplateLockListener refreshTemplateLockListener;

    /**
     * isWxBinded is only ever set to true, and only here. The listener fires only when the user
     * has a non-empty userwx and TemplateManager reports success; a failure is ignored.
     */
    public void checkIsLock() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.userwx != null && !userInfo.userwx.isEmpty()) {
            isWxBinded = true;
        }
        TemplateManager.checkTemplateBindStatus(new ICallBack() {
            public void onSuccess(Object... objects) {
                if (isWxBinded) {
                    if (refreshTemplateLockListener != null) {
                        refreshTemplateLockListener.refreshTemplateLock();
                    }
                }
            }

            public void onFailed(Object... objects) {}
        });
    }

    public void setRefreshTemplateLockListener(RefreshTemplateLockListener listener) {
        this.refreshTemplateLockListener = listener;
    }

    public ShareTemplateLock(Activity activity) {
        this.activity = activity;
        mOAuthModel = OAuthModel.getInstances();
    }

    /**
     * wx bind
     */
    public void bindWx() {
        if (!CommUtils.isWeixinAvilible(activity)) {
            ToastUtil.makeText(activity, R.string.wx_not_install);
        } else {
            wxOAuth();
        }
    }

    private boolean isWxOAuthLogin = false;

    // 微信登陆
    private void wxOAuth() {
        wxApi = YinjiApplication.getWXapi();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.makeText(activity, activity.getResources().getString(R.string.wx_not_install));
            return;
        }
        // This loading dialog is closed only through dismissLoadingDialog, which bindOAuthResume
        // calls first, so the host must call bindOAuthResume on return even if authorization was
        // abandoned.
        showLoadingDialog(R.string.login_transfer);
        final SendAuth.Req req = new SendAuth.Req(new Bundle());
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        wxApi.sendReq(req);
        // Set only after the request is sent. bindOAuthResume acts on a code only while this is
        // true, so it ignores a code from a login this object did not start.
        isWxOAuthLogin = true;
    }

    boolean isWxBinded = false;

    IWXAPI wxApi = null;

    /**
     * oauth resume
     *
     */
    public void bindOAuthResume() {
        // Dismissed before any check, so the dialog from wxOAuth closes even when no code came
        // back.
        dismissLoadingDialog();
        // Nothing happens unless a non-empty code is waiting and this object started the
        // authorization.
        if (!mOAuthModel.WXEntryOAuthCode.isEmpty() && mOAuthModel.WXEntryOAuthCode.length() > 0) {
            if (isWxOAuthLogin) {
                // The page or views are refreshed once here, before the request, and again by the
                // Handler once the result arrives.
                if (isSpaceSize) {
                    webView.reload();
                } else {
                    showIsBind();
                }

                showLoadingDialog(R.string.please_wait_for_binding);
                // The flag is cleared before the request is issued, so a second resume cannot
                // start another bind.
                isWxOAuthLogin = false;
                // The code is wrapped as JSON, so a code abc becomes {"code":"abc"}; the type "wx"
                // and the app package name are sent with it.
                String wxOAuthTokenInfo = "{\"code\":\"" + mOAuthModel.WXEntryOAuthCode + "\"}";
                final String packageName = activity.getPackageName();
                // No particular callback thread is assumed: both outcomes are posted to handler,
                // which runs on the thread that constructed this object.
                UserManager.getInstance().bindOAuth(wxOAuthTokenInfo, "wx", "", "", packageName, new ICallBack() {
                    public void onSuccess(Object... objects) {
                        sendMainHandlerMessage(BIND_SUCCESS, objects[0]);
                    }

                    public void onFailed(Object... objects) {
                        sendMainHandlerMessage(BIND_FAIL, objects[0]);
                    }
                });
                // Cleared right after the call is issued, not when it completes, so a later resume
                // finds an empty code and does nothing.
                mOAuthModel.WXEntryOAuthCode = "";
            }

        }
    }

    private ImageView iv_wx_bind;

    /**
     * Must run before any click, because onClick reads iv_wx_bind and the template-name button
     * reads mDownloadInfo. Lock "1" only sets the title. Lock "2" swaps row ll_three for ll_four
     * and fills both texts as HTML from the template name. Any other value keeps the layout's
     * defaults.
     */
    public void setDialogLayout(View mView, DownloadInfo downloadInfo, Dialog myDialog) {
        this.mDownloadInfo = downloadInfo;
        this.myDialog = myDialog;
        iv_wx_bind = (ImageView) mView.findViewById(R.id.iv_wx_bind);
        iv_copy = (ImageView) mView.findViewById(R.id.iv_copy);
        tv_wx_bind = (TextView) mView.findViewById(R.id.tv_wx_bind);
        tv_copy = (TextView) mView.findViewById(R.id.tv_copy);
        LinearLayout ll_three = (LinearLayout) mView.findViewById(R.id.ll_three);
        LinearLayout ll_four = (LinearLayout) mView.findViewById(R.id.ll_four);
        tv_lock_dialog_title = (TextView) mView.findViewById(R.id.tv_lock_dialog_title);
        tv_copy_reply = (TextView) mView.findViewById(R.id.tv_copy_reply);
        iv_copy_tempalte_name = (ImageView) mView.findViewById(R.id.iv_copy_tempalte_name);
        iv_wx_bind.setOnClickListener(this);
        iv_copy.setOnClickListener(this);
        iv_copy_tempalte_name.setOnClickListener(this);
        if (downloadInfo.getLock().equals("1")) {
            tv_lock_dialog_title.setText(activity.getString(R.string.lock_dialog_title));
        } else if (downloadInfo.getLock().equals("2")) {
            ll_three.setVisibility(View.GONE);
            ll_four.setVisibility(View.VISIBLE);
            tv_copy_reply.setText(Html.fromHtml(activity.getString(R.string.template_lock_need_reply_copy, downloadInfo.getTemplateName())));
            tv_lock_dialog_title.setText(Html.fromHtml(activity.getString(R.string.lock_dialog_title_need_reply, downloadInfo.getTemplateName())));
        }
        showIsBind();
    }

    /**
     * Wires only the bind and copy buttons, so the template-name path that reads mDownloadInfo is
     * not set up here. The title and step texts come from fixed resources.
     */
    public void setRemindDialogLayout(View rootView, Dialog myDialog) {
        this.myDialog = myDialog;

        iv_wx_bind = (ImageView) rootView.findViewById(R.id.iv_wx_bind);
        iv_copy = (ImageView) rootView.findViewById(R.id.iv_copy);
        tv_wx_bind = (TextView) rootView.findViewById(R.id.tv_wx_bind);
        tv_copy = (TextView) rootView.findViewById(R.id.tv_copy);
        LinearLayout ll_three = (LinearLayout) rootView.findViewById(R.id.ll_three);
        LinearLayout ll_four = (LinearLayout) rootView.findViewById(R.id.ll_four);
        tv_lock_dialog_title = (TextView) rootView.findViewById(R.id.tv_lock_dialog_title);
        tv_copy_reply = (TextView) rootView.findViewById(R.id.tv_copy_reply);
        tv_success = (TextView) rootView.findViewById(R.id.tv_success);
        tv_step = (TextView) rootView.findViewById(R.id.tv_step);
        iv_wx_bind.setOnClickListener(this);
        iv_copy.setOnClickListener(this);

        tv_lock_dialog_title.setText(activity.getString(R.string.remind_write_dialog_title));
        tv_success.setText(activity.getString(R.string.share_template_setup_success));
        tv_step.setText(activity.getString(R.string.share_template_step));
        showIsBind();
    }

    /**
     * myDialog is cleared after dismissing, so a second call does nothing.
     */
    private void dismissLoadingmyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    public void showIsBind() {
        // Returns early until one of the layout setters has bound these four views.
        if (tv_wx_bind == null || iv_wx_bind == null || tv_copy == null || iv_copy == null) {
            return;
        }

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The bind row shows its done label when the user has a non-empty userwx, and the bind
        // button otherwise. onClick treats a visible bind button as not yet bound.
        if (userInfo != null && userInfo.userwx != null && !userInfo.userwx.isEmpty()) {
            tv_wx_bind.setVisibility(View.VISIBLE);
            iv_wx_bind.setVisibility(View.GONE);
        } else {
            tv_wx_bind.setVisibility(View.GONE);
            iv_wx_bind.setVisibility(View.VISIBLE);
        }
        // The copy row depends on the server status instead. Both outcomes switch back to the UI
        // thread because no particular callback thread is assumed.
        TemplateManager.checkTemplateBindStatus(new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //都绑定了
                        tv_copy.setVisibility(View.VISIBLE);
                        iv_copy.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onFailed(Object... objects) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_copy.setVisibility(View.GONE);
                        iv_copy.setVisibility(View.VISIBLE);
                    }
                });

            }
        });


    }

    /**
     * Distinct what codes for the two bind outcomes posted to handler.
     */
    private final static int BIND_SUCCESS = 350521;
    private final static int BIND_FAIL = 350522;

    private void sendMainHandlerMessage(int word, Object obj) {
        // obtainMessage reuses a pooled Message. obj carries the callback's first argument, though
        // handleMessage does not read it.
        Message msg = handler.obtainMessage();
        msg.what = word;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object,
     * and messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On success the page or bind views are refreshed and then the loading dialog from
            // bindOAuthResume is closed; on failure there is only a toast and the dismiss.
            switch (msg.what) {

                case BIND_SUCCESS:
                    if (isSpaceSize) {
                        webView.reload();
                    } else {
                        showIsBind();
                    }
                    dismissLoadingDialog();
                    break;
                case BIND_FAIL:
                    CommUtils.showToast(activity.getString(R.string.share_template_bind_failed));
                    dismissLoadingDialog();
                    break;

                default:
                    break;
            }

        }
    };

    private void showLoadingDialog(int resId) {
        // Builds an indeterminate progress dialog. The field keeps only the latest one, which
        // dismissLoadingDialog closes and clears.
        materialDialog = new MaterialDialog.Builder(activity)
                .title(R.string.please_wait_a_moment)
                .content(activity.getResources().getString(resId))
                .progress(true, 0).show();
    }

    public void dismissLoadingDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    /**
     * No user at all, or a user whose userid equals the device id, counts as not logged in.
     */
    private boolean unLogin() {
        return UserManager.getInstance().getUserInfo() == null
                || UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wx_bind) {
            // 绑定微信
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
                return;
            }
            bindWx();
        } else if (id == R.id.iv_copy) {
            // 点击复制
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
                return;
            }

            // A visible bind button means showIsBind found no userwx, so copying is refused until
            // WeChat is bound.
            if (iv_wx_bind.getVisibility() == View.VISIBLE) {
                CommUtils.showToast(activity.getString(R.string.share_template_step_first));
                return;
            }

            goToWeiXin(activity.getString(R.string.share_template_yin_ji_mi_quan));
        } else if (id == R.id.iv_copy_tempalte_name) {
            // 复制模板名称
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
                return;
            }

            if (iv_wx_bind.getVisibility() == View.VISIBLE) {
                CommUtils.showToast(activity.getString(R.string.share_template_step_first));
                return;
            }

            // After the template name is copied, the host dialog is dismissed as well.
            goToWeiXin(mDownloadInfo.getTemplateName());
            dismissLoadingmyDialog();
        }
    }

    public void goToWeiXin(String show_info) {
        // The toast is shown before the clipboard write, so it appears even if no ClipboardManager
        // came back.
        CommUtils.showToast(activity.getString(R.string.share_template_copied, show_info));
        Context context = activity.getApplicationContext();
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            ClipData clip = ClipData.newPlainText("text", show_info);
            cmb.setPrimaryClip(clip);
        }

        try {
            // WeChat is opened by naming its launcher activity explicitly, and
            // FLAG_ACTIVITY_NEW_TASK starts it as its own task. The ActivityNotFoundException
            // raised when WeChat is absent becomes a long toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_template_wechat_not_install, Toast.LENGTH_LONG).show();
        }
    }

}
