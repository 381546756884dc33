/*
 * Shows a web page in an embedded WebView with a title bar, a back arrow and a colour progress
 * bar. onCreate looks up the views and sets the page address, then hands everything to a
 * controller, which receives the public fields through this activity. The back key walks the
 * WebView's history before leaving the screen.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.CollectionAssistantController;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseActivity;

public class CollectionAssistantActivity extends BaseActivity implements View.OnClickListener{
	public TextView tv_title;
	private ImageView ivBack;
	public SampleColorProgressBar colorProgress;
	public WebView mWebView;
	public String tokenOrCookies;
	public String dataUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, so the layout uses the current day or night
		// theme.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_collection_assistant);
		initView();
		tv_title.setText(getResources().getString(R.string.title_collection_assistant));
		// dataUrl must be assigned before the controller is constructed, because the controller is
		// given the activity right after.
		dataUrl = "https://m.notes-app.example/sdk_wxlove/index.php";
		baseController = new CollectionAssistantController(this);
	}

	private void initView(){
		ivBack = (ImageView)findViewById(R.id.iv_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		
		colorProgress = (SampleColorProgressBar)findViewById(R.id.sb_progress);
		mWebView = (WebView) findViewById(R.id.webview_container);
		
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 为了实现在页面内跳转时返回来路而不是直接结束本页面而做的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果按下的是返回键且网页可以后退
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			// While the WebView has history, back returns to the previous page. Only when there is
			// none does the default handling close the screen.
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
