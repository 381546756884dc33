/*
 * Wraps the trash table of the caller-supplied DBManager, with the user id selecting which table.
 * It lists all entries, clears them all, or deletes one entry by data id.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.service.entity.DbDataInfo;
import com.weldario.mark.service.entity.UserInfo;

import java.util.ArrayList;

public class TrashManager {
	private Context context;
	private UserInfo userInfo;

	public TrashManager(Context context,UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
	}
	

	//获取垃圾桶数据列表
	public ArrayList<DbDataInfo> getTrashDataList(DBManager dbManager) {
    	ArrayList<DbDataInfo> trashDataList = dbManager.getTrashDataDao(userInfo.uId).findDataByAll();
    	return trashDataList;
	}
	//删除垃圾桶数据列表
	public Boolean deleteAllTrashData(DBManager dbManager) {
		// Returns true whatever the DAO does; the same holds for the single-entry delete below.
		dbManager.getTrashDataDao(userInfo.uId).deleteAllData();
		return true;
	}
	
	//删除垃圾桶中指定数据
	public Boolean deleteTrashDataById(DBManager dbManager,String dataId) {
		dbManager.getTrashDataDao(userInfo.uId).deleteData(dataId);
		return true;
	}

}
