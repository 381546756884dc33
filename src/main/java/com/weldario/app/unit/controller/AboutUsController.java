/*
 * Drives the About Us screen: it shows the version and channel and routes taps on its rows to web
 * pages, other screens, a QQ group deep link or a dialog with a WeChat QR code. initView must run
 * first, since it sets activity, which initData and every handler use. Web pages go through
 * WebViewActivity, with a URL and a title passed as extras.
 */
package com.weldario.app.unit.controller;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.AboutUsActivity;
import com.weldario.app.unit.activity.SyncDataListActivity;
import com.weldario.app.unit.activity.VoiceDeclareActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;

public class AboutUsController extends BaseController {

    private AboutUsActivity activity;
    private Dialog myDialog;

    public AboutUsController(BaseActivity currAct) {
        super(currAct);
    }

    @Override
    protected void initView() {
        // Assigned before initData, which reads activity.
        activity = (AboutUsActivity) currAct;
        initData();
    }

    @Override
    protected void initData() {
        String versionName = CommUtils.getAppVersionName();
        // The label is the formatted version followed by the channel in parentheses; if
        // version_init yields "V2.1" and the channel is "store", it reads "V2.1(store)".
        String version = activity.getResources().getString(R.string.version_init, versionName) + "(" + CommUtils.getChannel(activity) + ")";
        activity.tv_version.setText(version);
    }

    /**
     * This controller is the listener for all seven views, and onClick tells them apart by view
     * id.
     */
    @Override
    protected void initEventListener() {
        activity.ll_terms_of_service.setOnClickListener(this);
        activity.ll_website.setOnClickListener(this);
        activity.ll_voice.setOnClickListener(this);
        activity.tv_version.setOnClickListener(this);
        activity.ll_privacy_policy.setOnClickListener(this);
        activity.ll_add_qq.setOnClickListener(this);
        activity.ll_add_wx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_terms_of_service) {
            goServiceTerms();
        } else if (v.getId() == R.id.ll_website) {
            goOfficialWebsite();
        } else if (v.getId() == R.id.ll_voice) {
            goVoiceDeclare();
        } else if (v.getId() == R.id.tv_version) {
            // The version label also serves as the entry to the sync data list screen.
            goSyncDataList();
        } else if (v.getId() == R.id.ll_privacy_policy) {
            goPrivacyPolicy();
        } else if (v.getId() == R.id.ll_add_qq) {
            // Checks for the QQ client first and shows a toast when it is missing, instead of
            // firing a deep link that nothing can open.
            if (CommUtils.isQQClientAvailable(activity)) {
                goToQQAdd("532467575");
            } else {
                CommUtils.showToast(activity.getString(R.string.about_qq_not_install));
            }
        }  else if (v.getId() == R.id.ll_add_wx) {
            showWxDialog();
        }
    }

    /**
     * 添加QQ群
     *
     * @param key 群号，未使用，固定使用内置的加群key
     */
    private void goToQQAdd(String key) {
        joinQQGroup("z9Wxb4LmG_VLJJ3nr__BQyOLEzSQvlY7");
    }

    public void showWxDialog() {
        myDialog = new Dialog(activity);
        // Must come before setContentView in showDialog, because Android rejects feature requests
        // once content is set.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog();
        // Looked up after showDialog has set the layout; before that the view would not exist.
        ImageView iv_close = (ImageView) myDialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingmyDialog();
            }
        });
    }

    /**
     * Sets the QR layout, sizes the window and shows it; any exception is swallowed and leaves the
     * dialog unshown.
     */
    public void showDialog() {
        try {
            myDialog.setContentView(R.layout.dialog_wx_qr_code);
            windowDeploy(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); //设置窗口大小
            // 点击Back键的处理方法
            myDialog.setCanceledOnTouchOutside(true);
            // The Back key and touches outside both dismiss the dialog.
            myDialog.setCancelable(true);
            myDialog.show();
        } catch (Exception e) {
        }
    }

    // 设置窗口显示
    public void windowDeploy(int w, int h) {
        Window window = myDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // The window has a transparent background and is centered, full width and as tall as its
        // content.
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = w;
        wl.height = h;
        window.setAttributes(wl);
    }

    private void dismissLoadingmyDialog() {
        // Only a dialog that is showing is dismissed and forgotten; otherwise myDialog keeps its
        // reference.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * *************
     * 调起手Q加群
     * ****************
     */
    public boolean joinQQGroup(String key) {
        // Opens QQ's group deep link with the key appended to an already URL-encoded query.
        // Returns false when no app can handle the link or starting it fails.
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void goSyncDataList() {
        Intent intent = new Intent(activity, SyncDataListActivity.class);
        activity.startActivity(intent);
    }

    private void goServiceTerms() {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        // The page URL is H5_BASE_URL plus a fixed path; WebViewActivity reads it from "dataUrl"
        // and its title from "dataTitle".
        intent.putExtra("dataUrl", activity.getResources().getString(R.string.H5_BASE_URL) + "useragreement/index.html");
        intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_service_terms));
        activity.startActivity(intent);
    }

    private void goOfficialWebsite() {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        // Uses a fixed external address instead of a path under H5_BASE_URL.
        intent.putExtra("dataUrl", "http://www.vendor.example");
        intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_official_website));
        activity.startActivity(intent);
    }

    private void goVoiceDeclare() {
        Intent intent = new Intent(activity, VoiceDeclareActivity.class);
        activity.startActivity(intent);
    }

    private void goPrivacyPolicy() {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("dataUrl", activity.getResources().getString(R.string.H5_BASE_URL) + "pvacypolicy/index.html");
        intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_privacy_policy));
        activity.startActivity(intent);
    }
}
