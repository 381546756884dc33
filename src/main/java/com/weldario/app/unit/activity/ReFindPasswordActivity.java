/*
 * Hosts the password-recovery screens in one fragment container, choosing the first screen from
 * the "openState" extra: phone, email or chooser. On a first launch it adds the matching fragment
 * with no transition. On recreation it takes whatever fragment the FragmentManager restored into
 * the container. changeFragmengPage later swaps to the phone or email page with custom animations,
 * reusing an instance it has already created. showOrHideTopbar toggles the top bar for its
 * callers, and the back arrow finishes with a slide-out animation.
 */
package com.weldario.app.unit.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.ReFindChooserFragment;
import com.weldario.app.unit.fragment.ReFindMailFragment;
import com.weldario.app.unit.fragment.ReFindPhoneFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

public class ReFindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String OPEN_STATE = "openState";
	private static final String OPEN_STATE_PHONE = "phoneReFind";
	private static final String OPEN_STATE_EMAIL = "emailReFind";
	private static final String OPEN_STATE_CHOOSER = "chooserReFind";
	/**
	 * The default is overwritten by getIntent().getStringExtra in onCreate. A missing extra
	 * becomes null, and null or an unknown value leaves the container empty on a first launch.
	 */
	private String mCurOpenState = OPEN_STATE_PHONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_re_find_password);
		// On API 21 and above the window draws the system bar backgrounds itself.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		initViewAndEvent();

		mCurOpenState = getIntent().getStringExtra(OPEN_STATE);

		if (savedInstanceState != null) {
			// After recreation the cached fragment fields are still null, so changeFragmengPage
			// builds new phone or email instances instead of reusing the restored one.
			currentFrg = getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
		} else if (OPEN_STATE_PHONE.equals(mCurOpenState)) {
			mPhoneReFindFrg = new ReFindPhoneFragment();
			Bundle fragArg = new Bundle();
			// Each fragment gets an empty argument bundle.
			mPhoneReFindFrg.setArguments(fragArg);
			currentFrg = mPhoneReFindFrg;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			//关闭系统过渡动画
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			fragmentTransaction.add(R.id.ll_frag_container, currentFrg);
			fragmentTransaction.commit();
		} else if (OPEN_STATE_EMAIL.equals(mCurOpenState)) {
			mMailReFindFrg = new ReFindMailFragment();
			Bundle fragArg = new Bundle();
			mMailReFindFrg.setArguments(fragArg);
			currentFrg = mMailReFindFrg;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			//关闭系统过渡动画
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			fragmentTransaction.add(R.id.ll_frag_container, currentFrg);
			fragmentTransaction.commit();
		} else if (OPEN_STATE_CHOOSER.equals(mCurOpenState)) {
			mChooserFrg = new ReFindChooserFragment();
			Bundle fragArg = new Bundle();
			mChooserFrg.setArguments(fragArg);
			currentFrg = mChooserFrg;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			//关闭系统过渡动画
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			fragmentTransaction.add(R.id.ll_frag_container, currentFrg);
			fragmentTransaction.commit();
		}
	}

	/**
	 * These fields are declared below onCreate but are ordinary instance fields, null until
	 * assigned there or in changeFragmengPage.
	 */
	private RelativeLayout rl_top_bar;
	private ReFindChooserFragment mChooserFrg;
	private ReFindMailFragment mMailReFindFrg;
	private ReFindPhoneFragment mPhoneReFindFrg;
	private Fragment currentFrg;

	private void initViewAndEvent() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * GONE removes the bar from the layout rather than leaving an empty gap.
	 */
	public void showOrHideTopbar(boolean isShow) {
		if (isShow) {
			rl_top_bar.setVisibility(View.VISIBLE);
		} else {
			rl_top_bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
			// Called right after finish(), so this screen leaves with the left-to-right hide
			// animation while the screen below stays still.
			overridePendingTransition(R.anim.anim_not_change, R.anim.anim_tra_f_left_t_right_hide);
		}
	}

	/**
	 * Only "phone" and "email" change currentFrg. Any other value re-commits the current fragment,
	 * and a null argument throws NullPointerException at equals.
	 */
	public void changeFragmengPage(String frgPage) {
		if (frgPage.equals("phone")) {
			if (mPhoneReFindFrg == null) {
				mPhoneReFindFrg = new ReFindPhoneFragment();
			}
			currentFrg = mPhoneReFindFrg;
		} else if (frgPage.equals("email")) {
			if (mMailReFindFrg == null) {
				mMailReFindFrg = new ReFindMailFragment();
			}
			currentFrg = mMailReFindFrg;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		//关闭系统过渡动画
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		//自定义切换动画
		fragmentTransaction.setCustomAnimations(R.anim.anim_refind_pwd_show, R.anim.anim_refind_pwd_hide);
		// replace removes whatever sits in ll_frag_container, including a fragment restored after
		// recreation, before adding currentFrg.
		fragmentTransaction.replace(R.id.ll_frag_container, currentFrg);
		fragmentTransaction.commit();
	}

}
