/*
 * Listens for the broadcast action com.weldario.mark.service.data_status and shows an
 * account-exception toast when its status extra is "UserInfoError". registerReceiver must run
 * before unRegisterReceiver. The receiver sits in a static field, and its registration is tracked
 * both here and on the receiver; unregistering needs both flags set.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.ToastUtil;

public class DoStatusReceiver {
	private final static int USER_INFO_ERROR_CODE = 1;
	private boolean isReceiverRegisted = false;
	public static DoStatusReceiver.ServiceStatusReceiver receiver;
	private Context context;
	
	public DoStatusReceiver(Context context){
		this.context = context;
	}
	
	public void registerReceiver(){
		// Each call replaces the static receiver, so only the most recent registration, from any
		// instance, can be removed by unRegisterReceiver.
		receiver = new ServiceStatusReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.service.data_status");
	    context.registerReceiver(receiver, filter);
	    receiver.setRegisteFlag(true);
	    isReceiverRegisted = true;
	}
	
	public void unRegisterReceiver(){
		try {
			if (receiver != null 
					&& isReceiverRegisted 
					&& receiver.getRegisteFlag()) {
				context.unregisterReceiver(receiver);
				receiver.setRegisteFlag(false);
				isReceiverRegisted = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class ServiceStatusReceiver extends BroadcastReceiver{
		private boolean flag = false;
		public void setRegisteFlag(boolean isRegister){
			flag = isRegister;
		}
		public boolean getRegisteFlag(){
			return flag;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String status = intent.getStringExtra("status");
			final String msg = intent.getStringExtra("msg");
			// Only this status is acted on. The msg extra rides on the message, but the toast
			// shows a fixed resource string.
			if (status.equals("UserInfoError")) {
				Message message = Message.obtain();
				message.what = USER_INFO_ERROR_CODE;
				message.obj = msg;
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * Posting through this Handler runs the toast on the thread that created this object.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case USER_INFO_ERROR_CODE:
				ToastUtil.makeText(context, context.getResources().getString(R.string.account_exception));
				break;
			default:
				break;
			}
			return false;
		}
	});
}
