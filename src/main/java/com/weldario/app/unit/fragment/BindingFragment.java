/*
 * Drives a screen that binds a phone number to the current user: the user types a number, requests
 * an SMS code, then submits the number and code together. Text watchers on both fields keep
 * isPhoneNumberOk and isCanBind current, and the bind button acts only when both hold. Network
 * callbacks and a one-second Timer post message codes through sendMainHandlerMessage, and
 * processMainHandleMessage turns them into UI changes, runs the resend countdown and, after a
 * successful bind, either opens the password step on the host activity or finishes it with a
 * result. The password field, with its eraser and eye toggle, is managed alongside.
 */
package com.weldario.app.unit.fragment;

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

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class BindingFragment extends BaseFragment implements View.OnClickListener{
	private BindingPhoneActivity activity;
	private final static int GET_USER_INFO_OK = 75;
	/**
	 * Message codes that processMainHandleMessage switches on; each must stay distinct.
	 */
	private static final int SEND_SUCCESS = 76;
	private static final int SEND_FAILED = 77;
	private static final int BIND_SUCCESS = 78;
	private static final int BIND_FAILED = 79;
	private static final int TIME_DOWN = 80;
	/**
	 * Exactly 11 digits starting with 1: "13800000000" matches, while "23800000000" or a 10-digit
	 * number does not.
	 */
	private static final String REGEX_PHONE = "^1[0-9]{10}$";
	private UserInfo userInfo;
	private TextView tv_btn_rebind, tv_send_code, tv_notices_bound, tv_auth_notice;
	private RelativeLayout rl_send_code, rl_auth_set_password;
	public TimerTask task;
	public Timer timer;
	public LinearLayout ll_btn_parent;
	/**
	 * Set once a code send succeeds; until then a bind attempt only shows the verify-code error.
	 */
	public boolean isSendSuccess = false;
	/**
	 * Seconds left on the resend countdown; the timer task decrements it and TIME_DOWN resets it
	 * to 60 once it drops below zero.
	 */
	public int recLen = 60;

	private EditText et_input_phone_num;
	private EditText et_msg_verify_code;
	/**
	 * Phone and email as they were when the fragment was created, read at BIND_SUCCESS to see
	 * whether the user had either before this bind.
	 */
	private String recordTempPhone, recordTempEmail;
	private EditText et_auth_password;
	private ImageView iv_auth_eraser, iv_auth_eye, iv_erase_phone_number, iv_phone_icon, iv_shield_icon;
	private boolean eyesMode = false;
	private boolean isPwdOk = false;
	private boolean isCanBind = false;
	private boolean isPhoneNumberOk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BindingPhoneActivity, or this cast throws ClassCastException.
		this.activity = (BindingPhoneActivity)getActivity();
		this.userInfo = UserManager.getInstance().getUserInfo();
		recordTempPhone = userInfo.phoneNumber;
		recordTempEmail = userInfo.useremail;
	}

	@Override
	public void onDestroy() {
		// A timer exists only after a successful send; cancelling it stops the countdown task from
		// posting messages after the fragment is gone.
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_phone_bind_operate_unit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view){

		tv_notices_bound = (TextView)view.findViewById(R.id.tv_notices_bound);
		et_input_phone_num = (EditText)view.findViewById(R.id.et_input_phone_num);
		// Both watchers end in checkCanBind, so the bind button's look and isCanBind follow every
		// edit to either field.
		et_input_phone_num.addTextChangedListener(new UserPhoneNumberInputTextWatcher());
		et_msg_verify_code = (EditText)view.findViewById(R.id.et_msg_verify_code);
		et_msg_verify_code.addTextChangedListener(new VerifyCodeInputTextWatcher());

		tv_send_code = (TextView)view.findViewById(R.id.tv_send_code);
		tv_btn_rebind = (TextView)view.findViewById(R.id.tv_btn_rebind);
		tv_btn_rebind.setOnClickListener(this);
		rl_send_code = (RelativeLayout)view.findViewById(R.id.rl_send_code);
		rl_send_code.setOnClickListener(this);
		et_auth_password = (EditText)view.findViewById(R.id.et_auth_password);
		iv_auth_eraser = (ImageView)view.findViewById(R.id.iv_auth_eraser);
		iv_auth_eraser.setOnClickListener(this);
		iv_auth_eye = (ImageView)view.findViewById(R.id.iv_auth_eye);
		iv_auth_eye.setOnClickListener(this);
		rl_auth_set_password = (RelativeLayout)view.findViewById(R.id.rl_auth_set_password);
		// While the password field has focus its hint is cleared and the eraser is shown; on
		// losing focus the hint returns and the eraser hides.
		et_auth_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					et_auth_password.setHint("");
					iv_auth_eraser.setVisibility(View.VISIBLE);
				}else{
					et_auth_password.setHint(getResources().getString(R.string.auth_password_hint));
					iv_auth_eraser.setVisibility(View.INVISIBLE);
				}
			}
		});
		ll_btn_parent = (LinearLayout)view.findViewById(R.id.ll_btn_parent);
		tv_auth_notice = (TextView)view.findViewById(R.id.tv_auth_notice);
		iv_erase_phone_number = (ImageView)view.findViewById(R.id.iv_erase_phone_number);
		iv_erase_phone_number.setOnClickListener(this);
		iv_phone_icon = (ImageView)view.findViewById(R.id.iv_phone_icon);
		iv_shield_icon = (ImageView)view.findViewById(R.id.iv_shield_icon);
		et_input_phone_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_phone_icon.setImageResource(R.mipmap.icon_phone_light_blue);
				}else{
					iv_phone_icon.setImageResource(R.mipmap.icon_phone_grey);
				}
			}
		});
		et_msg_verify_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_shield_icon.setImageResource(R.mipmap.icon_shield_light_blue);
				}else{
					iv_shield_icon.setImageResource(R.mipmap.icon_shield_grey);
				}
			}
		});
	}

	@Override
	public void onSelected() {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.rl_send_code) {
			if (!CommUtils.hasInternet()) {
				activity.toast(R.string.net_error);
				return;
			}
			// Only the trimmed length is checked here, not REGEX_PHONE; a 10-digit entry gets the
			// incorrect-number toast.
			if(et_input_phone_num.getText().toString().trim().length() == 11){
				// The send area stays disabled until SEND_FAILED or the end of the countdown
				// re-enables it, so repeated taps cannot request more codes.
				rl_send_code.setClickable(false);
				rl_send_code.setFocusable(false);
				final String phoneNumber = et_input_phone_num.getText().toString().trim();

				UserManager.sendBindPhoneNumber(userInfo, phoneNumber, new ICallBack() {
					@Override
					public void onSuccess(Object... params) {
						// Only the first callback parameter is forwarded; on failure
						// processMainHandleMessage casts it to String for the toast.
						sendMainHandlerMessage(SEND_SUCCESS, params[0]);
					}

					@Override
					public void onFailed(Object... params) {
						sendMainHandlerMessage(SEND_FAILED, params[0]);
					}
				});
			} else {
				activity.toast(R.string.phone_number_is_not_correct);
			}

		} else if (id == R.id.tv_btn_rebind) {
			// isCanBind is true only when the code has at least 4 characters and the phone number
			// passed the watcher's check.
			if(!isCanBind){ return; }
			if (!CommUtils.hasInternet()) {
				activity.toast(R.string.net_error);
				return;
			}
			if(et_msg_verify_code.getText().toString().isEmpty() || et_input_phone_num.getText().toString().isEmpty()){
				activity.toast(R.string.please_complete_msg);
				return;
			}else{
				if(!isSendSuccess){
					activity.toast(R.string.verify_code_is_error);
					return;
				}
			}

			if(!isPhoneNumberOk){
				activity.toast(R.string.please_enter_the_correct_phone_number);
				return;
			}

			String phoneNumber = et_input_phone_num.getText().toString().trim();
			String verifyCode = et_msg_verify_code.getText().toString().trim();
			UserManager.getInstance().bindPhoneNumber(phoneNumber, verifyCode, new ICallBack() {

				@Override
				public void onSuccess(Object... params) {
					sendMainHandlerMessage(BIND_SUCCESS, params[0]);
				}

				@Override
				public void onFailed(Object... params) {
					sendMainHandlerMessage(BIND_FAILED, params[0]);
				}
			});

		} else if (id == R.id.iv_auth_eraser) {
			et_auth_password.setText("");

		} else if (id == R.id.iv_auth_eye) {
			changePasswordMode();

		} else if (id == R.id.iv_erase_phone_number) {
			et_input_phone_num.setText("");

		}

	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		// Each case runs on whatever thread calls processMainHandleMessage for the posted message,
		// including the TIME_DOWN ticks sent from the Timer thread.
		switch (msg.what){
			case SEND_SUCCESS:
				// A fresh Timer and task are built for each send because a cancelled
				// java.util.Timer cannot be scheduled again; delay 0 with period 1000 makes the
				// first tick run at once and then every second.
				timeDown();
				timer.schedule(task, 0, 1000);
				isSendSuccess = true;
				activity.toast(activity.getResources().getString(R.string.phone_verify_code_send_success));
				break;

			// SEND_FAILED falls through into BIND_FAILED after re-enabling the send area, so both
			// show the message carried in msg.obj.
			case SEND_FAILED:
				rl_send_code.setFocusable(true);
				rl_send_code.setClickable(true);
			case BIND_FAILED:
				activity.toast((String)msg.obj);
				break;

			case BIND_SUCCESS:
				if(timer != null){
					timer.cancel();
				}
				ToastUtil.makeText(activity, activity.getResources().getString(R.string.phone_number_bind_success));
				// A registerType 2 user who had neither phone nor email before binding goes on to
				// set a password; everyone else ends the activity with result code 122.
				if(userInfo.registerType == 2 && recordTempPhone.isEmpty() && recordTempEmail.isEmpty()){
					activity.goSetPasswordFragment();
				}else{
					activity.setResult(122);
					activity.finish();
				}

				break;

			case TIME_DOWN:
				// Trace: ticks show 59s down to 0s; on the tick where recLen becomes -1 the "-1s"
				// text is replaced at once by the resend text, the timer stops and recLen returns
				// to 60, so a countdown takes 61 ticks.
				tv_send_code.setText(recLen + "s");
				if(recLen < 0){
					timer.cancel();
					task.cancel();
					rl_send_code.setFocusable(true);
					rl_send_code.setClickable(true);
					tv_send_code.setText(R.string.resend_verify_code_message);
					recLen = 60;
				}
				break;
		}
	}

	/**
	 * Only creates the timer and task; the caller must schedule them. run executes on the Timer's
	 * own thread, so it just decrements recLen and posts TIME_DOWN for the view work.
	 */
	public void timeDown(){
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				recLen--;
				sendMainHandlerMessage(TIME_DOWN, 0);
			}
		};
	}

	/**
	 * Watches the SMS code field so the bind button state follows it.
	 */
	class VerifyCodeInputTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			checkCanBind();
		}
	}

	class UserPhoneNumberInputTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// charSequence is the text before the edit, so the toast appears on any edit,
			// deletions included, made while the field already holds 11 characters.
			if(charSequence.length() == 11){
				ToastUtil.makeText(activity, R.string.phone_number_not_allow_to_write);
			}
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The erase icon is hidden only for an empty field; any other content shows it, valid
			// or not. The number counts as valid only at exactly 11 characters matching
			// REGEX_PHONE.
			if(editable.length() == 0){
				isPhoneNumberOk = false;
				iv_erase_phone_number.setVisibility(View.GONE);
			}else{
				if(editable.toString().toCharArray().length == 11 && editable.toString().matches(REGEX_PHONE)){
					isPhoneNumberOk = true;
					iv_erase_phone_number.setVisibility(View.VISIBLE);
				}else{
					isPhoneNumberOk = false;
					iv_erase_phone_number.setVisibility(View.VISIBLE);
				}
			}
			checkCanBind();
		}

		/**
		 * Swaps the send-code button between white text on the pressed background and the normal
		 * colour and background.
		 */
		public void changeVerifyCodeStyle(boolean hasFocus){
			if(hasFocus){
				tv_send_code.setTextColor(Color.WHITE);
				rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
			}else{
				tv_send_code.setTextColor(getResources().getColor(R.color.send_code));
				rl_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
			}
		}
	}

	/**
	 * eyesMode true means the password is currently shown; each call flips it and the input type.
	 * setSelection keeps the cursor at the end after the input type changes.
	 */
	private void changePasswordMode(){
		if(eyesMode){
			iv_auth_eye.setImageResource(R.mipmap.btn_password_hidden);
			et_auth_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			iv_auth_eye.setImageResource(R.mipmap.btn_password_display);
			et_auth_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		et_auth_password.setSelection(et_auth_password.getText().length());
		eyesMode = !eyesMode;
	}

	/**
	 * Rules in order: empty gives a toast with the default blue border; any character outside
	 * printable ASCII gives a red border; length must be 6 to 32. For example "abc12" fails on
	 * length and "abc 123" fails on the space. Sets isPwdOk and returns it.
	 */
	private boolean checkPassword(){
		String password = et_auth_password.getText().toString().trim();

		if(password.isEmpty()){
			ToastUtil.makeText(activity, R.string.password_can_not_be_null);
			isPwdOk = false;
			rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
		}else{
			if(isHasChar(password)){
				ToastUtil.makeText(activity, R.string.password_can_not_include_ch_char);
				isPwdOk = false;
				rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
			}else{
				if(password.length() < 6 || password.length() > 32){
					ToastUtil.makeText(activity, R.string.password_length_limit);
					isPwdOk = false;
					rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
				}else{
					isPwdOk = true;
					rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
				}
			}
		}
		return isPwdOk;
	}

	/**
	 * Returns true on the first character outside 0x21 to 0x7e, which is printable ASCII without
	 * the space; an empty string returns false.
	 */
	private boolean isHasChar(String password){
		char[] passwordToChars = password.toCharArray();
		boolean hasChar = false;
		for(char temp : passwordToChars){
			if(temp < 0x0021 || temp > 0x007e){
				hasChar = true;
				break;
			}else{
				hasChar = false;
			}
		}
		return hasChar;
	}

	/**
	 * The code is trimmed before its length is compared with 4, so "12 " counts as too short;
	 * isCanBind and the button background are always updated together.
	 */
	private void checkCanBind(){
		if(et_msg_verify_code.getText().toString().trim().length() < 4 || !isPhoneNumberOk){
			tv_btn_rebind.setBackgroundResource(R.drawable.shape_corner_grey);
			isCanBind = false;
		}else{
			tv_btn_rebind.setBackgroundResource(R.drawable.selector_btn_blue);
			isCanBind = true;
		}
	}
}
