/*
 * Forwards mail actions for a named user to that user's handler thread. It fetches the UserHandler
 * from UserCenter and posts a message to its subTaskHandler: code 100 with the dataInfo extra for
 * building, 104 with the fromUser string for import, 106 with the dataInfo extra for deletion. The
 * work itself runs on the handler's thread rather than inside onReceive.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.weldario.mark.common.utils.CommLog;

public class MarkUserHandlerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String username = intent.getStringExtra("username");
		CommLog.d("MarkUserHandlerReceiver onReceive...username:" + username);
		if (username == null) {
			CommLog.d("MarkUserHandlerReceiver onReceive...username: is null");
		} else {
			// Expects buildUserHandler to have registered a handler for this username already;
			// getUserHandler returns null for an unknown name.
			UserHandler userHandler = UserCenter.getInstance().getUserHandler(username);
			Handler cntHandler = userHandler.subTaskHandler;

			if ("com.weldario.mark.app.component.BUILD_MAIL".equals(action)) {
				CommLog.d("onReceive INTENT_ACTION_BUILD_MAIL...");
				// obtainMessage takes a pooled Message already targeted at cntHandler, so
				// sendMessage queues it on that handler's looper.
				Message msg = cntHandler.obtainMessage();
				msg.what = 100;
				msg.obj = intent.getSerializableExtra("dataInfo");
				cntHandler.sendMessage(msg);
			} else if ("com.weldario.mark.app.component.IMPORT_USER_MAIL".equals(action)) {
				CommLog.d("onReceive INTENT_ACTION_IMPORT_USER_MAIL...");
				Message msg = cntHandler.obtainMessage();
				msg.what = 104;
				msg.obj = intent.getStringExtra("fromUser");
				cntHandler.sendMessage(msg);
			} else if ("com.weldario.mark.app.component.DELETE_MAIL".equals(action)) {
				CommLog.d("onReceive INTENT_ACTION_DELETE_MAIL...");
				Message msg = cntHandler.obtainMessage();
				msg.what = 106;
				msg.obj = intent.getSerializableExtra("dataInfo");
				cntHandler.sendMessage(msg);
			}
		}
	}
}
