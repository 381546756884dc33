/*
 * Shows a web page under a title bar with a back button, where back steps through the WebView
 * history before closing the screen. onCreate sets the theme and layout, finds the views and
 * builds the page address. It then creates ScoopBottleController last, so the public views and
 * dataUrl are already set when the controller gets the activity.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.ScoopBottleController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.manager.NetManager;

public class ScoopBottleActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	public TextView tv_title;
	public SampleColorProgressBar colorProgress;
	public WebView mWebView;
	public String dataUrl;
	public String tokenOrCookies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(NightModeToggle.getCurrentSystemTheme());
		this.setContentView(R.layout.act_scoop_bottle);
		initView();
		baseController = new ScoopBottleController(this);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		colorProgress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
		mWebView = (WebView) findViewById(R.id.webview_container);
		
		ivBack.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.title_scoop_bottle));
		// The address is built by NetManager.pageUrl from a relative page path.
		dataUrl = NetManager.pageUrl("bottle_share/index.php");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) { // 返回按钮
			// The on-screen back button and the hardware back key behave alike: go back in history
			// when possible.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			// Without history, the key falls through to the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
