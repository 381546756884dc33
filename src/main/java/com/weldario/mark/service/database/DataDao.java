/*
 * Copies DbDataInfo objects to and from rows of the MarkDBHelper.TB_DATA table in the SQLite
 * database named when the object is built. Every public method calls super.open(), works through
 * the inherited database field, and then calls super.close(). Queries put their result in the
 * inherited cursor field, so every query on one instance overwrites the same field. Rows become
 * objects through initDbDataInfoFromCursor or through inline copies that read fewer columns. Many
 * filters compare data_category with fixed codes. Caller strings for sortStr, limit and query are
 * passed into the SQL text as they are.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class DataDao extends BaseDao {

    /**
     * Each instance gets its own MarkDBHelper for dbName, and every other method reaches the table
     * only between super.open() and super.close().
     */
    public DataDao(Context context, String dbName) {
        CommLog.d("DataDAO......");
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * Inserts one row with all 17 mapped columns and returns the value from SQLiteDatabase.insert,
     * which is the new row id, or -1 if the insert fails.
     */
    public long addData(DbDataInfo dbDataInfo) {
        long dataLineId = 0;
        // An entry with a null or empty dataId is rejected before the database is opened, and the
        // method returns 0, so callers can tell a rejection (0) from a failed insert (-1).
        if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return dataLineId;
        }

        super.open();

        CommLog.d("DataDAO  addData......");
        ContentValues value = new ContentValues();
        value.put("data_id", dbDataInfo.dataId);
        value.put("data_title", dbDataInfo.dataTitle);
        value.put("data_content", dbDataInfo.describe);
        value.put("create_time", dbDataInfo.createTime);
        value.put("edit_time", dbDataInfo.editTime);
        value.put("data_tag", dbDataInfo.tags);
        value.put("mail_path", dbDataInfo.mailPath);
        value.put("share_url", dbDataInfo.shareUrl);
        value.put("data_category", dbDataInfo.dataCategory);
        value.put("next_time", dbDataInfo.nextTime);
        value.put("sub_meta_data", dbDataInfo.extMetaData);
        value.put("full_content", dbDataInfo.textContent);
        value.put("shareType", dbDataInfo.shareType);
        value.put("isDeleted", dbDataInfo.isDeleted);
        value.put("dataFrom", dbDataInfo.dataFrom);
        value.put("dataTo", dbDataInfo.dataTo);
        value.put("notebookId", dbDataInfo.notebookId);
        CommLog.d("addData:" + value.toString());

        // The result is cast to int before it is widened back to long, so the returned id goes
        // through int range.
        dataLineId = (int) database.insert(MarkDBHelper.TB_DATA, null, value);

        super.close();

        return dataLineId;
    }

    /**
     * Uses the same guard and the same 17 columns as addData, but writes with
     * SQLiteDatabase.replace. When the new row breaks a uniqueness constraint of the table, the
     * rows that conflict are removed and the new row is inserted. Otherwise it acts like a plain
     * insert.
     */
    public long replaceData(DbDataInfo dbDataInfo) {
        long dataLineId = 0;

        if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return dataLineId;
        }

        super.open();

        ContentValues value = new ContentValues();
        value.put("data_id", dbDataInfo.dataId);
        value.put("data_title", dbDataInfo.dataTitle);
        value.put("data_content", dbDataInfo.describe);
        value.put("create_time", dbDataInfo.createTime);
        value.put("edit_time", dbDataInfo.editTime);
        value.put("data_tag", dbDataInfo.tags);
        value.put("mail_path", dbDataInfo.mailPath);
        value.put("share_url", dbDataInfo.shareUrl);
        value.put("data_category", dbDataInfo.dataCategory);
        value.put("next_time", dbDataInfo.nextTime);
        value.put("sub_meta_data", dbDataInfo.extMetaData);
        value.put("full_content", dbDataInfo.textContent);
        value.put("isDeleted", dbDataInfo.isDeleted);
        value.put("shareType", dbDataInfo.shareType);
        value.put("dataFrom", dbDataInfo.dataFrom);
        value.put("dataTo", dbDataInfo.dataTo);
        value.put("notebookId", dbDataInfo.notebookId);
        CommLog.d("replaceData:" + value.toString());

        // As with insert, replace returns the row id or -1 on failure, and the value is cast to
        // int before it is returned as long.
        dataLineId = (int) database.replace(MarkDBHelper.TB_DATA, null, value);

        super.close();

        return dataLineId;
    }

    /**
     * Inserts each entry of the list in order, inside one open/close pair. Unlike addData, entries
     * are not checked for an empty dataId, and the result of each insert is ignored. An empty list
     * still opens and closes the database.
     */
    public void addBatchData(ArrayList<DbDataInfo> dataList) {
        int size = dataList.size();
        super.open();
        for (int i = 0; i < size; i ++) {
            DbDataInfo dbDataInfo = dataList.get(i);
            ContentValues value = new ContentValues();
            value.put("data_id", dbDataInfo.dataId);
            value.put("data_title", dbDataInfo.dataTitle);
            value.put("data_content", dbDataInfo.describe);
            value.put("create_time", dbDataInfo.createTime);
            value.put("edit_time", dbDataInfo.editTime);
            value.put("data_tag", dbDataInfo.tags);
            value.put("mail_path", dbDataInfo.mailPath);
            value.put("share_url", dbDataInfo.shareUrl);
            value.put("data_category", dbDataInfo.dataCategory);
            value.put("next_time", dbDataInfo.nextTime);
            value.put("sub_meta_data", dbDataInfo.extMetaData);
            value.put("full_content", dbDataInfo.textContent);
            value.put("shareType", dbDataInfo.shareType);
            value.put("isDeleted", dbDataInfo.isDeleted);
            value.put("dataFrom", dbDataInfo.dataFrom);
            value.put("dataTo", dbDataInfo.dataTo);
            value.put("notebookId", dbDataInfo.notebookId);
            CommLog.d("addData:addBatchData " + i + " " + value.toString());

            // Each insert runs on its own, so a failure partway through leaves the rows already
            // inserted in place.
            database.insert(MarkDBHelper.TB_DATA, null, value);
        }
        super.close();
    }

    /**
     * Rewrites every mapped column except data_id on the rows whose data_id equals
     * dbDataInfo.dataId. All 16 values are written, so a field left unset in the object overwrites
     * the stored value.
     */
    public int updateData(DbDataInfo dbDataInfo) {
        super.open();

        ContentValues value = new ContentValues();
        value.put("data_title", dbDataInfo.dataTitle);
        value.put("data_content", dbDataInfo.describe);
        value.put("create_time", dbDataInfo.createTime);
        value.put("edit_time", dbDataInfo.editTime);
        value.put("data_tag", dbDataInfo.tags);
        value.put("mail_path", dbDataInfo.mailPath);
        value.put("share_url", dbDataInfo.shareUrl);
        value.put("data_category", dbDataInfo.dataCategory);
        value.put("next_time", dbDataInfo.nextTime);
        value.put("sub_meta_data", dbDataInfo.extMetaData);
        value.put("full_content", dbDataInfo.textContent);
        value.put("shareType", dbDataInfo.shareType);
        value.put("isDeleted", dbDataInfo.isDeleted);
        value.put("dataFrom", dbDataInfo.dataFrom);
        value.put("dataTo", dbDataInfo.dataTo);
        value.put("notebookId", dbDataInfo.notebookId);
        CommLog.d("updateData:" + value.toString());

        // The row count returned by update is not kept, so callers can't tell whether any row
        // matched.
        database.update(MarkDBHelper.TB_DATA, value, "data_id = ?", new String[]{dbDataInfo.dataId});

        super.close();
        // The method returns 0 whether or not a row was changed.
        return 0;
    }

    /**
     * Changes only share_url on rows matching dataId and leaves every other column as it is. Like
     * updateData, it returns 0 whatever the result.
     */
    public int updateShareUrl(DbDataInfo dbDataInfo) {
        super.open();

        ContentValues value = new ContentValues();
        value.put("share_url", dbDataInfo.shareUrl);

        database.update(MarkDBHelper.TB_DATA, value, "data_id = ?", new String[]{dbDataInfo.dataId});

        super.close();
        return 0;
    }

    /**
     * Removes the rows whose data_id equals dataId. An id that matches no row changes nothing.
     */
    public void deleteData(String dataId) {
        super.open();
        database.delete(MarkDBHelper.TB_DATA, "data_id = ? ", new String[]{dataId});
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // A null where clause makes SQLite delete every row of the table.
        database.delete(MarkDBHelper.TB_DATA, null, null);
        super.close();
    }

    /**
     * Reads only the data_id column, with no filter and no ORDER BY, so the order of the ids is
     * whatever SQLite returns.
     */
    public ArrayList<String> findDataIdsByAll(){
        ArrayList<String> list = new ArrayList<String>();
        super.open();
        String[] columns = {"data_id"};
        cursor = database.query(MarkDBHelper.TB_DATA, columns,
                null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndexOrThrow("data_id")));
        }
        super.close();
        return list;
    }

    /**
     * Returns every row, including rows with isDeleted set, newest create_time first, each fully
     * mapped by initDbDataInfoFromCursor.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null, null, null, null,
                null, "create_time desc", null);

        while (cursor.moveToNext()) {
            list.add(initDbDataInfoFromCursor(cursor));
        }

        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Lists rows that are not marked deleted, either in every category or in one category.
     */
    public ArrayList<DbDataInfo> findDataByAll(String type) {

        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        String orderBy = null;
        // Rows whose isDeleted is 1 are always excluded. Because NULL != 1 is not true in SQL,
        // rows with a NULL isDeleted are excluded too.
        String query = "isDeleted!=1";
        String[] args = null;
        // With a type, the filter becomes "isDeleted!=1 and data_category = ?" bound to the type,
        // and the result is sorted newest first. With a null type there is no category filter and
        // orderBy stays null, so the rows come back unsorted.
        if (type != null) {
            query += " and data_category = ?";
            args = new String[]{type};
            orderBy = "create_time desc";
        }
        cursor = database.query(MarkDBHelper.TB_DATA, null, query, args, null,
                null, orderBy, null);

        while (cursor.moveToNext()) {
            list.add(initDbDataInfoFromCursor(cursor));
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Filters on category only, without the isDeleted check, and uses sortStr as a raw ORDER BY
     * clause, for example "create_time desc". A null sortStr gives unsorted rows.
     */
    public ArrayList<DbDataInfo> findDataByAll(String type, String sortStr) {

        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        // String.valueOf turns a null type into the text "null", so a null type matches only rows
        // whose category is that literal text.
        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_category = ?", new String[]{String.valueOf(type)},
                null, null, sortStr, null);
        while (cursor.moveToNext()) {
            list.add(initDbDataInfoFromCursor(cursor));
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Returns a light object for each row in categories 1001 and 1003 whose create_time lies
     * between beginTime and endTime, both bounds included, newest first.
     */
    public ArrayList<DbDataInfo> findTimeAndCountForCalendar(long beginTime, long endTime) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        String[] columns = {"data_id", "create_time", "data_category"};
        // The bounds are joined into the SQL as quoted literals. For beginTime 100 and endTime 200
        // the clause reads create_time>='100' and create_time<='200'and data_category
        // in('1001','1003'). SQLite still tokenizes this, because the closing quote ends the
        // literal before "and".
        cursor = database.query(MarkDBHelper.TB_DATA, columns,
                "create_time>=" + "'" + beginTime + "'" + " and " +
                        "create_time<=" + "'" + endTime + "'" + "and " +
                        "data_category in('1001','1003')",
                null, null, null, "create_time desc", null);

        while (cursor.moveToNext()) {
            // Only dataId, createTime and dataCategory are filled in, and every other field keeps
            // the default set by DbDataInfo's constructor.
            DbDataInfo dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            list.add(dbDataInfo);
        }

        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Returns every row, of any category and deletion state, with create_time in the inclusive
     * range [beginTime, endTime], newest first.
     */
    public ArrayList<DbDataInfo> findAllDataByTime(long beginTime, long endTime) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "create_time>=" + "'" + beginTime + "'" + " and " +
                        "create_time<=" + "'" + endTime + "'",
                null, null, null, "create_time desc", null);

        while (cursor.moveToNext()) {
            // The copy matches initDbDataInfoFromCursor except that isDeleted is not read, so that
            // field keeps its default.
            DbDataInfo dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(dbDataInfo);
        }

        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Same filter and order as findAllDataByTime. The query still fetches every column, but the
     * mapping below skips the large text fields.
     */
    public ArrayList<DbDataInfo> findAllSimpleDataByTime(long beginTime, long endTime) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "create_time>=" + "'" + beginTime + "'" + " and " +
                        "create_time<=" + "'" + endTime + "'",
                null, null, null, "create_time desc", null);

        // sub_meta_data, full_content and isDeleted are not copied, so extMetaData, textContent
        // and isDeleted keep their defaults in the returned objects.
        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(dbDataInfo);
        }

        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * Returns mail_path of the first row whose data_id matches, or null when no row matches. All
     * columns are fetched, but only mail_path is read.
     */
    public String findMailPathById(String dataId) {
        String filePath = null;
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_id = ?", new String[]{String.valueOf(dataId)},
                null, null, null, null);

        // If several rows share the id, only the first one SQLite returns is used.
        if (cursor.moveToNext()) {
            filePath = cursor.getString(cursor
                    .getColumnIndexOrThrow("mail_path"));
        }
        super.close();
        return filePath;
    }

    /**
     * Returns the fully mapped first row with the given data_id, or null when dataId is null, no
     * row matches, or the lookup throws.
     */
    public DbDataInfo findDataById(String dataId) {
        DbDataInfo dbDataInfo = null;
        if (dataId == null) {
            return null;
        }
        super.open();

        // An exception from the query or from mapping the row is swallowed. dbDataInfo has not
        // been assigned yet at that point, so the method returns null.
        try {
            cursor = database.query(MarkDBHelper.TB_DATA, null,
                    "data_id = ?", new String[]{dataId},
                    null, null, null, null);

            if (cursor.moveToNext()) {
                dbDataInfo = initDbDataInfoFromCursor(cursor);
            }

        } catch (Exception e) {
            // After this call in the catch block, execution falls through to the super.close()
            // below.
            super.close();
        }

        super.close();
        return dbDataInfo;
    }

    /**
     * Returns the first row of the given category under the ordering in sortStr, or null when the
     * category has no rows. With sortStr "create_time desc" this gives the newest row in that
     * category.
     */
    public DbDataInfo findDataBySort(String type, String sortStr) {
        DbDataInfo dbDataInfo = null;
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_category = ?", new String[]{String.valueOf(type)},
                null, null, sortStr, null);

        if (cursor.moveToNext()) {
            dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            // This copy reads the same 17 columns as initDbDataInfoFromCursor, isDeleted included.
            dbDataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
        }

        super.close();
        return dbDataInfo;
    }

    /**
     * Returns rows of one category under the raw ORDER BY in sortStr and the raw LIMIT in limit.
     * For example, limit "20" gives the first 20 rows, and "40,20" skips 40 rows and returns the
     * next 20.
     */
    public ArrayList<DbDataInfo> findDataByLimit(String type, String sortStr,
                                                 String limit) {

        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        // A null type is bound as the text "null" through String.valueOf, and a null limit means
        // no LIMIT clause.
        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_category = ?", new String[]{String.valueOf(type)},
                null, null, sortStr, limit);
        while (cursor.moveToNext()) {

            list.add(initDbDataInfoFromCursor(cursor));
        }

        super.close();
        return list;
    }

    /**
     * Pages through rows of categories 1001 and 1003 created before a cut-off, sorted and limited
     * by the raw sortStr and limit strings.
     */
    public ArrayList<DbDataInfo> findDataByLimit(long timeSave, String sortStr,
                                                 String limit) {

        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        // The cut-off is timeSave + 1000 and the comparison is strict. With timeSave 5000 the
        // clause is create_time < 6000, so rows up to 999 past timeSave are included. The
        // isDeleted column is not filtered.
        cursor = database.query(
                MarkDBHelper.TB_DATA,
                null,
                "(data_category = '1001' or data_category = '1003') and "
                        + "create_time < " + (timeSave + 1000),
                null, null, null, sortStr, limit);

        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbDataInfo.isDeleted = cursor
                    .getInt(cursor.getColumnIndexOrThrow("isDeleted"));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(dbDataInfo);
        }

        super.close();
        return list;
    }

    /**
     * Same cut-off rule as findDataByLimit(long, ...), create_time < timeSave + 1000, but limited
     * to one bound category. The row copy below does not read isDeleted.
     */
    public ArrayList<DbDataInfo> findDataByCategoryLimit(String category, long timeSave, String sortStr, String limit) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        // Only the category is a bound argument. The time bound is joined into the SQL as a
        // number.
        cursor = database.query(
                MarkDBHelper.TB_DATA,
                null,
                "data_category = ? and "
                        + "create_time < " + (timeSave + 1000),
                new String[]{String.valueOf(category)}, null, null, sortStr, limit);

        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * Runs the caller's raw where clause against the table and returns how many rows match. A null
     * query counts every row. The whole result is fetched only to be counted.
     */
    public int countBySelected(String query) {
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null, query, null, null,
                null, null, null);

        int count = 0;
        // An empty result leaves count at 0. Otherwise getCount returns the size of the whole
        // result set, not just the first row.
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }

        super.close();

        return count;
    }

    /**
     * Finds rows whose JSON-like sub_meta_data text holds the tag inside a "dataTags" array,
     * newest first, with no category or isDeleted filter.
     */
    public ArrayList<DbDataInfo> findAllDataByTag(String dataTag) {
        // The tag goes through CommUtils.sqlSlash before it is placed in the pattern. For the tag
        // work, the pattern is %"dataTags":[%"work"%]%, so the text must hold "dataTags":[
        // followed later by "work" in quotes and then a ].
        String constraints = "sub_meta_data like '%\"dataTags\":[%\"" + CommUtils.sqlSlash(dataTag) + "\"%]%'";

        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null, constraints, null, null, null, "create_time desc", null);

        while (cursor.moveToNext()) {
            list.add(initDbDataInfoFromCursor(cursor));
        }

        super.close();
        return list;
    }

    /**
     * Pages through rows of categories 1001 and 1003 whose data_tag holds the quoted tag, using
     * the raw sortStr and limit.
     */
    public ArrayList<DbDataInfo> findDataByTagLimit(String constraints, String sortStr, String limit) {
        // The pattern has no leading or trailing %, so data_tag must begin with [ and end with ].
        // For the tag work, the pattern is [%"work"%], which matches ["home","work"] but not text
        // that wraps the array in anything else.
        String where = "(data_category = '1001' or data_category = '1003') and data_tag like '[%\""
                + CommUtils.sqlSlash(constraints) + "\"%]'";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null, where, null, null,
                null, sortStr, limit);

        while (cursor.moveToNext()) {

            list.add(initDbDataInfoFromCursor(cursor));
        }

        super.close();
        return list;
    }

    /**
     * Returns data_id of the first category 1003 row whose album_path equals path, or null if none
     * matches. album_path is read only here, and none of the writers in this class set it.
     */
    public String findDataIdByAlbumPath(String path) {
        String dataId = null;

        super.open();

        // A null path is bound as the text "null" through String.valueOf.
        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_category = '1003' and album_path = ?",
                new String[]{String.valueOf(path)}, null, null, null, null);

        if (cursor.moveToNext()) {
            dataId = cursor
                    .getString(cursor.getColumnIndexOrThrow("data_id"));
        }

        super.close();
        return dataId;
    }

    /**
     * Returns the newest row in category 1000 by create_time.
     */
    public DbDataInfo getProfile(){
        // Starting from a new object rather than null means the method never returns null. When no
        // category 1000 row exists, the caller gets an object with default fields.
        DbDataInfo dbDataInfo = new DbDataInfo();
        super.open();

        cursor = database.query(MarkDBHelper.TB_DATA, null,
                "data_category = '1000'", null, null, null,
                "create_time desc", null);

        if (cursor.moveToNext()) {
            dbDataInfo = initDbDataInfoFromCursor(cursor);
        }

        super.close();
        return dbDataInfo;

    }

    /**
     * Returns rows in categories 1001 and 1003 whose data_tag is not the text [], with no ORDER
     * BY. Under SQL rules a NULL data_tag fails the != test, so those rows are left out as well.
     */
    public ArrayList<DbDataInfo> findDataByNotNullTag(){
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();

        cursor = database
                .query(MarkDBHelper.TB_DATA,
                        null,
                        "(data_category = '1001' or data_category = '1003')"
                                + " and data_tag != '[]'", null,
                        null, null, null, null);

        while (cursor.moveToNext()) {

            list.add(initDbDataInfoFromCursor(cursor));
        }
        super.close();
        return list;
    }

    /**
     * Copies the cursor's current row into a new DbDataInfo without moving the cursor, so callers
     * must position it first with moveToNext. Every lookup uses getColumnIndexOrThrow, so the
     * query must fetch all 17 columns (a null projection does). A narrower projection would make
     * it throw IllegalArgumentException.
     */
    private static DbDataInfo initDbDataInfoFromCursor(Cursor cursor) {
        DbDataInfo dbDataInfo = new DbDataInfo();
        // Columns map back to the same fields the writers use: data_content to describe, data_tag
        // to tags, sub_meta_data to extMetaData and full_content to textContent.
        dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
        dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
        dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
        dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
        dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
        dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
        dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
        dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
        dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
        dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
        dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
        dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
        dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
        dbDataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
        dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
        return dbDataInfo;

    }

}
