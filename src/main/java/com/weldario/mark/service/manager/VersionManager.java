/*
 * Tracks the lowest and highest pulled version for a user, and for a publish record, keeping the
 * in-memory object and its database row in step. getVersion loads stored values into the given
 * object; freshVersion widens the range with one PullInfo version and writes back only the bounds
 * that changed.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.PublishInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;

public class VersionManager {
	private UserInfo userInfo;
	
	public VersionManager(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public UserInfo getVersion(DBManager dbManager) {
		dbManager.getNewUserDAO(userInfo.userid).getVersion(userInfo);
		return userInfo;
	}

	public PublishInfo getVersion(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.userid).getVersion(publishInfo);
		return publishInfo;
	}
	
	public Boolean freshVersion(DBManager dbManager, PullInfo pullInfo) {
		// Negative versions are rejected, while 0 is accepted.
		if (pullInfo.version < 0) {
			return false;
		}
		if (pullInfo.version > userInfo.maxVersion) {
			userInfo.maxVersion = pullInfo.version;
			dbManager.getNewUserDAO(userInfo.userid).updateMaxVersion(userInfo.maxVersion);
		}
		// A minVersion of 0 means no lower bound yet. For example, with min 0 and max 0, version 7
		// sets both to 7; a later version 3 then lowers min to 3.
		if (pullInfo.version < userInfo.minVersion || userInfo.minVersion == 0) {
			userInfo.minVersion = pullInfo.version;
			dbManager.getNewUserDAO(userInfo.userid).updateMinVersion(userInfo.minVersion);
		}

		return true;
	}
	
	public Boolean freshVersion(DBManager dbManager, PublishInfo publishInfo, PullInfo pullInfo) {
		// No negative-version check is made here, unlike the user overload.
		if (pullInfo.version > publishInfo.maxVersion) {
			publishInfo.maxVersion = pullInfo.version;
			dbManager.getPublishDAO(userInfo.userid).updateMaxVersion(publishInfo);
		}
		if (pullInfo.version < publishInfo.minVersion || publishInfo.minVersion == 0) {
			publishInfo.minVersion = pullInfo.version;
			dbManager.getPublishDAO(userInfo.userid).updateMinVersion(publishInfo);
		}

		return true;
	}
	
	
	
}
