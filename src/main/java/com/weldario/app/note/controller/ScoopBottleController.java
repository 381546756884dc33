/*
 * Hosts a web page in the activity's WebView behind a login token. It configures the WebView and a
 * JavaScript bridge, asks UserManager for the token, and routes each result through main handler
 * messages. A token is stored as a cookie for NetManager.pageUrl(""), and then CALL_INIT_DATA
 * makes initData load dataUrl. A token failure or a page load error shows the bundled error page
 * instead. The progress bar is shown for each load and hidden at 100 percent or on error.
 */
package com.weldario.app.note.controller;

import android.content.Context;
import android.os.Build;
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

import com.weldario.app.note.activity.ScoopBottleActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

public class ScoopBottleController extends BaseController {

    /**
     * Handler message codes: GET_TOKEN carries the token in msg.obj, and the other codes carry
     * nothing.
     */
    private final static int GET_TOKEN = 123;
    private final static int GET_TOKEN_FAILED = 124;
    private final static int CALL_INIT_DATA = 125;

    //js调用android方法
    private final static int JS_CALL_RELOAD = 10;
    /**
     * Typed view of currAct, set in initView. Every other method reaches the WebView, progress
     * bar, URL and token through it, so initView must run before them.
     */
    private ScoopBottleActivity activity;

    public ScoopBottleController(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        activity = (ScoopBottleActivity) currAct;
        activity.mWebView.getSettings().setJavaScriptEnabled(true);
        activity.mWebView.getSettings().setAppCacheEnabled(true);
        activity.mWebView.getSettings().setDomStorageEnabled(true);
        activity.mWebView.getSettings().setBlockNetworkImage(false);
        activity.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes SBJavaScriptInterface to page scripts as the global object JSInterface, so a
        // page can call clickOnAndroidAndCallReload().
        activity.mWebView.addJavascriptInterface(new SBJavaScriptInterface(), "JSInterface");
        // setMixedContentMode exists only from API 21. With NEVER_ALLOW, an HTTPS page may not
        // load HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The token request starts during view setup, but the page itself loads only after a
        // GET_TOKEN message arrives with a non-null token.
        UserManager.getInstance().getToken(new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                // Only the first callback value is forwarded, and processMainHandleMessage casts
                // it to String.
                sendMainHandlerMessage(GET_TOKEN, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(GET_TOKEN_FAILED, null);
            }
        });
    }

    @Override
    protected void initData() {
        // Shown here, and hidden again by onProgressChanged at 100 or by onReceivedError.
        operateProgressBar(true);
        activity.mWebView.loadUrl(activity.dataUrl);
    }

    /**
     * The WebView calls these methods from its own background thread rather than the UI thread, so
     * the method only posts a handler message instead of touching the WebView.
     */
    class SBJavaScriptInterface {

        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            sendMainHandlerMessage(JS_CALL_RELOAD, null);
        }
    }

    @Override
    protected void initEventListener() {
        activity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Loads every link inside this same WebView, and returns true so the system does
                // not pass the URL elsewhere.
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                operateProgressBar(false);

                // Replaces the failed page with the bundled asset page, after hiding the progress
                // bar.
                activity.mWebView.loadUrl("file:///android_asset/error_page.html");
            }

        });

        activity.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar is hidden; below that it tracks the value, so for example 40 sets
                // the bar to 40 and leaves it visible.
                if (i == 100) {
                    operateProgressBar(false);
                } else {
                    activity.colorProgress.setProgress(i);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Confirms each alert() at once and returns true, so no dialog appears and the
                // script continues immediately.
                jsResult.confirm();
                return true;
            }

        });
    }

    /**
     * INVISIBLE, unlike GONE, keeps the bar's space in the layout when it is hidden.
     */
    private void operateProgressBar(boolean isShow) {
        if (isShow) {
            activity.colorProgress.setVisibility(View.VISIBLE);
        } else {
            activity.colorProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case JS_CALL_RELOAD:
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
                break;
            case GET_TOKEN:
                activity.tokenOrCookies = (String) msg.obj;
                // A null token stops here: no cookie is set and initData is not called.
                if (activity.tokenOrCookies != null) {
                    // The token becomes a single cookie named yijin_token; for example, token abc
                    // gives yijin_token=abc.
                    String yjCookies = "yijin_token=" + activity.tokenOrCookies;
                    synCookies(activity, NetManager.pageUrl(""), yjCookies);
                    // initData runs on a later handler pass, after the cookie has been written and
                    // synced.
                    sendMainHandlerMessage(CALL_INIT_DATA, null);//触发初始化数据
                }
                break;
            case CALL_INIT_DATA:
                initData();
                break;
            case GET_TOKEN_FAILED:
                operateProgressBar(false);
                activity.mWebView.loadUrl("file:///android_asset/error_page.html");
                break;
            // Any unrecognised code reloads dataUrl with the bar shown, the same as
            // JS_CALL_RELOAD.
            default:
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
        }
    }

    /**
     * Writes one cookie for url into the shared WebView cookie store. It is static, so it needs
     * only a Context.
     */
    public static void synCookies(Context context, String url, String cookies) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Removes all session cookies in the store, not only those for url, before the new cookie
        // is set.
        cookieManager.removeSessionCookie();//移除
        cookieManager.setCookie(url, cookies);
        // CookieSyncManager.getInstance throws unless createInstance ran first. sync flushes the
        // cookie to storage.
        CookieSyncManager.getInstance().sync();
        cookieManager.getCookie(url);
        cookieManager.getCookie(url);
    }

}
