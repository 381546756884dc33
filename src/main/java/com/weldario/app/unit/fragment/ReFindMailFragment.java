/*
 * WebView page for resetting a password by email. initData shows the progress bar and loads the
 * remote reset page with JavaScript on. Links open inside the same WebView, the bar follows load
 * progress until it reaches 100, and a load error swaps in the bundled error page. JavaScript
 * alerts become toasts, and JavaScript can reload the reset page through the object exposed as
 * "JSInterface".
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.ToastUtil;

public class ReFindMailFragment extends BaseFragment implements View.OnClickListener{

	private ReFindPasswordActivity activity;
	private WebView webview_container;
	private boolean receiverError = false;
	/**
	 * Created with the looper of the thread that constructs the fragment. It carries JavaScript
	 * bridge calls over to that thread.
	 */
	private Handler mHandler = new Handler();
	private SampleColorProgressBar sb_progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ReFindPasswordActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_webview_unit, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initData();
	}

	private void init(View view) {
		sb_progress = (SampleColorProgressBar)view.findViewById(R.id.sb_progress);
		webview_container = (WebView)view.findViewById(R.id.webview_container);
		// JavaScript must be on for the page script and for calls into JSInterface.
		webview_container.getSettings().setJavaScriptEnabled(true);
		webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_container.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转;
	            return true;//true表示此事件在此处被处理，不需要再广播
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Hides the bar and replaces the failed page with error_page.html from the app's
			// assets.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				operateProgressBar(false);
				webview_container.loadUrl("file:///android_asset/error_page.html");
				receiverError = true;
			}

		});
		webview_container.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. It comes back only through operateProgressBar(true),
				// which initData and the JavaScript reload call.
				if(newProgress == 100){
					sb_progress.setVisibility(View.INVISIBLE);
				}else{
					sb_progress.setProgress(newProgress);
				}
			}

			// Shows the alert text as a toast. confirm() lets the page's script continue as if the
			// alert was dismissed.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				ToastUtil.makeText(activity, message);
				result.confirm();
				return true;
			}
		});
		// Only methods marked @JavascriptInterface on this object can be called from page script,
		// under the name JSInterface.
		webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");
	}

	class MailJavaScriptInterface{
		@JavascriptInterface
		public void clickOnAndroidAndCallReload() {
			// Bridge methods run on a WebView background thread, not the UI thread. The WebView
			// work is posted through mHandler so it runs on the handler's thread.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					operateProgressBar(true);
					webview_container.loadUrl("https://m.notes.example/sdk_email/email_resetpwd/index.php");
					receiverError = true;
				}
			});
		}
	}

	/**
	 * Shows the bar before loading so it is visible until onProgressChanged reaches 100.
	 */
	private void initData() {
		operateProgressBar(true);
		webview_container.loadUrl("https://m.notes.example/sdk_email/email_resetpwd/index.php");
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onClick(View v) {

	}
	@Override
	public void onSelected() {
	}

	/**
	 * Shown as VISIBLE, hidden as INVISIBLE, so the bar keeps its space in the layout either way.
	 */
	private void operateProgressBar(boolean isShowProgress){
		if(isShowProgress){
			sb_progress.setVisibility(View.VISIBLE);
		}else{
			sb_progress.setVisibility(View.INVISIBLE);
		}
	}

}
