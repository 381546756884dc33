/*
 * Shows a screen that asks the user to confirm their current password, and the intent's "channel"
 * extra picks the tip text for each case. onCreate applies the theme, loads the layout, reads the
 * channel, binds the views and then adjusts the tips. It then attaches a
 * SecuritySystemBaseController as baseController and tries to add one more controller, loaded by
 * reflection, to otherControllers. The views and flags are public fields on the activity. A text
 * watcher keeps the validate button's look and isCanModify in step with the input, and checkInput
 * runs the full check on demand.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SecuritySystemBaseController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

import java.lang.reflect.Constructor;

/**
 * 安全系统的模板
 * ---- 验证原密码的Activity，当前类充当一个模板。
 * 通过 intent 传入 channel，区分验证密码的场景（手势、注销账户、笔记本安全锁）
 */

public class SecuritySystemActivity extends BaseActivity {

    public ImageView iv_back, iv_password_eye,iv_lock_icon;
    public EditText et_password;
    public TextView tv_title, tv_forgot_password, security_system_tips, tv_validate,tv_error_notice;
    public RelativeLayout rl_password;
    /**
     * Set only by PasswordTextWatcher: true once the raw input has at least six characters.
     */
    public boolean isCanModify = false;
    public String mChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the layout inflates with the day or
        // night theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_security_system);
        // The extra may be null. Comparing from the literal side avoids a NullPointerException,
        // and a null or unknown channel keeps the layout's default tip.
        mChannel = getIntent().getStringExtra("channel");
        initView();
        if ("gesture".equals(mChannel)) {
            security_system_tips.setText(R.string.security_system_tips_gesture);
        }else if ("accountCancel".equals(mChannel)){
            // Cancelling an account offers no forgot-password link, so the link is removed from
            // the layout entirely.
            tv_forgot_password.setVisibility(View.GONE);
            security_system_tips.setText(R.string.security_system_tips_cancel_account);
        }else if ("notebookPassword".equals(mChannel)){
            //笔记本安全锁
            security_system_tips.setText(R.string.security_system_tips_gesture);
        }

        baseController = new SecuritySystemBaseController(this);
        String packageName = getPackageName();
        // If the class lookup or the constructor call fails, the exception is printed and ignored,
        // and only baseController remains attached.
        if (!packageName.equals("")) {
            try {
                Class c = Class.forName(packageName + ".controller.SecuritySystemBaseController");
                Constructor<?> cst = c.getConstructor(SecuritySystemActivity.class);
                BaseController baseController = (BaseController) cst.newInstance(this);
                otherControllers.add(baseController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_security_system);
        tv_validate = (TextView) findViewById(R.id.tv_validate);
        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        security_system_tips = (TextView) findViewById(R.id.security_system_tips);
        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password_eye = (ImageView) findViewById(R.id.iv_password_eye);
        iv_lock_icon = (ImageView) findViewById(R.id.iv_lock_icon);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_error_notice = (TextView) findViewById(R.id.tv_error_notice);


        // The lock icon turns blue while the password field has focus and grey when focus leaves.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_light_blue);
                }else {
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_grey);
                }
            }
        });
        et_password.addTextChangedListener(new PasswordTextWatcher());

    }




    /**
     * False means the password is currently masked, so the first call to changePwdEyesMode
     * switches to plain text and sets this to true.
     */
    private boolean eyesMode = false;

    /**
     * 密码眼睛模式 - 明暗文切换
     *
     * @param eyes     图片
     * @param password 输入框
     */
    public void changePwdEyesMode(ImageView eyes, EditText password) {
        if (eyesMode) {
            eyes.setImageResource(R.mipmap.icon_eye_closed_light_blue);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密文
        } else {
            eyes.setImageResource(R.mipmap.icon_eye_light_blue);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//明文
        }

        // Changing the input type can move the cursor, so it is put back at the end of the
        // existing text.
        password.setSelection(password.getText().length());// 定位光标
        eyesMode = !eyesMode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 输入框校验:
     * 1、输入长度   6-32之间
     * 2、输入中文提示
     *
     * @param editText 密码输入框
     * @param error    用于显示错误背景色的View
     * @return 校验是否通过
     */
    private boolean checkPassword(EditText editText, View error) {
        // The checks run in order (empty, CommUtils.isHasChar, then length) and the first failure
        // wins. Each failure shows one toast. Example: input "  abc  " trims to "abc", which is
        // three characters, so it fails the 6–32 length rule and the background turns red.
        boolean result = false;
        String password = editText.getText().toString().trim();
        if (password.isEmpty()) {
            ToastUtil.makeText(this, R.string.password_can_not_be_null);
            // An empty input resets the background to the neutral theme colour instead of red, and
            // still returns false.
            if (NightModeToggle.getState()) {
                error.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            } else {
                error.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
            }
        } else if (CommUtils.isHasChar(password)) {
            ToastUtil.makeText(this, R.string.password_can_not_include_ch_char);
            error.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (password.length() < 6 || password.length() > 32) {
            ToastUtil.makeText(this, R.string.password_length_limit);
            error.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else {
            result = true;
            if (NightModeToggle.getState()) {
                error.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            } else {
                error.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
            }
        }
        return result;

    }

    /**
     * 输入框校验:
     * 1、输入长度   6-32之间
     * 2、输入中文提示
     * @return 校验是否通过
     */
    public boolean checkInput() {
        // The error view is a fresh View that is not on screen, so only the toast and the returned
        // result reach the user.
        if (!checkPassword(et_password, new View(this))) {
            return false;
        }
        return true;
    }

    /**
     * Counts the raw, untrimmed text. Six spaces therefore enable the button even though
     * checkInput trims them away and then rejects the empty result.
     */
    class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String psd = s.toString();
            if (psd.length() >= 6){
                tv_validate.setBackgroundResource(R.drawable.selector_btn_blue);
                isCanModify = true;
            }else {
                tv_validate.setBackgroundResource(R.drawable.shape_corner_grey);
                isCanModify = false;
            }
        }
    }
}
