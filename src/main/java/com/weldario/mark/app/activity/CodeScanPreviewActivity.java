/*
 * Shows the URL from the "dataUrl" intent extra in a WebView, with the title from "dataTitle", and
 * a progress bar that follows page loading. initView sets up the WebView and both of its clients
 * before initData loads anything, so progress and errors are handled from the first request. When
 * there is no connection, or the WebView reports a load error, the bundled asset error_page.html
 * is shown instead. The controller is created last, after the views and extras are in place.
 */
package com.weldario.mark.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.CodeScanPreviewController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

public class CodeScanPreviewActivity extends BaseActivity {

    public ImageView iv_back;
    public TextView tv_title;
    public TextView tv_cancel;
    public TextView tv_save;
    public ImageView iv_big_pic_share;
    public WebView webview_container;
    private SampleColorProgressBar sb_progress;


    public String dataUrl;
    public String dataTitle;

    /**
     * Set to true once the WebView reports a load error.
     */
    private boolean receiverError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_code_scan_preview);
        initView();
        // dataUrl has to be read before initData, because initData loads it straight away.
        dataUrl = getIntent().getStringExtra("dataUrl");
        initData();
        dataTitle = getIntent().getStringExtra("dataTitle");
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(dataTitle);

        baseController = new CodeScanPreviewController(this);

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);

        sb_progress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
        webview_container = (WebView) findViewById(R.id.webview_container);
        // JavaScript, DOM storage and the default cache mode are turned on, and network images are
        // not blocked, so ordinary web pages render fully.
        webview_container.getSettings().setJavaScriptEnabled(true);
        webview_container.getSettings().setAppCacheEnabled(true);
        webview_container.getSettings().setDomStorageEnabled(true);
        webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_container.getSettings().setBlockNetworkImage(false);

        // setMixedContentMode only exists from API 21. Here HTTPS pages are never allowed to load
        // HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webview_container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webview_container.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On an error the bar is hidden and the failed page is replaced by the local error
                // page.
                operateProgressBar(false);
                webview_container.loadUrl("file:///android_asset/error_page.html");
                receiverError = true;
            }
        });

        webview_container.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of being filled. Any lower value, for example
                // 40, only moves the bar.
                if (newProgress == 100) {
                    operateProgressBar(false);
                } else {
                    sb_progress.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastUtil.makeText(CommUtils.getContext(), message);
                result.confirm();
                return true;
            }
        });
    }

    private void initData() {
        if (CommUtils.hasInternet()) {
            operateProgressBar(true);
            webview_container.loadUrl(dataUrl);
        } else {
            webview_container.loadUrl("file:///android_asset/error_page.html");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so the page does not shift when loading ends.
     */
    private void operateProgressBar(boolean is_show) {
        if (is_show) {
            sb_progress.setVisibility(View.VISIBLE);
        } else {
            sb_progress.setVisibility(View.INVISIBLE);
        }
    }

}
