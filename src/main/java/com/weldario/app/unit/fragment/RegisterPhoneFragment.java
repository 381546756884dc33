/*
 * Drives sign-up by phone number: the user types a phone number, asks for an SMS verification
 * code, sets a password, ticks the service terms and submits. Text watchers check input while it
 * is typed and restyle the send-code button and notice line, and onClick checks it again on
 * submit. UserManager callbacks and the countdown timer post what codes through
 * sendMainHandlerMessage, and processMainHandleMessage handles them, so view changes happen there
 * rather than in the callbacks. One shared userInfo collects the phone number and password and is
 * passed to UserManager both to send the code and to register.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = RegisterPhoneFragment.class.getSimpleName();
    /**
     * A leading 1 followed by exactly ten digits, so 11 digits in all: "13800001111" matches,
     * "23800001111" and "1380000111" do not.
     */
    private static final String REGEX_PHONE = "^1[0-9]{10}$";
    /**
     * Distinct what codes for processMainHandleMessage; the first two report the register call,
     * the next two the send-code call, and TIME_DOWN is one countdown tick.
     */
    private static final int LOGIN_SUCCESS = 81;
    private static final int LOGIN_FAILED = 82;
    private static final int SEND_SUCCESS = 83;
    private static final int SEND_FAILED = 84;
    private static final int TIME_DOWN = 85;
    /**
     * Passwords must be 6 to 32 characters inclusive, checked both on submit and as they are
     * typed.
     */
    private static final int MIN_CONTENT_LENGTH = 6;
    private static final int MAX_PWD_LENGTH = 32;
    private LoginRegisterActivity activity;
    /**
     * Both flags are rewritten by the text watchers and by checkPhone/checkPassword; submit relies
     * on the check methods' return values, not on these fields.
     */
    private boolean isPhoneNumberOk;
    private boolean isPwdOk;
    private UserInfo userInfo;
    private MaterialDialog loadingDialog;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left before the code can be requested again; decremented off the main thread by the
     * timer task and reset to 60 when the countdown ends or the fragment is destroyed.
     */
    private int recLen = 60;
    // 控件
    public ImageView iv_logo_frg_login;
    public LinearLayout ll_content_parent;
    public TextView tv_phone_reg;
    public EditText et_user_phone;
    public EditText et_verify_code;
    private TextView tv_goto_account_register;
    public EditText et_set_pwd;
    private RelativeLayout rl_send_code, rl_user_phone, rl_set_password;
    private TextView tv_msg_send_code;
    private TextView tv_register;
    private TextView tv_msg_notices;
    private ImageView iv_erase_phone_number;
    private ImageView iv_pwd_eye;
    private TextView tv_terms_of_service;
    public ImageView iv_terms_of_service_state;
    /**
     * Register is refused until this is toggled on through iv_terms_of_service_state.
     */
    private boolean isAgreeTermsOfService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be LoginRegisterActivity or this cast throws; the reference is used later
        // for toasts, page switching and finishing.
        activity = (LoginRegisterActivity) getActivity();
        userInfo = new UserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.frg_register_phone_unit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        et_user_phone = (EditText) view.findViewById(R.id.et_user_phone);
        et_verify_code = (EditText) view.findViewById(R.id.et_verify_code);
        et_set_pwd = (EditText) view.findViewById(R.id.et_set_pwd);
        rl_user_phone = (RelativeLayout) view.findViewById(R.id.rl_user_phone);
        rl_set_password = (RelativeLayout) view.findViewById(R.id.rl_set_password);
        tv_msg_send_code = (TextView) view.findViewById(R.id.tv_msg_send_code);
        rl_send_code = (RelativeLayout) view.findViewById(R.id.rl_send_code);
        rl_send_code.setOnClickListener(this);
        tv_goto_account_register = (TextView) view.findViewById(R.id.tv_goto_account_register);
        tv_goto_account_register.setOnClickListener(this);
        iv_erase_phone_number = (ImageView) view.findViewById(R.id.iv_erase_phone_number);
        iv_erase_phone_number.setOnClickListener(this);
        iv_pwd_eye = (ImageView) view.findViewById(R.id.iv_pwd_eye);
        iv_pwd_eye.setOnClickListener(this);
        tv_msg_notices = (TextView) view.findViewById(R.id.tv_msg_notices);
        et_user_phone.addTextChangedListener(new PhoneTextWatcher());
        et_set_pwd.addTextChangedListener(new PasswordTextWatcher());
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        ll_content_parent = (LinearLayout) view.findViewById(R.id.ll_content_parent);
        tv_phone_reg = (TextView) view.findViewById(R.id.tv_phone_reg);
        iv_logo_frg_login = (ImageView) view.findViewById(R.id.iv_logo_frg_login);
        tv_terms_of_service = (TextView) view.findViewById(R.id.tv_terms_of_service);
        tv_terms_of_service.setOnClickListener(this);
        iv_terms_of_service_state = (ImageView) view.findViewById(R.id.iv_terms_of_service_state);
        iv_terms_of_service_state.setOnClickListener(this);
        // Must run after the lookups above, since it attaches listeners to et_user_phone and
        // iv_erase_phone_number.
        initListener();
    }

    private void initListener() {
        // The erase icon for the phone field shows only while that field has focus.
        et_user_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_erase_phone_number.setVisibility(View.VISIBLE);
                } else {
                    iv_erase_phone_number.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_set_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Returns true as soon as one character lies outside 0x21..0x7e, printable ASCII without the
     * space; "abc def" or any Chinese character gives true, "abc!23" gives false.
     */
    private boolean isHasChar(String content) {
        char[] chars = content.toCharArray();
        boolean hasChar = false;
        for (int i = 0; i < chars.length; i++) {
            int ascii_value = chars[i];
            if (ascii_value >= 0x21 && ascii_value <= 0x7e) {

            } else {
                hasChar = true;
                break;
            }
        }
        return hasChar;
    }

    private boolean eyesMode = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit runs its gates in order: terms accepted, then phone format, then password; the
        // first one that fails writes its message to tv_msg_notices and stops the submit.
        if (id == R.id.tv_register) {
            if (!isAgreeTermsOfService) {
                tv_msg_notices.setText("请先勾选用户服务条款");
                return;
            }
            if (!checkPhone())
                return;
            if (!checkPassword())
                return;
            regNewUser();
        } else if (id == R.id.iv_erase_phone_number) {
            et_user_phone.setText("");
        } else if (id == R.id.iv_erase_pwd) {
            et_set_pwd.setText("");
        } else if (id == R.id.rl_send_code) {
            // Only emptiness is checked here before sending; the trimmed number is stored in
            // userInfo, which sendRegisterPhoneNumber reads.
            userInfo.phoneNumber = et_user_phone.getText().toString().trim();
            if (userInfo.phoneNumber.isEmpty())
                return;
            if (!CommUtils.hasInternet()) {
                activity.toast(R.string.net_error);
                return;
            }
            // The send button stays disabled until SEND_FAILED or the end of the countdown turns
            // it back on, so a second request cannot start while one is pending or counting down.
            rl_send_code.setClickable(false);
            rl_send_code.setFocusable(false);
            CommUtils.hintKbTwo(et_user_phone);
            UserManager.sendRegisterPhoneNumber(userInfo, new ICallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    sendMainHandlerMessage(SEND_SUCCESS, 0);
                }

                @Override
                public void onFailed(Object... objects) {
                    // objects[0] is passed on as the message and cast to String in SEND_FAILED, so
                    // the failure callback is expected to supply text first.
                    sendMainHandlerMessage(SEND_FAILED, objects[0]);
                }
            });
        } else if (id == R.id.tv_goto_account_register) {
            // Switches the host to its other page with false; what that page is depends on
            // changePageFrg.
            activity.changePageFrg(false);
        } else if (id == R.id.iv_pwd_eye) {
            changePwdEyesMode();
        } else if (id == R.id.tv_terms_of_service) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("dataUrl", "https://m.app.example/useragreement/index.html");
            intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_service_terms));
            activity.startActivity(intent);
            // Runs right after startActivity so the new screen uses the slide-in and slide-out
            // animations.
            activity.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_tra_f_left_t_right_hide);
        } else if (id == R.id.iv_terms_of_service_state) {
            isAgreeTermsOfService = !isAgreeTermsOfService;
            if (isAgreeTermsOfService) {
                iv_terms_of_service_state.setImageResource(R.mipmap.pic_icon_selected);
            } else {
                iv_terms_of_service_state.setImageResource(R.mipmap.pic_icon_select_normal);
            }
        }
    }

    private void changePwdEyesMode() {
        // eyesMode starts false, so the first tap shows the password as plain text, and each tap
        // flips between the two modes.
        if (eyesMode) {
            iv_pwd_eye.setImageResource(R.mipmap.btn_password_hidden);
            et_set_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);       //来设置不可见密码
        } else {
            iv_pwd_eye.setImageResource(R.mipmap.btn_password_display);
            et_set_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);    //来设置可见密码
        }
        // Puts the cursor back at the end of the text after the input type changes.
        et_set_pwd.setSelection(et_set_pwd.getText().length());
        eyesMode = !eyesMode;
    }

    /**
     * 注册新用户 登录
     */
    public void regNewUser() {
        showLoadingDialog();
        // The password sent is the MD5 of the trimmed text, while the verification code is sent
        // exactly as typed.
        userInfo.password = CommUtils.md5(et_set_pwd.getText().toString().trim());
        String verifyCode = et_verify_code.getText().toString();
        UserManager.phoneCheckAndRegister(userInfo, verifyCode, new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                // userInfo travels as message.obj and LOGIN_SUCCESS casts it back to read userid.
                sendMainHandlerMessage(LOGIN_SUCCESS, userInfo);
                CommLog.d("reg ok..." + userInfo.loginname);
            }

            @Override
            public void onFailed(Object... objects) {
                sendMainHandlerMessage(LOGIN_FAILED, objects[0]);
                CommLog.d("reg err..." + userInfo.loginname);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message message) {
        super.processMainHandleMessage(message);
        switch (message.what) {
            case LOGIN_SUCCESS:// 注册成功
                dismissLoadingDialog();
                // This local userInfo shadows the field but points to the same object that
                // regNewUser sent.
                UserInfo userInfo = (UserInfo) message.obj;
                // 注册成功直接拉取云端数据
                BaseWorker.broadcastPullProfileData(userInfo.userid);
                // 切换本地用户为当前登录用户
                UserManager.getInstance().swapUser(userInfo.userid, false);
                // 启动推送服务
                YinjiApplication.bindPush();
                // 提示注册成功
                activity.toast(R.string.login_register_register_success);
                // The reload flags below are set before startActivity so the main screen sees them
                // once it is shown again.
                DataManager.updateDataForNewVersion();
                // 启动MainActivity
                YinjiApplication.should_load_note_book_again = true;
                YinjiApplication.should_load_collect_book_again = true;
                YinjiApplication.should_load_short_cut_again = true;
                YinjiApplication.should_load_story_again = true;
                YinjiApplication.should_change_background = true;
                Intent localIntent = new Intent();
                localIntent.setAction(YinjiApplication.getmMainAction());
                // With CLEAR_TOP and SINGLE_TOP, if the main activity is already in the task,
                // everything above it is cleared and that instance receives the intent instead of
                // a new one being created.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(localIntent);
                // 关闭LoginRegisterActivity
                activity.finish();
                // 获取token
                UserManager.getInstance().getToken(null);
                break;
            case LOGIN_FAILED:// 注册失败
                dismissLoadingDialog();
                // As with SEND_FAILED, the failure callback's first argument is cast to String,
                // shown as a toast and kept in the notice line.
                activity.toast((String) message.obj);
                tv_msg_notices.setText((String) message.obj);
                break;
            case SEND_SUCCESS:// 发送验证码成功
                tv_msg_notices.setVisibility(View.VISIBLE);
                tv_msg_notices.setText(activity.getString(R.string.login_register_send_code_success, et_user_phone.getText().toString()));
                // A new Timer and task are built for each successful send, because a cancelled
                // Timer cannot be scheduled again; the first tick runs at once and then one runs
                // each second.
                timeDown();
                mTimer.schedule(mTimerTask, 0, 1000);
                break;
            case SEND_FAILED:// 发送验证码失败
                rl_send_code.setClickable(true);
                rl_send_code.setFocusable(true);
                tv_msg_notices.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
                tv_msg_notices.setText((String) message.obj);
                break;
            case TIME_DOWN:// 计时器计数
                // Each tick restyles the button, since the phone watcher may have reset its look
                // while typing; the first tick shows 59 because the task decrements before
                // posting.
                rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
                tv_msg_send_code.setTextColor(Color.WHITE);
                tv_msg_send_code.setText("(" + recLen + ")");
                // After "(0)" the next tick takes recLen to -1; that label is replaced at once by
                // the resend text, the timer and task are cancelled and the button is enabled
                // again.
                if (recLen < 0) {
                    mTimer.cancel();
                    mTimerTask.cancel();
                    rl_send_code.setClickable(true);
                    rl_send_code.setFocusable(true);
                    tv_msg_send_code.setText(R.string.resend_verify_code_message);
                    recLen = 60;
                }
                break;
        }
    }

    /**
     * 显示注册进度条
     */
    private void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(getActivity()).title(R.string.login_register_please_wait)
                .content(R.string.login_register_registration).progress(true, 0).show();
    }

    /**
     * 注册结束,关闭进度条
     */
    private void dismissLoadingDialog() {
        // Clears the reference after dismissing, and does nothing when no dialog is showing, as in
        // SEND_FAILED where none was opened.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 检测输入的手机号码是否合法
     */
    private boolean checkPhone() {
        // The trimmed number is stored in userInfo; this also reapplies the erase icon and field
        // border, which is red only when the text is non-empty and in the wrong format.
        userInfo.phoneNumber = et_user_phone.getText().toString().trim();
        iv_erase_phone_number.setVisibility(View.VISIBLE);
        if (userInfo.phoneNumber.length() == 0) {
            tv_msg_notices.setText(R.string.input_phone_number);
            iv_erase_phone_number.setVisibility(View.GONE);
            isPhoneNumberOk = false;
            rl_user_phone.setBackgroundResource(R.drawable.shape_corner_blue_default);
        } else {
            char[] chars = userInfo.phoneNumber.toCharArray();
            // The regex already requires 11 characters, so the length test gives the same answer
            // and only skips the regex when the length is wrong.
            if (chars.length == 11 && userInfo.phoneNumber.matches(REGEX_PHONE)) {
                tv_msg_notices.setText("");
                isPhoneNumberOk = true;
                rl_user_phone.setBackgroundResource(R.drawable.shape_corner_blue_default);
            } else {
                tv_msg_notices.setText(R.string.please_enter_the_correct_phone_number);
                isPhoneNumberOk = false;
                rl_user_phone.setBackgroundResource(R.drawable.shape_corner_red_error);
            }
        }
        return isPhoneNumberOk;
    }

    /**
     * 检验密码
     */
    private boolean checkPassword() {
        // userInfo.password briefly holds the raw trimmed text; regNewUser replaces it with the
        // MD5 hash before sending.
        userInfo.password = et_set_pwd.getText().toString().trim();
        if (userInfo.password.isEmpty()) {
            isPwdOk = false;
            tv_msg_notices.setText(R.string.login_register_input_password);
            // An empty password keeps the default blue border; only a bad character or a wrong
            // length turns it red.
            rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
        } else {
            if (isHasChar(userInfo.password)) {
                isPwdOk = false;
                tv_msg_notices.setText(R.string.password_can_not_include_ch_char);
                rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
            } else {
                if (userInfo.password.length() < MIN_CONTENT_LENGTH || userInfo.password.length() > MAX_PWD_LENGTH) {
                    isPwdOk = false;
                    tv_msg_notices.setText(R.string.login_register_password_to_short);
                    rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
                } else {
                    isPwdOk = true;
                    tv_msg_notices.setText("");
                    rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
                }
            }
            if (!isPwdOk)
                return false;
            // After a valid password, the strength label replaces the empty notice set above:
            // "abcdef" shows low, "abc123" middle and "abc12!" high.
            int safe = isSafe(userInfo.password);
            switch (safe) {
                case 3:
                    tv_msg_notices.setText(R.string.login_register_security_high);
                    break;
                case 2:
                    tv_msg_notices.setText(R.string.login_register_security_middle);
                    break;
                case 1:
                    tv_msg_notices.setText(R.string.login_register_security_low);
                    break;
                default:
                    tv_msg_notices.setText(R.string.login_register_security_low);
                    break;
            }
        }
        return isPwdOk;
    }

    /**
     * 密码设置是否安全
     *
     * @return 包含的字符种类数(字母、数字、特殊符号), 0到3
     */
    private int isSafe(String str) {
        // Each of the three classes adds at most one, because its flag turns false on the first
        // match; "aaa111" gives 2 and "a1!" gives 3.
        int stCount = 0;// 验证通过个数
        boolean letterFlag = true;
        boolean numberFlag = true;
        boolean specialCharFlag = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // 循环获得每个字符,并判断属于字母、数字、特殊符号的哪一种
            int ascii_value = chars[i];
            if (letterFlag && ((ascii_value >= 0x61 && ascii_value <= 0x7a) || (ascii_value >= 0x41 && ascii_value <= 0x5a))) {
                stCount++;
                letterFlag = !letterFlag;
            }
            if (numberFlag && ascii_value >= 0x30 && ascii_value <= 0x39) {
                stCount++;
                numberFlag = !numberFlag;
            }
            // The special ranges cover all printable ASCII that is neither letter nor digit:
            // 0x21-0x2f, 0x3a-0x40, 0x5b-0x60 and 0x7b-0x7e.
            if (specialCharFlag && ((ascii_value >= 0x21 && ascii_value <= 0x2f) || (ascii_value >= 0x3a && ascii_value <= 0x40) || (ascii_value >= 0x5b && ascii_value <= 0x60) || (ascii_value >= 0x7b && ascii_value <= 0x7e))) {
                stCount++;
                specialCharFlag = !specialCharFlag;
            }
        }
        return stCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so no TIME_DOWN messages arrive after the fragment is gone, and
        // restores the full count.
        if (mTimer != null) {
            mTimer.cancel();
            recLen = 60;
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void refresh() {

    }


    class PhoneTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Stores the untrimmed text as typed; checkPhone trims it again on submit.
            userInfo.phoneNumber = s.toString();
            iv_erase_phone_number.setVisibility(View.VISIBLE);
            if (s.length() == 0) {
                iv_erase_phone_number.setVisibility(View.GONE);
                isPhoneNumberOk = false;
            } else {
                if (s.toString().toCharArray().length == 11 && s.toString().matches(REGEX_PHONE)) {
                    isPhoneNumberOk = true;
                } else {
                    isPhoneNumberOk = false;
                }
            }
            // Only the look of the send button follows validity here; its clickable state is
            // managed by onClick and the countdown.
            changeVerifyCodeStyle(isPhoneNumberOk);
        }

        public void changeVerifyCodeStyle(boolean isPhoneNumberOk) {
            if (isPhoneNumberOk) {
                rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
                tv_msg_send_code.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv_msg_send_code.setTextColor(getResources().getColor(R.color.send_code));
                rl_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // userInfo gets the trimmed text, but the checks below use the raw text, so spaces at
            // either end count as bad characters and toward the length.
            userInfo.password = s.toString().trim();
            if (s.toString().isEmpty()) {
                isPwdOk = false;
            } else {
                if (isHasChar(s.toString())) {
                    isPwdOk = false;
                    // These early returns leave the notice line unchanged; the error text appears
                    // only when checkPassword runs on submit.
                    return;
                }
                if (s.length() < MIN_CONTENT_LENGTH || s.length() > MAX_PWD_LENGTH) {
                    isPwdOk = false;
                    return;
                } else {
                    isPwdOk = true;
                }
                // 校验结果 3:高度安全 2:中度安全 其他:低度安全
                int safe = isSafe(s.toString());
                switch (safe) {
                    case 3:
                        tv_msg_notices.setText(R.string.login_register_security_high);
                        break;
                    case 2:
                        tv_msg_notices.setText(R.string.login_register_security_middle);
                        break;
                    case 1:
                        tv_msg_notices.setText(R.string.login_register_security_low);
                        break;
                    default:
                        tv_msg_notices.setText(R.string.login_register_security_low);
                        break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    private void timeDown() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread and changes no views, so the label update is
                // posted to processMainHandleMessage via TIME_DOWN.
                recLen--;
                sendMainHandlerMessage(TIME_DOWN, 0);
            }
        };
    }
}
