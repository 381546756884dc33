/*
 * Builds the account-and-security screen: the layout is inflated and every row, divider, status
 * text and bottom panel is exposed as a public field. After setup, a SettingsController is
 * attached as baseController, and another controller of the same name is loaded by reflection into
 * otherControllers, with any failure printed and ignored. bottomAnim slides the bottom action
 * panel by animating its layout height, and a dimming mask fades in or out over the rest of the
 * screen. Tapping the mask slides the panel back down to the same height it was opened with.
 * initAnim must run before bottomAnim is first used, because bottomAnim starts the mask's fade
 * animations.
 */
package com.weldario.app.unit.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SettingsController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

/**
 * 账户和安全
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    public TextView tv_user_account, tv_user_phone, tv_user_phone2, tv_account, tv_email;
    public TextView tv_auth_state, tv_auth_state_qq, tv_auth_state_fb;
    public ImageView delete_user;

    public LinearLayout rl_account_info, rl_user_phone, rl_user_pwd_info, ll_email, ll_auth_login, ll_auth_login_qq, ll_auth_login_fb;
    public View divider_account, divider_wx, divider_modify_password, divider_email, divider_bind_phone;

    /**
     * The panel's height is rewritten frame by frame by bottomAnim, from 0 up to the height passed
     * in.
     */
    public RelativeLayout layout_bottom_action;                    //从底部上来的布局
    /**
     * The mask is shown and made clickable while the panel is up, and hidden once a slide-down
     * finishes.
     */
    public View view_masking;                   //遮罩层

    private Context mContext;
    private Animation animationIn, animationOut;

    boolean flagMail = false;
    boolean flagPhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_settings);
        mContext = this;
        initView();
        initAnim();
        baseController = new SettingsController(this);
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                Class c = Class.forName(packageName + ".controller.SettingsController");
                Constructor<?> cst = c.getConstructor(SettingsActivity.class);
                BaseController baseController = (BaseController) cst.newInstance(this);
                otherControllers.add(baseController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        tv_user_account = (TextView) findViewById(R.id.tv_user_account);
        rl_account_info = (LinearLayout) findViewById(R.id.rl_account_info);

        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_phone2 = (TextView) findViewById(R.id.tv_user_phone2);
        rl_user_phone = (LinearLayout) findViewById(R.id.rl_user_phone);

        rl_user_pwd_info = (LinearLayout) findViewById(R.id.rl_user_pwd_info);

        ll_email = (LinearLayout) findViewById(R.id.ll_email);

        ll_auth_login = (LinearLayout) findViewById(R.id.ll_auth_login);
        ll_auth_login_qq = (LinearLayout) findViewById(R.id.ll_auth_login_qq);
        ll_auth_login_fb = (LinearLayout) findViewById(R.id.ll_auth_login_facebook);

        findViewById(R.id.iv_back).setOnClickListener(this);

        divider_account = findViewById(R.id.divider_account);
        divider_bind_phone = findViewById(R.id.divider_bind_phone);
        divider_email = findViewById(R.id.divider_email);
        divider_modify_password = findViewById(R.id.divider_modify_password);
        divider_wx = findViewById(R.id.divider_wx);

        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_email = (TextView) findViewById(R.id.tv_email);

        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        tv_auth_state_qq = (TextView) findViewById(R.id.tv_auth_state_qq);
        tv_auth_state_fb = (TextView) findViewById(R.id.tv_auth_state_fb);

        layout_bottom_action = (RelativeLayout) findViewById(R.id.layout_bottom_action);
        view_masking = (View) findViewById(R.id.view_masking);
        delete_user = (ImageView) findViewById(R.id.delete_user);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initAnim() {
        // Both fades last 300 ms, matching bottomAnim's duration. fillAfter keeps the final alpha
        // once a fade ends.
        animationIn = new AlphaAnimation(0, 1);
        animationIn.setDuration(300);
        animationIn.setFillAfter(true);

        animationOut = new AlphaAnimation(1, 0);
        animationOut.setDuration(300);
        animationOut.setFillAfter(true);
    }

    /**
     * Set to true when a slide-up starts and false when a slide-down starts. It is set at call
     * time, not when the motion finishes.
     */
    boolean flagMasking = false;
    ValueAnimator mAnimator;

    //底部弹出动画
    public void bottomAnim(final boolean isSlideUp, final int height) {
        // A running animator is cancelled first so that two animators never write the same height.
        // Cancelling calls the old animator's end listener, so a cancelled slide-down hides the
        // mask before the new slide-up's start listener shows it again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (isSlideUp) {
            flagMasking = true;
            // Example: bottomAnim(true, 400) moves the height through 0…400 over 300 ms, and a
            // later bottomAnim(false, 400) moves it from 400 back to 0.
            mAnimator = ValueAnimator.ofInt(0, height);
        } else {
            flagMasking = false;
            mAnimator = ValueAnimator.ofInt(height, 0);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) mAnimator.getAnimatedValue();
                // Writing the height straight into the existing LayoutParams has no visible effect
                // until requestLayout runs on the next line.
                layout_bottom_action.getLayoutParams().height = currentValue;
                layout_bottom_action.requestLayout();
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (isSlideUp) {
                    // The mask must become visible before its fade-in starts, or the fade would
                    // run on a hidden view.
                    view_masking.setVisibility(View.VISIBLE);
                    view_masking.setClickable(true);
                    view_masking.startAnimation(animationIn);
                } else {
                    view_masking.startAnimation(animationOut);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The mask is only removed after a slide-down ends, so it stays visible and
                // catches taps during the slide.
                if (!isSlideUp) {
                    view_masking.setVisibility(View.GONE);
                    view_masking.setClickable(false);
                }
            }
        });

        // The click listener is replaced on every call and keeps this call's height, so the mask
        // closes the panel with the same height it opened with.
        view_masking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAnim(false, height);
            }
        });

        mAnimator.setDuration(300);
        mAnimator.start();
    }
}
