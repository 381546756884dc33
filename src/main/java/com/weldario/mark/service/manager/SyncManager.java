/*
 * Replays the user's queued sync rows against mail storage and a JSON upload endpoint, and reports
 * progress by broadcast. doSyncData checks the network, claims the isSyncing flag under this
 * object's lock, and takes one merged entry per dataId from getSyncDataList. It hands them to
 * syncListData, which acts on each entry's operate code and deletes the entry's sync rows only
 * when that step succeeds. Rows that fail stay queued for the next run. syncRecord and
 * syncDelRecord queue new work, and endSyncDataBroadCast sends the final status on the same
 * broadcast action as the progress messages.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步服务类
 */

public class SyncManager {

    /**
     * Keeps a second doSyncData run on this instance from starting; it is set while holding this
     * object's monitor and cleared in doSyncData's finally block.
     */
    public Boolean isSyncing = false;//标记是否同步中的flag
    private Context context;
    private UserInfo userInfo;
    private MailManager mailManager;

    public SyncManager(Context context, UserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;
        // The mail helper is bound to the same user as this manager, so every mail call in
        // syncListData acts for that user.
        mailManager = new MailManager(userInfo);
    }

    /**
     * 执行数据同步
     */
    public ReturnInfo doSyncData() {
        //判断是否有网络等
        if (!canDoSyncData()) {
            // Returns before the flag is touched, so a call made with no network never blocks a
            // later run.
            return new ReturnInfo(ServiceConst.SYNC_FLAG_NO_NETWORK, "没有联网");
        }

        //判断是否可以同步数据
        synchronized (this) {
            // The check and the set happen in one synchronized block, so two threads cannot both
            // pass it and sync at the same time.
            if (isSyncing) {
                return new ReturnInfo(ServiceConst.SYNC_FLAG_SYNCING, "正在同步数据");
            }

            // Set before reading the rows. The finally below resets it to false.
            isSyncing = true;
        }

        // The try starts only after the flag is claimed, so every return or exception below clears
        // it and the early returns above never clear another run's flag.
        try {
        //取出所有数据
        ArrayList<SyncInfo> listInfo = getSyncDataList();

        //如果数据为空直接返回 成功
        if (listInfo == null || listInfo.size() == 0) {
            // An empty queue counts as done; syncListData is not called, so the stored sync time
            // is left unchanged.
            return new ReturnInfo(ServiceConst.SYNC_FLAG_DONE);
        }
        // 同步
        boolean flag = syncListData(listInfo);

        //失败返回 失败错误码
        if (!flag) {
            // At least one entry failed; entries that succeeded already had their rows deleted,
            // and the failed ones remain queued.
            return new ReturnInfo(ServiceConst.SYNC_FLAG_FAIL);
        }

        //成功返回
        return new ReturnInfo(ServiceConst.SYNC_FLAG_DONE);
        } finally {
            isSyncing = false;
        }
    }

    /**
     * 判断当前状态是否可以进行同步
     */
    public boolean canDoSyncData() {
        return ServiceContextUtils.hasInternet();
    }

    /**
     * 同步不为null且有数据的list
     */
    public boolean syncListData(ArrayList<SyncInfo> dataList) {

        // doSyncData never passes an empty list, so this false is only reached by other callers.
        if (dataList == null || dataList.size() == 0) return false;
        // Starts true and is only ever set to false, so one failed entry makes the whole call fail
        // while the loop still goes on to the rest.
        boolean sync_flag = true;
        UserMailConfig userMailConfig = new UserMailConfig(userInfo.getMailUserInfo());
        DBManager mDBManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;

        // One-based position sent as sync_current_num; for 3 entries the broadcasts carry 1/3, 2/3
        // and 3/3.
        int i = 1;
        for (SyncInfo syncInfo : dataList) {
            //发送广播更新同步状态
            Intent intent = new Intent();
            // Same action as endSyncDataBroadCast; receivers tell progress from the end by the
            // sync_status extra.
            intent.setAction("com.weldario.mark.service.data_sync");
            intent.putExtra("sync_status", ServiceConst.SYNC_FLAG_SYNCING);
            intent.putExtra("sync_dataid", syncInfo.dataId);
            intent.putExtra("sync_current_num", i++);
            intent.putExtra("sync_total_num", dataList.size());
            context.sendBroadcast(intent);

            // Null when the local record no longer exists, which the add/update and JSON branches
            // treat as nothing left to send.
            DbDataInfo dataInfo = mDBManager.getDataDAO(userInfo.userid).findDataById(syncInfo.dataId);
            // 0 新增, 1 更新, 2 json, 3 删除
            int sync_type = -1;
            // Maps operate codes to the local types: 2001 to 0, 2002 to 1, 2003 to 3, 2005 to 2.
            // Any other code leaves -1, which matches no case below, so that row is neither
            // deleted nor counted as a failure.
            switch (syncInfo.operate) {
                case "2001":
                    sync_type = 0;
                    break;
                case "2002":
                    sync_type = 1;
                    break;
                case "2003":
                    sync_type = 3;
                    break;
                case "2005":
                    sync_type = 2;
                    break;
            }
            switch (sync_type) {
                case 0:  //新增与修改邮件里的json文件 邮件是否存在判断
                case 1:
                    // When the record is gone locally, the row is dropped without sending and the
                    // entry counts as a success.
                    if (dataInfo != null && dataInfo.dataId.equals(syncInfo.dataId)) {
                        //如果是反馈，取static里的邮箱地址，要优化
                        UserMailConfig itemMailConfig = userMailConfig;
                        // For a user that isDidUser reports and a record in category 1004, the
                        // default feedback account replaces the user's own mail config.
                        if (UserManager.getInstance().isDidUser(userInfo.userid)) {
                            if (dataInfo.dataCategory.equals("1004")) {
                                itemMailConfig = new UserMailConfig(userInfo.getDefaultFeedBackUser());
                            }
                        }
                        // An empty mailPath is filled in first, so the save and send calls below
                        // get a path.
                        if (dataInfo.mailPath.isEmpty()) {
                            dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);
                        }
                        DbDataInfo data = mailManager.replaceOssPath(dataInfo);
                        if (!mailManager.saveDbInfoToMail(data, itemMailConfig)) {
                            sync_flag = false;
                        } else {
                            // Only a return value of 1 counts as sent; any other value keeps the
                            // row and fails the run.
                            if (mailManager.sendMail(data.mailPath, itemMailConfig) == 1) {
                                deleteSyncRecord(mDBManager, syncInfo, userInfo);
                                CommLog.d("新增或更新邮件同步成功 dataid " + syncInfo.dataId);
                            } else {
                                sync_flag = false;
                            }
                        }
                    } else {
                        deleteSyncRecord(mDBManager, syncInfo, userInfo);
                        CommLog.d("本地邮件不存在，新增或更新邮件失败" + syncInfo.dataId);
                    }
                    break;
                case 2:    //对json进行上传，成功后删除记录
                    // A failed upload keeps the row for the next run but leaves sync_flag
                    // unchanged, so it does not turn the result into a failure.
                    if (dataInfo != null && dataInfo.dataId.equals(syncInfo.dataId)) {
                        String content = mailManager.replaceOssPath(dataInfo).buildJSONString();
                        if (NetManager.updateJsonFile(userInfo, content)) {    //更新json文件成功
                            deleteSyncRecord(mDBManager, syncInfo, userInfo);
                        }
                    } else {
                        deleteSyncRecord(mDBManager, syncInfo, userInfo);
                    }
                    break;
                case 3:
                    // A delete does not need the local record and always uses the user's own
                    // config, not the feedback one.
                    boolean delMailFlag = mailManager.deleteMailByIMAP(syncInfo.dataId, userMailConfig);
                    if (delMailFlag) {
                        deleteSyncRecord(mDBManager, syncInfo, userInfo);//删除同步记录
                        CommLog.d("删除邮件同步成功 dataid " + syncInfo.dataId);

                    } else {
                        sync_flag = false;
                    }
                    break;
            }
        }
        //更新同步时间 sync_time
        String sync_time = CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss");
        userInfo.syncTime = sync_time;

        mDBManager.getNewUserDAO(userInfo.userid).updateUserSyncTime(sync_time);
        return sync_flag;
    }

    /**
     * 删除同步记录
     */
    private long deleteSyncRecord(DBManager mDBManager, SyncInfo syncInfo, UserInfo userInfo) {
        // Deletes every row id that getSyncDataList merged into this entry, not only one. The
        // constant return value is ignored by all callers.
        mDBManager.getSyncDAO(userInfo.userid).deleteData(syncInfo.ids);
        return 1L;
    }

    /**
     * 获取需要同步的信息的list
     */
    public ArrayList<SyncInfo> getSyncDataList() {
        // Merges rows by dataId. The first row for an id records its own _id in ids, and later
        // rows add their _id to the kept entry. A later row replaces the kept entry, taking over
        // all its ids, when the kept one is 2005 or the later one is 2003. Example: rows (_id 1,
        // 2001) then (_id 2, 2003) leave one 2003 entry holding ids 1 and 2. Rows 2001 then 2002
        // keep the 2001 entry with both ids.
        ArrayList<SyncInfo> dataInfoList = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager.getSyncDAO(userInfo.userid).findDataByAll();
        if (!dataInfoList.isEmpty()) {
            Map<String, SyncInfo> infoMap = new HashMap<String, SyncInfo>();
            for (SyncInfo listInfo : dataInfoList) {
                if (!infoMap.containsKey(listInfo.dataId)) {
                    listInfo.ids.add(listInfo._id);
                    infoMap.put(listInfo.dataId, listInfo);
                } else {
                    SyncInfo info = infoMap.get(listInfo.dataId);
                    info.ids.add(listInfo._id);
                    if (info.operate.equals("2005") || listInfo.operate.equals("2003")) {
                        listInfo.ids.addAll(info.ids);
                        infoMap.put(listInfo.dataId, listInfo);
                    } else {
                        infoMap.put(listInfo.dataId, info);
                    }
                }
            }
            ArrayList<SyncInfo> listArr = new ArrayList<SyncInfo>();
            // HashMap order is unspecified, so entries are not synced in row order.
            for (Map.Entry<String, SyncInfo> entry : infoMap.entrySet()) {
                listArr.add(entry.getValue());
            }
            return listArr;
        }
        return new ArrayList<SyncInfo>();
    }

    /**
     * 根据ID查询同步记录
     */

    public SyncInfo getSyncInfoById(String dataId) {
        return UserManager.getInstance().getUserInstance(userInfo.userid).dbManager.getSyncDAO(userInfo.userid).findDataById(dataId);
    }

    /**
     * 添加同步记录
     */
    public SyncInfo syncRecord(DbDataInfo dbDataInfo) {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.dataId = dbDataInfo.dataId;
        // Queues the record as an add (2001) with syncFlag "0".
        syncInfo.operate = "2001";
        syncInfo.syncFlag = "0";
        UserManager.getInstance().getUserInstance(userInfo.userid).dbManager.getSyncDAO(userInfo.userid).addData(syncInfo);
        return syncInfo;
    }

    /**
     * 更新删除同步记录
     */
    public SyncInfo syncDelRecord(String dataId) {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.dataId = dataId;
        // Marks the record for deletion (2003) through the DAO's update call rather than adding a
        // new row.
        syncInfo.operate = "2003";
        UserManager.getInstance().getUserInstance(userInfo.userid).dbManager.getSyncDAO(userInfo.userid).updateData(syncInfo);
        return syncInfo;
    }

    /**
     * 广播结束同步数据消息
     */
    public void endSyncDataBroadCast(ReturnInfo returnInfo) {
        // Any exception is swallowed, so the final report never breaks the caller's sync path.
        try {
            Intent intent = new Intent();
            intent.setAction("com.weldario.mark.service.data_sync");
            intent.putExtra("sync_status", returnInfo.msgId);
            intent.putExtra("sync_msg", returnInfo.msg);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


}
