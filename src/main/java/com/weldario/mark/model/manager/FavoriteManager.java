/*
 * Provides static helpers that load, add, edit, count and archive the current user's favorite
 * records. The asynchronous methods run their work through AsyncTaskUtils and report only through
 * the supplied callback. They read the user from UserManager when the task runs, not when it is
 * queued. Reads take DbDataInfo rows from DBManager or DataManager, mostly filtered to category
 * 1006, and wrap each row in a FavoriteInfo. Writes go to NetManager, or to the mail file, the
 * database and a build broadcast. editFavoriteDelay and getTotalNum run on the caller's thread.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteManager {

    /**
     * Pages favorites of one notebook, newest creation time first, and always calls onSuccess,
     * with an empty list when nothing matches. The paging window is passed as the text
     * "jump,count", so jump 20 and count 10 send "20,10". Rows are converted without the
     * CacheManager restore step that the calendar and tag queries perform.
     */
    public static void asyncGetDataByNoteBook(final ICallBack backManager,
                                              final String notebookid, final int jump,
                                              final int count) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                ArrayList<DbDataInfo> dbDataInfos = null;
                ArrayList<FavoriteInfo> noteDataInfos = new ArrayList<FavoriteInfo>();
                dbDataInfos = DBManager
                        .getDataDAO(CommUtils.getContext(), userInfo.userid)
                        .findDataByNotebookId(notebookid, "create_time desc",
                                jump + "," + count);

                if (dbDataInfos != null && !dbDataInfos.isEmpty()) {
                    for (DbDataInfo dbDataInfo : dbDataInfos) {
                        FavoriteInfo noteDataInfo = new FavoriteInfo();
                        noteDataInfo.init(dbDataInfo);
                        noteDataInfos.add(noteDataInfo);
                    }
                }

                backManager.onSuccess(noteDataInfos);
            }
        });
    }

    /**
     * Fetches the collection config list for a fixed type string and passes the first entry whose
     * "key" equals the given key to onSuccess. When the list is empty, no entry matches, or an
     * IOException occurs, the callback is not invoked at all.
     */
    public static void asyncGetFavoriteConfig(final String key, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HashMap<String, Object>> configs = NetManager.getCollectionConfig("weixin");
                    if (configs.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < configs.size(); i++) {
                        HashMap<String, Object> config = configs.get(i);
                        if (config.containsKey("key")
                                && config.get("key").equals(key)) {
                            callBack.onSuccess(config);
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads category 1006 rows between timeFrom and timeTo through DataManager, using pullFlag,
     * jump and requestCount to page. onSuccess always receives a list, which is empty when there
     * are no rows.
     */
    public static void asyncGetDataByCalendar(final Boolean pullFlag,
                                              final int jump, final int requestCount, final long timeFrom,
                                              final long timeTo, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<FavoriteInfo> noteList = new ArrayList<FavoriteInfo>();
                ArrayList<String> categorys = new ArrayList<String>();
                categorys.add("1006");
                ArrayList<DbDataInfo> dbList = DataManager.getDbDataByLimit(pullFlag,
                        categorys,
                        timeFrom, timeTo, jump, requestCount);

                if (dbList != null && !dbList.isEmpty()) {
                    for (DbDataInfo dbDataInfo : dbList) {
                        // Each row is restored through CacheManager before it is wrapped in a
                        // FavoriteInfo.
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        FavoriteInfo noteInfo = new FavoriteInfo();
                        noteInfo.init(dbDataInfo);
                        noteList.add(noteInfo);
                    }
                }

                callBack.onSuccess(noteList);
            }
        });
    }

    /**
     * Works like the calendar query, except that rows are filtered by tag instead of by time
     * range.
     */
    public static void asyncGetDataByTag(final Boolean pullFlag, final String tag, final int jump,
                                         final int requestCount, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().getUserInfo();
                ArrayList<FavoriteInfo> noteList = new ArrayList<FavoriteInfo>();

                ArrayList<String> categorys = new ArrayList<String>();
                categorys.add("1006");
                ArrayList<DbDataInfo> dbList = DataManager.getDbDataByTag(pullFlag, categorys, tag, jump, requestCount);

                if (dbList != null && !dbList.isEmpty()) {
                    for (DbDataInfo dbDataInfo : dbList) {
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        FavoriteInfo noteInfo = new FavoriteInfo();
                        noteInfo.init(dbDataInfo);
                        noteList.add(noteInfo);
                    }
                }

                callBack.onSuccess(noteList);
            }
        });
    }

    /**
     * Posts a url and category for the current user. A true result gives onSuccess("ok"). A false
     * result gives onFailed with one fixed message, and an IOException gives onFailed with a
     * different fixed message, so every path calls the callback once.
     */
    public static void addFavorite(final String url, final String category, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (NetManager.postCollection(UserManager.getInstance().getUserInfo(), url, category)) {
                        callBack.onSuccess("ok");
                    } else {
                        String errMsg = "收藏失败";
                        callBack.onFailed(errMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    String errMsg = "收藏异常";
                    callBack.onFailed(errMsg);
                }
            }
        });
    }


    /**
     * Saves a favorite synchronously and returns its data id, or "" when note is null. A note that
     * already has an id keeps it, and only its edit time and, if empty, its recipient list change.
     * A note without an id gets a new category 1007 id built from its create time, which falls
     * back to now. For example, createTime 0 with now 5000 gives "1007_5000". The row is written
     * with replaceData, so saving again under the same id overwrites the row instead of adding a
     * second one.
     */
    public static String editFavoriteDelay(FavoriteInfo note) {
        if (note == null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }

        UserInfo user = UserManager.getInstance().getUserInfo();
        long timeNow = System.currentTimeMillis();
        //edit
        note.editTime = timeNow;
        if (note.dataId != null && !note.dataId.isEmpty()) {
            if (note.toFriendList.isEmpty() && user.email != null) {
                note.toFriendList = new ArrayList<String>();
                note.toFriendList.add(user.email);
            }
        } else {
            long createTime = note.createTime;
            if (createTime == 0) {
                createTime = timeNow;
            }
            note.createTime = createTime;
            note.dataId = "1007" + "_" + createTime;
            note.dataCategory = "1007";

            if (user.email != null) {
                note.fromFriendList.add(user.email);
                note.toFriendList.add(user.email);
            }
        }

        // Conversion happens only after every note field is set, because the mail path and the
        // stored row are both derived from dataInfo.
        DbDataInfo dbDataInfo = new DbDataInfo();
        note.initDbDataInfo(dbDataInfo);

        dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);

        MailManager.ReNewMailFile(user.userid, dbDataInfo);

        DBManager.getDataDAO(CommUtils.getContext(), user.userid)
                .replaceData(dbDataInfo);
        // The delayed build broadcast is sent after the row is stored, so the broadcast refers to
        // a saved id.
        BaseWorker.broadcastDelayBuildData(user.userid, dbDataInfo.dataId);

        return dbDataInfo.dataId;
    }

    /**
     * Counts category 1006 records through DataManager, and returns 0 when the current user has no
     * userid.
     */
    public static int getTotalNum() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user.userid != null) {
            ArrayList<String> categorys = new ArrayList<String>();
            categorys.add("1006");

            return DataManager.getDataCountByCategory(categorys);
        }
        return 0;
    }

    /**
     * Moves category 1006 records that have no notebook into a fixed default notebook. Nothing is
     * scheduled when there is no user or no userid.
     */
    public static void archiveFavorite() {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.userid != null) {
            AsyncTaskUtils.execute(new Runnable() {

                @Override
                public void run() {
                    ArrayList<String> categories = new ArrayList<String>();
                    categories.add("1006");
                    ArrayList<String> dataIds = DBManager
                            .getDataDAO(CommUtils.getContext(), userInfo.userid)
                            .findDataIdWithEmptyNotebook(categories);

                    // Only when the pull store reports no data are records whose "favorite"
                    // notebook does not exist added to the move list.
                    if(DBManager.getPullDAO(CommUtils.getContext(),userInfo.userid).isNoData()){
                        ArrayList<String> noFavoriteDataIds = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                                .findDataIdWithNotExistNotebook(categories, "favorite");

                        if(noFavoriteDataIds!=null && !noFavoriteDataIds.isEmpty()){
                            dataIds.addAll(noFavoriteDataIds);
                        }
                    }

                    // The default notebook is set up first, and every collected id is then moved
                    // into it in a single call.
                    if (dataIds != null && !dataIds.isEmpty()) {
                        //设置默认的便签本
                        NotebookManager.initDefaultNotebook("1010_1470585600008", 0, "favorite");

                        ArrayList<String> updateDataIds = new ArrayList<String>();
                        for (String dataId : dataIds) {
                            updateDataIds.add(dataId);
                        }
                        DBManager
                                .getDataDAO(CommUtils.getContext(), userInfo.userid).moveDataToNotebook(updateDataIds, "1010_1470585600008");
                    }
                }
            });
        }
    }
}
