/*
 * Brings server-side changes into this user's local database. doPullData first asks the server,
 * through checkPullVersionFromNet, for pending pull records past the stored version numbers and
 * saves them in the pull table. It then reads that table back, ordered so records whose category
 * is "1010" come first, and hands each one to pullSingleData while broadcasting progress on the
 * data_pull action. An "a" record downloads a mail by folder and dataId and maps it into SQL; a
 * "d" record removes the item's mail file and rows. doPullData and endPullDataBroadCast share the
 * isPulling flag and the dataCount and dataI progress fields.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 数据拉取管理类

 */

public class PullManager {
    private Context context;
    private UserInfo userInfo;
    private MailManager mailManager;
    private VersionManager versionManager;
    /**
     * Set by doPullData for the length of its loop; a second doPullData call made while it is true
     * returns PULL_FLAG_PULLING instead of starting another loop.
     */
    public Boolean isPulling = false;
    /**
     * Size of the last pull list and the index reached in it, kept so endPullDataBroadCast can
     * report where the last run stopped.
     */
    private int dataCount;
    private int dataI;


    public PullManager(Context context, UserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;
        this.mailManager = new MailManager(userInfo);
        this.versionManager = new VersionManager(userInfo);
    }

    /**
     * 处理单个拉取
     *
     * @param pullData 拉取数据
     */
    public void pullSingleData(PullInfo pullData) {
        // Records with an operate value other than "a" or "d" are skipped and stay in the pull
        // table.
        CommLog.e("标记开始执行下拉操作");
        UserMailConfig config = new UserMailConfig(userInfo.getMailUserInfo());
        String act = pullData.operate;
        if ("a".equals(act)) {
            pullAddData(config, pullData);
        } else if ("d".equals(act)) {
            pullDeleteData(pullData);
        }
    }

    /**
     * Returns -101 with no network, PULL_FLAG_NEED_LOGIN when the account check fails with "112",
     * and otherwise PULL_FLAG_DONE after the whole local pull list has been processed.
     */
    public ReturnInfo doPullData() {

        CommLog.e("标记开始执行下拉:" + isPulling);
        if (!canDoPullData()) {
            return new ReturnInfo(-101, "没有联网");
        }
        if (isPulling) {
            return new ReturnInfo(ServiceConst.PULL_FLAG_PULLING);
        }

        // 检查服务器账号是否有效
        try {
            // Other failures of the server check are ignored, and the records already stored
            // locally are still pulled.
            checkPullVersionFromNet();
        } catch (Exception e) {

            // "112" is the message checkoutOldData throws after the server answers "2400" and the
            // local user has been logged out.
            if ("112".equals(e.getMessage())) {
                return new ReturnInfo(ServiceConst.PULL_FLAG_NEED_LOGIN, userInfo.userid);
            }
        }

        // The counter starts at 1 so the broadcast pull_current_num reads 1..N out of
        // pull_total_num N.
        int i = 1;
        // The flag is reset when the loop ends, even if it ends with an exception.
        isPulling = true;
        try {
        ArrayList<PullInfo> pullList = getDbPullDataList();
        this.dataCount = pullList.size();
        for (PullInfo pullInfo : pullList) {
            Intent intent = new Intent();
            intent.setAction("com.weldario.mark.service.data_pull");
            intent.putExtra("pull_status", ServiceConst.PULL_FLAG_PULLING);
            intent.putExtra("pull_dataid", pullInfo.dataId);
            intent.putExtra("pull_current_num", i);
            intent.putExtra("pull_total_num", pullList.size());
            this.dataI = i;

            context.sendBroadcast(intent);
            CommLog.e("doPullData: 共:" + this.dataCount + "个;  当前第" + dataI + "个,ID:" + pullInfo.dataId);
            pullSingleData(pullInfo);
            // Throttles the mail server: every item waits 200 ms, and the item with i = 5 waits
            // another 500 ms (5 % 5 == 0 and 5 < 10), while i = 10, 15 and later do not.
            CommUtils.SleepMsec(200);
            if (i % 5 == 0) {
                if (i < 10)
                    CommUtils.SleepMsec(500);
            }
            i++;
        }
        } finally {
            isPulling = false;
        }
        CommLog.e("标记开始执行整体下拉操作结束了");
        return new ReturnInfo(ServiceConst.PULL_FLAG_DONE);

    }


    public Boolean canDoAutoPullData() {
        return ServiceContextUtils.hasInternet() && ServiceContextUtils.isWifi(this.context);
    }

    public Boolean canDoPullData() {
        return ServiceContextUtils.hasInternet();
    }

    /**
     * 从数据库中读待拉取的数据列表
     *
     * @return
     */
    public ArrayList<PullInfo> getDbPullDataList() {
        ArrayList<PullInfo> pullDataList = new ArrayList<PullInfo>();
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
        pullDataList = dbManager.getPullDAO(userInfo.userid).findDataByAll();
        Collections.sort(pullDataList, new sortByNotebook());
        return pullDataList;
    }


    /**
     * 按照笔记本categoryId 排序
     */
    private class sortByNotebook implements Comparator {

        @Override
        public int compare(Object o, Object o1) {
            PullInfo pullInfo = (PullInfo) o;
            PullInfo pullInfo1 = (PullInfo) o1;

            if (pullInfo.getCategoryIdBydataId().equals("1010") && pullInfo1.getCategoryIdBydataId().equals("1010")) {
                return 0;
            }
            if (pullInfo1.getCategoryIdBydataId().equals("1010")) {
                return 1;
            }
            if (pullInfo.getCategoryIdBydataId().equals("1010")) {
                return -1;
            }
            return 0;
        }
    }


    /*
     *  从邮件服务器拉取数据,新建任务时新增附件操作
     */

    Boolean pullAddData(MailConfig mailConfig, PullInfo pullData) {
        Boolean rst = false;
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
        // 无folder 的下拉数据直接清除
        if (pullData.folder == null || pullData.folder.equals("")) {
            dbManager.getPullDAO(userInfo.userid).deleteData(pullData.dataId);
            return rst;
        }
        String mailFolder = pullData.folder;
        String fileName = FileAccessor.getInstance(userInfo.userid).convertFilePath(pullData.dataId);
        File mailFile = mailManager.receiveMailToFileByDataId(mailFolder, pullData.dataId, fileName, mailConfig);
        Boolean needDelete = false;
        if (mailFile != null && mailFile.exists()) {
            // 邮件拉取成功
            Boolean createRst = mailManager.mapMailToSQL(dbManager, mailFile, mailConfig);
            if (createRst) {
                // 更新下拉数据表
                dbManager.getPullDAO(userInfo.userid).deleteData(pullData.dataId);
                // 更新version表
                versionManager.freshVersion(dbManager, pullData);
                rst = true;
            } else {
                //邮件解析保存sql失败了,等待重新拉取
                needDelete = true;
                CommLog.e("服务器邮件不存在,稍后重试");
            }

        } else {
            // 未获取到邮件
            needDelete = true;

        }
        // Failed downloads and failed parses share one retry counter kept per dataId in the pull
        // table.
        if (needDelete) {
            //首先要判断邮件重试次数，是否超过3次
            int count = dbManager.getPullDAO(userInfo.userid).getErrorCount(pullData.dataId);

            // Counts 0, 1 and 2 are raised to 1, 2 and 3, so the fourth failure finds 3 and
            // deletes the record.
            if (count < 3) {
                CommLog.e("服务器邮件不存在,稍后重试");
                //更新重试次数
                dbManager.getPullDAO(userInfo.userid).updateErrorCount(pullData.dataId, count + 1);
            } else {
                CommLog.e("服务器邮件不存在，重试次数已满，删除下拉记录");
                // 更新下拉数据表
                dbManager.getPullDAO(userInfo.userid).deleteData(pullData.dataId);
                // 更新version表
                if (mailFile != null && mailFile.exists()) {
                    versionManager.freshVersion(dbManager, pullData);
                }
            }

        }


        return true;
    }

    /*
     *  从邮件服务器拉取数据,操作删除操作
     */

    Boolean pullDeleteData(PullInfo pullData) {
        Boolean rst = false;
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;

        // 服务器删除操作
        String filePath = dbManager.getDataDAO(userInfo.userid).findMailPathById(pullData.dataId);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                FileUtils.deleteFile(file);// 删除已下拉邮件文件
            }
        }
        dbManager.getDataDAO(userInfo.userid).deleteData(pullData.dataId);
        dbManager.getFriendDataDAO(userInfo.userid).deleteData(pullData.dataId);
        dbManager.getNoteBookDAO(userInfo.userid).deleteData(pullData.dataId);

        dbManager.getRemindDAO(userInfo.userid).deleteData(pullData.dataId);
        dbManager.getPullDAO(userInfo.userid).deleteData(pullData.dataId);
        dbManager.getSyncDAO(userInfo.userid).deleteData(pullData.dataId);

        // 更新version表
        versionManager.freshVersion(dbManager, pullData);
        rst = true;
        return rst;
    }


    public Boolean checkPullVersionFromNet() throws Exception {
        Boolean flag = false;
        if (ServiceContextUtils.hasInternet()) {
            DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
            // This local holds the stored min and max versions and hides the userInfo field, while
            // the branch below tests the field's minVersion.
            UserInfo userInfo = versionManager.getVersion(dbManager);
            try {
                // When the field's minVersion is 0, only the older records are fetched; otherwise
                // records newer than maxVersion are fetched as well.
                if (this.userInfo.minVersion == 0) {
                    //如果是第一次下拉内容，则只拉取最小下拉的数据，而不知道最大的下拉序号
                    checkoutOldData(dbManager, userInfo.minVersion);
                } else {
                    checkoutOldData(dbManager, userInfo.minVersion);
                    checkoutNewData(dbManager, userInfo.maxVersion);
                }

            } catch (Exception e) {
                throw e;
            }
            flag = true;
        } else {
            flag = false;
            CommLog.d("no network no pull....");
        }
        return flag;
    }


    /**
     * 获取历史应该下拉数据
     *
     * @param dbManager
     * @throws IOException
     */
    public void checkoutOldData(DBManager dbManager, long version) throws IOException {
        try {
            ArrayList<PullInfo> olderPullArray = NetManager.checkoutOldData(userInfo, version);
            CommLog.e("获取服务器上的数据数：" + olderPullArray.size());
            dbManager.getPullDAO(userInfo.userid).addBatchData(olderPullArray);
        } catch (IOException e) {
            // A server answer of "2400" drops the stored user row, logs the user out and turns
            // into IOException("112"), which doPullData maps to PULL_FLAG_NEED_LOGIN. Other
            // failures are logged and the method returns normally.
            if (e.getMessage().equals("2400")) {
                dbManager.getUserDAO(userInfo.userid).deleteUser();
                UserManager.getInstance().userLogout(userInfo.userid);
                throw new IOException("112");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取前端self产生的变更数据
     *
     * @param dbManager
     */
    public void checkoutNewData(DBManager dbManager, long version) {
        // Any IOException is logged and nothing is added to the pull table.
        ArrayList<PullInfo> newPullArray = new ArrayList<PullInfo>();
        try {
            newPullArray = NetManager.checkoutNewData(userInfo, version);
            dbManager.getPullDAO(userInfo.userid).addBatchData(newPullArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 推送问题 -- 根据文件的主题获取其文件所在的文件夹
     *
     * @param subject
     * @return
     */
    public PullInfo getPullInfoBySubject(String subject) {

        // On success the server result's version is set to -1; if the request throws, an empty
        // PullInfo is returned.
        PullInfo pullInfo = new PullInfo();
        try {
            pullInfo = NetManager.getMailFolder(userInfo,subject);

            pullInfo.version = -1;
        } catch (IOException e) {

            e.printStackTrace();
        }


        return pullInfo;
    }


    /**
     * Sends the final status and message with the progress counters left by the last doPullData
     * loop.
     */
    public void endPullDataBroadCast(ReturnInfo ret) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.service.data_pull");
        intent.putExtra("pull_status", ret.msgId);
        intent.putExtra("pull_msg", ret.msg);
        intent.putExtra("pull_total_num", this.dataCount);
        intent.putExtra("pull_current_num", this.dataI);
        context.sendBroadcast(intent);

    }


    /**
     * version 从服务器拉取所有数据，与本地数据对比，检查是否匹配
     */
    public void compareVersionWithLocal() {
        try {
            //获取服务器上的version所有数据
            ArrayList<PullInfo> serverVersionList = NetManager.checkoutOldData(userInfo, 0);
            if (serverVersionList != null && !serverVersionList.isEmpty()) {

                HashMap<String, String> map = new HashMap<String, String>();

                boolean isprint = false;
                String txt = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd hh:mm") + "\n";
                txt += userInfo.email + "\n";

                DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
                //服务器数据id列表
                ArrayList<String> versionserverDataIdArray = new ArrayList<String>();
                for (PullInfo pullInfo : serverVersionList) {
                    versionserverDataIdArray.add(pullInfo.dataId);
                    // A dataId listed twice keeps its last operate value, which is the one written
                    // to the report.
                    map.put(pullInfo.dataId, pullInfo.operate);
                }
                ArrayList<String> localdataIdArray = dbManager.getDataDAO(userInfo.userid).findDataIdsByAll();

                //检查服务器里面，本地没有的数据
                List<String> checkServerArray = CommUtils.listDiff(versionserverDataIdArray, localdataIdArray);
                if (!checkServerArray.isEmpty()) {
                    txt += "check server pull data:\n";
                    isprint = true;
                    for (String dataId : checkServerArray) {
                        txt += "dataid: " + dataId + "\t operate:" + map.get(dataId) + "\n";
                    }

                }
                //检查本地存在，服务器没有的数据
                List<String> checkLocalArray = CommUtils.listDiff(localdataIdArray, versionserverDataIdArray);

                if (!checkLocalArray.isEmpty()) {
                    txt += "\ncheck local data:\n";
                    isprint = true;
                    for (String dataId : checkLocalArray) {
                        txt += "dataid: " + dataId + "\n";
                    }

                }

                // checkData.dat is written only when either comparison found ids, and any
                // exception in the check is ignored.
                if (isprint) {

                    FileUtils.saveContentToFile(txt, new File(LocalLogManager.getLogPath(), "checkData.dat"));
                }
            }

        } catch (Exception e) {

        }
    }
}
