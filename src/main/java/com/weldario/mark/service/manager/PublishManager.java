/*
 * Keeps one user's locally stored publisher list through the publish DAO and reconciles it with
 * the server. checkPublishUser loads the local list into publishUserList and asks the server about
 * a fixed one-entry list of publisher addresses. It then adds server entries missing locally and
 * deletes local entries absent from the reply. Entries are matched by username.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.entity.PublishInfo;
import com.weldario.mark.service.entity.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

public class PublishManager {
	private Context context;
	private UserInfo userInfo;
	private Boolean isPulling = false;
	private ArrayList<PublishInfo> publishUserList = new ArrayList<PublishInfo>();
	
	public PublishManager(Context ctx, UserInfo userInfo) {
		context = ctx;
		this.userInfo = userInfo;
	}
	
	public void getVersion(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.uId).getVersion(publishInfo);
	}
	
	public void updateMinVersion(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.uId).updateMinVersion(publishInfo);
	}
	
	public void updateMaxVersion(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.uId).updateMaxVersion(publishInfo);
	}
	
	public Boolean addPublishUser(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.uId).addPublishUser(publishInfo);
		return true;
	}
	
	public Boolean delPublishUser(DBManager dbManager, PublishInfo publishInfo) {
		dbManager.getPublishDAO(userInfo.uId).deletePublishUser(publishInfo);
		return true;
	}
	
	public ArrayList<PublishInfo> getPublishUserList(DBManager dbManager) {
		ArrayList<PublishInfo> publishInfoList = dbManager.getPublishDAO(userInfo.uId).getPublishUserInfo();
		return publishInfoList;
	}
	
	
	//从服务端取究竟多少出版社，然后加入到本地列表
	public Boolean checkPublishUser(DBManager dbManager) {
		// Without internet it returns false and changes nothing.
		if(ServiceContextUtils.hasInternet()) {
			publishUserList = getPublishUserList(dbManager);
			ArrayList<String> publishList = new ArrayList<String>();
			publishList.add("publisher@notes.example");
			try {
				ArrayList<PublishInfo> publishInfoList = new ArrayList<PublishInfo>();
				publishInfoList = NetManager.getPublicUserInfo(userInfo, publishList);
				// A null or empty reply leaves the local list untouched and still returns true, so
				// an empty answer never deletes publishers.
				if(publishInfoList != null && !publishInfoList.isEmpty()) {
					//check already exit in local
					for(PublishInfo pInfo : publishInfoList) {
						Boolean flag = false;
						for(PublishInfo publishInfo : publishUserList) {
							if(pInfo.username.equals(publishInfo.username)) {
								flag = true;
							}
						}
						if(!flag) { //no find, add to local
							addPublishUser(dbManager, pInfo);
							// New entries are appended to publishUserList so the removal pass
							// below sees them; they match the server list and are kept.
							publishUserList.add(pInfo);
						}
					}
					
					//check del the publisher which not in the list
					for(PublishInfo pInfo : publishUserList) {
						Boolean flag = false;
						for(PublishInfo publishInfo : publishInfoList) {
							if(pInfo.username.equals(publishInfo.username)) {
								flag = true;
							}							
						}
						if(!flag) {
							delPublishUser(dbManager, pInfo);
						}
					}
				}
			} catch (IOException e) {
				// Only the network call declares IOException, so this path returns false before
				// any local change.
				return false;
			}
		} else {
			CommLog.d("no network no publish....");
			return false;
		}
		return true;
	}
}
