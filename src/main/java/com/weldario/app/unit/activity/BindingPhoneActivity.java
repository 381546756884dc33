/*
 * Runs phone binding as two steps inside one container. onCreate reads the start mode from the
 * intent and adds a BindingFragment for the unbound mode. After binding succeeds,
 * goSetPasswordFragment swaps the container to a SetPasswordFragment and retitles the bar. A
 * soft-keyboard listener shares keyboardHeight, top_bar and currentFragment with this activity.
 * While the binding step is shown, it slides the container up just far enough to keep the button
 * area above the keyboard, and slides it back when the keyboard hides.
 */
package com.weldario.app.unit.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SoftKeyBoardListener;
import com.weldario.app.unit.compoment.SoftKeyboardState;
import com.weldario.app.unit.fragment.BindingFragment;
import com.weldario.app.unit.fragment.SetPasswordFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.BitmapUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class BindingPhoneActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Intent extra key holding one of the MODE_ values.
     */
    public static final String START_MODE = "startMode";
    /**未绑定手机情况,进入note后 进入设置->账号 选择==>未绑定情况*/
    public static final int MODE_U_REG_NOT_BIND = 0;
    /**绑定手机情况+设置登录密码功能,进入note后 进入设置->账号 选择==>已绑定情况*/
    public static final int MODE_U_REG_BOUND = 1;



    private BindingFragment bindingFragment;
    private SetPasswordFragment setPwdFragment;
    private Fragment currentFragment;

    private LinearLayout ll_frg_container;

    /**
     * Defaults to 0, so an intent without the extra opens the unbound flow.
     */
    private int startMode = 0;
    private TextView tv_title;

    public RelativeLayout top_bar;
    /**
     * Keyboard height in pixels, as reported by the listener. It stays 0 until a non-zero height
     * arrives.
     */
    public int keyboardHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        startMode = getIntent().getIntExtra(START_MODE,0);
        setContentView(R.layout.act_binding_phone_unit);
        initView();
        initDataToFragment();
        initListener();
        initKeyboard();
    }

    private void initListener(){
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * 初始化fragment数据
     */
    private void initDataToFragment(){

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Only MODE_U_REG_NOT_BIND adds a fragment. For MODE_U_REG_BOUND or any other value the
        // container stays empty and currentFragment stays null.
        switch (startMode){
            case MODE_U_REG_NOT_BIND:
                bindingFragment = new BindingFragment();
                Bundle b1 = new Bundle();
                bindingFragment.setArguments(b1);
                currentFragment = bindingFragment;
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.add(R.id.ll_binding_frg_container, bindingFragment);
                transaction.commit();
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView(){
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_bind_phone);
        top_bar = (RelativeLayout) findViewById(R.id.top_bar);
        ll_frg_container = (LinearLayout)findViewById(R.id.ll_binding_frg_container);
    }

    /**
     * 绑定手机成功 转到设置密码的Fragment
     */
    public void goSetPasswordFragment(){
        tv_title.setText(R.string.title_set_login_password);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The set-password fragment is created once and reused. Moving away from the binding step
        // is the only switch made here.
        if(currentFragment instanceof BindingFragment){
            if(setPwdFragment == null){
                setPwdFragment = new SetPasswordFragment();
            }
            currentFragment = setPwdFragment;
        }
        Bundle bundle = new Bundle();
        currentFragment.setArguments(bundle);

        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // replace removes the binding fragment, so the keyboard listener's instanceof checks fail
        // from here on and it stops moving the layout.
        transaction.replace(R.id.ll_binding_frg_container, currentFragment);
        transaction.commit();
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Keeps characters 0–2 and everything from index 7, putting four asterisks in place of indices
     * 3–6. For example, "01234567890" becomes "012****7890". The input needs at least 7 characters
     * or substring throws StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String coverPhoneNumber(String phone){
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initKeyboard(){
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // isChangedLocated records that a shift was applied, so hiding the keyboard animates
            // back only when the container was actually moved.
            private int layoutTranslate = 0;//上移距离
            private boolean isChangedLocated = false;

            @Override
            public void initKeyboardHeight(int h) {
                // Zero reports are ignored, so an earlier known height is not overwritten.
                if(h != 0)
                    keyboardHeight = h;
            }

            @Override
            public void keyBoardState(SoftKeyboardState softKeyboardState) {
                if (softKeyboardState == SoftKeyboardState.STATE_OPEN) {
                    // Only the binding step is adjusted, because the measurement reads
                    // bindingFragment.ll_btn_parent.
                    if(currentFragment instanceof BindingFragment){
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        int statusHeight = frame.top;
                        int topHeight = top_bar.getHeight();

                        DisplayMetrics metric = BitmapUtils.getScreenPixels(BindingPhoneActivity.this);
                        int btnBoundUs = bindingFragment.ll_btn_parent.getBottom();
                        // Space below the button area is the screen height minus the status bar
                        // (frame.top), the top bar and the button parent's bottom edge. For
                        // example, 1920 − 60 − 144 − 1000 leaves 716. With an 800 px keyboard the
                        // container shifts up by 84. If keyboardHeight is still 0, no shift
                        // happens unless the space is negative.
                        int showHeight = metric.heightPixels - statusHeight - topHeight - btnBoundUs;
                        if(showHeight < keyboardHeight){
                            layoutTranslate = keyboardHeight - showHeight;

                            ViewPropertyAnimator.animate(ll_frg_container).translationY(-layoutTranslate).
                                    setDuration(100).start();
                            isChangedLocated = true;
                        }
                    }
                } else if (softKeyboardState == SoftKeyboardState.STATE_HIDE) {
                    if(currentFragment instanceof BindingFragment){
                        if(isChangedLocated){
                            ViewPropertyAnimator.animate(ll_frg_container).translationY(0).
                                    setDuration(100).start();
                            // This always flips the flag back to false, ready for the next
                            // keyboard opening.
                            isChangedLocated = !isChangedLocated;
                        }
                    }
                }
            }
        });
    }
}
