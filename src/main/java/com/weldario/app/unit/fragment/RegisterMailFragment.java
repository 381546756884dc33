/*
 * Shows a mail registration web page inside a WebView and connects it to the login/register
 * activity. JavaScript is on, links open in the same view, load errors and missing connectivity
 * switch to a bundled error page, and the progress bar is shown during loads and hidden once
 * progress reaches 100. The page calls back through the object registered as "JSInterface" to
 * reload, switch to the login fragment or open the terms page.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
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
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

public class RegisterMailFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * The cast in onCreate requires the host to be LoginRegisterActivity; goLoginFrg is called on
	 * it from the page.
	 */
	private LoginRegisterActivity activity;
	
	private SampleColorProgressBar sb_progress;
	private WebView webview_container;
	
	private boolean receiverError = false;
	
	/**
	 * Created together with the fragment, so its posts run on that thread's looper rather than on
	 * the thread that runs JavaScript bridge calls.
	 */
	private Handler mHandler = new android.os.Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LoginRegisterActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_webview_unit, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initData();
	}

	private void init(View view) {
		sb_progress = (SampleColorProgressBar) view.findViewById(R.id.sb_progress);
		webview_container = (WebView) view.findViewById(R.id.webview_container);

		webview_container.getSettings().setJavaScriptEnabled(true);
		// 使用默认缓存策略
		webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview_container.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the URL in this view and returns true, so the system does not hand it to
				// an external browser.
				view.loadUrl(url); // 设置在webview点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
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
				// Replaces the failed page with the bundled error page, whose reload action calls
				// clickOnAndroidAndCallReload.
				webview_container.loadUrl("file:///android_asset/error_page.html");
				receiverError = true;
			}

		});

		webview_container.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					operateProgressBar(false);
				} else {
					sb_progress.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				ToastUtil.makeText(activity, message);
				result.confirm();
				return true;
			}

		});
		webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");
	}
	
	private void initData() {
		// When offline, the error page is loaded directly and no remote load is attempted.
		if (CommUtils.hasInternet()) {
			operateProgressBar(true);
			webview_container.loadUrl("https://m.registration-host.example/sdk_email/email_reg/index.php");
		} else {
			operateProgressBar(false);
			webview_container.loadUrl("file:///android_asset/error_page.html");
		}
	}
	
	private void operateProgressBar(boolean show) {
		if (show) {
			sb_progress.setVisibility(View.VISIBLE);
		} else {
			sb_progress.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSelected() {
	}

	@Override
	public void refresh() {
	}


	/**
	 * WebView runs these annotated methods on a background thread, so each one posts its work
	 * through mHandler before it touches the WebView or the activity.
	 */
	class MailJavaScriptInterface {
    	@JavascriptInterface
		public void clickOnAndroidAndCallReload() { // 加载错误后重新加载调用此方法
			mHandler.post(new Runnable() {
				public void run() {
					operateProgressBar(true);
					webview_container.loadUrl("https://m.registration-host.example/sdk_email/email_reg/index.php");
					receiverError = true;
				}

			});
		}

		@JavascriptInterface
		public void clickOnAndroidCallLogin() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.goLoginFrg();
				}
			});
		}

		@JavascriptInterface
		public void goTearmsOfService() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The terms address is built from the H5_BASE_URL string resource plus a fixed
					// path and passed to WebViewActivity with a title under the dataUrl and
					// dataTitle extras.
					String termsUrl = activity.getResources().getString(R.string.H5_BASE_URL) + "useragreement/index.html";
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("dataUrl", termsUrl);
					intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_service_terms));
					activity.startActivity(intent);
				}

			});
		}
	}

}
