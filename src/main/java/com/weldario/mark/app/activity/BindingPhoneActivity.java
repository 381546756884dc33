/*
 * Binds a phone number to the signed-in user through a verification code sent by text. onCreate
 * finds the views, starts a thread that loads the profile for the current username, and wires the
 * listeners. That thread, the network callbacks and the timer never touch views themselves: they
 * post message codes that processMainHandleMessage handles on the main thread. Sending a code
 * needs the profile loaded and an 11-character number. A successful send starts a one-second
 * countdown from 60 that keeps the send button unclickable until it ends. Submitting needs both
 * fields filled and a code sent; a successful bind saves the profile and finishes.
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

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BindingPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	private ImageView iv_image_head;
	private TextView tv_user_name_head;
	private RelativeLayout rl_send_code;
	private EditText et_user_phonenumber,et_user_verification_code;
	private TextView tv_send_code;
	// 数据对象
	private DataInfo mDataInfo;// 当前用户信息
	private DataInfo info; // 要提交的信息
	/**
	 * Becomes true on the first successful send and is not reset afterwards, even when the
	 * countdown ends.
	 */
	private boolean isSendSuccess =false;
	
	// handle 消息
	private static final int GET_USER_INFO_OK = 75;
	private static final int SEND_SUCCESS = 76;
	private static final int SEND_FAILED = 77;
	private static final int BIND_SUCCESS = 78;
	private static final int BIND_FAILED = 79;
	private static final int TIME_DOWN = 80;
	//定义一个Timer 完成一分钟后的反应
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before a resend is allowed. The timer thread decrements it, and the main thread
	 * displays it and resets it to 60.
	 */
	private int recLen=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread, so no TIME_DOWN messages are posted after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 功能：响应事件监听绑定
	 */
	private void initListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		rl_send_code.setOnClickListener(this);
		et_user_phonenumber.addTextChangedListener(new UserPhoneNumberInputListener());
	}

	/**
	 * 功能：初始化数据
	 */
	private void initData() {

		new Thread() {
			public void run() {
				// Runs off the main thread. The loaded profile is kept in info and also passed in
				// the message, so mDataInfo ends up as the same object.
				info = ProfileManager.getProfile(UserManager.getInstance()
						.getUserInfo().username);
				sendMainHandlerMessage(GET_USER_INFO_OK, info);
			};
		}.start();
	}

	/**
	 * 功能：数据填充
	 */
	private void initDataToView() {// 填充个人信息
		if (mDataInfo.metaDataProfileInfo.headImg != null) {
			if (new File(mDataInfo.metaDataProfileInfo.headImg).isFile()) {
				ImageLoader.getInstance().displayImage(
						"file://" + mDataInfo.metaDataProfileInfo.headImg,
						iv_image_head,
						AppApplication.getInstance().getHeadOptions());
			} else {
				iv_image_head.setImageResource(R.mipmap.pic_faces_normal);
			}
		} else {
			iv_image_head.setImageResource(R.mipmap.pic_faces_normal);
		}

		tv_user_name_head.setText(UserManager.getInstance().getUserInfo().username);
		mDataInfo.metaDataProfileInfo.userName = UserManager.getInstance()
				.getUserInfo().username;

	}

	/**
	 * 功能：初始化界面
	 */
	private void initView() {
		iv_image_head = (ImageView) findViewById(R.id.iv_image_head);
		tv_user_name_head = (TextView) findViewById(R.id.tv_user_name_head);
		rl_send_code = (RelativeLayout) findViewById(R.id.rl_send_code);
		et_user_phonenumber = (EditText) findViewById(R.id.et_user_phonenumber);
		et_user_verification_code = (EditText) findViewById(R.id.et_user_verification_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
	}

	/**
	 * 功能：Handle处理 信息
	 */
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case  GET_USER_INFO_OK:
			mDataInfo =(DataInfo)msg.obj;
			initDataToView();
			break;
		case  SEND_SUCCESS:
			//验证码发送成功
			timeDown();
			// Delay 0 and period 1000 ms, so the first tick runs at once and shows "(59)".
			timer.schedule(task, 0,1000);
			rl_send_code.setClickable(false);
			isSendSuccess = true;
			break;
		case  TIME_DOWN:
			rl_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
			tv_send_code.setTextColor(Color.WHITE);
			tv_send_code.setText("("+recLen+")");
			// Worked trace: the ticks show 59, 58 … 0, and the tick that brings recLen to -1 sets
			// "(-1)" and then immediately replaces it with the resend text. That makes 61 ticks,
			// about 60 seconds, before the button becomes clickable again with recLen back at 60.
			if (recLen <0) {
				timer.cancel();
				task.cancel();
				rl_send_code.setClickable(true);
				tv_send_code.setText("重新发送");
				recLen=60;
			}
			break;
		case  SEND_FAILED:
			toast((String)msg.obj);
			break;
		case  BIND_SUCCESS:
			// info already carries the phone number stored on it when the code was sent, so saving
			// it records the bound number.
			ProfileManager.editProfile(info);
			toast("绑定成功");
			finish();
			break;
		case  BIND_FAILED:
			toast((String)msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			// Both checks use the untrimmed text, so input made only of spaces passes this test.
			if (!et_user_verification_code.getText().toString().isEmpty()
					&& !et_user_phonenumber.getText().toString().isEmpty()) {
				// Refuses to submit until at least one send has succeeded.
				if (!isSendSuccess ) {
					toast("验证码出错!");
					return;
				}
					String checkSum = et_user_verification_code.getText().toString().trim();
					UserManager.bindPhoneNumber(UserManager.getInstance().getUserInfo(), info.metaDataProfileInfo, checkSum,new ICallBack() {
						@Override
						public void onSuccess(Object... obj) {
							sendMainHandlerMessage(BIND_SUCCESS, info);
						}
						@Override
						public void onFailed(Object... obj) {
							// obj[0] is expected to be the error message, since BIND_FAILED casts
							// it to String for the toast.
							sendMainHandlerMessage(BIND_FAILED, obj[0]);
						}
					});
				
			} else {
				toast("请将信息填写完整!");
			}
			break;
		case R.id.rl_send_code:
			// info is null until the profile thread finishes. The number must be exactly 11
			// characters after trimming; the characters themselves are not checked.
			if (info == null || et_user_phonenumber.getText().toString().trim().length()!=11) {
				toast("电话号码不正确!");
				return;
			}
			// The number is stored on the profile here, and submit binds info.metaDataProfileInfo
			// without reading the phone field again, so edits after sending do not change what is
			// bound.
			info.metaDataProfileInfo.phoneNumber = et_user_phonenumber.getText().toString().trim();
			UserManager.sendBindPhoneNumber(UserManager.getInstance().getUserInfo(), info.metaDataProfileInfo, new ICallBack() {
				@Override
				public void onSuccess(Object... obj) {
					sendMainHandlerMessage(SEND_SUCCESS, 0);
				}
				@Override
				public void onFailed(Object... obj) {
					sendMainHandlerMessage(SEND_FAILED, obj[0]);
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * 功能：定时一分钟控件
	 */
	private void timeDown() {
		 timer = new Timer();
		 task =new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's own thread: it decrements recLen and leaves all view
					// work to the posted message.
					recLen--;
						sendMainHandlerMessage(TIME_DOWN, 0);
				}

			};
	}
	/**
	 * 功能：输入框内容监听
	 *
	 */
	class UserPhoneNumberInputListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Uses the untrimmed length and only changes how the send button looks; the click
			// handler validates the number separately with trim.
			char [] arrayCode = s.toString().toCharArray();
			if (arrayCode.length==11) {
				tv_send_code.setTextColor(Color.WHITE);
				rl_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
			}else{
				tv_send_code.setTextColor(getResources().getColor(R.color.send_code));
				rl_send_code.setBackgroundResource(R.drawable.btn_sendverification_code_bg);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
}
