/*
 * Creates, updates and looks up mark data (category "1007") for the user currently held by
 * UserManager. Add and edit stamp times and ids, copy the record into a DbDataInfo for the shared
 * data table, fill its mail path through MailManager, write both the data table and the mark
 * table, then broadcast a rebuild for the dataId. The three async readers run a mark table query
 * on AsyncTaskUtils and hand the result to the caller's ICallBackManager.onSuccess.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;

public class MarkDataManager {
    public static String addMarkData(MarkDataInfo markDataInfo)
    {
        // A null record is logged and "" is returned, so callers can test for an empty id instead
        // of catching an exception.
        if(markDataInfo==null) {
            CommLog.e("addNote datainfo is null");
            return "";
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        long curTimeStamp = System.currentTimeMillis();
        // A non-zero createTime supplied by the caller is kept, so the id is reproducible, e.g.
        // createTime 123 gives dataId "1007_123"; a zero createTime is replaced by the current
        // time.
        markDataInfo.createTime= (markDataInfo.createTime==0?curTimeStamp :markDataInfo.createTime );
        markDataInfo.dataId = "1007_" + markDataInfo.createTime;
        markDataInfo.editTime = curTimeStamp;
        markDataInfo.dataCategory = "1007";
        // The user's own address goes into both friend lists, but only when the user has a
        // non-empty email.
        if(userInfo.email!=null&&!userInfo.email.equals("")) {
            markDataInfo.fromFriendList.add(userInfo.email);
            markDataInfo.toFriendList.add(userInfo.email);
        }
        DbDataInfo dbDataInfo = new DbDataInfo();
        // initDbDataInfo must run after dataId and dataCategory are set, because getMailPath reads
        // both from the resulting DbDataInfo; for "1007" the path falls under
        // categoryMarkDataPath.
        markDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid,dbDataInfo);
        // The shared data row is written before the mark row, and the broadcast comes only after
        // both writes.
        DBManager.getDataDAO(CommUtils.getContext(),userInfo.userid).addData(dbDataInfo);
        DBManager.getMarkDataDAO(CommUtils.getContext(),userInfo.userid).addData(markDataInfo);
        BaseWorker.broadcastBuildData(userInfo.userid,dbDataInfo.dataId);
        return markDataInfo.dataId;
    }

    public static String editMarkData(MarkDataInfo markDataInfo)
    {
        if(markDataInfo==null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        long curTimeStamp = System.currentTimeMillis();
        markDataInfo.editTime = curTimeStamp;

        // A record without an id is treated as new and given the same id, category and friend
        // lists as addMarkData, but is still written with replaceData below.
        if(markDataInfo.dataId==null||markDataInfo.dataId.isEmpty()) {
            markDataInfo.createTime= (markDataInfo.createTime==0?curTimeStamp :markDataInfo.createTime );
            markDataInfo.dataId = "1007_" + markDataInfo.createTime;
            markDataInfo.dataCategory = "1007";
            if(userInfo.email!=null&&!userInfo.email.equals("")) {
                markDataInfo.fromFriendList.add(userInfo.email);
                markDataInfo.toFriendList.add(userInfo.email);
            }
        }
        else{
            // For an existing record the recipient list is reset to just the user's address when
            // it is empty, so the record always has a recipient when the user has an email.
            if(markDataInfo.toFriendList.isEmpty()&&userInfo.email!=null&&!userInfo.email.equals(""))
            {
                markDataInfo.toFriendList = new ArrayList<>();
                markDataInfo.toFriendList.add(userInfo.email);
            }
        }
        DbDataInfo dbDataInfo = new DbDataInfo();
        markDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid,dbDataInfo);
        // The File returned by ReNewMailFile is not used; the call only matters for its deletion
        // of any existing file at the record's path.
        MailManager.ReNewMailFile(userInfo.userid,dbDataInfo);
        DBManager.getDataDAO(CommUtils.getContext(),userInfo.userid).replaceData(dbDataInfo);
        DBManager.getMarkDataDAO(CommUtils.getContext(),userInfo.userid).replaceData(markDataInfo);
        BaseWorker.broadcastBuildData(userInfo.userid,dbDataInfo.dataId);
        return markDataInfo.dataId;
    }

    public static void asyncGetMarkDataInfoByMarkId(final ICallBackManager CallBackManager, final String markId)
    {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // The user is read inside the Runnable, so the lookup uses whoever is logged in
                // when the task runs, and onSuccess is called from the thread that runs it.
                CallBackManager.onSuccess(DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).findDataByMid(markId));
            }
        });
    }

    public static void asyncGetMarkDataListByContentId(final ICallBackManager CallBackManager, final String contentId)
    {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // Results are copied into a fresh list, so the callback receives an empty list
                // rather than null when nothing matches.
                ArrayList<MarkDataInfo> list = new ArrayList<>();
                ArrayList<MarkDataInfo> markDataInfos = DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).findDataByDataId(contentId);
                if(markDataInfos!=null&&!markDataInfos.isEmpty()) {
                    for (MarkDataInfo markDataInfo1 : markDataInfos){
                        list.add(markDataInfo1);
                    }
                }
                CallBackManager.onSuccess(list);
            }
        });
    }

    public static void asyncGetMarkIdByContentId(final ICallBackManager CallBackManager, final String contentId)
    {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                StringBuilder builder = new StringBuilder();
                // flag puts a comma before every id except the first, e.g. originalIds a and b
                // give "a,b"; with no matches the callback gets "".
                boolean flag=false;
                ArrayList<MarkDataInfo> markDataInfos = DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).findDataByDataId(contentId);
                if(markDataInfos!=null&&!markDataInfos.isEmpty()) {
                    for (MarkDataInfo markDataInfo1 : markDataInfos){
                        if(flag){
                            builder.append(",");
                        }
                        else
                        {
                            flag = true;
                        }
                        builder.append(markDataInfo1.originalId);
                    }
                }
                CallBackManager.onSuccess(builder.toString());
            }
        });
    }
}
