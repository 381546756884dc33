/*
 * A WebView whose constructor turns on scripts, DOM storage and file access, and sets a client in
 * one place. The one-argument constructor delegates to it, so both ways of creating the view get
 * the same setup. The client forwards each page finish to an optional listener, which can be set
 * at any time.
 */
package com.weldario.webeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The editor's WebView: scripts on, local template files reachable, and a listener told when each
 * page has finished loading.
 */
public class DiaryWriteViewer extends WebView {

    public interface WebViewClientListener {
        void onPageFinished();
    }

    private WebViewClientListener webViewClientListener;

    public DiaryWriteViewer(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DiaryWriteViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // UTF-8 is used for pages that declare no charset of their own.
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The field is read at each finish, so a listener set after loading has begun
                // still hears later finishes; while it is null the event is dropped.
                if (webViewClientListener != null) {
                    webViewClientListener.onPageFinished();
                }
            }
        });
    }

    public void setWebViewClientListener(WebViewClientListener listener) {
        this.webViewClientListener = listener;
    }
}
