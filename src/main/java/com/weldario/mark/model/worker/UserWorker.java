/*
 * Works out which user id the app runs as and loads that user's stored record into the static
 * userInfo, which both initUser overloads share. The no-argument form reads the saved "userid"
 * preference and falls back to the device id. It hands a non-empty id to initUser(String), which
 * saves the id, inserts a row only when NewUserDAO finds none, and then re-reads the record.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

public class UserWorker {
	static UserInfo userInfo = null;
	
	static UserWorker _um = null;
	public static UserWorker getInstance() {
		if(_um == null) {
			_um = new UserWorker();
		}
		return _um;
	}

	public static UserInfo initUser() {
		String userid = CommUtils.getPreference("userid", null);
		if(userid == null) {
			userid = CommUtils.getDeviceId();
		}
		if(userid != null && ! userid.isEmpty()) {
			userInfo = initUser(userid);
		}
		else {
			userInfo = null;
		}
		return userInfo;
	}
	
	public static UserInfo initUser(String userid) {
		if(userid != null && ! userid.isEmpty()) {
			userInfo = new UserInfo();
			CommUtils.savePreference("userid",userid);
			CommLog.d("userid " + userid);
			NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
			if( ! newUserDAO.existUser() ) {
				userInfo.userid = userid;
				newUserDAO.addUser(userInfo);
			}
			userInfo = newUserDAO.getUserInfo();
		}
		else {
			CommUtils.savePreference("userid","");
			userInfo = null;
		}
		return userInfo;
	}
}
