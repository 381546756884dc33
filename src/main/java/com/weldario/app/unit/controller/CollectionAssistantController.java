/*
 * Hosts a web page in the activity's WebView and bridges it to native actions. initView enables
 * JavaScript, exposes a bridge named JSInterface and asks UserManager for a token. On success the
 * token is stored and written as a cookie, and then the page loads. Bridge calls from the page
 * only post handler messages, so clipboard, WeChat launch, sharing and reloads all run in
 * processMainHandleMessage. Navigation stays inside the WebView only for the page's own host.
 */
package com.weldario.app.unit.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAssistantController extends BaseController {

    private CollectionAssistantActivity activity;

    public CollectionAssistantController(BaseActivity currAct) {
        super(currAct);
    }
    /**
     * These codes mark the internal steps of the token-then-load sequence and are kept apart from
     * the JS codes 10 to 14.
     */
    private static final int GET_TOKEN = 123;
    private static final int CALL_INIT_DATA = 125;
    /* JS 调的 handler msg.what */
    private static final int JS_CALL_RELOAD = 10;
    private static final int JS_GET_COPY_WX_ID = 11;
    private static final int JS_OPEN_WECHAT = 12;
    private static final int JS_SHARE_LINK = 13;
    private static final int JS_CHECK_CONFIG = 14;

    private ClipboardManager clipboardManager;



    @Override
    protected void initView() {
        activity = (CollectionAssistantActivity) currAct;
        clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.mWebView.getSettings().setJavaScriptEnabled(true);
        activity.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        activity.mWebView.addJavascriptInterface(new CAJavaScriptInterface(), "JSInterface");
        // If the token request fails or returns null, no cookie is set and the page is never
        // loaded on this path.
        UserManager.getInstance().getToken(new ICallBack() {
            @Override
            public void onSuccess(Object... results) {
                sendMainHandlerMessage(GET_TOKEN, results[0]);
            }

            @Override
            public void onFailed(Object... results) {

            }
        });
    }

    /**
     * Its methods are called on the WebView's bridge thread, not the UI thread, so each one only
     * forwards to the main handler.
     */
    class CAJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            sendMainHandlerMessage(JS_CALL_RELOAD, null);
        }

        @JavascriptInterface
        public void copyWechatIdToClipboard(String wxid) {
            sendMainHandlerMessage(JS_GET_COPY_WX_ID, wxid);
        }

        @JavascriptInterface
        public void openWechat() {
            sendMainHandlerMessage(JS_OPEN_WECHAT, null);
        }

        /**
         * Packs the three values into one JSON object for the message; String.valueOf turns a null
         * argument into the text "null".
         */
        @JavascriptInterface
        public void openWechatShare(String title, String content, String link) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", String.valueOf(title));
                jsonObject.put("content", String.valueOf(content));
                jsonObject.put("link", String.valueOf(link));
                sendMainHandlerMessage(JS_SHARE_LINK, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void checkConfig() {
            sendMainHandlerMessage(JS_CHECK_CONFIG, null);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        operateProgressBar(true);
        activity.mWebView.loadUrl(activity.dataUrl);
    }

    @Override
    protected void initEventListener() {
        activity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL on the same host as dataUrl loads inside the WebView. Any other URL, such
                // as another site or a custom scheme, is handed to the system, and a failure to
                // open it is only logged.
                if (isPageHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means the WebView never navigates on its own.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                operateProgressBar(false);
                // The progress bar is hidden and a bundled error page replaces the failed one.
                activity.mWebView.loadUrl("file:///android_asset/error_page.html");
            }
        });

        activity.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that it shows the current percentage.
                if (newProgress == 100) {
                    operateProgressBar(false);
                } else {
                    activity.colorProgress.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms every alert at once and returns true, so no alert dialog is shown.
                result.confirm();
                return true;
            }
        });

    }

    private boolean isPageHost(String url) {
        if (activity.dataUrl == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(activity.dataUrl).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    private void operateProgressBar(boolean isShow) {
        if (isShow) {
            activity.colorProgress.setVisibility(View.VISIBLE);
        } else {
            activity.colorProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void processMainHandleMessage(final Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_TOKEN:
                // The token is kept on the activity, and a null token ends the sequence here.
                activity.tokenOrCookies = (String) msg.obj;
                if (activity.tokenOrCookies != null) {
                    String cookies2 = ("yijin_token=" + activity.tokenOrCookies);
                    // Written for the ".vendor.example" domain so the page and its subdomains
                    // receive it; loading is queued only after the cookie is set.
                    synCookies(activity, ".vendor.example", cookies2);
                    sendMainHandlerMessage(CALL_INIT_DATA, null);
                }
                break;
            case CALL_INIT_DATA:
                initData();
                break;
            case JS_CALL_RELOAD:
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
                break;
            case JS_GET_COPY_WX_ID:
                // Copies the id that the page passed as plain text.
                ClipData clipData = ClipData.newPlainText("text", (String)msg.obj);
                clipboardManager.setPrimaryClip(clipData);
                break;
            case JS_OPEN_WECHAT:
                // Returns early, so the launch below is skipped when WeChat is missing.
                if(!ShareContentUtils.mWXAPI.isWXAppInstalled()) {//判断是否已经装了微信
                    Toast.makeText(activity, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                // An explicit component for WeChat's launcher screen; NEW_TASK lets it start as
                // its own task.
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
                break;
            case JS_SHARE_LINK:
                // Reads back the fields packed by openWechatShare; a missing field throws and is
                // only logged.
                final JSONObject JSONObject = (org.json.JSONObject) msg.obj;
                try {
                    String title = JSONObject.getString("title");
                    String content = JSONObject.getString("content");
                    String link = JSONObject.getString("link");
                    // 0：分享到微信会话
                    ShareContentUtils.sampleShareLink(activity, 0, title, content, link);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // JS_CHECK_CONFIG has no case of its own, so it reaches here along with any other code
            // and reloads dataUrl.
            default:
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
                break;
        }
    }

    /**
     * Enables cookies, clears session cookies, sets the given cookie for url and flushes through
     * CookieSyncManager, whose createInstance must run before getInstance.
     */
    public static void synCookies(Context context, String url, String cookies) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // removeSessionCookie removes all session cookies, not only the one being replaced.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookies);
        cookieSyncManager.getInstance().sync();
        cookieManager.getCookie(url);
        cookieManager.getCookie(url);
    }
}
