/*
 * Keeps one UserInstance per user id in a process-wide singleton and routes each per-user request
 * to it. Most public operations look the id up in userMap and return false, 0 or nothing when no
 * instance is cached; otherwise they delegate to the matching UserInstance method. Instances enter
 * the map through userLogin, refreshInstance and the swap and import paths. Each of these builds a
 * UserInstance with the context stored by init and caches it only when initStart returns true, so
 * init must run first. doSwapUser and swapUserData move local tables from one user's database to
 * another's through doImportDeviceData and oldImportData.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.instance.UserInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
	/**
	 * Holds the single instance; volatile so that the double-checked locking in getInstance hands
	 * other threads a fully constructed object.
	 */
	private static volatile UserManager sInstance = null;
	/**
	 * Set by init and passed to every UserInstance created here; it stays null until init runs.
	 */
	private Context context;

	/**
	 * Cache of started instances keyed by user id; an id is added only after its instance's
	 * initStart returned true.
	 */
	private HashMap<String, UserInstance> userMap = new HashMap<String, UserInstance>();

	private UserManager() {

	}

	/**
	 * 获取用户管理实例
	 * 
	 * @return UserManager 用户管理实例
	 */
	public static UserManager getInstance() {
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each building one.
		if (sInstance == null) {
			synchronized (UserManager.class) {
				if (sInstance == null) {
					sInstance = new UserManager();
				}
			}
		}
		return sInstance;
	}

	public Boolean init(Context context) {
		this.context = context;

		return true;
	}

	/**
	 * Returns null for an id with no cached instance, so callers must check the result before use.
	 */
	public UserInstance getUserInstance(String userId) {
		if (userMap.containsKey(userId)) {
			return userMap.get(userId);
		} else {
			return null;
		}
	}

	/**
	 * A cached instance is reused and the password is not passed again; otherwise a new instance
	 * is started and cached only if initStart succeeds. result is never reassigned, so every
	 * branch returns true.
	 */
	public boolean userLogin(String userId, String userPassword) {
		UserInstance userInstance;
		boolean result = true;
		if (userMap.containsKey(userId)) {
			userInstance = userMap.get(userId);
		} else {
			userInstance = new UserInstance(context, userId, userPassword);
			if (userInstance.initStart()) {
				userMap.put(userId, userInstance);
			}
		}

		return result;
	}

	public boolean userLogout(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		return true;
	}

	/**
	 * Like the other do* wrappers below, this returns false only when the id has no cached
	 * instance. true only says the id was found; the outcome of the delegated call is not
	 * reflected.
	 */
	public boolean doPullAndSyncData(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步数据
		userInstance.doPullAndSyncData();

		return true;
	}

	public boolean doAutoPullAndSyncData(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步数据
		userInstance.doAutoPullAndSyncData();

		return true;
	}
	
	
	
	

	public boolean doPullData(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步数据
		userInstance.doPullData();

		return true;
	}
	
	public boolean doPullLostData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步数据
		userInstance.doPullLostData(dataId);

		return true;
	}

	public boolean doSyncData(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步数据
		userInstance.doSyncData();

		return true;
	}

	public boolean doPullPublish(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取publish的数据
		userInstance.doPullPublish();

		return true;
	}

	public boolean doSyncFriend(String userId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 拉取/同步朋友信息
		userInstance.doSyncFriend();
		
		return true;
	}

	public boolean doBuildData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 生成数据
		userInstance.doBuildData(dataId);

		return true;
	}

	public boolean doBuildShareData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 生成数据
		userInstance.doBuildShareData(dataId);

		return true;
	}

	public boolean doDelayBuildData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 延迟生成数据
		userInstance.doDelayBuildData(dataId);

		return true;
	}

	public boolean doDelData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 删除数据
		userInstance.doDelData(dataId);

		return true;
	}

	public boolean doDelayDelData(String userId, String dataId) {
		if (!userMap.containsKey(userId)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userId);

		// 删除数据
		userInstance.doDelayDelData(dataId);

		return true;
	}

	
	/**
	 * 切换用户，并把当前设备上的本地数据交给新用户同步
	* @param fromUserId
	* @param toUserId
	* @return   
	*/
	public boolean doSwapUser(String fromUserId, String toUserId) {
		// Swapping to the same id only restarts that user's instance and skips the data import.
		if (fromUserId.equals(toUserId)) {
			this.refreshInstance(toUserId);
			return true;
		}
		
		UserInstance fromUserInstance;
		UserInstance toUserInstance;

		// 为数据迁移准备接口(如果不存在需要新建一个)
		if (userMap.containsKey(fromUserId)) {
			fromUserInstance = userMap.get(fromUserId);
		} else {
			// Uses the two-argument constructor, unlike userLogin, which also passes a password.
			fromUserInstance = new UserInstance(context, fromUserId);
			if (fromUserInstance.initStart()) {
				userMap.put(fromUserId, fromUserInstance);
			}
		}

		// 先移除实例，再重新加以装实例
		if (userMap.containsKey(toUserId)) {
			// Any cached instance for toUserId is stopped and dropped, so the import below works on
			// a newly started one.
			userMap.remove(toUserId).quit();
		}
		// If initStart fails, the new instance is not cached, and doImportDeviceData below then
		// builds and starts its own instance for toUserId.
		toUserInstance = new UserInstance(context, toUserId);
		if (toUserInstance.initStart()) {
			userMap.put(toUserId, toUserInstance);
		}

		// 开始转换数据，把当前设备上的数据导入新用户
		doImportDeviceData(toUserId);
		
		return true;
	}

	/**
	 * Quits and drops any cached instance before building a new one; if initStart fails, the id is
	 * left uncached and later do* calls for it return false.
	 */
	public void refreshInstance(String userId) {
		UserInstance userInstance;
		if (userMap.containsKey(userId)) {
			userMap.remove(userId).quit();
		}

		userInstance = new UserInstance(context, userId);
		if (userInstance.initStart()) {
			userMap.put(userId, userInstance);
		}

	}

	/**
	 * 远端用户切换，本地用户数据切换到远端用户
	* @param fromUserId
	* @param toUserId
	* @return   
	*/
	public boolean swapUserData(String fromUserId, String toUserId) {
		UserInstance fromUserInstance;
		UserInstance toUserInstance;

		// Both instances are reused from the cache when present, unlike doSwapUser, which always
		// restarts the target.
		if (userMap.containsKey(fromUserId)) {
			fromUserInstance = userMap.get(fromUserId);
		} else {
			fromUserInstance = new UserInstance(context, fromUserId);
			if (fromUserInstance.initStart()) {
				userMap.put(fromUserId, fromUserInstance);
			}
		}

		if (userMap.containsKey(toUserId)) {
			toUserInstance = userMap.get(toUserId);
		} else {
			toUserInstance = new UserInstance(context, toUserId);
			if (toUserInstance.initStart()) {
				userMap.put(toUserId, toUserInstance);
			}
		}

		// Any exception from oldImportData is swallowed, so the tables moved before the failure
		// stay moved and the method still returns true.
		try {
			oldImportData(fromUserInstance, toUserInstance);
		} catch(Exception e) {
			
		}

		return true;
	}

	public void doImportDeviceData(String toUserId) {
		if (toUserId == null) {
			return;
		}

		String deviceId = CommUtils.getDeviceId();
		// Nothing is imported when the target id equals the device id, since source and target
		// would then be the same user.
		if (toUserId.equals(deviceId)) {
			return;
		}

		UserInstance fromUserInstance;
		UserInstance toUserInstance;

		// The source is the instance keyed by the device id, which is built and cached here if
		// absent.
		if (userMap.containsKey(deviceId)) {
			fromUserInstance = userMap.get(deviceId);
		} else {
			fromUserInstance = new UserInstance(context, deviceId);
			if (fromUserInstance.initStart()) {
				userMap.put(deviceId, fromUserInstance);
			}
		}

		if (userMap.containsKey(toUserId)) {
			toUserInstance = userMap.get(toUserId);
		} else {
			toUserInstance = new UserInstance(context, toUserId);
			if (toUserInstance.initStart()) {
				userMap.put(toUserId, toUserInstance);
			}
		}

		// 进行数据的导入操作
		try {

			// 导入文件
			ArrayList<DbDataInfo> dataItems = null;
			// Data rows are not batch-copied. For each row, its mail file is read and extracted
			// into the shared data cache directory, and the target then rebuilds the row through
			// doBuildMail inside a task handed to AsyncTaskUtils.execute.
			dataItems = fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).findDataByAll();
			for (final DbDataInfo dbDataInfo : dataItems) {
				// 分类为"1005"的数据不导入
				if(dbDataInfo.dataCategory.equals("1005")) {
					continue;
				}
				// A failure to read or extract one mail file is ignored so the loop goes on, and
				// doBuildMail is still scheduled for that row.
				try {
					UserMailConfig userMailConfig = new UserMailConfig(fromUserInstance.userInfo.getMailUserInfo());
					File file = new File(dbDataInfo.mailPath);
					if(file != null && file.exists()) {
						ReceiveMailInfo mailInfo = MailManager.readMailInfoFromFile(file, userMailConfig);
						CacheManager.extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), mailInfo);
					}
				} catch(Exception e1) {
					
				}
				final UserInstance toUserInstance2 = toUserInstance;
				
				AsyncTaskUtils.execute(new Runnable() {

					@Override
					public void run() {
						toUserInstance2.doBuildMail(dbDataInfo);
					}
					
				});
				
			}

			// The source data table is cleared after every row has been handed off; an exception
			// that escapes the loop skips this clear.
			fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).deleteAllData();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each remaining table is moved in its own try block, so a failing table does not stop the
		// others. Within a block, the source is cleared only after addBatchData returns without
		// throwing.
		try {
			// 转换notebook表
			ArrayList<NoteBookInfo> notebookInfos = null;
			notebookInfos = fromUserInstance.dbManager.getNoteBookDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getNoteBookDAO(toUserInstance.userInfo.userid).addBatchData(notebookInfos);
			fromUserInstance.dbManager.getNoteBookDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 转换tag表
			ArrayList<String> tagInfos = null;
			tagInfos = fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getTagDAO(toUserInstance.userInfo.userid).addBatchData(tagInfos);
			fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 转换datatag表
			ArrayList<DataTagInfo> dataTagInfos = null;
			dataTagInfos = fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).findAllDataTag();
			toUserInstance.dbManager.getDataTagDAO(toUserInstance.userInfo.userid).addBatchDataTag(dataTagInfos);
			fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).deleteAllDataTag();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 转换remind表
			ArrayList<DbDataInfo> remindInfos = null;
			remindInfos = fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getRemindDAO(toUserInstance.userInfo.userid).addBatchData(remindInfos);
			fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 转换同步表
			ArrayList<SyncInfo> syncInfos = null;
			syncInfos = fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getSyncDAO(toUserInstance.userInfo.userid).addBatchData(syncInfos);
			fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 做一次刷新，直接同步
		toUserInstance.doSyncData();

	}

	/**
	 * Unlike doImportDeviceData, this copies data rows directly, also moves the pull table and the
	 * version range, and has no try blocks per table, so the first exception stops all later
	 * steps.
	 */
	public void oldImportData(UserInstance fromUserInstance, UserInstance toUserInstance) {
		// 转换newuser的表
		long minVersion = fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).getMinVersion();
		long maxVersion = fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).getMaxVersion();
		toUserInstance.dbManager.getNewUserDAO(toUserInstance.userInfo.userid).updateMaxVersion(maxVersion);
		toUserInstance.dbManager.getNewUserDAO(toUserInstance.userInfo.userid).updateMinVersion(minVersion);
		// 清空老帐号的版本
		fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).updateMaxVersion(0);
		fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).updateMinVersion(0);

		// 转换data的表
		ArrayList<DbDataInfo> dataInfos = null;
		dataInfos = fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getDataDAO(toUserInstance.userInfo.userid).addBatchData(dataInfos);
		fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).deleteAllData();

		ArrayList<SyncInfo> syncInfos = null;
		syncInfos = fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getSyncDAO(toUserInstance.userInfo.userid).addBatchData(syncInfos);
		fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).deleteAllData();

		ArrayList<PullInfo> pullInfos = null;
		pullInfos = fromUserInstance.dbManager.getPullDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getPullDAO(toUserInstance.userInfo.userid).addBatchData(pullInfos);
		fromUserInstance.dbManager.getPullDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// 转换tag表
		ArrayList<String> tagInfos = null;
		tagInfos = fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getTagDAO(toUserInstance.userInfo.userid).addBatchData(tagInfos);
		fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// 转换datatag表
		ArrayList<DataTagInfo> dataTagInfos = null;
		dataTagInfos = fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).findAllDataTag();
		toUserInstance.dbManager.getDataTagDAO(toUserInstance.userInfo.userid).addBatchDataTag(dataTagInfos);
		fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).deleteAllDataTag();

		// 转换remind表
		ArrayList<DbDataInfo> remindInfos = null;
		remindInfos = fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getRemindDAO(toUserInstance.userInfo.userid).addBatchData(remindInfos);
		fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// 把已注册选项清空,需重新进行一次注册
		fromUserInstance.setDidRegister(false);
	}

	/**
	 * Returns 0 both for an unknown id and for an instance reporting no pending pulls, so callers
	 * cannot tell these apart.
	 */
	public int checkPullDataNum(String userId) {
		if (!userMap.containsKey(userId)) {
			return 0;
		}
		UserInstance userInstance = userMap.get(userId);

		return userInstance.checkPullDataNum();
	}

	// 拉取个人信息
	public void doPullProfileData(String userId) {
		if (!userMap.containsKey(userId)) {
			return;
		}
		UserInstance userInstance = userMap.get(userId);

		userInstance.doPullProfileData();

		return;
	}

	public int checkSyncDataNum(String userId) {
		if (!userMap.containsKey(userId)) {
			return 0;
		}
		UserInstance userInstance = userMap.get(userId);

		return userInstance.checkSyncDataNum();
	}

	/**
	 * True only when userId equals ServiceContextUtils.getDeviceId; a null userId throws
	 * NullPointerException.
	 */
	public Boolean isDidUser(String userId) {
		if (userId.equals(ServiceContextUtils.getDeviceId())) {
			return true;
		}

		return false;
	}
}
