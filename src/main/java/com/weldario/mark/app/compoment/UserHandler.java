/*
 * Runs one user's background mail work on its own message thread. initStart must be called first:
 * it creates the HandlerThread and its Handler, then starts two Timers that post a pull check
 * (102) and a sync check (105). processTask routes each message code to building, deleting,
 * syncing, pulling or importing, and the slow mail calls run on AsyncTaskUtils workers. The
 * handler thread and these workers share the int counters and flags. Once isActive is false, the
 * handler quits only after countBuildMail, pullFlag, syncFlag and deleteFlag are all zero.
 * canDoData gates network work on internet access, wifi and the "sync" preference.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.file.FileAccessor;
import com.weldario.mark.model.mail.MailConfig;
import com.weldario.mark.model.mail.MailSMTP;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.MailManager;
import com.weldario.mark.model.manager.PullManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Store;

/**
 * 使用一个单独的线程和队列来维护当前的用户处理类
 */
public class UserHandler {

	/**
	 * Stays null until initStart runs, and the timer tasks post to it, so nothing may send
	 * messages before initStart.
	 */
	public Handler subTaskHandler;
	/**
	 * The name joins the username with a 0–999 suffix from Math.random(), for example
	 * "SubThread:alice_417".
	 */
	public HandlerThread subTaskThread;
	/**
	 * checkSyncData can replace this object after it registers a device user.
	 */
	public UserInfo userInfo;
	/**
	 * Built from userInfo in the constructor; resetUserInfo later rewrites its account fields in
	 * place.
	 */
	public MailConfig mailConfig;

	/**
	 * Read in the constructor and again when an inactive handler winds down, where it decides
	 * together with isDeviceUser whether an import broadcast is due.
	 */
	public boolean isToUserNewReg;
	/**
	 * Becomes true once the import broadcast is sent, so later messages reaching the inactive
	 * handler don't send it again.
	 */
	public boolean isSendMsgToUser;
	/**
	 * Sent as the "username" extra of the import broadcast.
	 */
	public String toUserName;
	/**
	 * 标示当前用户是否有效
	 */
	public boolean isActive = false;
	/**
	 * True when the username equals CommUtils.getDeviceId().
	 */
	public boolean isDeviceUser; // 是否为设备用户

	/**
	 * 构建邮件标志 0,count==0,可以退出线程;list>0 不能退出线程
	 */
	private int countBuildMail = 0;

	/**
	 * 下拉邮件标志 0,count==0,可以退出线程;list>0 不能退出线程
	 */
	private int pullFlag = 0;

	/**
	 * 同步邮件标志 0,count==0,可以退出线程;list>0 不能退出线程
	 */
	private int syncFlag = 0;

	/**
	 * 下拉邮件主进程以及同步线程标志 0,count==0,可以退出线程;list>0 不能退出线程
	 */
	private int pullThreadFlag = 0;
	/**
	 * The sync worker sets this to 1 for the length of its pass, and case 105 skips while it is
	 * nonzero; pullThreadFlag works the same way for case 102.
	 */
	private int syncThreadFlag = 0;

	/**
	 * 标志位 0,count==0,可以退出线程;list>0 不能退出线程
	 */
	private int addFlag = 0;
	/**
	 * Held at 1 during the IMAP delete in deleteMail, so the inactive handler won't quit while
	 * that delete runs.
	 */
	private int deleteFlag = 0;

	/**
	 * 导入数据是否已经完全初始化位 0,初始化完毕;非0 未完成
	 */
	private int importFlag = 0;
	/**
	 * Keeps importData runs one at a time; importFlag separately counts imports that are queued or
	 * running.
	 */
	private final Object importLock = new Object();

	/*******************************************************************************/

	Context ctx;
	TimerTask pullTask;
	TimerTask syncTask;
	/**
	 * Each Timer runs its task on its own thread, so the 102 and 105 posts come from outside the
	 * handler thread.
	 */
	Timer pullTimer;
	Timer syncTimer;

	/**
	 * Marks the handler active and builds the MailConfig from the user. A non-device user gets an
	 * importFlag of 1 when isToUserNewReg is set, and pull and sync checks skip while importFlag
	 * is nonzero.
	 */
	public UserHandler(UserInfo u) {
		isActive = true;
		ctx = CommUtils.getContext();
		userInfo = u;
		mailConfig = new MailConfig(userInfo);
		if (CommUtils.getDeviceId().equals(userInfo.username)) {
			isDeviceUser = true;
		} else {
			if (isToUserNewReg) {
				importFlag = 1;// 设置导入标志位为1
			} else {
				importFlag = 0;
			}
		}
	}
	
	/**
	 * Swaps in the new user and copies its email and password into mailConfig, so later SMTP and
	 * IMAP calls use the new account. The from and to addresses are both set to the user's own
	 * email; other mailConfig fields are kept.
	 */
	public void resetUserInfo(UserInfo u){
		userInfo = u;
		mailConfig.userName = userInfo.email;
		mailConfig.password = userInfo.password;
		mailConfig.fromAddress = userInfo.email;
		mailConfig.toAddress = userInfo.email;		
	}

	/**
	 * Order matters here. File access for the user is set up before any file paths are used. The
	 * thread is started before getLooper() is called. The handler exists before the timers are
	 * scheduled, because the timer tasks post to it.
	 */
	public void initStart() {
		FileAccessor.getInstance(userInfo.username).initFileAccess(
				CommUtils.getContext(), userInfo.username);
		subTaskThread = new HandlerThread("SubThread" + ":"
				+ userInfo.username + "_" + (int) (Math.random() * 1000));
		subTaskThread.start();
		RemindManager.reRegisterRemind(userInfo.username);
		subTaskHandler = new Handler(subTaskThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLog.d("handleMessage SubThread:"
						+ Thread.currentThread().getName() + "isActive:"
						+ isActive);
				// An active handler does the work. An inactive one receives messages only to
				// decide whether it may shut down.
				if (isActive) {
					processTask(msg);
				} else {
					// While any counter is nonzero the handler only logs and stays alive. A later
					// message, such as the next 60-second timer tick, checks again and quits once
					// all are zero.
					if (countBuildMail == 0 && pullFlag == 0 && syncFlag == 0
							&& deleteFlag == 0) {
						// A device user whose data goes to a newly registered account sends
						// IMPORT_USER_MAIL once, naming toUserName as target and this user as
						// fromUser. Otherwise importFlag is reset to 0.
						if (isDeviceUser && isToUserNewReg && !isSendMsgToUser){
							Intent importIntent = new Intent();
							importIntent
									.setAction("com.weldario.mark.app.component.IMPORT_USER_MAIL");
							importIntent.putExtra("username", toUserName);
							importIntent
									.putExtra("fromUser", userInfo.username);
							CommUtils.getContext().sendBroadcast(importIntent);
							isSendMsgToUser = true;
							CommLog.d(Thread.currentThread().getName()
									+ ":当前设备用户且toUser为新注册用户，从设备导入数据到："
									+ toUserName);
						}else{
							importFlag = 0;
						}
						CommLog.d(Thread.currentThread().getName()
								+ ":当前用户为非活动状态，任务结束，退出线程");
						// Called on the handler thread itself, from inside handleMessage.
						quit();
					} else {
						CommLog.d(Thread.currentThread().getName()
								+ ":有正在编辑的邮件，当前线程不能退出，countBuildMail："
								+ countBuildMail + " pullFlag:" + pullFlag
								+ " syncFlag:" + syncFlag);
					}
				}
			}
		};
		/** 首次运行，处理数据第一条 */
		if (CommUtils.getPreferenceBoolean("firstrun", true)
				&& userInfo.username.equals(CommUtils.getDeviceId())) {
			// 一次性开销
			AsyncTaskUtils.execute(new Runnable() {
				@Override
				public void run() {
					// This one-time work runs only when the "firstrun" preference is true (default
					// true) and this is the device user. It runs on a worker thread, not on the
					// handler thread.
					processFirstRun();
					// 保存第一次运行的标志
					CommUtils.savePreference("firstrun", false);
				}
			});
		} else {
			CommLog.d("isFirstRun:false");
		}
		// The pull and sync timers are separate, so at any one tick the order in which 102 and 105
		// arrive is not fixed.
		pullTimer = new Timer();
		pullTask = new TimerTask() {
			@Override
			public void run() {
				CommLog.d(Thread.currentThread().getName()
						+ ": Const.MSG_CHECK_MAIL:");
				// 检查下拉邮件
				subTaskHandler.sendEmptyMessage(102);
			}
		};
		syncTimer = new Timer();
		syncTask = new TimerTask() {
			@Override
			public void run() {
				CommLog.d(Thread.currentThread().getName()
						+ ": Const.MSG_CHECK_MAIL:");
				// 检查同步邮件
				subTaskHandler.sendEmptyMessage(105);
			}
		};
		// Each task first runs after 5000 ms and then every 60000 ms until quit cancels its timer.
		syncTimer.schedule(syncTask, 5000, 60000);
		pullTimer.schedule(pullTask, 5000, 60000);
	}

	/**
	 * The timers are cancelled before the looper stops, so no new 102 or 105 messages are posted
	 * to a finished thread; HandlerThread.quit drops any messages still pending.
	 */
	private void quit() {
		pullTimer.cancel();
		syncTimer.cancel();
		subTaskThread.quit();
		CommLog.d((Thread.currentThread().getName() + ":quit:" + userInfo.username));
	}

	/**
	 * Usually runs on the handler thread. Messages 101 and 103 arrive through dispatchMessage, so
	 * they run inside the check that sent them.
	 */
	public void processTask(Message msg) {
		switch (msg.what) {

		case 100: // 构建邮件
			// msg.obj must be a DataInfo for codes 100, 106 and 107; any other type throws
			// ClassCastException.
			final DataInfo info = (DataInfo) msg.obj;
			// The count goes up on the handler thread before the work is handed off, so the
			// shutdown check already sees this build before the worker starts.
			synchronized (UserHandler.this) {
				countBuildMail++;
			}
			AsyncTaskUtils.execute(new Runnable() {
				@Override
				public void run() {
					CommLog.d(Thread.currentThread().getName()
							+ "：build mail start...count:" + countBuildMail);
					buildMail(info);
					synchronized (UserHandler.this) {
						countBuildMail--;
					}
					CommLog.d(Thread.currentThread().getName()
							+ "：build mail end...count:" + countBuildMail);
				}
			});
			break;
		case 101: // 同步邮件
			// Code 101 comes only from checkSyncData, after the network check has passed.
			syncRecord(userInfo);
			break;
		case 102: // 检查下拉邮件
			CommLog.d(Thread.currentThread().getName()
					+ ": MSG_CHECK_PULL_MAIL...start...准备异步邮件检查");
			if (importFlag != 0) {
				CommLog.d(Thread.currentThread().getName()
						+ ": MSG_CHECK_PULL_MAIL...end...数据还未导入，不能检查邮件!!!!!!!!!!!!!!!!!!!");
				break;
			}
			// Prevents a second pull pass while the previous pullRecord worker is still running.
			if (pullThreadFlag != 0) {
				CommLog.d(Thread.currentThread().getName()
						+ ": MSG_CHECK_PULL_MAIL...end...下拉线程正在进行中，不能检查邮件!!!!!!!!!!!!!!!!!!!");
				break;
			}
			checkPullData();
			CommLog.d(Thread.currentThread().getName()
					+ ": MSG_CHECK_PULL_MAIL...end...结束异步邮件检查");
			break;
		case 103: // 下拉邮件
			pullRecord(userInfo);
			break;
		case 105: // 检查同步邮件
			CommLog.d(Thread.currentThread().getName()
					+ ": MSG_CHECK_SYNC_MAIL...start...准备异步邮件检查");
			if (importFlag != 0) {
				CommLog.d(Thread.currentThread().getName()
						+ ": MSG_CHECK_SYNC_MAIL...end...数据还未导入，不能检查邮件!!!!!!!!!!!!!!!!!!!");
				break;
			}
			if (syncThreadFlag != 0) {
				CommLog.d(Thread.currentThread().getName()
						+ ": MSG_CHECK_SYNC_MAIL...end...同步线程正在进行中，不能检查邮件!!!!!!!!!!!!!!!!!!!");
				break;
			}
			checkSyncData();
			CommLog.d(Thread.currentThread().getName()
					+ ": MSG_CHECK_SYNC_MAIL...end...结束异步邮件检查");
			break;
		case 106: // 删除邮件
			final DataInfo dInfo = (DataInfo) msg.obj;
			deleteMail(dInfo);
			break;
		case 107: // 下拉单个邮件
			final DataInfo pInfo = (DataInfo) msg.obj;
			pullOneRecord(userInfo, pInfo);
			break;
		// importFlag stays nonzero while importData runs, which makes the 102 and 105 checks skip.
		case 104: // 导入用户数据
			// For code 104, msg.obj is the source username as a String.
			String fromUser = (String) msg.obj;
			CommLog.d(Thread.currentThread().getName() + ": 导入数据从" + fromUser
					+ " to " + userInfo.username);
			// The count goes up before the worker is queued, so pull and sync checks are blocked
			// from this point on.
			synchronized (UserHandler.this) {
				// 导入操作开始
				importFlag++;
			}
			AsyncTaskUtils.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (importLock) {
						importData(fromUser, userInfo);
					}
					synchronized (UserHandler.this) {
						// 导入操作结束
						importFlag--;
					}
				}
			});
			// This logs as soon as the import is queued; importData may still be running.
			CommLog.d(Thread.currentThread().getName() + ": 导入数据从" + fromUser
					+ " to " + userInfo.username + "结束");
			break;
		default:
			break;
		}
	}

	/**
	 * 将注册完毕的邮件加入到服务器上。然后更新本地的数据信息。
	 */
	public void buildMail(DataInfo info) {
		// Runs on a worker. If saveMail fails, nothing else happens. If the network is not
		// allowed, or sendMail fails, syncFlag is set to "1"; syncRecord queries records with flag
		// "1", so the upload is retried later. A successful send removes the sync record.
		CommLog.d(Thread.currentThread().getName() + ": MSG_BUILD_MAIL...start");
		if (MailManager.saveMail(info.mailInfo, mailConfig, info.mailPath)) {
			if (canDoData()) {
				addFlag = 1;
				if (MailManager.sendMail(info.dataId, mailConfig)) {
					SyncManager.deleteSyncRecord(info.syncInfo, userInfo.username);
					CommLog.d("邮件同步成功 dataid " + info.dataId);
				} else {
					info.syncInfo.syncFlag = "1";
					SyncManager.updateSyncRecord(info.syncInfo, userInfo.username);
				}
				addFlag = 0;
			} else {
				info.syncInfo.syncFlag = "1";
				SyncManager.updateSyncRecord(info.syncInfo, userInfo.username);
			}
			info.releaseBitmap();
		}
		CommLog.d(Thread.currentThread().getName() + ": MSG_BUILD_MAIL...ok");
	}

	/**
	 * 将待删除的邮件在服务器上进行删除，失败时标记为待同步。
	 */
	public void deleteMail(DataInfo info) {
		// Runs on the handler thread and hands only the IMAP delete to a worker. Without wifi or
		// sync permission, the record is marked "1" so syncRecord retries it as operation 2003.
		CommLog.d(Thread.currentThread().getName()
				+ ": MSG_DELETE_MAIL...start");
		if (canDoData()) {
			AsyncTaskUtils.execute(new Runnable() {
				@Override
				public void run() {
					deleteFlag = 1;
					if (MailManager.deleteMailByIMAP(
							CommUtils.convertMailPath(info.dataId), info.dataId,
							mailConfig)) {
						SyncManager.deleteSyncRecord(info.syncInfo, userInfo.username);
						CommLog.d("删除邮件同步成功 dataid " + info.dataId);
					} else {
						info.syncInfo.syncFlag = "1";
						SyncManager.updateSyncRecord(info.syncInfo, userInfo.username);
					}
					deleteFlag = 0;
				}
			});
		} else {
			info.syncInfo.syncFlag = "1";
			SyncManager.updateSyncRecord(info.syncInfo, userInfo.username);
		}
		info.releaseBitmap();
		CommLog.d(Thread.currentThread().getName() + ": MSG_DELETE_MAIL.. end");
	}

	/**
	 * 根据版本信息检查服务器上需要下拉的数据，然后触发下拉
	 */
	void checkPullData() {
		// Chooses a fetch from the stored version range. If min and max are both 0, it fetches all
		// old data from version 0. If min is 0 and max is above 0, for example 40, it fetches data
		// newer than 40 and sets min to 40. If min is above 1 and max is at least min, it fetches
		// data older than min. If min is 1, it fetches only newer data. Any other range skips the
		// fetch but still starts the pull.
		if (CommUtils.hasInternet()) {
			if (canDoData()) {
				// 同步用户信息
				UserManager.getVersion(userInfo);
				// 最小版本和最大版本都为0
				if (userInfo.minVersion == 0 && userInfo.maxVersion == 0) {
					PullManager.checkoutOldData(userInfo, 0);
					UserManager.updateMaxVersion(userInfo,
							PullManager.getMaxVersion(userInfo));
					UserManager.updateMinVersion(userInfo, userInfo.minVersion);
				}
				// 最小版本为0，则获取新增的数据
				else if (userInfo.minVersion == 0 && userInfo.maxVersion > 0) {
					PullManager.checkoutNewData(userInfo, userInfo.maxVersion);
					UserManager.updateMinVersion(userInfo, userInfo.maxVersion);
				}
				// 检测是否存在老的数据需要获取
				else if (userInfo.minVersion > 1
						&& userInfo.maxVersion >= userInfo.minVersion) {
					PullManager.checkoutOldData(userInfo, userInfo.minVersion);
					UserManager.updateMinVersion(userInfo, userInfo.minVersion);
				}
				// 检测是否存在新增的数据需要获取
				else if (userInfo.minVersion == 1) {
					PullManager.checkoutNewData(userInfo, userInfo.maxVersion);
					UserManager
							.updateMaxVersion(userInfo, userInfo.maxVersion);
				}
				// 获取一个异步下拉的消息
				Message message = subTaskHandler.obtainMessage();
				message.what = 103;
				subTaskHandler.dispatchMessage(message);
			} else {
				CommLog.d("no wifi no sync....");
			}
		} else {
			CommLog.d("no network no sync....");
		}
	}

	/**
	 * 必要时注册设备用户，然后触发邮件同步。
	 */
	void checkSyncData() {
		// The device-id user is registered first if the server doesn't know it. If the reply has
		// no email, the method returns without syncing, and the next timer tick tries the
		// registration again.
		if (CommUtils.hasInternet()) {
			// 以DeviceId为用户名的用户没有进行过注册
			if (!UserManager.checkDidRegister(userInfo.username)) {
				CommLog.d(Thread.currentThread().getName()
						+ ":注册设备用户....start:" + userInfo.username);
				// Replaces this handler's userInfo. resetUserInfo is then called on the handler
				// that UserCenter holds for this username, which updates that handler's
				// mailConfig.
				userInfo = UserManager.registerDidUser(userInfo.username);
				if (userInfo.email == null || "".equals(userInfo.email)) {
					CommLog.d(Thread.currentThread().getName()
							+ ":注册设备用户....error：" + userInfo.username);
					return;
				} else {
					CommLog.d(Thread.currentThread().getName()
							+ ":注册设备用户....ok:" + userInfo.username);
					UserCenter.getInstance()
							.getUserHandler(userInfo.username)
							.resetUserInfo(userInfo);
				}
			}
			CommLog.d(Thread.currentThread().getName() + ":当前用户:"
					+ userInfo.username);
			if (canDoData()) {
				Message message = subTaskHandler.obtainMessage();
				message.what = 101;
				subTaskHandler.dispatchMessage(message);
			} else {
				CommLog.d("no wifi no sync....");
			}
		} else {
			CommLog.d("no network no sync....");
		}
	}

	/**
	 * The parameter hides the field. Only records whose flag is "1" are loaded, and an empty list
	 * starts no worker.
	 */
	void syncRecord(UserInfo userInfo) {
		if (canDoData()) {
			final ArrayList<SyncInfo> list = DBManager.getSyncDAO(
					CommUtils.getContext(), userInfo.username).findDataByAll(
					"1");
			// 取同步邮件个数
			final int size = list.size();
			CommLog.d("需要同步的邮件个数 " + size);
			if (size != 0) {
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						// Set inside the worker, so syncThreadFlag stays 0 when there are no
						// records.
						syncThreadFlag = 1;
						CommLog.d(Thread.currentThread().getName()
								+ ": MSG_SYNC_MAIL...start...准备同步邮件");
						for (int i = 0; i < size; i++) {
							// Each record re-checks isActive and canDoData, and the loop stops at
							// the first failure. setSyncTime still runs after a loop that stopped
							// early.
							if (isActive) {
								if (canDoData()) {
									syncFlag = 1;
									SyncInfo info = list.get(i);
									// 2001/2002: 新增或更新, 2003: 删除
									if ("2001".equals(info.operate)
											|| "2002"
													.equals(info.operate)) {
										File mailFile = MailManager.existMail(
												info.dataId, mailConfig);
										if (mailFile != null) {
											if (MailSMTP
													.sendTextMailFromFile(
															mailFile, mailConfig)) {
												SyncManager.deleteSyncRecord(
														info, userInfo.username);
												CommLog.d("新增或更新邮件同步成功 dataid "
														+ info.dataId);
											}
										} else {
											SyncManager.deleteSyncRecord(info,
													userInfo.username);
											CommLog.d("本地邮件不存在，新增或更新邮件失败"
													+ info.dataId);
										}
									} else if ("2003"
											.equals(info.operate)) {
										if (MailManager
												.deleteMailByIMAP(
														CommUtils
																.convertMailPath(info.dataId),
														info.dataId, mailConfig)) {
											SyncManager.deleteSyncRecord(info,
													userInfo.username);
											CommLog.d("删除邮件同步成功 dataid "
													+ info.dataId);
										}
									}
									syncFlag = 0;
								} else {
									CommLog.d("syncRecord no wifi ");
									break;
								}
							} else {
								CommLog.d("当前线程结束，退出同步邮件 " + size);
								break;
							}
						}
						UserManager.setSyncTime(userInfo);
						CommLog.d(Thread.currentThread().getName()
								+ ": MSG_SYNC_MAIL...end...结束同步邮件");
						syncThreadFlag = 0;
					}
				});
			}
		} else {
			CommLog.d("syncRecord no wifi ");
		}
	}

	/**
	 * One worker handles the whole pass. It opens one Store, brackets the pass with the "ispull"
	 * preference and the PULL_START/PULL_END broadcasts, and closes the Store at the end.
	 */
	void pullRecord(UserInfo user) {
		if (canDoData()) {
			final ArrayList<PullInfo> list = DBManager.getPullDAO(
					CommUtils.getContext(), user.username).findDataByAll();
			// 取下拉邮件个数
			final int size = list.size();
			CommLog.d("需要下拉的邮件个数 " + size);
			if (size != 0) {
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						pullThreadFlag = 1;
						CommLog.d(Thread.currentThread().getName()
								+ ": MSG_PULL_MAIL...start...准备下拉邮件");
						Store store = null;
						if (size != 0) {
							CommUtils.savePreference("ispull", true);
							Intent pullIntent = new Intent();
							pullIntent
									.setAction("com.weldario.mark.app.PULL_START");
							CommUtils.getContext().sendBroadcast(pullIntent);
							CommLog.d("发送下拉开始广播 ");
							store = MailManager.getStore(mailConfig);
							CommLog.d("Store " + store);
						}
						for (int i = 0; i < size; i++) {
							if (isActive) {
								if (canDoData()) {
									// 同步标志位设为1
									pullFlag = 1;
									PullInfo info = list.get(i);
									String folder = null;
									// The record's own folder is used when it is non-empty;
									// otherwise the folder is derived from dataId. A null result
									// drops the record.
									if (info.folder != null
											&& !info.folder.equals("")) {
										folder = info.folder;
									} else {
										folder = CommUtils
												.convertMailPath(info.dataId);
									}
									if (folder == null) {
										DBManager
												.getPullDAO(
														CommUtils.getContext(),
														user.username)
												.deleteData(info.dataId);
										CommLog.d("拉取邮件，文件夹错误 ");
									} else {
										String file = FileAccessor.getInstance(
												user.username).convertFilePath(
												info.dataId);
										String operate = list.get(i).operate;
										CommLog.d("需要下拉： " + folder
												+ " mailid " + info.dataId
												+ " 操作： " + operate + " 本地路径： "
												+ file);
										// a: 新增, d: 删除
										if ("a"
												.equals(operate)) {
											CommLog.d("开始下拉a操作 ");
											File f = MailManager
													.receiveMailToFileByDataId(
															folder,
															info.dataId, file,
															store);
											// Old local data and sync rows for this id are deleted
											// before the mail is mapped into SQL. The pull record
											// is removed only if mapping succeeds, so a failed
											// mapping is retried next pass.
											if (f != null && f.exists()) {
												CommLog.d("服务器邮件存在");
												// 本地删除旧的数据
												DBManager
														.getDataDAO(
																CommUtils
																		.getContext(),
																user.username)
														.deleteData(
																info.dataId);
												DBManager
														.getSyncDAO(
																CommUtils
																		.getContext(),
																user.username)
														.deleteData(
																info.dataId);
												if (MailManager.mapMailToSQL(
														user, f, mailConfig)) {
													DBManager
															.getPullDAO(
																	CommUtils
																			.getContext(),
																	user.username)
															.deleteData(
																	info.dataId);
												}
											} else {
												int error = DBManager
														.getPullDAO(
																CommUtils
																		.getContext(),
																user.username)
														.getErrorCount(
																info.dataId);
												// The download is retried while the stored error
												// count is below 5. A stored count of 4 becomes 5;
												// the next failure then sees 5 and deletes the
												// record. Operations other than "a" or "d" leave the
												// record untouched.
												if (error < 5) {
													CommLog.d("服务器邮件不存在,稍后重试");
													DBManager
															.getPullDAO(
																	CommUtils
																			.getContext(),
																	user.username)
															.updateErrorCount(
																	info.dataId,
																	error + 1);
												} else {
													CommLog.d("服务器邮件不存在，重试次数已满，删除下拉记录");
													DBManager
															.getPullDAO(
																	CommUtils
																			.getContext(),
																	user.username)
															.deleteData(
																	info.dataId);
												}
											}
											CommLog.d("结束下拉a操作 ");
										} else if ("d"
												.equals(operate)) {
											CommLog.d("开始删除d操作 ");
											DataManager.deleteDataById(
													userInfo, info.dataId);
											DBManager.getPullDAO(
													CommUtils.getContext(),
													user.username).deleteData(
													info.dataId);
											CommLog.d("结束删除d操作 ");
										}
										// Each record pauses 200 ms. Indexes 0, 5, 10 and so on
										// also broadcast REFRESH_DATA and pause another 500 ms, so
										// the first record refreshes the view at once.
										pullFlag = 0;
										try {
											CommLog.d("暂停0.2秒");
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (i % 5 == 0) {
											Intent pullIntent = new Intent();
											pullIntent
													.setAction("com.weldario.mark.app.REFRESH_DATA");
											CommUtils.getContext()
													.sendBroadcast(pullIntent);
											CommLog.d("发送下拉刷新广播 ");
											try {
												CommLog.d("暂停0.5秒");
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									CommLog.d("pullRecord no wifi ");
									break;
								}
							} else {
								CommLog.d("当前线程结束，退出下拉邮件 " + size);
								break;
							}
						}
						if (store != null) {
							MailManager.closeStore(store);
						}
						if (size != 0) {
							CommUtils.savePreference("ispull", false);
							Intent pullIntent = new Intent();
							pullIntent
									.setAction("com.weldario.mark.app.PULL_END");
							CommUtils.getContext().sendBroadcast(pullIntent);
							CommLog.d("发送下拉结束广播 ");
						}
						CommLog.d(Thread.currentThread().getName()
								+ ": MSG_SYNC_MAIL...end...结束下拉邮件");
						pullThreadFlag = 0;
					}
				});
			}
		} else {
			CommLog.d("pullRecord no wifi ");
		}
	}

	/**
	 * 下拉一个帖子
	 */
	void pullOneRecord(UserInfo user, DataInfo info) {
		if (canDoData()) {
			final String folder = CommUtils.convertMailPath(info.dataId);
			if (folder == null) {
				DBManager
						.getPullDAO(CommUtils.getContext(), user.username)
						.deleteData(info.dataId);
				CommLog.d("拉取邮件，文件夹错误 ");
			} else {
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						Store store = MailManager.getStore(mailConfig);
						String file = FileAccessor
								.getInstance(user.username).convertFilePath(
										info.dataId);
						File f = MailManager
								.receiveMailToFileByDataId(folder,
										info.dataId, file, store);
						MailManager.mapMailToSQL(user, f,
								mailConfig);
						if (store != null) {
							MailManager.closeStore(store);
						}
						Intent pullIntent = new Intent();
						pullIntent
								.setAction("com.weldario.mark.app.REFRESH_DATA");
						CommUtils.getContext().sendBroadcast(
								pullIntent);
					}
				});
			}
		} else {
			CommLog.d("pullRecord no wifi ");
		}
	}

	/**
	 * Moves one user's local data into another. The version range is copied to toUser, then
	 * fromUser's versions are zeroed and its user row deleted. Data, sync, pull and tag rows are
	 * each read, batch-added to toUser, and then deleted from fromUser; each read comes before its
	 * delete so the rows still exist.
	 */
	void importData(String fromUser, UserInfo toUser) {
		/*----版本信息----*/
		// 当前用户版本信息
		long minVersion = DBManager.getUserDAO(CommUtils.getContext(), fromUser)
				.getMinVersion();
		long maxVersion = DBManager.getUserDAO(CommUtils.getContext(), fromUser)
				.getMaxVersion();
		// 更新toUser的版本号
		DBManager.getUserDAO(CommUtils.getContext(), toUser.username)
				.updateMaxVersion(maxVersion);
		DBManager.getUserDAO(CommUtils.getContext(), toUser.username)
				.updateMinVersion(minVersion);
		// 将当前用户的版本号置为0
		DBManager.getUserDAO(CommUtils.getContext(), fromUser)
				.updateMaxVersion(0);
		DBManager.getUserDAO(CommUtils.getContext(), fromUser)
				.updateMinVersion(0);
		DBManager.getUserDAO(CommUtils.getContext(), fromUser).deleteUser();
		/*----数据信息----*/
		ArrayList<DataInfo> dataAl = DBManager.getDataDAO(
				CommUtils.getContext(), fromUser).findDataByAll(null);
		DBManager.getDataDAO(CommUtils.getContext(), toUser.username)
				.addBatchData(dataAl);
		// 移除全部发帖信息
		DBManager.getDataDAO(CommUtils.getContext(), fromUser).deleteAllData();
		/*----同步信息----*/
		ArrayList<SyncInfo> syncAl = DBManager.getSyncDAO(
				CommUtils.getContext(), fromUser).findDataByAll(null);
		DBManager.getSyncDAO(CommUtils.getContext(), toUser.username)
				.addBatchData(syncAl);
		// 移除全部同步数据
		DBManager.getSyncDAO(CommUtils.getContext(), fromUser).deleteAllData();
		/*----下拉信息----*/
		ArrayList<PullInfo> pullAl = DBManager.getPullDAO(
				CommUtils.getContext(), fromUser).findDataByAll();
		DBManager.getPullDAO(CommUtils.getContext(), toUser.username)
				.addBatchData(pullAl);
		// 移除全部下拉数据
		DBManager.getPullDAO(CommUtils.getContext(), fromUser).deleteAllData();
		/*----标签信息----*/
		ArrayList<String> tagAl = DBManager.getTagDAO(CommUtils.getContext(),
				fromUser).findDataByAll();
		DBManager.getTagDAO(CommUtils.getContext(), toUser.username)
				.addBatchData(tagAl);
		// 移除全部标签
		DBManager.getTagDAO(CommUtils.getContext(), fromUser).deleteAllData();
	}

	/**
	 * 判断是否有网络、是否为wifi以及同步设置是否打开
	 */
	private boolean canDoData() {
		// All three must hold: internet access, wifi, and the "sync" preference, which counts as
		// on when unset.
		return CommUtils.hasInternet()
			&& CommUtils.isWifi(ctx)
			&& CommUtils.getPreferenceBoolean("sync", true);
	}

	/**
	 * Copies a mail file bundled in the app's assets into the user's note category path and maps
	 * it as the first note. An IOException is only printed, and "firstrun" is still set to false,
	 * so this is not tried again.
	 */
	public void processFirstRun() {
		try {
			String assetsEmlPath = "1001_1439006435155.eml";
			InputStream is = ctx.getAssets().open("eml/" + assetsEmlPath);
			File pathEml = new File(FileAccessor.getInstance(userInfo.username).categoryNotePath, assetsEmlPath);
			FileUtils.saveStreamToFile(is, pathEml);
			CommLog.d("pathEml:" + pathEml.getAbsolutePath() + " "
					+ pathEml.exists());
			MailManager.mapFirstNote(userInfo, pathEml, mailConfig);
		} catch (IOException e) {
			e.printStackTrace();
		}
		CommLog.d("isFirstRun:true");
		CommUtils.savePreference("firstrun", false);
	}
}
