/*
 * Records pending sync operations for data items in a per-user sync table, then reads them back
 * merged per item. Each row pairs a dataId with an operation code and a syncFlag. syncByOperate
 * and setSyncData accept only the codes 2001, 2002 and 2003; syncRecordNew always writes 2001 and
 * syncRecordLite 2005. isSynced counts a dataId as synced when the DAO finds no row for it.
 * isSyncComplated polls that check after asking for a manual sync. getSyncDataList collapses rows
 * that share a dataId, and the count and feedback-log helpers build on it.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncManager {
	private UserInfo _userInfo;
	public Boolean isSyncing = false;
	/**
	 * One SyncManager per user id; entries are added by getInstance and never removed here.
	 */
	private static HashMap<String,SyncManager> userMap = new HashMap<String,SyncManager>();
	
	/**
	 * Looks in the map first while holding its lock. On a miss it checks again under the class
	 * lock before creating, so two threads asking for the same new user get the same instance. A
	 * null user gives null.
	 */
	public static SyncManager getInstance(UserInfo userInfo) {
		if(userInfo == null) return null;
		SyncManager cached;
		synchronized(userMap) {
			cached = userMap.get(userInfo.userid);
		}
		if(cached != null) return cached;
		synchronized(SyncManager.class) {
			if(userMap.containsKey(userInfo.userid)) return userMap.get(userInfo.userid);
			SyncManager syncManager = new SyncManager(userInfo);
			synchronized(userMap) {
				userMap.put(userInfo.userid, syncManager);
			}
			return syncManager;
		}
	}
	
	/**
	 * Calling this constructor directly skips userMap, so the instance is not shared.
	 */
	public SyncManager(UserInfo userInfo) {
		_userInfo = userInfo;
	}
	
	/**
	 * The userId argument, not _userInfo, picks the database. Any other code, such as "2004",
	 * returns null with nothing written. A null newData throws before the code is checked.
	 */
	public SyncInfo syncByOperate(final String operate, String userId, final DbDataInfo newData ) {
		
		SyncInfo syncInfo = new SyncInfo(); 
        syncInfo.dataId = newData.dataId;
        syncInfo.syncFlag = "0"; // 默认0未同步
        
        if("2001".equals(operate)) {
        	syncInfo.operate = "2001";
        }
        else if ("2002".equals(operate)) {
        	syncInfo.operate = "2002";
        }
        else if("2003".equals(operate)){
    		syncInfo.operate = "2003";
    	}
        else {
        	return null;
        }
        syncRecord(syncInfo,userId);
        return syncInfo;
	}
	
	public static Boolean setSyncData(String operate,String userId, final DbDataInfo newData) {
		
		SyncInfo syncInfo = new SyncInfo(); 
        syncInfo.dataId = newData.dataId;
        syncInfo.syncFlag = "0"; // 默认0未同步
        
        if("2001".equals(operate)) {
        	syncInfo.operate = "2001";
        }
        else if ("2002".equals(operate)) {
        	syncInfo.operate = "2002";
        }
        else if("2003".equals(operate)){
    		syncInfo.operate = "2003";
    	}
        else {
        	return false;
        }
        syncRecord(syncInfo,userId);
        return true;
	}

	
	/**
	 * When isSynced is false a row already exists, so it is updated; otherwise a new row is added.
	 * isSynced always queries the current UserManager user's table, whatever userId is passed
	 * here.
	 */
	public static void syncRecord(final SyncInfo syncInfo,String userId) {
		
		// 将同步记录写入库中
		if(!isSynced(syncInfo.dataId)){
			updateSyncRecord(syncInfo,userId);  // 更新操作类型
		}else {
			addSyncRecord(syncInfo,userId);
		}
		
	}
	
	// 笔记的同步
	public SyncInfo syncRecordNew(final DbDataInfo newData) {
		
		SyncInfo syncInfo  = new SyncInfo();
		
        syncInfo.dataId    = newData.dataId;
        syncInfo.syncFlag  = "0";  // 默认0未同步
		syncInfo.operate   = "2001";
		 
		// This always adds a row, even when one already exists for this dataId. getSyncDataList
		// merges such duplicates.
		addSyncRecord(syncInfo, _userInfo.userid);
		
        return syncInfo;
       
	}
	
	// 笔记的同步
		public SyncInfo syncRecordLite(final DbDataInfo newData) {
			
			SyncInfo syncInfo  = new SyncInfo();
			
	        syncInfo.dataId    = newData.dataId; 
			// syncFlag is not set here, so it keeps whatever default SyncInfo gives it.
			syncInfo.operate   = "2005";
			
			addSyncRecord(syncInfo, _userInfo.userid);

	        return syncInfo;
		}
		
	
	public static long addSyncRecord(final SyncInfo syncInfo, String userId) {
		long syncId         = DBManager.getSyncDAO(CommUtils.getContext(),userId).addData(syncInfo); 
		return syncId;
	}
	
	private static long updateSyncRecord(final SyncInfo syncInfo, String userId) {
		return DBManager.getSyncDAO(CommUtils.getContext(),userId).updateData(syncInfo);
	}
	
	public static long deleteSyncRecord(final SyncInfo syncInfo, String userId) {
		long syncId         = DBManager.getSyncDAO(CommUtils.getContext(),userId).deleteData(syncInfo);
		return syncId ;
	}
	
	public static Boolean isSynced(String dataId) {
		final UserInfo userInfo      = UserManager.getInstance().getUserInfo();
		return !DBManager.getSyncDAO(CommUtils.getContext(),userInfo.userid).findDataById(dataId);
	}
	
	public static void isSyncComplated(final String dataId,final ICallBack callBack) {
		AsyncTaskUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				// The SyncManager class lock is held for the whole wait, which also blocks
				// getInstance from creating a new instance during that time. callBack must be
				// non-null.
				synchronized(SyncManager.class) {
					BaseWorker.broadcastManualSyncData(UserManager.getInstance().getUserInfo().userid, dataId);
					long start = System.currentTimeMillis();
					// The check runs every 3 seconds for up to 60 seconds, so about 20 times
					// before onFailed.
					while(System.currentTimeMillis() - start < 1000*60) {
						if(SyncManager.isSynced(dataId)) {
							callBack.onSuccess("complate");
							return;
						}
						try {
							Thread.sleep(1000 * 3);
						} catch (Exception e) {
							
						}
					}
					callBack.onFailed("fail");
				}
			}
		});
		
	}
	
	public static ArrayList<SyncInfo> getSyncDataList() {
		final UserInfo userInfo    = UserManager.getInstance().getUserInfo();
		ArrayList<SyncInfo> syncInfoList = DBManager.getSyncDAO(CommUtils.getContext(),userInfo.userid).findDataByAll(null);
		// For each dataId the first row is kept. A later row replaces it only when the kept row
		// has code 2005 or the later row has code 2003. Every row's _id is gathered into ids.
		// Example: rows 1 (2001), 2 (2002), 3 (2003) for the same dataId: row 1 survives row 2,
		// then row 3 replaces it, carrying ids 1, 2 and 3.
		if(!syncInfoList.isEmpty()) {
			HashMap<String ,SyncInfo> syncSaveData = new HashMap<String ,SyncInfo>();
			// 按 dataId 合并同步记录
			for (SyncInfo syncInfo : syncInfoList) {
				if(!syncSaveData.containsKey(syncInfo.dataId)) {
					syncInfo.ids.add(syncInfo._id);
					syncSaveData.put(syncInfo.dataId, syncInfo);
				}
				else {
					SyncInfo savedInfo = syncSaveData.get(syncInfo.dataId);
					savedInfo.ids.add(syncInfo._id);
					// 已存记录为2005或当前为删除操作时，用当前记录覆盖
					if(savedInfo.operate.equals("2005") || syncInfo.operate.equals("2003")) {
						syncInfo.ids.addAll(savedInfo.ids); 
						syncSaveData.put(syncInfo.dataId, syncInfo);
					}
					else {
						syncSaveData.put(syncInfo.dataId, savedInfo);
					}
				}
			}
			ArrayList<SyncInfo> dataList = new ArrayList<SyncInfo>();
			// The result follows HashMap iteration order, not the order of the rows.
			for (Map.Entry<String, SyncInfo> entry : syncSaveData.entrySet()) {
				dataList.add(entry.getValue());
		    }
			return dataList;
		}
		else {
			return new ArrayList<SyncInfo>();
		}
	
	}
	
	/***
	 * 将同步数据写入本地日志文件，便于反馈时获取
	 * @return 写入的文件，没有同步数据时返回null
	 */
	public static File debugForFeedback() {
		ArrayList<SyncInfo> syncList = getSyncDataList();
		String sync_str = "";
		for (SyncInfo syncInfo : syncList) {
			// Each merged record becomes one JSON line. An empty list leaves the string empty, and
			// then no file is written.
			sync_str = sync_str + syncInfo.buildJSONString() + "\n";
		}
		if(!sync_str.equals("")) {
			File feedbackFile = new File(LocalLogManager.getLogPath(),"sync.log");
			FileUtils.saveContentToFile(sync_str, feedbackFile);
			return feedbackFile;
		}
		else {
			return null;
		}
	}

	public int getSyncDataCount() {
		ArrayList<SyncInfo> syncList = getSyncDataList();
		if(syncList.isEmpty()) return 0;
		else {
			int count = 0;
			String subDataId = "";
			for (SyncInfo syncInfo : syncList) {
				// Rows with code 2003 are not counted, and neither are dataIds longer than four
				// characters that start with "1000" or "1010". A dataId of exactly "1000" is four
				// characters long, so it is still counted.
				if(syncInfo.operate.equals("2003")) continue;
				if(syncInfo.dataId.length() > 4) subDataId = syncInfo.dataId.substring(0,4);
				else subDataId = "";
				if(subDataId.equals("1000") || subDataId.equals("1010")) continue;
				count = count +1;
			}
			return count;
		}
	}
}
