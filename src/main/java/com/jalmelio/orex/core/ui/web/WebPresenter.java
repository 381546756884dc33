/*
 * Builds a title bar over a WebView from one inflated layout and loads the given url into it. The
 * title first shows the url and is replaced by the page title once loading finishes. The owning
 * activity must forward back presses to handleKeyDown and its lifecycle calls to onResume, onPause
 * and onDestroy.
 */
package com.jalmelio.orex.core.ui.web;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalmelio.orex.R;

/**
 * The landing page screen of OpenActivity: a title bar with a back view over a WebView showing the url.
 */
public class WebPresenter {

    public View backView;
    WebView webView;
    private final View view;
    private final TextView titleView;
    String source;

    public WebPresenter(Activity activity, String url, String source) {
        view = LayoutInflater.from(activity).inflate(R.layout.b_web_layout, null);
        backView = view.findViewById(R.id.b_web_back);
        titleView = (TextView) view.findViewById(R.id.b_web_title);
        webView = (WebView) view.findViewById(R.id.b_web_view);
        // Pages need JavaScript to run; without this setting script-driven pages render
        // incompletely.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String loaded) {
                titleView.setText(page.getTitle());
            }
        });
        load(url, source);
    }

    public View getView() {
        return view;
    }

    public void load(String url, String source) {
        this.source = source;
        // A null url only records the source and leaves the current page and title as they were.
        if (url != null) {
            titleView.setText(url);
            webView.loadUrl(url);
        }
    }

    /**
     * True means the WebView consumed the back press by going back one page; false leaves the
     * caller to handle it, for example by closing the screen.
     */
    public boolean handleKeyDown() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        // After destroy the WebView must not be used again, so this belongs last in the owner's
        // lifecycle.
        webView.destroy();
    }
}
