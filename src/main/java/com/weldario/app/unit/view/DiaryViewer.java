/*
 * A WebView that enables JavaScript, DOM storage and wide-viewport layout, and records the URL of
 * every resource it loads. When a page finishes, it hands that list to ResourceManager twice, then
 * injects the stored title, state and height into the page through zss_editor.init_title. It then
 * notifies the optional listener and finally sends the page's HTML to window.local_obj.showSource.
 * setDiaryTitle only stores values for the next finished page, while loadDiaryTitle pushes them
 * immediately.
 */
package com.weldario.app.unit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.mark.model.manager.ResourceManager;

import java.util.ArrayList;

public class DiaryViewer extends WebView {

    // 页面加载过程中请求过的资源地址
    private ArrayList<String> loadFileList = new ArrayList<String>();

    static {
        // This call must run before any WebView is created, which is why it sits in a static
        // initializer. It lets the whole document be drawn, not only the visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * Defaults injected on page finish when setDiaryTitle has not been called.
     */
    private String mTitle = "";
    private String mState = "0";
    private String mTitleHeight = "64";

    /**
     * The vertical scroll range is the full content height in pixels, not the view's height.
     */
    public int getPageHeight() {
        return computeVerticalScrollRange();
    }

    public int getPageWidth() {
        return computeHorizontalScrollRange();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DiaryViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setSavePassword(true);
        this.getSettings().setSaveFormData(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setSupportMultipleWindows(true);
        // Required for the javascript: URLs and evaluateJavascript calls this class makes.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setBlockNetworkImage(false);//此处一定要设置为false,否则加载不了网络图片
        this.getSettings().setUseWideViewPort(true);
        // WebView使用LayoutAlgorithm.NARROW_COLUMNS适应内容
        this.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //LOLLIPOP需要设置MIXED_CONTENT_ALWAYS_ALLOW支持混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages loaded over HTTPS still load HTTP subresources.
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The resource checks run before the title is injected and before the listener is
                // called.
                ResourceManager.getInstance().checkLoadFileList(getLoadFileList());
                ResourceManager.getInstance().checkLoadJsFileList(getLoadFileList()); //检测JS文件加载
                loadDiaryTitle(mTitle, mState, mTitleHeight);
                if (loadFinishListener != null) {
                    loadFinishListener.loadFinish();
                }
                // The HTML string only reaches native code if an object named local_obj has been
                // added to this WebView as a JavaScript interface.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                // Null and empty URLs are skipped.
                if (url != null && !url.isEmpty()) {
                    loadFileList.add(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the navigated URL itself instead of
                // handing it elsewhere.
                return false;
            }
        });
    }


    public DiaryViewer(Context context) {
        this(context, null);
    }

    public DiaryViewer(Context context, AttributeSet attrs) {
        // Passes the platform's default WebView style attribute, as WebView's own two-argument
        // constructor does.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public interface LoadFinishListener {
        public void loadFinish();
    }

    private LoadFinishListener loadFinishListener;

    public void setLoadFinishListener(LoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }


    /*
     * 获取webview加载的所有资源
     */
    public ArrayList<String> getLoadFileList() {
        return loadFileList;
    }

    private String convertHexColorString(int color) {
        // Masks off the alpha byte and prints six uppercase hex digits, so 0xFF336699 becomes
        // "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * From KitKat on, runs the script with evaluateJavascript; older versions fall back to loading
     * it as a URL.
     */
    private void load(String trigger) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(trigger, null);
        } else {
            this.loadUrl(trigger);
        }
    }

    // 转义后可安全放入双引号括起的JS字符串
    private static String escapeJsString(String value) {
        // A null result is concatenated as the text "null" in loadDiaryTitle.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void loadDiaryTitle(String text, String state, String titleHeight) {

        String trigger = "javascript:zss_editor.init_title(\"" + escapeJsString(text) + "\", \""
                + escapeJsString(state) + "\", \"" + escapeJsString(titleHeight) + "\")";
        this.loadUrl(trigger);
    }

    /**
     * Stores the values only; they reach the page at the next onPageFinished.
     */
    public void setDiaryTitle(String title, String state, String titleHeight) {
        mTitle = title;
        mState = state;
        mTitleHeight = titleHeight;
    }


    public void loadCSS(String href) {

    }

    /**
     * doInBackground does nothing, so onPostExecute runs load on the UI thread once the task has
     * passed through the background executor.
     */
    private class waitLoad extends AsyncTask<Void, Void, Void> {

        private String mTrigger = "";

        public waitLoad(String trigger) {
            super();
            mTrigger = trigger;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            load(mTrigger);
        }

        /**
         * wait needs this object's monitor, hence synchronized; an interrupt simply ends the wait
         * early.
         */
        private synchronized void sleep(long delta) {
            try {
                wait(delta);
            } catch (InterruptedException ignore) {
            }
        }

    }

}
