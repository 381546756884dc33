/*
 * Static pass-throughs to the publish data-access object, obtained from DBManager with the app
 * context and the given user's username. Each method reads or updates version values for the
 * passed PublishInfo.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.PublishInfo;
import com.weldario.mark.model.entity.UserInfo;

public class PublishManager {
	
	public static void getVersion(UserInfo ui, PublishInfo pi){
		DBManager.getPublishDAO(CommUtils.getContext(), ui.username).getVersion(pi);
	}
	
	public static void updateMinVersion(UserInfo ui, PublishInfo pi, long version){
		DBManager.getPublishDAO(CommUtils.getContext(), ui.username).updateMinVersion(pi, version);
	}
	
	public static void updateMaxVersion(UserInfo ui, PublishInfo pi, long version){
		DBManager.getPublishDAO(CommUtils.getContext(), ui.username).updateMaxVersion(pi, version);
	}
}
