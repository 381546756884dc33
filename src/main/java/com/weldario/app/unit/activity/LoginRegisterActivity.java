/*
 * Hosts the login page and the phone and mail registration pages as fragments swapped in one
 * container, starting on login. changePageFrg moves between the pages with slide animations. It
 * also counts how many forward steps the back key may undo (backCount, capped at 2), and
 * onBackPressed spends those before closing the activity. A soft-keyboard listener slides the
 * login or phone-registration content up and shrinks the logo while the keyboard is open, and
 * reverses this when it hides. Launch extras pass a gesture-login flag to the login page; "normal"
 * hides the back icon and skips the closing animation.
 */
package com.weldario.app.unit.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SoftKeyBoardListener;
import com.weldario.app.unit.compoment.SoftKeyboardState;
import com.weldario.app.unit.fragment.LoginFragment;
import com.weldario.app.unit.fragment.RegisterMailFragment;
import com.weldario.app.unit.fragment.RegisterPhoneFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.multiphoto.Utils;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class LoginRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LoginFragment mLoginFrg;
    private RegisterMailFragment mRegMailFrg;
    private RegisterPhoneFragment mRegPhoneFrg;
    private Fragment currentFrg;
    /**
     * Time of the last page change; onClick ignores the switch link for 500 ms after it, so rapid
     * taps can't start overlapping transitions.
     */
    private long startChangeTime = 0L;
    private boolean flagMailFrag = true;
    public TextView tv_title;
    private TextView tv_register_or_login;
    private EditText editText;
    /**
     * Forward page changes the back key can still reverse, kept between 0 and 2.
     */
    private int backCount;

    private boolean isChangeLocated = false; // 键盘弹起，视图已经移动
    public int keyboardHeight = 0; // 键盘高度

    public ImageView iv_back;
    public LinearLayout base_content;
    /**
     * Forwarded to LoginFragment through its arguments bundle.
     */
    private boolean gestureLogin;
    /**
     * When true, the back icon is hidden and onBackPressed keeps the default closing animation.
     */
    private boolean normal;
    public RelativeLayout rl_top_bar; // 该视图可能会隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the window draws its own system bar backgrounds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.act_login_regist_unit);
        gestureLogin = getIntent().getBooleanExtra("gestureLogin", false);
        normal = getIntent().getBooleanExtra("normal", false);

        initView();

        initKeyboard();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.editText);

        tv_register_or_login = (TextView) findViewById(R.id.tv_register_or_login);
        tv_register_or_login.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        if (normal) {
            iv_back.setVisibility(View.GONE);
        }

        tv_title = (TextView) findViewById(R.id.tv_title);

        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        base_content = (LinearLayout) findViewById(R.id.base_content);

        mLoginFrg = new LoginFragment();
        // 手势登录标志传给登录页面
        Bundle bundle = new Bundle();
        bundle.putBoolean("gestureLogin", gestureLogin);
        mLoginFrg.setArguments(bundle);

        // The login page is the first current fragment; the other two are created lazily in
        // changePageFrg.
        currentFrg = mLoginFrg;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(R.id.ll_frag_container, currentFrg);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
        // Example: after a change at 1000 ms, a tap at 1200 ms is dropped and one at 1600 ms goes
        // through. From login it moves forward to phone registration. From phone registration it
        // returns to login with isBack true, which leaves backCount unchanged.
        if((id == R.id.tv_register_or_login)&&(System.currentTimeMillis() - startChangeTime > 500L)){
            if ((currentFrg instanceof LoginFragment) && (mLoginFrg != null)) {
                changePageFrg(false);
            } else if ((currentFrg instanceof RegisterPhoneFragment) && mRegPhoneFrg != null) {
                changePageFrg(true);
            }
        }
    }

    /**
     * 去登陆界面
     */
    public void goLoginFrg() {
        // Only the mail page switches to login here; on any other page the current fragment is
        // committed into the container again unchanged.
        if (currentFrg instanceof RegisterMailFragment) {
            if (mLoginFrg == null) {
                mLoginFrg = new LoginFragment();
            }
            currentFrg = mLoginFrg;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.replace(R.id.ll_frag_container, currentFrg);
        fragmentTransaction.commit();
    }

    /**
     *
     * @param isBack 是否后退界面
     */
    public void changePageFrg(boolean isBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The time is stamped first, so onClick's 500 ms guard covers the whole transition.
        startChangeTime = System.currentTimeMillis();
        CommUtils.hintKbTwo(editText);
        tv_register_or_login.setVisibility(View.VISIBLE);
        // Routes: login to phone, mail to phone, phone to mail when moving forward, and every
        // other case (phone moving back) to login. Each fragment is created once and reused.
        if (currentFrg instanceof LoginFragment) {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(R.string.login_remind));
            if (mRegPhoneFrg == null) {
                mRegPhoneFrg = new RegisterPhoneFragment();
            }
            currentFrg = mRegPhoneFrg;
            ft.setCustomAnimations(R.anim.anim_left_to_right_show, R.anim.anim_tra_f_left_t_right_hide);
        } else if (currentFrg instanceof RegisterMailFragment) {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(R.string.login_remind));
            if (mRegPhoneFrg == null) {
                mRegPhoneFrg = new RegisterPhoneFragment();
            }
            currentFrg = mRegPhoneFrg;
            ft.setCustomAnimations(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_tra_f_right_t_left_hide);
        } else if ((currentFrg instanceof RegisterPhoneFragment) && (!isBack)) {
            tv_title.setText("");
            // The switch link is hidden on the mail page, so leaving it relies on the back key or
            // goLoginFrg.
            tv_register_or_login.setVisibility(View.GONE);
            if (mRegMailFrg == null) {
                mRegMailFrg = new RegisterMailFragment();
            }
            currentFrg = mRegMailFrg;
            ft.setCustomAnimations(R.anim.anim_left_to_right_show, R.anim.anim_tra_f_left_t_right_hide);
        } else {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(R.string.register_remind));
            if (mLoginFrg == null) {
                mLoginFrg = new LoginFragment();
            }
            currentFrg = mLoginFrg;
            ft.setCustomAnimations(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_tra_f_right_t_left_hide);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.ll_frag_container, currentFrg);
        // Only forward moves raise the count, capped at 2. Login to phone to mail gives 2, and two
        // back presses bring it to 0 via phone and login.
        if (!isBack) {// 非回退模式 退回次数加一
            if (backCount < 2) {
                backCount++;
            }
        }
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // While steps remain on a registration page, back goes one page back instead of closing.
        // For example, with backCount 1 on phone registration, back shows login and sets it to 0;
        // the next back closes the activity.
        if (backCount > 0 && currentFrg instanceof RegisterMailFragment) {
            Utils.closeKeyboard(tv_title, this);
            changePageFrg(true);
            backCount--;
            return;
        }

        if (backCount > 0 && currentFrg instanceof RegisterPhoneFragment) {

            Utils.closeKeyboard(tv_title, this);

            changePageFrg(true);

            backCount--;

            return;
        }

        super.onBackPressed();

        // A launch with normal set keeps the default closing animation.
        if (!normal) {
            overridePendingTransition(R.anim.anim_not_change, R.anim.anim_tra_f_left_t_right_hide);
        }
    }

    public void showOrHideTopbar(boolean isShow) {
        if (isShow) {
            rl_top_bar.setVisibility(View.VISIBLE);
        } else {
            rl_top_bar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // A loading dialog left open by the login page is dismissed when the activity stops.
        if (currentFrg instanceof LoginFragment) {
            if (mLoginFrg != null)
                mLoginFrg.dismissLoadingDialog();
        }
        super.onStop();
    }

    private void initKeyboard() {
        SoftKeyBoardListener.setListener(this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

                    private int layoutTranslate = 0;
                    private long translateDuration = 100L;
                    private long logoDuration = 250L;
                    private long delayTime = 100L;

                    @Override
                    public void initKeyboardHeight(int keyboardHeight) {
                        // A zero height report is ignored, so an earlier non-zero height is kept.
                        if(keyboardHeight!=0){
                            LoginRegisterActivity.this.keyboardHeight = keyboardHeight;
                        }
                    }

                    @Override
                    public void keyBoardState(SoftKeyboardState softKeyboardState) {
                        if (softKeyboardState == SoftKeyboardState.STATE_OPEN) {
                            if (currentFrg instanceof LoginFragment) {
                                tv_title.setText(R.string.login_register_login);
                                // The content shifts up by the bottom edge of tv_yin_ji after a
                                // 150 ms delay; a bottom of 300 px gives translationY -300.
                                // Meanwhile the logo fades and shrinks to nothing over 250 ms.
                                layoutTranslate = mLoginFrg.tv_yin_ji.getBottom();
                                ViewPropertyAnimator.animate(mLoginFrg.iv_logo_frg_login).alpha(0).scaleX(0).scaleY(0).setDuration(logoDuration).start();
                                ViewPropertyAnimator.animate(mLoginFrg.ll_content_parent).translationY(-layoutTranslate).setDuration(translateDuration).setStartDelay(150);
                            }

                            if (currentFrg instanceof RegisterPhoneFragment) {
                                tv_title.setText(R.string.login_register_register);
                                // The phone page uses the same movement, measured from the bottom
                                // of tv_phone_reg.
                                layoutTranslate = mRegPhoneFrg.tv_phone_reg.getBottom();
                                ViewPropertyAnimator.animate(mRegPhoneFrg.iv_logo_frg_login).alpha(0).scaleX(0).scaleY(0).setDuration(logoDuration).start();
                                ViewPropertyAnimator.animate(mRegPhoneFrg.ll_content_parent).translationY(-layoutTranslate).setDuration(translateDuration).setStartDelay(150);
                            }

                            // Set on every open, including on the mail page, where nothing was
                            // moved.
                            isChangeLocated = true;
                        } else if (softKeyboardState == SoftKeyboardState.STATE_HIDE) {
                            // Only a shift recorded by an earlier open is reversed, so a hide with
                            // no prior open changes nothing.
                            if (isChangeLocated) {
                                if (currentFrg instanceof LoginFragment) {
                                    ViewPropertyAnimator.animate(mLoginFrg.ll_content_parent).translationY(0).setDuration(translateDuration).start();
                                    // The logo grows back 100 ms after the content starts
                                    // returning, over 250 ms.
                                    ViewPropertyAnimator.animate(mLoginFrg.iv_logo_frg_login).alpha(1).scaleX(1).scaleY(1)
                                            .setDuration(logoDuration).setStartDelay(delayTime);
                                }

                                if (currentFrg instanceof RegisterPhoneFragment) {
                                    ViewPropertyAnimator.animate(mRegPhoneFrg.ll_content_parent).translationY(0).setDuration(translateDuration).start();
                                    ViewPropertyAnimator.animate(mRegPhoneFrg.iv_logo_frg_login).alpha(1).scaleX(1).scaleY(1)
                                            .setDuration(logoDuration).setStartDelay(delayTime);
                                }
                                // Clears the page title that was shown while the keyboard was
                                // open.
                                tv_title.setText("");

                                isChangeLocated = false;
                            }
                        }
                    }
                });
    }
}
