/*
 * Handles sign-in by account name or by phone number: two tabs switch flag between 1 and 2 and
 * slide a cursor image between them, and doLogin calls UserManager.login or
 * UserManager.loginNumber by that flag. Text watchers on the two inputs keep isUserNameOk and
 * isPwdOk current and show or hide the erase icons; the login button checks both flags before
 * calling doLogin. Results come back as LOGIN_SUCCESS or LOGIN_FAILED handler messages; on success
 * the user is swapped in, MainActivity may be started, the hosting activity finishes and an invite
 * token is fetched in the background.
 */
package com.weldario.mark.app.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.LoginRegistActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.app.activity.MainController;
import com.weldario.mark.app.activity.ReFindPasswordActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 登录页面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Handler codes sent from the login callbacks and handled in processMainHandleMessage.
     */
    private static final int LOGIN_SUCCESS = 0x3d;

    private static final int LOGIN_FAILED = 0x3e;

    private EditText et_username;

    private EditText et_pwd;

    private ImageView iv_erase_username;

    private ImageView iv_erase_pwd;

    private ImageView iv_user_icon;

    private TextView tv_regiest;

    private MaterialDialog loadingDialog;
    private TextView login_name;
    private TextView login_number;
    private ImageView cursor;
    private RelativeLayout rl_name_login;
    private RelativeLayout rl_number_login;
    /**
     * Kept by the text watchers: true when the field holds at least one character.
     */
    private boolean isUserNameOk;
    private boolean isPwdOk;
    private LoginRegistActivity activity;
    /**
     * Left margin of the cursor inside its quarter of the screen, computed in InitImageView.
     */
    private int offset=0;
    private int bmpW;
    /**
     * 1 selects account login, 2 phone-number login; only MyOnClickListener changes it and doLogin
     * reads it.
     */
    private int flag=1;
    /**
     * Read from the arguments; when it is false, or gestureLogin is true, a successful login opens
     * MainActivity.
     */
    private boolean NoHaveDed;
    private boolean gestureLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginRegistActivity)getActivity();
        // getArguments() must be non-null here; both flags are false when their keys are absent.
        gestureLogin = getArguments().getBoolean("gestureLogin");
        NoHaveDed = getArguments().getBoolean("NoHaveDed");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        iv_erase_username = (ImageView) view
                .findViewById(R.id.iv_erase_username);
        iv_erase_pwd = (ImageView) view.findViewById(R.id.iv_erase_pwd);
        et_username = (EditText) view.findViewById(R.id.et_username);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        tv_regiest = (TextView) view.findViewById(R.id.tv_regiest);
        login_name = (TextView) view.findViewById(R.id.login_name);
        login_number = (TextView) view.findViewById(R.id.login_number);
        iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);

        // The erase icons get their click listener from these watchers only once text is entered,
        // not here.
        et_username.addTextChangedListener(new UserNameInputListener());
        et_pwd.addTextChangedListener(new PasswordInputListener());
        tv_regiest.setOnClickListener(this);
        rl_name_login = (RelativeLayout) view
                .findViewById(R.id.rl_name_login);
        rl_number_login = (RelativeLayout) view
                .findViewById(R.id.rl_number_login);
        // Index 0 is the account tab and 1 the phone tab; each listener acts only when switching
        // away from the other flag value.
        rl_name_login.setOnClickListener(new MyOnClickListener(0));
        rl_number_login.setOnClickListener(new MyOnClickListener(1));

        InitImageView(view);
    }
    
    /**
     * Initialize the cursor
     */
    private void InitImageView(View view) {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        // Only the width of the decoded cursor bitmap is kept.
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.mipmap.feedback_center_cursor).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor in the first quarter of the screen: with 1080 px and a 120 px bitmap,
        // offset is (270 - 120) / 2 = 75.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The matrix places the image at the offset; the tab animations then move it relative to
        // this position.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_erase_username:
                // Clearing the text fires afterTextChanged, which hides the icon and resets the
                // matching ok flag.
                et_username.setText("");
                break;
            case R.id.iv_erase_pwd:
                et_pwd.setText("");
                break;
            case R.id.tv_login:
                //执行登录，首先检查是否完整内容
                if (!isUserNameOk) {
                    activity.toast("帐号不能为空");
                    break;
                }

                if (!isPwdOk){
                    activity.toast("密码不能为空");
                    break;
                }
                doLogin();
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(activity,
                        ReFindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_regiest:
                //切换到注册
                activity.changePageFrg(false);
                break;
            default:
                break;
        }
    }

    private void doLogin(){
        final UserInfo user = new UserInfo();
        // The dialog stays up until one of the two result messages dismisses it.
        showLoadingDialog();
        // Only the username is trimmed; the password goes to CommUtils.md5 exactly as typed, so
        // leading or trailing spaces change the result.
        user.username = et_username.getText().toString().trim();
        user.password = CommUtils.md5(et_pwd.getText().toString());
        CommLog.d("login start......");
        // flag 1 sends the entry as an account name; any other value sends it as a phone number.
        if (flag == 1) {
            UserManager.login(user, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    // Results are relayed through the handler instead of touching views in the
                    // callback; the UserInfo built here rides along as msg.obj.
                    sendMainHandlerMessage(LOGIN_SUCCESS, user);
                    MobclickAgent.onEvent(activity,"每日登录用户");
                }

                @Override
                public void onFailed(Object... msg) {
                    // msg[0] is expected to be the error text, since the handler casts it to
                    // String for the toast.
                    sendMainHandlerMessage(LOGIN_FAILED, msg[0]);
                }
            });
        }else{
            UserManager.loginNumber(user, new ICallBack() {

                @Override
                public void onSuccess(Object... msg) {
                    sendMainHandlerMessage(LOGIN_SUCCESS, user);
                    MobclickAgent.onEvent(activity,"每日登录用户");
                }

                @Override
                public void onFailed(Object... msg) {
                    sendMainHandlerMessage(LOGIN_FAILED, msg[0]);
                }
            });
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what){
            case LOGIN_SUCCESS:
                dismissLoadingDialog();
                CommLog.d("login ok...");
                UserInfo user = (UserInfo)msg.obj;

                //切换到当前用户
                UserManager.getInstance().swapUser(user.username, false);
                
                // MainActivity opens unless gestureLogin is false and NoHaveDed is true; either
                // way the login activity then finishes.
                if (gestureLogin || !NoHaveDed) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                }
                activity.finish();
                activity.toast("登录成功!");
                MainController.should_load_data_again = true;
                MainActivity.checkDataFlag = true;
                // Called after finish() has been requested; the token request itself runs on a
                // background task.
                getToken();
                break;
            case LOGIN_FAILED:
                dismissLoadingDialog();
                // The failure text from the callback is shown as it is.
                activity.toast((String) msg.obj);
                break;
        }
    }



    @Override
    public void onSelected() {

    }

    @Override
    public void refresh() {

    }

    class UserNameInputListener implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Emptiness is checked on the raw text, without trimming.
            if (editable.toString().isEmpty()){
                iv_erase_username.setVisibility(View.GONE);
                isUserNameOk = false;
            }else{
                iv_erase_username.setVisibility(View.VISIBLE);
                // Reassigned on each change; a click reaches this fragment's onClick, which clears
                // the field.
                iv_erase_username.setOnClickListener(LoginFragment.this);
                isUserNameOk = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
    }

    class PasswordInputListener implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().isEmpty()){
                iv_erase_pwd.setVisibility(View.GONE);
                isPwdOk = false;
            }else{
                iv_erase_pwd.setVisibility(View.VISIBLE);
                iv_erase_pwd.setOnClickListener(LoginFragment.this);
                isPwdOk = true;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
    }
    
    /**
     * Each instance is bound to a fixed tab index; since flag holds the current tab, a click on
     * the tab already selected does nothing.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        private Animation animation;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Distance between the two cursor positions, a quarter of the screen width: 75*2 + 120
            // = 270 in the 1080 px example.
            int one = offset * 2 + bmpW;
            if (index == 0 && flag == 2) {
                flag = 1;
                iv_user_icon.setImageResource(R.mipmap.land_user_icon);
                et_username.setHint("帐号");
                login_name.setTextColor(activity.getResources().getColor(
                        R.color.common_red));
                login_number.setTextColor(Color.BLACK);
                // Slides back from one tab width to 0; fillAfter keeps the cursor where the
                // animation ends, because the animation does not move the view itself.
                animation = new TranslateAnimation(one, 0, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(150);
                cursor.startAnimation(animation);
            } else if (index == 1 && flag == 1) {
                flag = 2;
                iv_user_icon.setImageResource(R.mipmap.land_phone_icon);
                et_username.setHint("手机号");
                login_name.setTextColor(Color.BLACK);
                login_number.setTextColor(activity.getResources().getColor(
                        R.color.common_red));
                // Slides from the start position one tab width to the right.
                animation = new TranslateAnimation(0, one, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(150);
                cursor.startAnimation(animation);
            }
        }
    }

    /**
     * Fetches an invite token only when UserManager.isDidUser is false for the username stored in
     * preferences.
     */
    private void getToken(){
        
        String user = CommUtils.getPreference("username");
        
        boolean flag2 = UserManager.isDidUser(user);

        if (!flag2) {
            // The network call runs on a background task; on IOException the stack trace is
            // printed and no token is saved.
            AsyncTaskUtils.execute(new Runnable() {

                @Override
                public void run() {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    try {
                        String token = NetManager.getTokenByUserInfo(userInfo);
                        // Stored per user under the key InviteToken followed by the username.
                        CommUtils.savePreference(activity, "InviteToken" + userInfo.username , token );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showLoadingDialog(){
        // progress(true, 0) makes the dialog an indeterminate spinner; the reference is kept so
        // dismissLoadingDialog can close it.
        loadingDialog = new MaterialDialog.Builder(getActivity())
                .title("请稍候")
                .content("正在登录中....")
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog(){
        // Nulling the field after dismiss makes a second call do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
