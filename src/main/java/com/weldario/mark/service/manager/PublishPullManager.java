/*
 * Pulls remote changes into a user's local database. It first fetches change records from the
 * network into a pending-pull table, then walks that table: "a" records download and map a mail
 * file, and "d" records remove local data. A progress broadcast goes out for each record. There
 * are two parallel paths, one for the user's own data (pull table, user mail config) and one for a
 * publisher's data (publish-pull table, publish mail config). The shared isPulling flag turns away
 * a second run while one is in progress, and failed downloads are retried on later runs through a
 * per-record error count.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.PublishMailConfig;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.entity.PublishInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.service.entity.ReturnInfo;
import com.weldario.mark.service.entity.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PublishPullManager {

	private Context context;
	private UserInfo userInfo;
	private MailManager mailManager;
	private VersionManager versionManager;
	/**
	 * Set at the start of a pull pass and cleared after its loop; while it is true, either pull
	 * entry point returns code 2 instead of starting another pass.
	 */
	public Boolean isPulling = false;

	public PublishPullManager(Context context, UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
		mailManager = new MailManager(userInfo);
		versionManager = new VersionManager(userInfo);
	}

	/**
	 * Returns 1 when there is no internet or no wifi, 2 when a pass is already running, and 0
	 * after the loop over pending records finishes.
	 */
	public ReturnInfo doPullData() {
		if (!canDoPullData()) {
			return new ReturnInfo(1);
		}

		if (isPulling) {
			return new ReturnInfo(2);
		}

		isPulling = true;

		// Fetching change records before reading the table lets records found by this network
		// check be handled in the same pass; a failed fetch still leaves older pending records to
		// process.
		checkPullVersionFromNet();

		ArrayList<PullInfo> pullInfos = getDbPullDataList();

		MailConfig mailConfig;
		int z = 0;
		Intent intentBrod;
		for (PullInfo pullInfo : pullInfos) {
			// A new config is built for each record from the logged-in user's mail credentials.
			mailConfig = new UserMailConfig(userInfo.getMailUserInfo());

			z++;

			// The broadcast is sent before the record is handled, so pull_current_num runs from 1
			// to the list size.
			intentBrod = new Intent();
			intentBrod.setAction("com.weldario.mark.service.data_pull");
			intentBrod.putExtra("pull_dataid", pullInfo.dataId);
			intentBrod.putExtra("pull_current_num", z);
			intentBrod.putExtra("pull_total_num", pullInfos.size());
			CommLog.e(pullInfo.dataId + "  个数：" + z + "    size:" + pullInfos.size());
			context.sendBroadcast(intentBrod);

			String serverOperate = pullInfo.operate;
			// Operates other than "a" and "d" are neither handled nor deleted, so they stay
			// pending.
			if ("a".equals(serverOperate)) {
				pullAddData(mailConfig, pullInfo);
			} else if ("d"
					.equals(serverOperate)) {
				pullDeleteData(pullInfo);
			}

			// Throttling: 200 ms after every record, plus an extra 500 ms only after the fifth
			// record, since z < 10 rules out 10, 15 and so on.
			CommUtils.SleepMsec(200);
			if (z != 0 && z % 5 == 0 && z < 10) {
				CommUtils.SleepMsec(500);
			}
		}

		isPulling = false;

		return new ReturnInfo(0);
	}

	// 仅在联网且为 wifi 时允许拉取
	public Boolean canDoPullData() {
		if (ServiceContextUtils.hasInternet() == false) {
			return false;
		} else if (!ServiceContextUtils.isWifi(context)) {
			return false;
		}

		return true;
	}

	/**
	 * Reads every pending record for the user's own data; the empty list created first is replaced
	 * by the DAO result.
	 */
	public ArrayList<PullInfo> getDbPullDataList() {

		ArrayList<PullInfo> pullInfos = new ArrayList<PullInfo>();
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		pullInfos = dbManager.getPullDAO(userInfo.uId).findDataByAll();

		return pullInfos;
	}

	public ArrayList<PullInfo> getDbPublishPullDataList() {

		ArrayList<PullInfo> pullInfos = new ArrayList<PullInfo>();
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		pullInfos = dbManager.getPublishPullDAO(userInfo.uId).findDataByAll();

		return pullInfos;
	}

	/**
	 * Returns true whenever the record has a folder, whatever the download outcome. With a null or
	 * empty folder the record is deleted without any download, and false is returned.
	 */
	Boolean pullAddData(MailConfig mailConfig, PullInfo pullInfo) {
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		File mailFile = null;
		String dataFolder;
		String localPath;
		Boolean pullflag;
		if (pullInfo.folder != null && !pullInfo.folder.equals("")) {
			dataFolder = pullInfo.folder;
			localPath = FileAccessor.getInstance(userInfo.uId).convertFilePath(
					pullInfo.dataId);
			pullflag = true;
			mailFile = mailManager.receiveMailToFileByDataId(dataFolder,
					pullInfo.dataId, localPath, mailConfig);

			// The record is removed and the version refreshed only when the file exists and maps
			// into SQL successfully.
			if (mailFile != null && mailFile.exists()) {
				if (mailManager.mapMailToSQL(dbManager, mailFile, mailConfig) == true) {
					dbManager.getPullDAO(userInfo.uId).deleteData(pullInfo.dataId);

					versionManager.freshVersion(dbManager, pullInfo);

					pullflag = false;
				}
			}

			// 拉取失败：累计错误次数，超过上限后删除下拉记录
			if (pullflag) {
				// Example: stored counts 0, 1 and 2 become 1, 2 and 3 and the record is kept; at
				// count 3 it is deleted, so a record gets four failed attempts across passes
				// before removal.
				int errorCount = dbManager.getPullDAO(userInfo.uId).getErrorCount(pullInfo.dataId);
				if (errorCount < 3) {
					CommLog.d("服务器邮件不存在,稍后重试");
					dbManager.getPullDAO(userInfo.uId).updateErrorCount(pullInfo.dataId, errorCount + 1);
				} else {
					CommLog.d("服务器邮件不存在，重试次数已满，删除下拉记录");
					dbManager.getPullDAO(userInfo.uId).deleteData(pullInfo.dataId);

					// On giving up, the version is refreshed only if a file was downloaded but
					// could not be mapped.
					if (mailFile != null && mailFile.exists()) {
						versionManager.freshVersion(dbManager, pullInfo);
					}
				}
			}
			return true;
		} else {
			dbManager.getPullDAO(userInfo.uId).deleteData(pullInfo.dataId);
			return false;
		}
	}

	// 添加发布数据
	Boolean pullPublishAddData(PublishInfo publishInfo, PullInfo pullInfo) {
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		File mailFile = null;
		String dataFolder;
		String localPath;

		if (pullInfo.folder != null && !pullInfo.folder.equals("")) {
			dataFolder = pullInfo.folder;
			localPath = FileAccessor.getInstance(userInfo.uId).convertFilePath(
					pullInfo.dataId);
			// Credentials come from the publisher rather than the logged-in user; retries and
			// deletion use the publish-pull table instead of the pull table.
			PublishMailConfig mailConfig = new PublishMailConfig(
					publishInfo.getMailUserInfo());
			Boolean pullflag = true;
			mailFile = mailManager.receiveMailToFileByDataId(dataFolder,
					pullInfo.dataId, localPath, mailConfig);

			if (mailFile != null && mailFile.exists()) {
				if (mailManager.mapMailToSQL(dbManager, mailFile, mailConfig) == true) {
					dbManager.getPublishPullDAO(userInfo.uId).deleteData(pullInfo.dataId);

					versionManager.freshVersion(dbManager, publishInfo,
							pullInfo);

					pullflag = false;
				}
			}

			// 拉取失败：累计错误次数，超过上限后删除下拉记录
			if (pullflag) {
				int errorCount = dbManager.getPublishPullDAO(userInfo.uId)
						.getErrorCount(pullInfo.dataId);
				if (errorCount < 3) {
					CommLog.d("服务器邮件不存在,稍后重试");
					dbManager.getPublishPullDAO(userInfo.uId)
							.updateErrorCount(pullInfo.dataId, errorCount + 1);
				} else {
					CommLog.d("服务器邮件不存在，重试次数已满，删除下拉记录");
					dbManager.getPublishPullDAO(userInfo.uId).deleteData(pullInfo.dataId);

					if (mailFile != null && mailFile.exists()) {
						versionManager.freshVersion(dbManager, publishInfo,
								pullInfo);
					}
				}
			}
			return true;
		} else {
			dbManager.getPublishPullDAO(userInfo.uId).deleteData(pullInfo.dataId);
			return false;
		}
	}

	/**
	 * Deletes the mail file at the path stored in the data table. It then removes the id from the
	 * data, friend data, remind, pull and sync tables, refreshes the version, and returns true.
	 */
	Boolean pullDeleteData(PullInfo pullInfo) {
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		String localPath = dbManager.getDataDAO(userInfo.uId)
				.findMailPathById(pullInfo.dataId);
		// A null path means there is no stored file; the table rows are still removed.
		if (localPath != null) {
			File mailFile = new File(localPath);
			if (mailFile != null && mailFile.exists())
				FileUtils.deleteFile(mailFile);
		}

		dbManager.getDataDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getFriendDataDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getRemindDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getPullDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getSyncDAO(userInfo.uId).deleteData(pullInfo.dataId);

		versionManager.freshVersion(dbManager, pullInfo);
		return true;
	}

	/**
	 * Mirrors pullDeleteData but clears the publish-pull record and refreshes the publisher's
	 * version. The data, friend, remind and sync rows are still looked up under the logged-in
	 * user's id.
	 */
	Boolean pullPublishDeleteData(PublishInfo publishInfo, PullInfo pullInfo) {
		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;

		String localPath = dbManager.getDataDAO(userInfo.uId)
				.findMailPathById(pullInfo.dataId);
		if (localPath != null) {
			File mailFile = new File(localPath);
			if (mailFile != null && mailFile.exists())
				FileUtils.deleteFile(mailFile);
		}

		dbManager.getDataDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getFriendDataDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getRemindDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getPublishPullDAO(userInfo.uId).deleteData(pullInfo.dataId);
		dbManager.getSyncDAO(userInfo.uId).deleteData(pullInfo.dataId);

		versionManager.freshVersion(dbManager, publishInfo,pullInfo);
		return true;
	}

	/**
	 * Returns false without touching the table when offline. Otherwise it fetches records for the
	 * stored minimum version, and also for the maximum version unless the manager's user has
	 * minVersion 0.
	 */
	public Boolean checkPullVersionFromNet() {

		if (ServiceContextUtils.hasInternet() == false) {
			CommLog.d("no network no pull....");
			return false;
		}

		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;
		UserInfo version = versionManager.getVersion(dbManager);

		// The branch tests the minVersion of the manager's userInfo, while the version numbers
		// passed on come from the object read from the database.
		if (userInfo.minVersion == 0) {
			checkoutOldData(dbManager, version.minVersion);
		} else {
			checkoutOldData(dbManager, version.minVersion);
			checkoutNewData(dbManager, version.maxVersion);
		}

		return true;
	}

	public Boolean checkPullVersionFromNet(PublishInfo publishInfo) {

		if (ServiceContextUtils.hasInternet() == false) {
			CommLog.d("no network no pull....");
			return false;
		}

		DBManager dbManager = UserManager.getInstance()
				.getUserInstance(userInfo.uId).dbManager;
		PublishInfo version = versionManager.getVersion(dbManager, publishInfo);

		// Unlike the user variant, the branch here tests the stored version object itself.
		if (version.minVersion == 0) {
			checkoutOldData(dbManager, version,version.minVersion);
		} else {
			checkoutOldData(dbManager, version,version.minVersion);
			checkoutNewData(dbManager, version,version.maxVersion);
		}

		return true;
	}

	/**
	 * An IOException is printed and swallowed, so a failed fetch adds nothing and the caller
	 * carries on with the records already pending.
	 */
	public void checkoutOldData(DBManager dbManager, long minVersion) {
		ArrayList<PullInfo> pullData;
		try {
			pullData = NetManager.checkoutOldData(userInfo, minVersion);
			dbManager.getPullDAO(userInfo.uId).addBatchData(pullData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void checkoutOldData(DBManager dbManager,PublishInfo publishInfo, long minVersion) {
		ArrayList<PullInfo> pullData;
		try {
			pullData = NetManager.checkoutOldData(publishInfo, minVersion);

			dbManager.getPublishPullDAO(userInfo.uId).addBatchData(pullData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void checkoutNewData(DBManager dbManager, long maxVersion) {
		ArrayList<PullInfo> pullData;
		try {
			pullData = NetManager.checkoutNewData(userInfo, maxVersion);
			dbManager.getPullDAO(userInfo.uId).addBatchData(pullData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void checkoutNewData(DBManager dbManager, PublishInfo publishInfo,
			long maxVersion) {
		ArrayList<PullInfo> pullData;
		try {
			pullData = NetManager.checkoutNewData(publishInfo, maxVersion);
			dbManager.getPublishPullDAO(userInfo.uId).addBatchData(pullData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// maxNum 为 0 时不限制拉取条数
	public ReturnInfo doPublishPullData(PublishInfo publishInfo, int maxNum) {
		// Unlike doPullData, the broadcast is sent after each record is handled. A non-zero maxNum
		// caps how many records this pass visits, and unvisited records stay pending; for example,
		// maxNum 3 with 10 pending stops after the third.
		if (!canDoPullData()) {
			return new ReturnInfo(1,
					"没有联网");
		}

		if (isPulling) {
			return new ReturnInfo(
					2, "正在拉取数据");
		}

		isPulling = true;

		checkPullVersionFromNet(publishInfo);

		ArrayList<PullInfo> pullInfos = getDbPublishPullDataList();

		int z = 0;
		Intent intentBrod;
		for (PullInfo pullInfo : pullInfos) {

			String serverOperate = pullInfo.operate;
			if ("a".equals(serverOperate)) {
				pullPublishAddData(publishInfo, pullInfo);
			} else if ("d"
					.equals(serverOperate)) {
				pullPublishDeleteData(publishInfo, pullInfo);
			}

			z++;

			intentBrod = new Intent();
			intentBrod.setAction("com.weldario.mark.service.data_publish_pull");
			intentBrod.putExtra("pull_name", publishInfo.nickname);
			intentBrod.putExtra("pull_dataid", pullInfo.dataId);
			intentBrod.putExtra("pull_current_num", z);
			intentBrod.putExtra("pull_total_num", pullInfos.size());
			context.sendBroadcast(intentBrod);

			CommUtils.SleepMsec(200);
			if (z != 0 && z % 5 == 0 && z < 10) {
				CommUtils.SleepMsec(500);
			}
			
			if (maxNum != 0 && z >= maxNum) {
				break;
			}
		}

		isPulling = false;

		return new ReturnInfo(0);
	}

	/**
	 * Sends the final status on the same action as per-record progress, told apart by the
	 * pull_status and pull_msg extras taken from the ReturnInfo.
	 */
	public void endPullDataBroadCast(ReturnInfo returninfo) {
		Intent intentBrod = new Intent();
		intentBrod.setAction("com.weldario.mark.service.data_pull");
		intentBrod.putExtra("pull_status", returninfo.msgId);
		intentBrod.putExtra("pull_msg", returninfo.msg);
		context.sendBroadcast(intentBrod);
	}
}
