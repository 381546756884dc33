/*
 * Runs the password-reset screen, where the user enters a phone number, an SMS code and a new
 * password twice. Text watchers on the input fields keep the isPwdOk and isPwdConfirmOk flags and
 * the hint icons current as the user types. The send-code and submit clicks call UserManager, and
 * their callbacks only post message codes; the view changes for those results are made in
 * processMainHandleMessage. A successful send starts a one-second Timer countdown that also posts
 * messages there. Submitting needs all four fields filled, both flags true and a code sent at
 * least once; success checks the flags again and closes the screen.
 */
package com.weldario.mark.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class ReFindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_refind_phonenumber;
    private EditText et_refind_code;
    private EditText et_refind_pwd;//一次输入密码
    private EditText et_refind_pwd_confirm;//二次输入密码
    private TextView tv_refind_send_code;//发送验证码文本
    private ImageView iv_refind_pwd;//一次输入密码取消输入按钮
    private ImageView iv_refind_pwd_confirm;//二次输入密码取消输入按钮
    private RelativeLayout rl_refind_send_code;//发送验证码布局

    /**
     * Set by both password listeners: true when the confirm field is non-empty, at least 6
     * characters long and equal to the raw text of the first field.
     */
    private boolean isPwdConfirmOk;//二次输入密码最低长度要求判断标记
    /**
     * Set only by PasswordInputListener: true when the raw, untrimmed first password is 6 to 32
     * characters long.
     */
    private boolean isPwdOk;//一次输入密码最低长度要求判断标记

    //密码最低要求
    private static final int MIN_CONTENT_LENGTH = 6;//最低长度
    /**
     * Only the first field is checked against this; the confirm field gets the same upper bound
     * indirectly, because it must equal the first field.
     */
    private static final int MAX_PWD_LENGTH = 32;//最大长度要求

    /**
     * Values of msg.what posted by the UserManager callbacks and the countdown task, and
     * dispatched in processMainHandleMessage.
     */
    private static final int FIND_SUCCESS = 0x41;//找回密码成功
    private static final int FIND_FAILED = 0x42;//找回密码失败
    private static final int SEND_SUCCESS = 0x43;//发送验证码成功
    private static final int SEND_FAILED = 0x44;//发送验证码失败
    private static final int TIME_DOWN = 0x45;//发送验证码后60s倒计时

    /**
     * Trimmed snapshots of the four fields, filled by initData only when submit is pressed.
     */
    String phonenumber;
    String code;
    String pwd;
    String pwd_confirm;
    /**
     * Decremented on the timer thread before each TIME_DOWN message, so the first tick shows (59).
     * When it reaches -1 the handler stops the timer and resets it to 60.
     */
    private int recLen = 60;//发送验证码后60s倒计时
    /**
     * Rebuilt by timeDown on every successful send, because a TimerTask that has already been
     * scheduled or cancelled cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Set on the first successful send and not cleared anywhere here, so submit stays allowed even
     * after the countdown ends.
     */
    private boolean isSendSuccess = false;//验证码是否发送成功

    private ImageView iv_pwd_length;//一次输入密码长度是否满足条件
    private ImageView iv_no_include_chinese;//一次输入密码是否不包含汉字
    private TextView tv_safe;//密码安全等级

    private ValueAnimator animator;
    /**
     * Natural height of the password tip panel, measured once in initView; it is the end value of
     * the open animation and the start value of the close animation.
     */
    private int measuredHeight;

    private RelativeLayout rl_pwd_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks inside it.
        setContentView(R.layout.activity_re_find_password);
        // Views must be bound before initListener attaches listeners to them.
        initView();
        initListener();
    }

    private void initListener() {
        iv_refind_pwd.setOnClickListener(this);
        iv_refind_pwd_confirm.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        rl_refind_send_code.setOnClickListener(this);
        et_refind_phonenumber.addTextChangedListener(new UserPhoneNumberInputListener());
        et_refind_pwd.addTextChangedListener(new PasswordInputListener());
        et_refind_pwd_confirm.addTextChangedListener(new Password2InputListener());
        et_refind_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the panel is made visible and then grown from 0 to the measured height.
                // On blur it is shrunk to height 0 but left VISIBLE.
                if (hasFocus) {
                    //显示密码提示列表
                    rl_pwd_tip.setVisibility(View.VISIBLE);
                    animator = ValueAnimator.ofInt(0, measuredHeight);
                } else {
                    animator = ValueAnimator.ofInt(measuredHeight, 0);
                }

                //设置属性
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        // Interpolated height for the current frame, between 0 and measuredHeight.
                        int h = (int) animator.getAnimatedValue();

                        //动态设置高度
                        rl_pwd_tip.getLayoutParams().height = h;
                        // Changing the layout params alone does not resize the view; requestLayout
                        // makes each frame's height take effect.
                        rl_pwd_tip.requestLayout();
                    }
                });

                //设置动画时间以及开启动画
                animator.setDuration(800);
                animator.start();
            }
        });
    }

    private void initView() {
        et_refind_phonenumber = (EditText) findViewById(R.id.et_refind_phonenumber);
        et_refind_code = (EditText) findViewById(R.id.et_refind_code);
        et_refind_pwd = (EditText) findViewById(R.id.et_refind_pwd);
        et_refind_pwd_confirm = (EditText) findViewById(R.id.et_refind_pwd_confirm);
        rl_refind_send_code = (RelativeLayout) findViewById(R.id.rl_refind_send_code);
        tv_refind_send_code = (TextView) findViewById(R.id.tv_refind_send_code);
        tv_safe = (TextView) findViewById(R.id.tv_safe);
        iv_refind_pwd = (ImageView) findViewById(R.id.iv_refind_pwd);
        iv_pwd_length = (ImageView) findViewById(R.id.iv_pwd_length);
        iv_no_include_chinese = (ImageView) findViewById(R.id.iv_no_include_chinese);
        iv_refind_pwd_confirm = (ImageView) findViewById(R.id.iv_refind_pwd_confirm);
        rl_pwd_tip = (RelativeLayout) findViewById(R.id.rl_pwd_tip);
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the panel is measured at its
        // natural size before it has been laid out.
        rl_pwd_tip.measure(0, 0);
        measuredHeight = rl_pwd_tip.getMeasuredHeight();
    }
    /**
     * Trims all four inputs. The watcher flags are computed on raw text, so the emptiness check in
     * onClick and these flags can see different strings.
     */
    private void initData() {
        phonenumber = et_refind_phonenumber.getText().toString().trim();
        code = et_refind_code.getText().toString().trim();
        pwd = et_refind_pwd.getText().toString().trim();
        pwd_confirm = et_refind_pwd_confirm.getText().toString().trim();
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case TIME_DOWN:
                // The sending background and white text are set again on every tick, so the button
                // keeps this look for the whole countdown.
                rl_refind_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg); //设置发送中的背景
                tv_refind_send_code.setTextColor(Color.WHITE);//给textview设置不同的颜色
                tv_refind_send_code.setText("(" + recLen + ")");//显示倒计时秒数
                // For example, after 61 ticks recLen is -1. The label briefly set to (-1) above is
                // replaced at once by the resend text, so the user sees 59 down to 0.
                if (recLen < 0) {
                    timer.cancel();
                    task.cancel();
                    rl_refind_send_code.setClickable(true);
                    tv_refind_send_code.setText("重新发送");
                    // Restores the full 60 seconds for the next send.
                    recLen = 60;
                }
                break;
            case SEND_SUCCESS:
                // Stops any countdown already running, so two timers never decrement recLen at the
                // same time.
                if (timer != null) {
                    timer.cancel();
                }
                timeDown();
                // No initial delay and a one-second period, so the label changes at once and then
                // every second.
                timer.schedule(task, 0, 1000);//开始发送验证码复用此按钮重新开始计时
                // The button stays disabled until the countdown reaches -1 and the TIME_DOWN
                // branch enables it again.
                rl_refind_send_code.setClickable(false);
                isSendSuccess = true;
                break;
            case FIND_SUCCESS:
                // These local length and match checks are repeated after the server call has returned
                // success; if either fails, the screen stays open.
                if (!isPwdOk) {
                    toast("密码长度6到32位");
                } else {
                    if (!isPwdConfirmOk) {
                        toast("两次密码输入不一致");
                    } else {
                        toast("修改成功!");
                        ReFindPasswordActivity.this.finish();
                    }
                }
                break;
            case FIND_FAILED:
            case SEND_FAILED:
                // msg.obj is the first argument the failure callback received, and it is cast to
                // String here.
                toast((String) msg.obj);
                break;
            default:
                break;
        }
    }
    //一次输入密码是否包含汉字
    private void isHasChar(Editable s) {
        char[] pwdChars = s.toString().toCharArray();
        for (char c : pwdChars) {
            if (c >= 33 && c <= 126) {
                iv_no_include_chinese.setImageResource(R.mipmap.prompt_pic_satisfy);
            } else {
                iv_no_include_chinese.setImageResource(R.mipmap.prompt_pic_dissatisfy);
                break;
            }
        }
    }
    //一次输入密码安全等级判断
    private int isSafe(Editable s) {

        /**
         * 统计密码中包含字母、数字、特殊字符的种类数
         */
        int typeNum = 0;
        boolean flagChar = true;//第一个字母判断标记
        boolean flagNumber = true;//第一个数字判断标记
        boolean flagOther = true;//第一个特殊字符判断标记
        char[] pwdChars = s.toString().toCharArray();
        for (char c : pwdChars) {
            if (flagChar && ((c >= 65 && c <= 90) || (c >= 97 && c <= 122))) {
                typeNum++;
                if (!flagChar) {
                    flagChar = true;
                } else {
                    flagChar = false;
                }
            }
            if (flagNumber && (c >= 48 && c <= 57)) {
                typeNum++;
                if (!flagNumber) {
                    flagNumber = true;
                } else {
                    flagNumber = false;
                }
            }
            if (flagOther && ((c >= 33 && c <= 47) || (c >= 58 && c <= 64) || (c >= 91 && c <= 96) || (c >= 123 && c <= 126))) {
                typeNum++;
                if (!flagOther) {
                    flagOther = true;
                } else {
                    flagOther = false;
                }
            }
        }
        return typeNum;
    }
    //验证码倒计时
    private void timeDown() {
        // Only builds the timer and task; the SEND_SUCCESS branch schedules them.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the label is updated through the posted message
                // rather than here.
                recLen--;
                sendMainHandlerMessage(TIME_DOWN, 0);
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                initData();
                // All four trimmed fields must be non-empty before the length, match and sent-code
                // checks are reached.
                if (!phonenumber.isEmpty() && !code.isEmpty() && !pwd.isEmpty() && !pwd_confirm.isEmpty()) {
                    if (!isPwdOk) {
                        toast("密码长度6到32位");
                        break;
                    }
                    if (!isPwdConfirmOk) {
                        toast("两次密码输入不一致");
                        break;
                    }
                    //如果验证码已发送
                    if (isSendSuccess){
                        // Both passwords are hashed with CommUtils.md5 before sending. The result
                        // comes back as FIND_SUCCESS, or as FIND_FAILED carrying the callback's
                        // first argument.
                        UserManager.getInstance().SetPasswordBySms(UserManager.getUserInfo(), phonenumber, code, CommUtils.md5(pwd),
                                CommUtils.md5(pwd_confirm), new ICallBack() {
                                    @Override
                                    public void onSuccess(Object... msg) {
                                        sendMainHandlerMessage(FIND_SUCCESS, 0);
                                    }

                                    @Override
                                    public void onFailed(Object... msg) {
                                        sendMainHandlerMessage(FIND_FAILED, msg[0]);
                                    }
                                });
                    }else {
                        toast("验证码出错!");
                    }
                } else {
                    toast("请将信息填写完整!");
                }
                break;
            case R.id.rl_refind_send_code://发送验证码
                // Read and trimmed afresh, separately from initData. Only a length of exactly 11
                // is checked; the characters are not checked to be digits here.
                String phoneNum = et_refind_phonenumber.getText().toString().trim();
                if (phoneNum.length() == 11) {
                    UserManager.getInstance().sendSetPasswordBySms(UserManager.getUserInfo(), phoneNum, new ICallBack() {
                        @Override
                        public void onSuccess(Object... msg) {
                            sendMainHandlerMessage(SEND_SUCCESS, 0);
                        }

                        @Override
                        public void onFailed(Object... msg) {
                            sendMainHandlerMessage(SEND_FAILED, msg[0]);
                        }
                    });
                } else {
                    toast("电话号码不正确!");
                }
                break;
            case R.id.iv_refind_pwd://清空密码框
                // Clearing the field fires PasswordInputListener, which sets isPwdOk false and
                // recomputes isPwdConfirmOk against the empty text.
                et_refind_pwd.setText("");
                break;
            case R.id.iv_refind_pwd_confirm://清空确认密码框
                // Fires Password2InputListener, which sets isPwdConfirmOk false for the empty
                // text.
                et_refind_pwd_confirm.setText("");
                break;
        }
    }

    /**
     * 用户名输入监听器:输入的手机号码为11位,发送检验码按钮文字颜色变为白色
     *      截取用户输入的手机号码，判断是否为11位
     */
    class UserPhoneNumberInputListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        //发送检验码按钮颜色变化
        @Override
        public void afterTextChanged(Editable s) {
            // Only changes the button's look, using the untrimmed length; the send click does its
            // own trimmed length check.
            char[] userNum = s.toString().toCharArray();
            if (userNum.length == 11) {
                tv_refind_send_code.setTextColor(Color.WHITE);//给textview设置不同的颜色
                rl_refind_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg); //设置可发送的背景
            }else {
                tv_refind_send_code.setTextColor(getResources().getColor(R.color.send_code));//给textview设置不同的颜色
                rl_refind_send_code.setBackgroundResource(R.drawable.btn_sendverification_code_bg); //恢复默认背景
            }
        }
    }

    /**
     * 一次输入密码输入监听器:输入的密码长度最低六位
     *      截取用户输入的密码，判断密码长度是否满足最低长度要求
     */
    class PasswordInputListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        //输入不为空时显示清空图标
        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluates the confirm match whenever the first password changes, so editing the
            // first field after the second keeps the flag current. It uses the same rule as
            // Password2InputListener.
            String confirm = et_refind_pwd_confirm.getText().toString();
            isPwdConfirmOk = confirm.length() >= MIN_CONTENT_LENGTH && confirm.equals(s.toString());
            if (s.toString().isEmpty()) {
                iv_refind_pwd.setVisibility(View.GONE);
                isPwdOk = false;
                iv_pwd_length.setImageResource(R.mipmap.prompt_pic_dissatisfy);
                tv_safe.setText("低");
                tv_safe.setTextColor(getResources().getColor(R.color.safe_low));
            } else {
                iv_refind_pwd.setVisibility(View.VISIBLE);
                // Raw length must be 6 to 32 inclusive: 5 fails, 6 and 32 pass, 33 fails.
                if (s.length() < MIN_CONTENT_LENGTH || s.length() > MAX_PWD_LENGTH) {
                    isPwdOk = false;
                    iv_pwd_length.setImageResource(R.mipmap.prompt_pic_dissatisfy);
                    tv_safe.setText("低");
                    tv_safe.setTextColor(getResources().getColor(R.color.safe_low));
                }else {
                    isPwdOk = true;
                    iv_pwd_length.setImageResource(R.mipmap.prompt_pic_satisfy);
                }

                //一次输入密码是否包含汉字
                isHasChar(s);
                
                //一次输入密码安全等级判断
                switch (isSafe(s)) {
                    case 1:
                        tv_safe.setText("低");
                        tv_safe.setTextColor(getResources().getColor(R.color.safe_low));
                        break;
                    case 2:
                        tv_safe.setText("中");
                        tv_safe.setTextColor(getResources().getColor(R.color.safe_midle));
                        break;
                    case 3:
                        tv_safe.setText("高");
                        tv_safe.setTextColor(getResources().getColor(R.color.safe_high));
                        break;
                    // Reached when isSafe returns 0, for example when the text has only spaces or
                    // non-ASCII characters.
                    default:
                        tv_safe.setText("低");
                        tv_safe.setTextColor(getResources().getColor(R.color.safe_low));
                        break;
                }
            }
        }
    }

    /**
     * 二次输入密码输入监听器:输入的密码长度最低六位
     *      截取用户输入的密码，判断密码长度是否满足最低长度要求
     */
    class Password2InputListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        //输入不为空时显示清空图标，并判断与一次输入密码是否一致
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().isEmpty()) {
                iv_refind_pwd_confirm.setVisibility(View.GONE);
                isPwdConfirmOk = false;
            } else {
                iv_refind_pwd_confirm.setVisibility(View.VISIBLE);
                // Valid only when the confirm text is at least 6 characters and exactly equals the
                // raw first password.
                if (s.length() < MIN_CONTENT_LENGTH || !s.toString().equals(et_refind_pwd.getText().toString())) {
                    isPwdConfirmOk = false;
                }else {
                    isPwdConfirmOk = true;
                }
            }
        }
    }
}
