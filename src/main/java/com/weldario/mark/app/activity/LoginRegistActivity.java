/*
 * Hosts a login fragment and a register fragment in one container and swaps between them with the
 * title's right button and with back. The two flags from the launching intent are handed to
 * whichever fragment is shown, in a fresh argument bundle on every swap. backCount, capped at 2,
 * counts forward swaps so that back on the register page returns to login instead of closing the
 * screen.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.LoginFragment;
import com.weldario.mark.app.fragment.RegisterFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 登录注册Activity
 */
public class LoginRegistActivity extends BaseFragmentActivity implements
		android.view.View.OnClickListener {

	private TextView tv_title, tv_title_right;

	private FrameLayout fl_app_info;

	/**
	 * changePageFrg decides which way to swap by checking this fragment's type.
	 */
	private Fragment currentFrg;
	private RelativeLayout icon_logo;

	private RegisterFragment mRegisterFrg;
	private LoginFragment mLoginFrg;
	/**
	 * Defaults to false when the extra is absent, while NoHaveDed defaults to true.
	 */
	private boolean gestureLogin;
	private boolean NoHaveDed;
	/** 返回按钮标志 */
	private int backCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_regist);
		gestureLogin = getIntent().getBooleanExtra("gestureLogin", false);
		NoHaveDed = getIntent().getBooleanExtra("NoHaveDed", true);
		
		initView();

	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		fl_app_info = (FrameLayout) findViewById(R.id.fl_app_info);
		icon_logo = (RelativeLayout) findViewById(R.id.icon_logo);

		tv_title_right.setOnClickListener(this);

		mLoginFrg = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("gestureLogin", gestureLogin);
		bundle.putBoolean("NoHaveDed", NoHaveDed);
		mLoginFrg.setArguments(bundle);
		currentFrg = mLoginFrg;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// The first fragment is added; later swaps use replace.
		ft.add(R.id.ll_frag_container, currentFrg);
		ft.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_title_right:
			changePageFrg(false);
			break;
		default:
			break;
		}

	}

	public void changePageFrg(boolean isFromBack) {
		// While login is shown, switches to register, sets the titles and hides the app info and
		// logo; otherwise restores the login look.
		if (currentFrg instanceof LoginFragment) {// 注册
			tv_title.setText("注册");
			tv_title_right.setText("登录");
			fl_app_info.setVisibility(View.GONE);
			icon_logo.setVisibility(View.GONE);
			if (mRegisterFrg == null) {
				mRegisterFrg = new RegisterFragment();
			}
			currentFrg = mRegisterFrg;
		} else {// 登录
			tv_title.setText("");
			tv_title_right.setText("");
			fl_app_info.setVisibility(View.VISIBLE);
			icon_logo.setVisibility(View.VISIBLE);
			if (mLoginFrg == null) {
				mLoginFrg = new LoginFragment();
			}
			currentFrg = mLoginFrg;
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("gestureLogin", gestureLogin);
		bundle.putBoolean("NoHaveDed", NoHaveDed);
		currentFrg.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.replace(R.id.ll_frag_container, currentFrg);
		// Only forward swaps raise the count, up to 2. Trace: login→register gives 1,
		// register→login gives 2, and login→register stays at 2.
		if (!isFromBack && backCount < 2) {
			backCount++;
		}
		ft.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		// Routes the back key through onBackPressed so the register-to-login step applies.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	public void onBackPressed() {
		// Falls back to login only while register is shown and the count is positive. The swap
		// passes true so it does not add to the count, and the decrement follows. With the count
		// at 1, back on register shows login and sets the count to 0; the next back closes the
		// screen.
		if (backCount > 0 && currentFrg instanceof RegisterFragment) {
			changePageFrg(true);
			backCount--;
		} else {
			super.onBackPressed();
		}
	}

}
