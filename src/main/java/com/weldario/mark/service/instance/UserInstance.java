/*
 * Holds one user's session in the service: the user record read from the database, four managers
 * built for that user, a worker HandlerThread with its Handler, and a repeating Timer. initStart
 * must run before any request method, because each one routes a Message through subTaskHandler,
 * which only initStart assigns; quit stops the timer and thread again. processTask turns each
 * message code into a job handed to AsyncTaskUtils.execute, and that job runs the pull, sync,
 * build or delete steps. Build steps read a record, derive cache data and its mail path, save it,
 * and then record or start a sync depending on whether the user id equals the device id.
 */
package com.weldario.mark.service.instance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.manager.CacheManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.DraftManager;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.mark.service.manager.PullManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.SyncManager;
import com.weldario.mark.service.worker.NoteWorker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserInstance {
    /**
     * Replaced in the constructors by the record initUser reads, so it is null when the user id
     * was null or empty; initStart refuses to start in that case.
     */
    public UserInfo userInfo;
    public Context context;

    // Manager
    public final DBManager dbManager;
    public final PullManager pullManager;
    public final SyncManager syncManager;
    public final DraftManager draftManager;
    // Thread Define
    public HandlerThread subTaskThread;
    /**
     * Assigned only in initStart; every do* method that builds a Message dereferences it, so
     * calling one before initStart fails.
     */
    public Handler subTaskHandler;

    // Status
    public Boolean isActive = false;

    /**
     * The UserInfo built here is only a lookup key: initUser returns the stored record, and that
     * returned object, not this one, is what the four managers receive.
     */
    public UserInstance(Context c, String userId) {
        userInfo = new UserInfo();
        context = c;
        userInfo.userid = userId;
        userInfo = initUser(c, userInfo);
        dbManager = new DBManager(context, userInfo);
        pullManager = new PullManager(context, userInfo);
        syncManager = new SyncManager(context, userInfo);
        draftManager = new DraftManager(context, userInfo);
    }

    /**
     * Same as the other constructor except that the password is set on the lookup object; the
     * instance keeps whatever UserInfo the DAO returns.
     */
    public UserInstance(Context c, String userId, String password) {
        userInfo = new UserInfo();
        context = c;
        userInfo.userid = userId;
        userInfo.password = password;
        userInfo = initUser(c, userInfo);
        dbManager = new DBManager(context, userInfo);
        pullManager = new PullManager(context, userInfo);
        syncManager = new SyncManager(context, userInfo);
        draftManager = new DraftManager(context, userInfo);
    }

    /**
     * Uses a temporary DBManager for the given user to read the stored UserInfo through the user
     * DAO; null or empty ids skip the lookup and yield null.
     */
    public UserInfo initUser(Context c, UserInfo user) {
        if (user.userid == null || user.userid.isEmpty()) {
            return null; // no valid user
        } else {
            return new DBManager(c, user).getNewUserDAO(user.userid).getUserInfo();
        }
    }

    /**
     * Starts the worker thread, the draft and version work, and the timer. isActive becomes true
     * only after all of them have started. A thread and timer from an earlier start are stopped
     * first.
     */
    public Boolean initStart() {
        // 初始化，启动服务的时候调用
        if (userInfo == null || userInfo.userid == null || userInfo.userid.isEmpty()) {
            return false;
        }

        // 保存用用户信息，这里不区分是否已注册
        if (!dbManager.getNewUserDAO(userInfo.userid).initUserInfo(userInfo)) {
            // Stops here if the user record cannot be written, so no thread or timer is started
            // for it.
            return false;
        }

        quit();
        // 创建本用户相关任务子线程，UID+随机数
        subTaskThread = new HandlerThread("SubThread:" + userInfo.userid.hashCode() + "_" + (int) (Math.random() * 1000));
        subTaskThread.start();
        // Messages queued with sendEmptyMessage, as the timer does, reach processTask on this
        // thread; the do* methods call dispatchMessage instead, which runs handleMessage at once
        // on the caller's thread.
        subTaskHandler = new Handler(subTaskThread.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processTask(msg);
            }
        };

        // 发送同步数据队列处理命令
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 处理草稿数据
                if (!doProcessDraftData()) {
                    // Resource files are cleared only when no draft was restored, since
                    // doProcessDraftData returns false exactly when its draft list is empty.
                    ResourceManager.getInstance().clearResourceFile();
                }

                // 启动的时候处理一次版本比较
                String currentDay = CommUtils.getPreference("versioncompare");
                String todayDay = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd");
                // The version comparison runs at most once per calendar day ("yyyy/MM/dd"). It
                // runs when no date is stored yet or the stored date is not today, and then today's
                // date is written.
                if (currentDay == null || !currentDay.equals(todayDay)) {
                    pullManager.compareVersionWithLocal();
                    CommUtils.savePreference("versioncompare", todayDay);
                }
            }
        });

        // 启动定时器，定时进行后台下载工作
        pullTimer = new Timer();
        pullTask = new TimerTask() {

            @Override
            public void run() {
                // Both codes go through the looper queue, so the auto pull-and-sync job is handed
                // off before the log upload job.
                subTaskHandler.sendEmptyMessage(ServiceConst.MSG_DO_AUTO_PULL_AND_SYNC_DATA);   //自动下拉和同步
                subTaskHandler.sendEmptyMessage(ServiceConst.MSG_SYNC_LOCAL_LOG);   //自动上传日志
            }
        };
        // First run after 30000 ms, then every 120000 ms, that is every two minutes.
        pullTimer.schedule(pullTask,30*1000,2*60*1000);
        this.isActive = true;
        return true;
    }

    /**
     * Stops the timer and then the worker thread that initStart started. UserManager calls this
     * when it drops the instance, so neither keeps running for a user that has a new instance.
     */
    public void quit() {
        if (pullTimer != null) {
            pullTimer.cancel();
        }
        if (subTaskThread != null) {
            subTaskThread.quit();
        }
        this.isActive = false;
    }

    // 用户是否合法判断
    private Boolean checkUser() {
        // Blocks only one case: the user id equals the device id, the device-user registered flag
        // is false, and the email is null or empty; every other user passes.
        if (isDidUser(userInfo.userid) && !checkDidRegister(userInfo.userid)) {
            if (userInfo.email == null || "".equals(userInfo.email)) {
                return false;
            }
        }
        return true;
    }

    public static final String KEY_REG_DID_USER = "regdiduser";
    /**
     * 判断本地是否已经注册设备用户
     */
    public boolean checkDidRegister(final String userId) {
        // The answer comes from one shared preference, default false, whatever id is passed in.
        if(ServiceContextUtils.getPreferenceBoolean(KEY_REG_DID_USER, false)) {
            CommLog.d("当前用户为设备用户，已经注册");
            return true;
        }
        CommLog.d("当前用户为设备用户，未注册");
        return false;
    }

    /**
     * 保存设备用户是否已注册的标记
     */
    public void setDidRegister(final Boolean allow) {
        ServiceContextUtils.savePreference(KEY_REG_DID_USER, allow);
    }

    /**
     * Check current user is DID or not
     */
    public Boolean isDidUser(final String userId) {
        // A user counts as a device user exactly when its id equals
        // ServiceContextUtils.getDeviceId().
        return userId.equals(ServiceContextUtils.getDeviceId()) ? true : false;
    }

    // Login weldario
    public Boolean userLogin() {
        // Fake
        return true;
    }

    public void processTask(Message msg) {
        // Only the data and subject codes carry a String in obj; for the pull, sync and log codes
        // dataId is null and unused.
        final String dataId = (String) msg.obj;
        switch (msg.what) {
            case ServiceConst.MSG_BUILD_DATA:   //建立/更新本地Mail
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doBuildMail(dataId);
                        LocalLogManager.getInstance().doLogBuildMail(userInfo.userid, dataId);
                    }
                });
                break;
            case ServiceConst.MSG_DEL_DATA:   //删除本地Mail
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doDelMail(dataId);
                        LocalLogManager.getInstance().doLogDelMail(userInfo.userid, dataId);
                    }
                });
                break;
            case ServiceConst.MSG_DO_MANUAL_PULL_DATA: {   // 拉取下载数据
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Check User
                        if (!checkUser()) {
                            return;
                        }

                        ReturnInfo ri = pullManager.doPullData();
                        // The ReturnInfo from the pull is passed on so listeners of the end
                        // broadcast learn its outcome.
                        pullManager.endPullDataBroadCast(ri);
                    }
                });
                break;
            }
            case ServiceConst.MSG_DO_MANUAL_SYNC_DATA: {  // 同步数据，上传本地新建/更新/删除的数据
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the pull cases, the manual sync runs without checkUser.
                        ReturnInfo ri = syncManager.doSyncData();
                        syncManager.endSyncDataBroadCast(ri);
                    }
                });
                break;
            }
            case ServiceConst.MSG_DO_MANUAL_PULL_AND_SYNC_DATA: {  // 先拉取，再同步(拉取和同步的内部方法)
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Check User
                        if (!checkUser()) {
                            return;
                        }

                        ReturnInfo piPull = pullManager.doPullData();
                        pullManager.endPullDataBroadCast(piPull);

                        // ********************************************* 手动同步 *********************************************
                        if (isDidUser(userInfo.userid)) {
                            // 【设备用户，不触发同步】
                            ReturnInfo riSync = new ReturnInfo(ServiceConst.SYNC_FLAG_NEED_LOGIN);
                            // Listeners still receive an end-of-sync broadcast, carrying
                            // SYNC_FLAG_NEED_LOGIN instead of a real sync result.
                            syncManager.endSyncDataBroadCast(riSync);
                        } else {
                            // 同步普通用户数据
                            ReturnInfo riSync = syncManager.doSyncData();
                            syncManager.endSyncDataBroadCast(riSync);
                        }
                        // ********************************************* 手动同步 *********************************************
                    }
                });
                break;
            }
            case ServiceConst.MSG_DO_AUTO_PULL_AND_SYNC_DATA: {  // 先自动拉取，再同步(自动拉取和同步)
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Check User
                        if (!checkUser()) {
                            return;
                        }

                        // When auto pulling is not allowed, a PULL_FLAG_DONE result is broadcast
                        // and the sync step is skipped as well.
                        if (!pullManager.canDoAutoPullData()) {
                            pullManager.endPullDataBroadCast(new ReturnInfo(ServiceConst.PULL_FLAG_DONE));
                            return;
                        }

                        ReturnInfo piPull = pullManager.doPullData();
                        pullManager.endPullDataBroadCast(piPull);

                        // ********************************************* 自动同步 *********************************************
                        if (isDidUser(userInfo.userid)) {
                            // 【设备用户，不触发同步】
                            ReturnInfo riSync = new ReturnInfo(ServiceConst.SYNC_FLAG_NEED_LOGIN);
                            syncManager.endSyncDataBroadCast(riSync);
                        } else {
                            // 同步普通用户数据
                            ReturnInfo riSync = syncManager.doSyncData();
                            syncManager.endSyncDataBroadCast(riSync);
                        }
                        // ********************************************* 自动同步 *********************************************
                    }
                });
                break;
            }
            case ServiceConst.MSG_DELAY_BUILD_DATA:   //延迟建立/更新本地Mail
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doDelayBuildMail(dataId);
                    }
                });
                break;
            case ServiceConst.MSG_DELAY_DEL_DATA:   //延迟删除本地Mail
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doDelayDelMail(dataId);
                    }
                });
                break;
            case ServiceConst.MSG_BUILD_SHARE_DATA: { // 更新好友发布建立本地mail
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doBuildShareMail(dataId);
                    }
                });
                break;
            }
            case ServiceConst.MSG_SYNC_LOCAL_LOG: { // 本地日志同步
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        doSyncLocalLog();
                    }
                });
                break;
            }
            case ServiceConst.MSG_DO_PULL_LOST_DATA: { // 单一标记下拉任务
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        CommLog.e("标记开始执行单篇下拉操作开始");
                        // The subject from obj selects the PullInfo; this case leaves
                        // pullManager.isPulling unchanged, unlike the profile case.
                        PullInfo mPi = pullManager.getPullInfoBySubject(dataId);
                        pullManager.pullSingleData(mPi);
                        CommLog.e("标记开始执行单篇下拉操作结束");
                    }
                });
                break;
            }
            case ServiceConst.MSG_DO_PULL_PROFILE_DATA: { // profile单一下拉任务
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // While the flag is set, checkPullDataNum reports 1 instead of checking
                        // the server; the finally block clears it even when the pull throws.
                        pullManager.isPulling = true;
                        CommLog.e("profile下拉操作开始");
                        try {
                            PullInfo mPi = pullManager.getPullInfoBySubject(dataId);
                            pullManager.pullSingleData(mPi);
                        } finally {
                            pullManager.isPulling = false;
                        }
                        CommLog.e("profile下拉操作结束");
                    }
                });
                break;
            }
            // Any other code is dropped with no job started.
            default: {
                break;
            }
        }
    }

    /**
     * 定时拉取任务
     */
    Timer pullTimer;
    /**
     * Package-private; initStart assigns both timer fields, and quit cancels the timer.
     */
    TimerTask pullTask;

    // Do Network && Storage Activity
    // 拉取网络数据
    public Boolean doPullData() {
        // dispatchMessage runs processTask synchronously on this thread, which only hands the job
        // off; true is returned before the pull finishes, whatever its outcome.
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_MANUAL_PULL_DATA; // 拉取
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    /**
     * @description: 下拉单篇标记
     * @param subject : sid值
     */
    public Boolean doPullLostData(String subject) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_PULL_LOST_DATA; // 拉取单篇标记
        // The subject travels in obj and is read back as dataId in processTask.
        msg.obj = subject;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 同步本地数据到网络
    public Boolean doSyncData() {
        Message msg = subTaskHandler.obtainMessage();
        // Runs the manual sync case, which skips checkUser.
        msg.what = ServiceConst.MSG_DO_MANUAL_SYNC_DATA;  // 同步
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 拉取好友共享数据
    public Boolean doPullPublish() {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_MANUAL_PULL_PUBLISH_DATA;  // 拉取好友共享
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 检查好友列表（仅检查网络状态）
    public Boolean doSyncFriend() {
        // Step1
        doCheckFriendList();
        return true;
    }

    // 建立/更新本地Mail
    public Boolean doBuildData(String dataId) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_BUILD_DATA;
        // The same obj path carries the data id to doBuildMail.
        msg.obj = dataId;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 建立/更新好友共享Mail
    public Boolean doBuildShareData(String dataId) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_BUILD_SHARE_DATA;
        msg.obj = dataId;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 延迟建立/更新本地Mail
    public Boolean doDelayBuildData(String dataId) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DELAY_BUILD_DATA;
        msg.obj = dataId;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 建立/更新本地Mail
    public Boolean doBuildMail(String dataId) {
        // Returns false for a null id or an id with no stored record, before any cache, path or
        // database step.
        if (dataId == null) {
            return false;
        }

        // 查找数据
        DbDataInfo dataInfo = this.dbManager.getDataDAO(userInfo.userid).findDataById(dataId);
        if (dataInfo == null) {
            return false;
        }

        // 本地特殊扩展信息采集 如：从title中提取前缀等
        CacheManager.extractDataInfoToCache(dataInfo);

        // 获取mail地址
        dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);

        // 数据后台处理
        doProcessWorker(dataInfo);

        // 更新数据库
        this.dbManager.getDataDAO(userInfo.userid).updateData(dataInfo);

        // The change is recorded for sync for every user, including device users.
        this.syncManager.syncRecord(dataInfo);

        // A device user still syncs records whose category is "1004"; for any other category it
        // returns false after recording, for example a device user with category "1001" saves and
        // records but starts no sync.
        if (isDidUser(this.userInfo.userid) && !dataInfo.dataCategory.equals("1004")) {
            // 设备用户，暂不处理同步数据
            return false;
        }
        // 注册用户，发起同步请求
        this.syncManager.doSyncData();
        return true;
    }

    // 建立/更新本地Mail
    public Boolean doBuildMail(DbDataInfo dataInfo) {
        if (dataInfo == null) {
            return false;
        }

        if (dataInfo.dataId == null) {
            return false;
        }

        // dataFrom and dataTo are both set to a JSON array holding only the user's email, so an
        // email of u becomes ["u"].
        Gson g = new Gson();
        ArrayList<String> fromList = new ArrayList<>();
        fromList.add(this.userInfo.email);
        dataInfo.dataFrom = g.toJson(fromList);
        dataInfo.dataTo = g.toJson(fromList);

        // 本地特殊扩展信息采集 如：从title中提取前缀等
        CacheManager.extractDataInfoToCache(dataInfo);

        // 获取mail地址
        dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);

        // 数据后台处理
        doProcessWorker(dataInfo);

        // 更新数据库
        this.dbManager.getDataDAO(userInfo.userid).replaceData(dataInfo);

        return true;
    }

    // 延迟建立/更新本地Mail
    public Boolean doDelayBuildMail(String dataId) {
        if (dataId == null) {
            return false;
        }

        // 查找数据
        DbDataInfo dataInfo = this.dbManager.getDataDAO(userInfo.userid).findDataById(dataId);
        if (dataInfo == null) {
            return false;
        }

        // 本地特殊扩展信息采集 如：从title中提取前缀等
        CacheManager.extractDataInfoToCache(dataInfo);

        // 获取mail地址
        dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);

        // 数据后台处理
        doProcessWorker(dataInfo);

        // 更新数据库
        this.dbManager.getDataDAO(userInfo.userid).replaceData(dataInfo);

        // Unlike doBuildMail, the change is recorded but no sync is started; it waits for a later
        // sync run, such as the timer's auto pull-and-sync.
        if (!isDidUser(this.userInfo.userid)) {
            // 注册用户，记录同步数据
            this.syncManager.syncRecord(dataInfo);
        } else {
            // 设备用户，暂不处理同步数据
            return false;
        }
        return true;
    }

    // 删除本地Mail
    public Boolean doDelData(String dataId) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DEL_DATA;
        msg.obj = dataId;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 延迟删除本地Mail
    public Boolean doDelayDelData(String dataId) {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DELAY_DEL_DATA;
        msg.obj = dataId;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    // 删除本地Mail
    public Boolean doDelMail(String dataId) {
        if (dataId == null) {
            return false;
        }

        // The deletion is recorded first so that the sync started next includes it.
        this.syncManager.syncDelRecord(dataId);
        this.syncManager.doSyncData();
        return true;
    }

    // 延迟删除本地Mail
    public Boolean doDelayDelMail(String dataId) {
        if (dataId == null) {
            return false;
        }

        // Records the deletion only; it is uploaded by a later sync run.
        this.syncManager.syncDelRecord(dataId);
        return true;
    }

    // 建立/更新好友共享Mail
    public Boolean doBuildShareMail(String dataId) {
        // Uses the friend-data DAO and skips doProcessWorker, unlike the other build methods.
        if (dataId == null) {
            return false;
        }

        // 查找数据
        DbDataInfo dataInfo = this.dbManager.getFriendDataDAO(userInfo.userid).findDataById(dataId);
        if (dataInfo == null) {
            return false;
        }

        // 本地特殊扩展信息采集 如：从title中提取前缀等
        CacheManager.extractDataInfoToCache(dataInfo);

        // 获取mail地址
        dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);

        // 更新数据库
        this.dbManager.getFriendDataDAO(userInfo.userid).updateData(dataInfo);

        // 设备用户不会走同步
        if (isDidUser(this.userInfo.userid)) {
            // Device users return before any sync record, so friend data they build stays local.
            return false;
        }
        this.syncManager.syncRecord(dataInfo);
        this.syncManager.doSyncData();
        return true;
    }

    Boolean doCheckFriendList() {
        // Only checks connectivity; true means the network is reachable.
        if (ServiceContextUtils.hasInternet()) {
            return true;
        } else {
            CommLog.d("no network no publish....");
            return false;
        }
    }

    public Boolean doPullAndSyncData() {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_MANUAL_PULL_AND_SYNC_DATA;
        subTaskHandler.dispatchMessage(msg);
        return true;
    }

    public Boolean doAutoPullAndSyncData() {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_AUTO_PULL_AND_SYNC_DATA;
        subTaskHandler.dispatchMessage(msg);

        return true;
    }

    public int checkPullDataNum() {
        // Returns 0 for a blocked device user, the same value as an empty pull list.
        if (!checkUser()) {
            // 设备用户未注册，不检查
            return 0;
        }

        // When a pull is running, 1 is returned as a nonzero signal instead of a real count, and
        // no server check is made.
        if (!pullManager.isPulling) {
            try {
                pullManager.checkPullVersionFromNet();
            } catch (Exception tpe) {
                return 0;
            }
            // The count is the size of the pull list stored in the database after the version
            // check.
            return pullManager.getDbPullDataList().size();
        } else {
            return 1;
        }
    }

    public int checkSyncDataNum() {
        // The count is the size of the current pending sync list, with no user or network check.
        return syncManager.getSyncDataList().size();
    }

    public Boolean doSyncLocalLog() {
        if (!ServiceContextUtils.hasInternet()) {
            return false;
        }

        // truncateLogFile supplies the file to upload; a null or empty path means there is nothing
        // to send.
        String filePath = LocalLogManager.getInstance().truncateLogFile();
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        try {
            NetManager.syncLocalLog(filePath);
            // The file is deleted only after the upload call returns without an IOException.
            FileUtils.deleteFile(filePath);            // 最终删除文件

            return true;
        } catch (IOException e) {
            // On an IOException the truncated file is handed back to LocalLogManager so its
            // entries stay for the next upload; other exception types are not caught here.
            LocalLogManager.getInstance().recoverLogFile(filePath);
        }

        return false;
    }

    public Boolean doProcessDraftData() {
        // Each draft is restored into storage and then sent through doBuildData, so it is rebuilt
        // like a freshly saved record.
        ArrayList<DbDataInfo> draftDataList = draftManager.getDraftDataList(dbManager);
        for (DbDataInfo di : draftDataList) {
            draftManager.restoreDraftData(dbManager, di);
            doBuildData(di.dataId);
        }

        // The refresh broadcast is sent once for the whole batch, and only when at least one draft
        // was processed; true tells initStart that drafts existed.
        if (draftDataList.size() > 0) {
            final Intent intent = new Intent();
            intent.setAction("com.weldario.mark.app.REFRESH_DATA");
            this.context.sendBroadcast(intent);
            return true;
        }

        return false;
    }

    public Boolean doProcessWorker(DbDataInfo dataInfo) {
        // Archiving is delegated to NoteWorker, and the result is always true.
        NoteWorker.archiveNoteData(dataInfo);
        return true;
    }

    public void doPullProfileData() {
        Message msg = subTaskHandler.obtainMessage();
        msg.what = ServiceConst.MSG_DO_PULL_PROFILE_DATA; // profile单一下载任务
        // The fixed subject selects the profile PullInfo in the MSG_DO_PULL_PROFILE_DATA case.
        msg.obj = "1000_profile";
        subTaskHandler.dispatchMessage(msg);
    }
}
