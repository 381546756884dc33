/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, types a
 * new password and submits, after which the fragment logs in with the new credentials and returns
 * to the main screen. Two TextWatchers check the phone and password fields as they change and set
 * isPhoneNumOk and isPwdOk, while a successful SMS send sets isSendSuccess; onClick checks all
 * three before submitting. Every network callback posts a message code to the base fragment's main
 * handler, and processMainHandleMessage does the UI work and starts the next step, so FIND_SUCCESS
 * starts a login and LOGIN_SUCCESS closes the activity. After a send, a Timer posts TIME_DOWN once
 * a second to run a resend countdown. tv_msg_notices is one shared status line that each step
 * overwrites.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class ReFindPhoneFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message codes posted from network callbacks and the timer thread and handled in
	 * processMainHandleMessage; they only need to differ from each other.
	 */
	private static final int FIND_SUCCESS = 65;
	private static final int FIND_FAILED = 66;
	private static final int SEND_SUCCESS = 67;
	private static final int SEND_FAILED = 68;
	
	private static final int TIME_DOWN = 69;
	
	private static final int LOGIN_SUCCESS = 70;
	private static final int LOGIN_FAILED = 71;
	
	private static final String REGEX_PHONE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	/**
	 * Allowed password length is inclusive on both ends, so 6 and 32 characters pass while 5 and
	 * 33 fail.
	 */
	private static final int MIN_CONTENT_LENGTH = 6;
	private static final int MAX_PWD_LENGTH = 32;

	private EditText et_re_find_phone_number;
	private EditText et_re_find_code;
	private RelativeLayout rl_re_find_send_code;
	private TextView tv_re_find_send_code;
	private TextView tv_msg_notices;
	private EditText et_re_set_pwd;
	private ImageView iv_erase_pwd;
	private ImageView iv_erase_phone_number;
	private RelativeLayout rl_user_phone_number;
	private RelativeLayout rl_set_password;
	
	/**
	 * Filled by initData from the input fields just before submitting; they are never null after
	 * that because getText().toString() returns a string.
	 */
	String phoneNumber;
	String code;
	String pwd;
	String pwd_confirm;
	
	/**
	 * Both are created together in timeDown, so a non-null timer means task is also set; recLen is
	 * the countdown value in seconds, written on the timer thread and read on the main thread.
	 */
	private Timer timer;
	private TimerTask task;
	private int recLen = 60;
	private ReFindPasswordActivity activity;
	
	private boolean isSendSuccess = false; // 验证码是否发送成功，发送成功后才可提交

	private boolean isPwdOk = false;// 显示是否设置合法

	private boolean isPhoneNumOk = false; // 显示手机号码是否输入合法
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires this fragment to be hosted by ReFindPasswordActivity; any other host
		// throws ClassCastException here.
		activity = (ReFindPasswordActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_re_find_by_phone, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initListener(view);
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so the timer thread no longer posts TIME_DOWN to views that are
		// being destroyed, and resets recLen so a new view starts again from 60.
		if (timer != null) {
			timer.cancel();
			task.cancel();
			recLen = 60;
		}
		super.onDestroyView();
	}

	private void initListener(View view) {
		rl_re_find_send_code.setOnClickListener(this);
		iv_erase_pwd.setOnClickListener(this);
		iv_erase_phone_number.setOnClickListener(this);
		et_re_find_phone_number.addTextChangedListener(new PhoneNumberInputListener());
		et_re_set_pwd.addTextChangedListener(new PasswordTextWatcher());
		view.findViewById(R.id.tv_submit).setOnClickListener(this);
	}
	
	private void init(View view) {
		et_re_find_phone_number = (EditText) view.findViewById(R.id.et_re_find_phone_number);
		et_re_find_code = (EditText) view.findViewById(R.id.et_re_find_code);
		rl_re_find_send_code = (RelativeLayout) view.findViewById(R.id.rl_re_find_send_code);
		tv_re_find_send_code = (TextView) view.findViewById(R.id.tv_re_find_send_code);
		tv_msg_notices = (TextView) view.findViewById(R.id.tv_msg_notices);
		et_re_set_pwd = (EditText) view.findViewById(R.id.et_re_set_pwd);
		iv_erase_pwd = (ImageView) view.findViewById(R.id.iv_erase_pwd);
		iv_erase_phone_number = (ImageView) view.findViewById(R.id.iv_erase_phone_number);
		rl_user_phone_number = (RelativeLayout) view.findViewById(R.id.rl_user_phone_number);
		rl_set_password = (RelativeLayout) view.findViewById(R.id.rl_set_password);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_re_find_send_code) {// 发送短信验证码
			String phoneNum = et_re_find_phone_number.getText().toString().trim();

			// Only an exact 11-character trimmed number sends a request; any other length is
			// ignored here without a message, and the watcher has already shown the error.
			if (phoneNum.length() == 11) {
				UserManager.getInstance().sendSetPasswordBySms(phoneNum, new ICallBack() {

					@Override
					public void onSuccess(Object... obj) {
						sendMainHandlerMessage(SEND_SUCCESS, 0);
					}

					@Override
					public void onFailed(Object... obj) {
						sendMainHandlerMessage(SEND_FAILED, obj[0]);
					}
				});
			}
		} else if (id == R.id.tv_submit) {// 找回密码
			// Checks run in a fixed order: phone format, then password rules, then empty fields,
			// then whether a code was sent, so only the first failure is shown.
			if (!isPhoneNumOk) {
				tv_msg_notices.setText(R.string.login_register_phone_error);
				return;
			} else if (!isPwdOk) {
				tv_msg_notices.setText(R.string.login_register_pwd_error);
				return;
			}
			initData();
			if (phoneNumber.isEmpty() || code.isEmpty() || pwd.isEmpty() || pwd_confirm.isEmpty()) {
				tv_msg_notices.setText(R.string.please_complete_msg);
			} else {
				if (!isSendSuccess) {
					tv_msg_notices.setText(R.string.verify_code_is_error);
					return;
				}

				// Both password values are sent as MD5 hashes, so the plain text never goes to
				// UserManager; the result comes back as FIND_SUCCESS or FIND_FAILED on the main
				// handler.
				UserManager.SetPasswordBySms(UserManager.getInstance().getUserInfo(), phoneNumber, code, CommUtils.md5(pwd), CommUtils.md5(pwd_confirm),
						new ICallBack() {

							@Override
							public void onSuccess(Object... obj) {
								sendMainHandlerMessage(FIND_SUCCESS, 0);
							}

							@Override
							public void onFailed(Object... obj) {
								sendMainHandlerMessage(FIND_FAILED, obj[0]);
							}
						});
			}
		} else if (id == R.id.iv_erase_pwd) {// 删除密码
			et_re_set_pwd.setText("");
		} else if (id == R.id.iv_erase_phone_number) {// 删除手机号码
			et_re_find_phone_number.setText("");
		}
	}

	private void initData() {
		phoneNumber = et_re_find_phone_number.getText().toString().trim();
		code = et_re_find_code.getText().toString().trim();
		pwd = et_re_set_pwd.getText().toString().trim();
		pwd_confirm = et_re_set_pwd.getText().toString().trim();
	}
	
	@Override
	public void onSelected() {

	}

	@Override
	public void refresh() {

	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {

		case FIND_SUCCESS:// 设置密码成功
			activity.toast(R.string.modify_success);
			tv_msg_notices.setText(R.string.modify_success);
			// Logs in at once with the phone number as login name and the MD5 of the password
			// still in the field, so the user does not have to type the new credentials again.
			final UserInfo user = new UserInfo();
			user.loginname = et_re_find_phone_number.getText().toString().trim();
			user.password = CommUtils.md5(et_re_set_pwd.getText().toString().trim());
			UserManager.login(user, new ICallBack() {

				@Override
				public void onSuccess(Object... obj) {
					sendMainHandlerMessage(LOGIN_SUCCESS, user);

				}

				@Override
				public void onFailed(Object... obj) {
					sendMainHandlerMessage(LOGIN_FAILED, obj[0]);
				}
			});
			break;
		case FIND_FAILED:
		case SEND_FAILED:
		case LOGIN_FAILED:
			// Callbacks may send a server message as a String; any other value, such as an error
			// object, falls back to a fixed generic text.
			if (msg.obj instanceof String) {
				tv_msg_notices.setText((String) msg.obj);
			} else {
				tv_msg_notices.setText("操作失败");
			}
			break;
		case SEND_SUCCESS:// 发送验证码成功
			tv_msg_notices.setVisibility(View.VISIBLE);
			tv_msg_notices.setText(activity.getString(R.string.login_register_send_code_success, et_re_find_phone_number.getText().toString()));
			// A TimerTask cannot be scheduled twice, so any old timer is cancelled and timeDown
			// builds a new Timer and task before schedule is called; the send button stays
			// disabled until the countdown ends.
			if (timer != null) {
				timer.cancel();
			}
			timeDown();
			timer.schedule(task, 0, 1000);
			rl_re_find_send_code.setClickable(false);
			isSendSuccess = true;
			break;
		// Each tick shows the value after the decrement, starting at (59); once recLen reaches -1
		// the timer stops, the button becomes clickable again with the resend text, and recLen
		// returns to 60, for about 61 ticks in all.
		case TIME_DOWN:
			rl_re_find_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
			tv_re_find_send_code.setTextColor(Color.WHITE);
			tv_re_find_send_code.setText("(" + recLen + ")");
			if (recLen < 0) {
				timer.cancel();
				task.cancel();
				rl_re_find_send_code.setClickable(true);
				tv_re_find_send_code.setText(R.string.resend_verify_code_message);
				recLen = 60;
			}
			break;
		case LOGIN_SUCCESS:
			// The object is the UserInfo that the FIND_SUCCESS branch built and passed along; its
			// userid selects the account to switch to, and the should_load flags make the main
			// screens reload their data for the new user.
			final UserInfo userInfo = (UserInfo) msg.obj;
			YinjiApplication.initUnbindPush();
			UserManager.getInstance().swapUser(userInfo.userid, false);
			YinjiApplication.should_load_note_book_again = true;
			YinjiApplication.should_load_story_again = true;
			YinjiApplication.should_load_collect_book_again = true;
			YinjiApplication.should_load_short_cut_again = true;
			YinjiApplication.should_change_background = true;
			activity.finish();
			activity.toast(R.string.login_success);

			Intent intent = new Intent();
			intent.setAction(YinjiApplication.getmMainAction());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			UserManager.getInstance().getToken(null);
		default:
			break;
		}
	}
	
	/**
	 * 密码是否包含中文
	 */
	private boolean isHasChar(String password) {
		// Accepts only printable ASCII from '!' to '~'; a space, any Chinese character or any
		// other non-ASCII character returns true.
		char[] chars = password.toCharArray();
		for (char c : chars) {
			if (!((0x21 <= c) && (c <= 0x7e))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 密码安全等级
	 */
	private int isSafe(Editable pwd) {
		// Counts how many of three classes appear: letters, digits and ASCII symbols. Each flag
		// flips after its first match, so each class adds at most 1. For example, "abc123" gives 2
		// and "a1!" gives 3.
		char[] chars = pwd.toString().toCharArray();
		boolean isHasLetter = true;
		boolean isHasNum = true;
		boolean isHasEnChar = true;
		int isSafe = 0;
		for (char c : chars) {
			if (isHasLetter && ((0x61 <= c && c <= 0x7a) || (0x41 <= c && c <= 0x5a))) {
				isSafe++;
				isHasLetter = !isHasLetter;
			}
			if (isHasNum && (0x30 <= c && c <= 0x39)) {
				isSafe++;
				isHasNum = !isHasNum;
			}
			if (isHasEnChar && ((0x21 <= c && c <= 0x2f) || (0x3a <= c && c <= 0x40) || (0x5b <= c && c <= 0x60) || (0x7b <= c && c <= 0x7e))) {
				isSafe++;
				isHasEnChar = !isHasEnChar;
			}
		}

		return isSafe;
	}

	/**
	 * The task decrements recLen on the Timer's own thread and posts TIME_DOWN, so all view
	 * changes happen on the main thread.
	 */
	private void timeDown() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				recLen--;
				sendMainHandlerMessage(TIME_DOWN, 0);
			}
		};
	}
	
	/**
	 * 密码的安全性的检查
	 * 
	 */
	class PasswordTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field hides the erase button and resets the border without an error colour,
			// but still marks the password invalid.
			if (s.toString().isEmpty()) {// 判断文本
				iv_erase_pwd.setVisibility(View.GONE);
				isPwdOk = false;
				tv_msg_notices.setText(R.string.login_register_input_password);
				rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else {
				iv_erase_pwd.setVisibility(View.VISIBLE);
				// The character check returns early, so a password with both a bad character and a
				// bad length only reports the bad character.
				if (isHasChar(s.toString())) {// 判断内容是否包含中文
					isPwdOk = false;
					tv_msg_notices.setText(R.string.password_can_not_include_ch_char);
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
					return;
				}

				if (s.length() < MIN_CONTENT_LENGTH || s.length() > MAX_PWD_LENGTH) {
					isPwdOk = false;
					tv_msg_notices.setText(R.string.login_register_password_to_short);
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
				} else {
					isPwdOk = true;
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
					tv_msg_notices.setText("");
					// Once isHasChar has passed, every character belongs to one of the three
					// classes, so isSafe gives 1 to 3 here and maps to low, middle or high
					// strength.
					switch (isSafe(s)) {
					case 1:
						tv_msg_notices.setText(R.string.login_register_security_low);
						break;
					case 2:
						tv_msg_notices.setText(R.string.login_register_security_middle);
						break;
					case 3:
						tv_msg_notices.setText(R.string.login_register_security_high);
						break;
					default:
						tv_msg_notices.setText(R.string.login_register_security_low);
						break;
					}
				}
			}
		}
	}

	/**
	 * 对手机号码格式进行校验
	 * 
	 */
	class PhoneNumberInputListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The erase button is shown for any change and hidden again only when the field is
			// empty.
			iv_erase_phone_number.setVisibility(View.VISIBLE);
			if (s.length() == 0) {
				iv_erase_phone_number.setVisibility(View.INVISIBLE);
				isPhoneNumOk = false;
				tv_msg_notices.setText(R.string.input_phone_number);
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else if (s.length() == 11 && ValidatorUtil.isMobile(s.toString())){
				tv_re_find_send_code.setTextColor(Color.WHITE);
				rl_re_find_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
				isPhoneNumOk = true;
				tv_msg_notices.setText("");
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else {
				tv_re_find_send_code.setTextColor(getResources().getColor(R.color.send_code));
				rl_re_find_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
				isPhoneNumOk = false;

				tv_msg_notices.setText(R.string.please_enter_the_correct_phone_number);
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_red_error);
			}
		}
	}
}
