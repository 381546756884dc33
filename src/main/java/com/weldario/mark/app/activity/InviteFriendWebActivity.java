/*
 * Shows the invite-friend page in a WebView, or a no-network tip in its place when the network
 * state reads as 0 at start. The page URL carries a token stored under "InviteToken" plus the
 * saved username, unless UserManager.isDidUser reports that username, in which case the URL is
 * sent without a token. Tapping the tip once the network is back loads the same URL into a second
 * WebView.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.model.manager.UserManager;

/**
 * 邀请好友网页
 */
public class InviteFriendWebActivity extends BaseActivity {
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void startDataActivity(Intent intent) {
		super.startDataActivity(intent);
	}

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_invite_friend);
		initBackView();
		initWebView();
	}

	private void initBackView() {
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.wb_invite_friend);
		final TextView textView=(TextView)findViewById(R.id.no_net_tip);
		// A network state of 0 counts as offline. The page is still loaded further down in that
		// case; it is only hidden.
		if(NetworkUtils.getNetworkState(InviteFriendWebActivity.this)==0){
			textView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
		String device = CommUtils.getPreference("username");
		String inviteInit;
		String token;
		// Final so that the tip's click listener can capture it.
		final String url;
		boolean mIsDevUser = UserManager.isDidUser(device);
		if (mIsDevUser) {
			url = "https://m.app-host.example/special/invite/native";
		} else {
			inviteInit = "InviteToken" + device;
			// With no stored preference the default passed here is null.
			token = CommUtils.getPreference(inviteInit, null);
			url = "https://m.app-host.example/special/invite/native?token=" + token;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retries only when the state is non-zero. The retry uses the separate no-net
				// WebView, so mWebView stays hidden.
				if(NetworkUtils.getNetworkState(InviteFriendWebActivity.this)!=0){
					textView.setClickable(false);
					textView.setVisibility(View.GONE);
					WebView webView=(WebView)findViewById(R.id.wb_invite_friend_no_net);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl(url);
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
