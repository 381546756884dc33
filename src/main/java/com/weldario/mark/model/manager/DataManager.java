/*
 * Reads and writes the current user's records, and finds DCIM photos through MediaStore. Database
 * work goes through the DAO from DBManager, keyed by the userid of UserManager's current UserInfo.
 * The async variants run the work inside AsyncTaskUtils.execute and report through an ICallBack or
 * ICallBackManager. Stored DbDataInfo rows pass through CacheManager.recoveryDataInfo before they
 * are wrapped in entity classes. That class is picked either by a category switch or by reflection
 * on the name from getDataTypeByCategory. updateMetaInfo chains a save with tag, draft, sync and
 * broadcast steps in a fixed order.
 */
package com.weldario.mark.model.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DataTypeInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataManager {

    /**
     * If info already has a non-empty shareUrl, reports "ok" at once without a network call.
     * Otherwise it asks NetManager and, on true, stores the URL through updateShareUrl before
     * reporting success. On false it passes user.errorMsg to onFailed. An IOException gives a
     * fixed failure message instead.
     */
    public static void shareUrl(final UserInfo user, final BaseDataInfo info, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (info.shareUrl != null && !info.shareUrl.equals("")) {
                        callBack.onSuccess("ok");
                        return;
                    }
                    if (NetManager.shareUrl(user, info)) {
                        // The local row is only updated once the network call has returned true,
                        // so a failed share leaves the stored record untouched.
                        DBManager.getDataDAO(CommUtils.getContext(), user.userid).updateShareUrl(info);
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("分享失败");
                }
            }
        });

    }

    /**
     * Hands the photo list for the window described in getPhotoList to backManager.onSuccess, even
     * when the list is empty; this path never calls a failure callback.
     */
    public static void asyncGetPhoto(final ICallBackManager backManager, final int jump, final int count) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<PhotoInfo> photoList = getPhotoList(jump, count);
                backManager.onSuccess(photoList);
            }
        });
    }

    public static void asyncGetDataByKeyword(final Boolean isRequestSecret, final String keyword, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // An empty keyword is rejected through onFailed before any database query runs.
                if (keyword.length() == 0) {
                    callBack.onFailed("关键字不能为空");
                } else {
                    // The search always starts at offset 0 and takes at most 500 rows.
                    LinkedHashMap<String, ArrayList> dataMap = DataManager.getDataByKeyword(isRequestSecret, keyword, 0, 500);
                    callBack.onSuccess(dataMap);
                }
            }
        });
    }

    public static void asyncGetDataForCalendar(final Boolean isRequestSecret, final ArrayList<String> types, final long start, final long end, final ICallBackManager backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CalendarInfo> list = getDataForCalendar(isRequestSecret, types, start, end);
                backManager.onSuccess(list);
            }
        });
    }

    /**
     * Searches only categories 1001, 1006 and 1007 and splits the matches into three lists. When
     * nothing matches, the returned map has no keys at all rather than three empty lists, so
     * callers must handle missing keys. When at least one row matches, all three keys are present,
     * even if some lists are empty.
     */
    private static LinkedHashMap<String, ArrayList> getDataByKeyword(Boolean isRequestSecret, String keyword, int offset, int recordCount) {
        LinkedHashMap<String, ArrayList> dataMap = new LinkedHashMap<String, ArrayList>();
        UserInfo user = UserManager.getInstance().getUserInfo();
        ArrayList<String> categorys = new ArrayList<>();
        categorys.add("1001");
        categorys.add("1006");
        categorys.add("1007");
        ArrayList<DbDataInfo> dbList = DBManager.getDataDAO(CommUtils.getContext(), user.userid).findCategoryDataByKeyword(isRequestSecret, categorys, keyword, offset, recordCount);
        if (dbList.isEmpty()) {
            return dataMap;
        }

        ArrayList<BaseDataInfo> collectionList = new ArrayList<>();
        ArrayList<BaseDataInfo> noteList = new ArrayList<>();
        ArrayList<BaseDataInfo> markList = new ArrayList<>();
        for (DbDataInfo db : dbList) {
            // Each row goes through CacheManager.recoveryDataInfo before init, so the entity is
            // built from the recovered row.
            CacheManager.recoveryDataInfo(db);
            switch (db.dataCategory) {
                default:
                    // anything that is neither a mark nor a favorite is listed as a note
                    NoteDataInfo noteInfo = new NoteDataInfo();
                    noteInfo.init(db);
                    // Content is blanked in every result entity, so the lists carry metadata only.
                    // For example, a 1007 row becomes a MarkDataInfo whose dataContent is "".
                    noteInfo.dataContent = "";
                    noteList.add(noteInfo);
                    break;
                case "1007":
                    MarkDataInfo markInfo = new MarkDataInfo();
                    markInfo.init(db);
                    markInfo.dataContent = "";
                    markList.add(markInfo);
                    break;
                case "1006":
                    FavoriteInfo collectionInfo = new FavoriteInfo();
                    collectionInfo.init(db);
                    collectionInfo.dataContent = "";
                    collectionList.add(collectionInfo);
                    break;
            }
        }
        // The LinkedHashMap keeps insertion order, so iteration always yields notes, collections
        // and marks in that order.
        dataMap.put("notes", noteList);
        dataMap.put("collections", collectionList);
        dataMap.put("marks", markList);
        return dataMap;
    }

    /**
     * offset and recordCount are passed to the DAO as separate ints, unlike getDbDataByTag, which
     * packs them into one string.
     */
    public static ArrayList<DbDataInfo> getDbDataByLimit(Boolean isRequestSecret, ArrayList<String> category, long minTime, long maxTime, int offset, int recordCount) {
        UserInfo user = UserManager.getInstance().getUserInfo();

        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findCategoryDataByTime(isRequestSecret, category, minTime, maxTime, offset, recordCount);
    }

    public static ArrayList<DbDataInfo> getDbDataByTag(Boolean isRequestSecret, ArrayList<String> category, String tag, int offset, int recordCount) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        // The DAO takes the page as an "offset,count" string; for example, offset 20 and count 10
        // give "20,10". Rows come back sorted by create_time, newest first.
        String limit = offset + "," + recordCount;
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataByTagLimit(isRequestSecret, category, tag, "create_time desc", limit);
    }

    /**
     * The four findDataIds wrappers differ only in which argument they fill (notebook id, tag,
     * category or date); every other argument is passed as null or 0.
     */
    public static ArrayList<String> getDataIdsByCalendar(long date, ArrayList<String> category) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIds(null, null, category, date, 0);
    }

    public static ArrayList<String> getDataIdsByNoteBook(String notebookId) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIds(notebookId, null, null, 0, 0);
    }

    public static ArrayList<String> getDataIdsByCategory(ArrayList<String> category) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIds(null, null, category, 0, 0);
    }

    public static ArrayList<String> getDataIdsByTag(String tag, ArrayList<String> category) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIds(null, tag, category, 0, 0);
    }

    /**
     * Walks external images newest first and keeps the first three whose path contains "/DCIM". It
     * returns fewer only when the store runs out of such rows, and an empty list when the query
     * returns no cursor.
     */
    public static ArrayList<PhotoInfo> getNewestPhoto() {

        ArrayList<PhotoInfo> photoList = new ArrayList<>();

        Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = CommUtils.getContext().getContentResolver();
        Cursor cursor = cr.query(mUri, null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return photoList;
        }
        int count = 0;
        while (cursor.moveToNext() && count != 3) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            long timestamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
            double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
            // Non-DCIM rows are skipped before count is incremented, so they never use up one of
            // the three slots.
            if (!path.contains("/DCIM")) {
                continue;
            }
            PhotoInfo photo = new PhotoInfo();
            photo.path = path;
            photo.timestamp = timestamp;
            photo.createTime = PhotoInfo.getCreateTime(photo.timestamp);
            photo.latitude = latitude;
            photo.longitude = longitude;
            photoList.add(photo);
            count++;
        }
        cursor.close();
        return photoList;
    }


    /**
     * Builds a window of whole days that ends jump days before today. Today is set to 23:59:59.999
     * and moved back jump days to give maxT, then back count more days to give minT. For example,
     * jump 0 and count 7 put maxT at tonight's 23:59:59.999 and minT at 23:59:59.999 seven days
     * earlier. That covers the last seven calendar days, today included.
     */
    static ArrayList<PhotoInfo> getPhotoList(int jump, int count) {
        CommLog.d("getPhotoList jump is " + jump + " count is " + count);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CommUtils.getLongTime());

        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);

        c.add(Calendar.DAY_OF_MONTH, -jump);
        long maxT = c.getTimeInMillis();

        c.add(Calendar.DAY_OF_MONTH, -count);
        long minT = c.getTimeInMillis();
        CommLog.d("getPhotoList minT is " + minT + " maxT is " + maxT);

        // MediaStore DATE_ADDED is stored in seconds, so both millisecond bounds are divided by
        // 1000, which truncates the .999 part.
        return getPhoto(minT / 1000, maxT / 1000);
    }

    /**
     * Looks up the row, recovers it and maps its category to a simple class name in the entity
     * package. It then builds that class by reflection: a no-arg instance first, then a call to
     * its own init(DbDataInfo). An empty id, an unknown id or any reflective failure, including a
     * failed cast to BaseDataInfo, yields null.
     */
    public static BaseDataInfo getDataInfoById(String dataid) {

        BaseDataInfo baseDataInfo;
        DbDataInfo dbDataInfo = getDbDataInfoById(dataid);
        if (dbDataInfo != null) {
            CacheManager.recoveryDataInfo(dbDataInfo);
            String dataType = getDataTypeByCategory(dbDataInfo.dataCategory);
            if (dataType.equals("")) {
                return null;
            }
            try {
                Class<?> cls = Class.forName("com.weldario.mark.model.entity." + dataType);
                // getDeclaredMethod only finds an init declared on that class itself, not an
                // inherited one; if the lookup throws, the catch below returns null.
                Method method = cls.getDeclaredMethod("init", DbDataInfo.class);
                Object obj = cls.newInstance();
                method.invoke(obj, dbDataInfo);
                baseDataInfo = (BaseDataInfo) obj;
            } catch (Exception e) {
                baseDataInfo = null;
            }
        } else {
            baseDataInfo = null;
        }
        return baseDataInfo;
    }

    /**
     * Uses the same reflective construction as getDataInfoById for each id. Ids that are missing,
     * map to "" or fail reflection are dropped, so the result can be shorter than dataIds but
     * keeps the input order.
     */
    public static ArrayList<BaseDataInfo> getDataInfoByIds(ArrayList<String> dataIds) {
        ArrayList<BaseDataInfo> infos = new ArrayList<>();
        for (String id : dataIds) {
            BaseDataInfo baseDataInfo;
            DbDataInfo dbDataInfo = getDbDataInfoById(id);
            if (dbDataInfo != null) {
                CacheManager.recoveryDataInfo(dbDataInfo);
                String dataType = getDataTypeByCategory(dbDataInfo.dataCategory);
                if (dataType.equals("")) {
                    continue;
                }
                try {
                    Class<?> cls = Class.forName("com.weldario.mark.model.entity." + dataType);
                    Method method = cls.getDeclaredMethod("init", DbDataInfo.class);
                    Object obj = cls.newInstance();
                    method.invoke(obj, dbDataInfo);
                    baseDataInfo = (BaseDataInfo) obj;
                } catch (Exception e) {
                    baseDataInfo = null;
                }
            } else {
                baseDataInfo = null;
            }
            if (baseDataInfo != null) {
                infos.add(baseDataInfo);
            }
        }

        return infos;
    }

    /**
     * Every code not listed falls to the default, NoteDataInfo, so only 1006 and 1010 map to other
     * names. The returned name must match a simple class name in the entity package, because the
     * reflective builders above depend on it. A null category throws, since a String switch calls
     * hashCode.
     */
    public static String getDataTypeByCategory(String category) {
        String dataType;
        switch (category) {
            case "1001":
                dataType = "NoteDataInfo";
                break;
            case "1002":
                dataType = "NoteDataInfo";
                break;
            case "1003":
                dataType = "NoteDataInfo";
                break;
            case "1004":
                dataType = "NoteDataInfo";
                break;
            case "1006":
                dataType = "FavoriteInfo";
                break;
            case "1009":
                dataType = "NoteDataInfo";
                break;
            case "1010":
                dataType = "NoteBookInfo";
                break;
            default:
                dataType = "NoteDataInfo";
                break;
        }
        return dataType;
    }

    public static DbDataInfo getDbDataInfoById(String dataid) {
        // An empty id returns null without a database call; a null id would throw at equals.
        if (dataid.equals("")) {
            return null;
        }

        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataById(dataid);
    }

    public static VersionInfo checkVersion() throws IOException {
        return NetManager.checkVersion();
    }

    public static VersionInfo checkUpdate() throws IOException {
        return NetManager.checkUpdate();
    }


    /**
     * get Phone's DCIM photos added strictly between minT and maxT
     *
     * @param minT 开始时间
     * @param maxT 结束时间
     * @return 返回(minT, maxT)时间内的照片，没有则为空列表
     */
    static ArrayList<PhotoInfo> getPhoto(long minT, long maxT) {
        ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
        Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = CommUtils.getContext().getContentResolver();
        // Both bounds are seconds since the epoch, the same unit as DATE_ADDED, and are
        // concatenated into the selection as plain longs.
        String whereClause = MediaStore.Images.Media.DATE_ADDED + " < " + maxT + " and " + MediaStore.Images.Media.DATE_ADDED + " > " + minT;
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc";
        Cursor cursor = cr.query(mUri, null, whereClause, null, orderBy);
        if (cursor == null) {
            return photoList;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            long timestamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
            double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
            // Unlike getNewestPhoto, there is no cap, so every DCIM image in the window is
            // returned, newest first.
            if (!path.contains("/DCIM")) {
                continue;
            }
            PhotoInfo photo = new PhotoInfo();
            photo.path = path;
            photo.timestamp = timestamp;
            photo.createTime = PhotoInfo.getCreateTime(photo.timestamp);
            photo.latitude = latitude;
            photo.longitude = longitude;
            photoList.add(photo);
        }
        cursor.close();
        return photoList;
    }

    /**
     * Groups the rows from findTimeAndCountForCalendar by their creation day, formatted
     * yyyy-MM-dd. The result has one CalendarInfo per day, in the order each day first appears,
     * and each row adds one DataTypeInfo carrying its category. For example, a 1001 row and a 1006
     * row created on the same day give a single CalendarInfo with two entries.
     */
    private static ArrayList<CalendarInfo> getDataForCalendar(Boolean isRequestSecret, ArrayList<String> category, long minTime, long maxTime) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        ArrayList<CalendarInfo> timeList = new ArrayList<>();
        HashMap<String, CalendarInfo> infoHashMap = new HashMap();
        ArrayList<DbDataInfo> dbList = DBManager.getDataDAO(CommUtils.getContext(), user.userid).findTimeAndCountForCalendar(isRequestSecret, category, minTime, maxTime);
        for (DbDataInfo db : dbList) {
            CalendarInfo calendarInfo;
            String time = CommUtils.formatDate(db.createTime, "yyyy-MM-dd");
            // The map only indexes objects that are already in timeList, so adding to a fetched
            // CalendarInfo also updates the list entry.
            if (!infoHashMap.containsKey(time)) {
                calendarInfo = new CalendarInfo();
                timeList.add(calendarInfo);
            } else {
                calendarInfo = infoHashMap.get(time);
            }
            calendarInfo.date = time;
            DataTypeInfo dataType = new DataTypeInfo();
            dataType.type = db.dataCategory;
            calendarInfo.dataTypeInfoList.add(dataType);
            infoHashMap.put(time, calendarInfo);
        }
        return timeList;
    }


    public static int getDataCountByCategory(ArrayList<String> categorys) {
        int count = 0;
        // An empty category list returns 0 before any lookup; a user without a userid also gets 0.
        if (categorys.isEmpty()) {
            return count;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user.userid != null) {
            count = DBManager.getDataDAO(CommUtils.getContext(), user.userid).getDataCountByCategory(categorys);
        }
        return count;
    }

    public static int getDataCountByNotebookId(String notebookid) {
        int count = 0;
        // A null or empty notebook id returns 0 without a query, as does a user whose userid is
        // null.
        if (notebookid == null || notebookid.isEmpty()) {
            return count;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user.userid != null) {
            count = DBManager.getDataDAO(CommUtils.getContext(), user.userid).getDataCountByNotebookid(notebookid);
        }
        return count;
    }

    /**
     * Runs synchronously on the caller's thread, in this order: replace the stored row, update its
     * tags and remove any draft with the same dataId. Only then is the record synced and a
     * manual-sync broadcast sent for this userid and dataId.
     */
    public static void updateMetaInfo(DbDataInfo dbDataInfo) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
        TagManager.addDataTag(dbDataInfo);
        DBManager.getDraftDataDao(CommUtils.getContext(),user.userid).deleteData(dbDataInfo.dataId);
        SyncManager.getInstance(user).syncRecordLite(dbDataInfo);
        BaseWorker.broadcastManualSyncData(user.userid, dbDataInfo.dataId);
    }

    /**
     * Runs the three archive/update steps one after another; the notebook step gets an empty
     * string.
     */
    public static void updateDataForNewVersion() {
        NoteManager.archiveNote();
        FavoriteManager.archiveFavorite();
        NotebookManager.updateNotebookType("");
    }

    /**
     * Unlike getDataInfoByIds, rows are collected first and recovered in one batch through the
     * list overload of recoveryDataInfo. Unknown or empty ids are skipped.
     */
    public static ArrayList<DataInfo> getDataById(ArrayList<String> dataIds) {
        ArrayList<DbDataInfo> dbList = new ArrayList<DbDataInfo>();
        for (String dataId : dataIds) {
            DbDataInfo dbDataInfo = getDbDataInfoById(dataId);
            if (dbDataInfo != null) {
                dbList.add(dbDataInfo);
            }
        }
        return CacheManager.recoveryDataInfo(dbList);
    }
}
