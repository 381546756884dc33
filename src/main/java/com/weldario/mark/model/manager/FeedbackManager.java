/*
 * Creates feedback messages and lists earlier ones for the current user. addFeedbackNew runs on
 * the caller's thread. It stamps the entry as category 1004, appends a device and app footer, sets
 * the recipients and attaches any debug files from SyncManager and PullManager. It then caches,
 * stores and broadcasts the record. asyncGetAllFeedbackNew reads category 1004 rows back on a
 * background task and reports them as NoteDataInfo objects.
 */
package com.weldario.mark.model.manager;

import android.os.Build;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;

public class FeedbackManager {

    public static void addFeedbackNew(NoteDataInfo feedbackinfo) {
        if (feedbackinfo == null) {
            CommLog.e("addFeedback datainfo is null");
            return;
        }

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        long currentTime = System.currentTimeMillis();
        // The id and create time come from one timestamp, so a millisecond value of 1000 gives id
        // "1004_1000" with createTime 1000.
        feedbackinfo.dataId = "1004" + "_" + currentTime;
        feedbackinfo.createTime = currentTime;
        feedbackinfo.dataCategory = "1004";

        // The HTML footer records manufacturer, model, Android release, app name and version. It
        // is appended to any content already present.
        feedbackinfo.dataContent = feedbackinfo.dataContent
                + "<div style='float:right;padding-top:20dp;font-size:10pt;line-height:25pt;color:#98A8AA'><li>来自:"
                + Build.MANUFACTURER + " " + Build.MODEL + "、Android"
                + Build.VERSION.RELEASE + "、" + CommUtils.getAppName()
                + CommUtils.getAppVersionName() + "</li></div>";

        // The user's email is added as sender and recipient only when it is non-null and
        // non-empty. The fixed service address is always added as a recipient.
        if (userInfo.email != null && !userInfo.email.equals("")) {
            feedbackinfo.fromFriendList.add(userInfo.email);
            feedbackinfo.toFriendList.add(userInfo.email);
        }
        feedbackinfo.toFriendList.add("feedback@service.example");

        // Each debug file is attached only when its provider returns a file.
        File file = SyncManager.debugForFeedback();
        if (file != null) {
            FileInfo fileInfo = new FileInfo(file.getAbsolutePath());
            feedbackinfo.filelist.add(fileInfo);
        }

        file = PullManager.debugForFeedback();
        if (file != null) {
            FileInfo fileInfo = new FileInfo(file.getAbsolutePath());
            feedbackinfo.filelist.add(fileInfo);
        }


        // The entry is converted only after its id, content, recipients and attachments are set.
        // The mail path is then derived from the converted row.
        DbDataInfo dataInfo = new DbDataInfo();
        feedbackinfo.initDbDataInfo(dataInfo);

        CacheManager.extractDbDataInfoToCache(dataInfo);

        dataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dataInfo);

        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).addData(
                dataInfo);
        BaseWorker.broadcastBuildData(userInfo.userid, feedbackinfo.dataId);
    }

    /**
     * Always calls onSuccess, with an empty list when there is no feedback. Each row is restored
     * through CacheManager before it is converted.
     */
    public static void asyncGetAllFeedbackNew(final ICallBackManager iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                ArrayList<NoteDataInfo> feedbackInfos = new ArrayList<NoteDataInfo>();

                ArrayList<String> categorys = new ArrayList<String>();
                categorys.add("1004");
                ArrayList<DbDataInfo> dbList = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                        .findCategoryDataByTime(true, categorys, 0, 0, 0, 0);

                if (dbList != null && !dbList.isEmpty()) {
                    for (DbDataInfo dbDataInfo : dbList) {
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        NoteDataInfo noteInfo = new NoteDataInfo();
                        noteInfo.init(dbDataInfo);
                        feedbackInfos.add(noteInfo);
                    }
                }

                iCallBack.onSuccess(feedbackInfos);
            }
        });
    }

}
