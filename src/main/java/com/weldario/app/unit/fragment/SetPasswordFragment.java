/*
 * Lets a signed-in user enter a new password and submit it. Typing runs PasswordTextWatcher, which
 * sets isCanSet once the raw text reaches six characters. Clicks on the button do nothing until
 * then; after that, checkPassword validates the trimmed text, and commitPassword hashes it into
 * the shared UserInfo and starts the asynchronous modify request. The request callback posts
 * message 72 or 73 to the main handler, and processMainHandleMessage closes the loading dialog
 * that commitPassword opened before it reports the result. The eye icon switches the field between
 * masked and visible input.
 */
package com.weldario.app.unit.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText    et_pwd;               //设置密码
    private TextView    tv_ok;               //设置密码
    private ImageView   iv_pwd_eye;         //密码开启关闭
    private RelativeLayout rl_pwd;

    /**
     * Starts false because the field begins masked; changePwdEyesMode flips it after each tap so
     * the next tap picks the opposite input type.
     */
    private boolean eyesMode = false;     //true 显示  false隐藏密码
    private boolean eyesModeConfirm = false;     //密码开启关闭、

    private UserInfo userInfo;
    private MaterialDialog mDialog;     //加载框

    private View divider_password;
    private ImageView iv_lock_icon;
    /**
     * Only PasswordTextWatcher writes this flag, so it follows the untrimmed length: " abcde" (six
     * characters with a leading space) sets it true, yet checkPassword trims it to five and
     * rejects it.
     */
    private boolean isCanSet  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserManager.getInstance().getUserInfo();     //获取用户信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_set_password,container,false);
        return  rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initData();
    }

    private void initData() {

    }

    private void initView(View view) {

        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        iv_pwd_eye = (ImageView) view.findViewById(R.id.iv_pwd_eye);
        rl_pwd = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        divider_password = view.findViewById(R.id.divider_password);
        iv_lock_icon = (ImageView) view.findViewById(R.id.iv_lock_icon);

        iv_pwd_eye.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // Swaps the lock icon so the blue version shows only while the password field has focus.
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_light_blue);
                }else{
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_grey);
                }

            }
        });

        et_pwd.addTextChangedListener(new PasswordTextWatcher());

    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onClick(View view) {

        // Both ids are tested with separate ifs rather than else-if; a view has one id, so at most
        // one branch runs.
        if(view.getId() == R.id.tv_ok){
            //设置密码
            if(!isCanSet){
                // Returning silently means a click on the grey button does nothing until at least
                // six characters have been typed.
                return;
            }
            if(!checkInput()){
                //校验输入是否合法
                return;
            }

            commitPassword();
        }

        if(view.getId() == R.id.iv_pwd_eye){
            //视图方式切换
            changePwdEyesMode(iv_pwd_eye, et_pwd);
        }

    }

    /**
     * Wraps the single password check so that more field checks can be chained with early returns;
     * it returns true only when every check passes.
     */
    private boolean checkInput() {

        if(!checkPassword(et_pwd,rl_pwd)){
            return false;
        }

        return true;
    }

    /**
     * The parameters shadow the fields with the same names, but divider_password is read from the
     * field. Checks run in order: empty, then the CommUtils.isHasChar test, then length. The first
     * failure shows a toast, colours the divider and returns false.
     */
    private boolean checkPassword(EditText et_pwd, final RelativeLayout rl_pwd) {

        String password = et_pwd.getText().toString().trim();
        // An empty value sets the divider back to the normal colour for the current night mode
        // instead of red, unlike the other two failures.
        if(password.isEmpty()){
            ToastUtil.makeText(getActivity(), R.string.password_can_not_be_null); //密码不能为空
            if(NightModeToggle.getState()){
                divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.clay));
            }else {
                divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.alice_white));
            }
            return false;
        }
        //密码不能包含中文字符
        if(CommUtils.isHasChar(password)){
            ToastUtil.makeText(getActivity(),R.string.password_can_not_include_ch_char);
            divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.color_red));
            return false;
        }
        //最小和最大长度限制
        if(password.length() < 6 || password.length() > 32){
            ToastUtil.makeText(getActivity(), R.string.password_length_limit);
            divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.color_red));
            return false;
        }else {
            // On success the divider goes back to the theme colour, clearing any red left by an
            // earlier failed attempt.
            if(NightModeToggle.getState()){
                divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.clay));
            }else {
                divider_password.setBackgroundColor(getActivity().getResources().getColor(R.color.alice_white));
            }

        }
        return true;
    }

    private void commitPassword() {
        //提交修改
        showLoadingDialog(); //显示加载

        // Reads the raw, untrimmed text, so leading or trailing spaces go into the hash even
        // though validation trimmed them.
        String newPwd = et_pwd.getText().toString();
        if(newPwd.equals("")){
            // The dialog is already showing, so this path still posts 73, and that handler case
            // dismisses it.
            sendMainHandlerMessage(73, R.string.modify_failed);
            return;
        }

        // Writes the hash into the object returned by getUserInfo and passes that same object to
        // the request.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();    //获取用户信息
        userInfo.newPassword = CommUtils.md5(newPwd); //密码要进行加密

        //修改密码
        UserManager.asyncModifyPassword(userInfo, new ICallBack() {

            @Override
            public void onSuccess(Object... argv) {
                //修改成功
                sendMainHandlerMessage(72, argv[0]);
            }

            @Override
            public void onFailed(Object... argv) {
                //修改失败
                sendMainHandlerMessage(73, argv[0]);
            }
        });

    }


    /** 密码明文、密文转换 */
    private void changePwdEyesMode(ImageView iv_pwd_eye, EditText et_pwd) {
        // Compares the passed field with the et_pwd field; onClick always passes et_pwd, so a tap
        // on the eye icon reaches the first branch.
        if (et_pwd.equals(this.et_pwd)) {
            // 设置密码输入框
            if (eyesMode) {
                // 关闭眼镜
                iv_pwd_eye.setImageResource(R.mipmap.icon_eye_closed_light_blue);
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // 开启
                iv_pwd_eye.setImageResource(R.mipmap.icon_eye_light_blue);
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            et_pwd.setSelection(et_pwd.getText().length());
            eyesMode = !eyesMode;
        } else {
            // 确认密码输入框
            if (eyesModeConfirm) {
                // 关闭眼镜
                iv_pwd_eye.setImageResource(R.mipmap.btn_password_hidden);
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // 开启
                iv_pwd_eye.setImageResource(R.mipmap.btn_password_display);
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            et_pwd.setSelection(et_pwd.getText().length());
            eyesModeConfirm = !eyesModeConfirm;
        }

    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what){

            // Posted by the success callback; after the toast the activity is finished, which
            // closes this screen.
            case 72:
                //修改成功
                dismissLoadingDialog(); //取消显示加载
                ToastUtil.makeText(getActivity(), R.string.modify_success);

                getActivity().finish();
                break;

            case 73:
                //修改失败
                dismissLoadingDialog(); //取消显示加载
                // msg.obj is shown through string concatenation, so the toast accepts whatever
                // object the failure path posted.
                ToastUtil.makeText(getActivity(), "" + msg.obj);
                break;

        }
    }

    /** 显示加载对话框 */
    private void showLoadingDialog() {

        // Shows an indeterminate progress dialog via progress(true, 0); the reference is kept so
        // dismissLoadingDialog can close it.
        mDialog =  new MaterialDialog.Builder(getActivity())
                .title(R.string.please_wait_a_moment)
                .content(R.string.dealing_with)
                .progress(true, 0).show();

    }

    /** 移除加载对话框 */
    private void dismissLoadingDialog() {
        // The null check lets this run when no dialog exists; clearing the field lets a later
        // showLoadingDialog start fresh.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    class PasswordTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts raw characters, spaces included; six matches the minimum checkPassword uses,
            // and the button turns blue or grey to match isCanSet.
            if(s.toString().length() >= 6){
                tv_ok.setBackgroundResource(R.drawable.selector_btn_blue);
                isCanSet = true;
            }else {
                tv_ok.setBackgroundResource(R.drawable.shape_corner_grey);
                isCanSet = false;
            }
        }
    }

}
