/*
 * Process-wide singleton that keeps one UserHandler per username in a HashMap. buildUserHandler
 * starts a handler for a user who has none or whose handler is inactive, and leaves an active one
 * running. swapUser stops the old user's handler, queues an import on it, switches the stored
 * "username" preference and builds a handler for the new user. The current mail config and user
 * info getters read the handler keyed by that preference. The map has no locking.
 */
package com.weldario.mark.app.compoment;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.mail.MailConfig;
import com.weldario.mark.model.manager.UserManager;

import java.util.HashMap;

public class UserCenter {
	private UserCenter() {
	};

	private static UserCenter userCenter = new UserCenter();

	public HashMap<String, UserHandler> getMapHandler() {
		return getInstance().mapHandler;
	}

	private HashMap<String, UserHandler> mapHandler = new HashMap<String, UserHandler>();

	public static UserCenter getInstance() {
		return userCenter;
	}

	public boolean isHasUser(String user) {
		return mapHandler.containsKey(user);
	}

	public UserHandler getUserHandler(String user) {
		return mapHandler.get(user);
	}

	public void buildUserHandler(UserInfo userInfo) {
		// A handler object is constructed on every call, but only the first two branches mark it
		// active, store it and start it.
		UserHandler newSubTaskHandler = new UserHandler(userInfo);
		if (!isHasUser(userInfo.username)) {// new
			newSubTaskHandler.isActive = true;
			mapHandler.put(userInfo.username, newSubTaskHandler);
			newSubTaskHandler.initStart();
			CommLog.d(userInfo.username + " userHanlder a new start:新的线程");
		} else if (!mapHandler.get(userInfo.username).isActive) {// old---off
			newSubTaskHandler.isActive = true;
			mapHandler.put(userInfo.username, newSubTaskHandler);
			newSubTaskHandler.initStart();
			CommLog.d(userInfo.username + " userHanlder old new start:旧的线程未退出，启动新的");
		} else {
			CommLog.d(userInfo.username + " userHanlder old started 旧的正在运行中.....");
		}
	}

	public MailConfig getCurrMailConfig() {
		return getInstance().getUserHandler(CommUtils.getPreference("username")).mailConfig;
	}

	/**
	 * The order is significant. isActive, toUserName and isToUserNewReg are set before message 102
	 * is queued, and 105 follows on the same queue, so it is handled after 102. The "username"
	 * preference changes before UserManager.initUser and buildUserHandler are called.
	 */
	public void swapUser(String fromUser, String toUser, boolean isToUserNewReg) {
		// 1、结束该from线程
		getInstance().getUserHandler(fromUser).isActive = false;
		getInstance().getUserHandler(fromUser).toUserName = toUser;
		getInstance().getUserHandler(fromUser).isToUserNewReg = isToUserNewReg;
		getInstance().getUserHandler(fromUser).subTaskHandler.sendEmptyMessage(102);
		// 2.导入数据
		getInstance().getUserHandler(fromUser).subTaskHandler.sendEmptyMessage(105);

		// 3、修改当前用户
		CommUtils.savePreference("username", toUser);
		// For a newly registered target user, the "regdiduser" flag is cleared.
		if (isToUserNewReg)
			CommUtils.savePreference("regdiduser", Boolean.valueOf(false));

		// 4、启动邮件检查线程
		UserInfo userInfo = UserManager.initUser();
		UserCenter.getInstance().buildUserHandler(userInfo);// 更新好本地数据库，开始邮件任务

	}

	public UserInfo getCurrUserInfo() {
		return getInstance().getUserHandler(CommUtils.getPreference("username")).userInfo;
	}

	public void removeHandler(String fromUser) {
		mapHandler.remove(fromUser);
	}
}
