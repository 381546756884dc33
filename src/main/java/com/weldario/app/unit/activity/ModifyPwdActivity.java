/*
 * Screen for changing the account password, with old and new fields, show/hide eye toggles and
 * lock icons that follow focus. Submit is armed (blue background, isCanModify) only while both
 * fields hold at least 6 characters. Then checkInput validates each field and rejects equal
 * passwords, and doModify sends CommUtils.md5 values through UserManager. Results are posted with
 * sendMainHandlerMessage and handled in processMainHandleMessage: success toasts and finishes,
 * failure toasts the returned object. A thread started in onCreate loads the profile and posts it
 * as GET_USER_INFO_OK.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;

/**
 * @Description: 修改密码页面
 */
public class ModifyPwdActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Message codes for processMainHandleMessage; each must stay distinct from the others in its
	 * switch.
	 */
	private static final int MODIFY_SUCCESS = 72; // 修改成功
	private static final int MODIFY_FAILED = 73; // 修改失败
	private static final int GET_USER_INFO_OK = 74; // 获取用户信息成功

	@Deprecated
	private TextView tv_msg_notices;
	private View divider_curr_password;
	private View divider_new_password;

	private EditText et_origin_pwd; // 旧密码
	private EditText et_new_pwd;   // 新密码
	/**
	 * Null until the GET_USER_INFO_OK message arrives with the loaded profile.
	 */
	private ProfileInfo profileInfo;
	private TextView tv_submit;
	private RelativeLayout rl_origin_pwd;
	private RelativeLayout rl_new_pwd;
	private ImageView iv_origin_pwd_eye;
	private ImageView iv_new_pwd_eye;
	private ImageView iv_lock_icon;
	private ImageView iv_lock_icon_new;

	private MaterialDialog mDialog;

	/**
	 * True while the matching field shows plain text; changePwdEyesMode flips each one after
	 * applying the input type.
	 */
	private boolean eyesModeOrigin = false;
	private boolean eyesModeNew = false;
	/**
	 * Set only by PasswordTextWatcher; onClick ignores submit while it is false, before any
	 * validation runs.
	 */
	private boolean isCanModify = false;


	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_modify_password_unit);

		initView();
		initEvent();

		// The profile is loaded off the UI thread and handed back as msg.obj.
		new Thread() {
			public void run() {
				ProfileInfo info = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid);
				sendMainHandlerMessage(GET_USER_INFO_OK, info);
			}
		}.start();
	}

	private void initData() {
		// Called only from the GET_USER_INFO_OK case, after profileInfo has been assigned from the
		// message.
		profileInfo.userName = UserManager.getInstance().getUserInfo().loginname;
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		et_origin_pwd = (EditText) findViewById(R.id.et_origin_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		iv_origin_pwd_eye = (ImageView)findViewById(R.id.iv_origin_pwd_eye);
		iv_origin_pwd_eye.setOnClickListener(this);
		iv_new_pwd_eye = (ImageView)findViewById(R.id.iv_new_pwd_eye);
		iv_new_pwd_eye.setOnClickListener(this);

		rl_origin_pwd = (RelativeLayout) findViewById(R.id.rl_origin_pwd);
		rl_new_pwd = (RelativeLayout) findViewById(R.id.rl_new_pwd);
		divider_new_password = findViewById(R.id.divider_new_password);
		divider_curr_password = findViewById(R.id.divider_curr_password);
		iv_lock_icon = (ImageView)findViewById(R.id.iv_lock_icon);
		iv_lock_icon_new = (ImageView)findViewById(R.id.iv_lock_icon_new);
	}

	private void initEvent(){
		tv_submit.setOnClickListener(this);
		et_origin_pwd.setOnFocusChangeListener( new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_lock_icon.setImageResource(R.mipmap.icon_lock_light_blue);
				}else{
					iv_lock_icon.setImageResource(R.mipmap.icon_lock_grey);
				}
			}
		} );

		et_new_pwd.setOnFocusChangeListener( new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_lock_icon_new.setImageResource(R.mipmap.icon_lock_light_blue);
				}else{
					iv_lock_icon_new.setImageResource(R.mipmap.icon_lock_grey);
				}
			}
		} );

		// Each watcher holds the other field, so an edit in either one rechecks both lengths.
		et_origin_pwd.addTextChangedListener(new PasswordTextWatcher(et_new_pwd));
		et_new_pwd.addTextChangedListener(new PasswordTextWatcher(et_origin_pwd));

	}

	/**
	 * afterTextChanged takes the edited field's length untrimmed and the other field's length
	 * trimmed, and needs both to be at least 6. Old "abc123" with new "12345" gives grey and
	 * false; a sixth character in the new field turns it blue and true.
	 */
	class PasswordTextWatcher implements TextWatcher {
		EditText mET;
		public PasswordTextWatcher(EditText e){
			mET = e;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length()>=6) {
				if(mET.getText().toString().trim().length()>=6) {
					tv_submit.setBackgroundResource(R.drawable.selector_btn_blue);
					isCanModify = true;
				}else{
					tv_submit.setBackgroundResource(R.drawable.shape_corner_grey);
					isCanModify = false;
				}
			} else {
				tv_submit.setBackgroundResource(R.drawable.shape_corner_grey);
				isCanModify = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_USER_INFO_OK:
			// The profile posted by the background thread in onCreate.
			profileInfo = (ProfileInfo) msg.obj;
			initData();
			break;
		case MODIFY_SUCCESS:
			dismissLoadingDialog();
			toast(R.string.modify_success);
			finish();
			break;
		case MODIFY_FAILED:
			dismissLoadingDialog();
			// The failure object from the callback is turned into text for the toast.
			toast(msg.obj+"");
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_submit) {
			if(!isCanModify){
				return;
			}
			// checkInput shows its own toast on failure, so a rejected submit just returns.
			if (checkInput())
				doModify();
		} else if (id == R.id.iv_back) {
			finish();
		}else if(id == R.id.iv_origin_pwd_eye){
			changePwdEyesMode(iv_origin_pwd_eye,et_origin_pwd);
		}else if(id == R.id.iv_new_pwd_eye){
			changePwdEyesMode(iv_new_pwd_eye,et_new_pwd);
		}
	}

	/**
	 * The parameters shadow the fields. Comparing with this.et_origin_pwd decides which flag
	 * applies, eyesModeOrigin or eyesModeNew. A true flag hides the text and a false one shows it.
	 * The selection call keeps the cursor at the end after the input type changes.
	 */
	private void changePwdEyesMode(ImageView iv_origin_pwd_eye,EditText et_origin_pwd) {
		if(et_origin_pwd.equals(this.et_origin_pwd)){
			if (eyesModeOrigin) {
				iv_origin_pwd_eye.setImageResource(R.mipmap.icon_eye_closed_light_blue);
				et_origin_pwd.setInputType(
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				iv_origin_pwd_eye.setImageResource(R.mipmap.icon_eye_light_blue);
				et_origin_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			et_origin_pwd.setSelection(et_origin_pwd.getText().length());
			eyesModeOrigin = !eyesModeOrigin;
		}else{
			if(eyesModeNew){
				iv_origin_pwd_eye.setImageResource(R.mipmap.icon_eye_closed_light_blue);
				et_origin_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				iv_origin_pwd_eye.setImageResource(R.mipmap.icon_eye_light_blue);
				et_origin_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			et_origin_pwd.setSelection(et_origin_pwd.getText().length());
			eyesModeNew = !eyesModeNew;
		}
	}

	/**
	 * The old field is checked first, and the first failure returns, so only its toast shows.
	 * Comparison is on lowercased text, so "Abc123" and "abc123" count as the same password.
	 */
	private boolean checkInput() {
		String originPwdStr = et_origin_pwd.getText().toString().toLowerCase();
		String newPwdStr = et_new_pwd.getText().toString().toLowerCase();

		if (!checkPassword(et_origin_pwd,divider_curr_password))
			return false;
		if (!checkPassword(et_new_pwd,divider_new_password))
			return false;

		if(originPwdStr.equals(newPwdStr)){
			ToastUtil.makeText(this, R.string.pwd_can_not_be_the_same);
			return false;
		}
		return true;
	}

	/**
	 * The trimmed texts are passed through CommUtils.md5 and written to the password and
	 * newPassword fields of the UserInfo returned by UserManager. Both callback paths forward
	 * obj[0] to the handler.
	 */
	private void doModify() {
		showLoadingDialog();
		String passwordOrigin = et_origin_pwd.getText().toString().trim();
		String passwordStrNew = et_new_pwd.getText().toString().trim();
		UserInfo info =UserManager.getInstance().getUserInfo();
		info.password = CommUtils.md5(passwordOrigin);
		info.newPassword = CommUtils.md5(passwordStrNew);
		UserManager.asyncModifyPassword(info, new ICallBack() {
			public void onSuccess(Object... obj) {
				sendMainHandlerMessage(MODIFY_SUCCESS, obj[0]);
			}
			public void onFailed(Object... obj) {
				sendMainHandlerMessage(MODIFY_FAILED, obj[0]);
			}
		});
	}

	/**
	 * Indeterminate progress dialog, kept in mDialog so dismissLoadingDialog can close it.
	 */
	private void showLoadingDialog() {
		mDialog = new MaterialDialog.Builder(this)
				.title(R.string.please_wait_a_moment)
				.content(R.string.dealing_with)
				.progress(true, 0).show();
	}

	/**
	 * Clearing mDialog makes a second call do nothing.
	 */
	private void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Trims first. Empty text toasts and resets the divider to the normal color, clay at night or
	 * alice_white by day, returning false. Text flagged by CommUtils.isHasChar, or with a length
	 * outside 6 to 32, turns the divider red and returns false. "12345" (5) fails on length; valid
	 * text resets the divider and returns true.
	 */
	private boolean checkPassword(EditText editText,View view) {
		String pwdStr = editText.getText().toString().trim();
		boolean result = false;
		if (pwdStr.isEmpty()) {
			ToastUtil.makeText(this, R.string.password_can_not_be_null);
			if(NightModeToggle.getState()) {
				view.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
			}else{
				view.setBackgroundColor(ContextCompat.getColor(this,R.color.alice_white));
			}
			return result;
		} else {
			if(CommUtils.isHasChar(pwdStr)){
				ToastUtil.makeText(this, R.string.password_can_not_include_ch_char);
				view.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red));
				return result;
			}
			if (pwdStr.length() < 6 || pwdStr.length() > 32) {
				ToastUtil.makeText(this, R.string.password_length_limit);
				view.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red));
				return result;
			}
			result = true;
			if(NightModeToggle.getState()) {
				view.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
			}else{
				view.setBackgroundColor(ContextCompat.getColor(this,R.color.alice_white));
			}
		}
		return result;
	}
}
