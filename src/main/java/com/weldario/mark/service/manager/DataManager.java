/*
 * Holds one user's mail and database managers and saves a DbDataInfo through the database manager
 * after a file-processing step.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.service.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

public class DataManager {
	private UserInfo userInfo;
	private DBManager dbManager;
	private MailManager mailManager;
	private Context context;

	/**
	 * Both managers are built from the same UserInfo, so an instance serves that one user.
	 */
	public DataManager(Context ctx, UserInfo userInfo) {
		context = ctx;
		this.userInfo = userInfo;
		mailManager = new MailManager(userInfo);
		dbManager = new DBManager(context, userInfo);
	}
	
	public void saveDbDataInfo(DbDataInfo dbDataInfo) {
		if(processDbDataInfoFile(dbDataInfo)) {
		}
		if(dbManager.saveDbDataInfo(dbDataInfo)) {
		}
	}
	
	public Boolean processDbDataInfoFile(DbDataInfo dbDataInfo) {
		
		return true;
	}
}
