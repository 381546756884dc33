/*
 * Turns the app's service broadcasts into UserManager calls, in the same way DataServiceBinder
 * does for bound clients. Each intent's userid and dataId extras are read once up front, and most
 * actions are dropped when the id they need is missing. The receiver is registered without a
 * handler, so onReceive and every manager call it makes run on the main thread.
 */
package com.weldario.mark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.service.manager.UserManager;

/**
 * 消息接收
 *
 */
public class DataServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String username = intent.getStringExtra("userid");
		String data = intent.getStringExtra("dataId");

		// Only actions in DataService's filter are delivered, so action matches one of these
		// cases.
		switch (action) {
			//账号切换
			case "com.weldario.mark.app.service.SWAP_USER":
				SwapUserInfo swapUserInfo = (SwapUserInfo)intent.getSerializableExtra("swapUserInfo");
				if (swapUserInfo != null){
					//账号切换（新注册账号）
					if (swapUserInfo.isToUserNewReg){
						UserManager.getInstance().swapUserData(swapUserInfo.fromUser,swapUserInfo.toUser);
					}else{
						UserManager.getInstance().doSwapUser(swapUserInfo.fromUser,swapUserInfo.toUser);
					}
				}
				break;
			// 生成数据
			case "com.weldario.mark.app.service.BUILD_DATA":
				if (data != null) {
					UserManager.getInstance().doBuildData(username, data);
				}
				break;
			//生成分享数据
			case "com.weldario.mark.app.service.BUILD_SHARE_DATA":
				if (data != null) {
					UserManager.getInstance().doBuildShareData(username, data);
				}
				break;
			// 延迟生成数据
			case "com.weldario.mark.app.service.DELAY_BUILD_DATA":
				if (data != null) {
					UserManager.getInstance().doDelayBuildData(username, data);
				}
				break;
			// 同步点击触发
			case "com.weldario.mark.app.service.MANUAL_SYNC_DATA":
				// Runs only when dataId is present, even though only the user id is passed on.
				if (data != null) {
					UserManager.getInstance().doSyncData(username);
				}
				break;
			// 删除数据
			case "com.weldario.mark.app.service.DELETE_DATA":
				if (data != null) {
					UserManager.getInstance().doDelData(username, data);
				}
				break;
			// 拉取资料数据
			case "com.weldario.mark.app.service.PULL_PROFILE_DATA":
				if (username != null) {
					UserManager.getInstance().doPullProfileData(username);
				}
				break;
			case "com.weldario.mark.app.service.PULL_DATA_AGAIN":
				if (data != null) {
					UserManager.getInstance().doPullLostData(username, data);
				}
				break;
			case "com.weldario.mark.app.service.IMPORT_DATA":
					// There is no check here, so a missing userid reaches the manager as null.
					UserManager.getInstance().doImportDeviceData(username);
				break;
		}

	}
}
