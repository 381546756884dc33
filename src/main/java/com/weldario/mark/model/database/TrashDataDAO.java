/*
 * Stores removed entries in a trash table whose columns mirror the fields of DbDataInfo, with
 * data_id as the lookup key. addData inserts a row, replaceData inserts or replaces one, the
 * finders rebuild DbDataInfo objects column by column, and deleteData and deleteAllData remove
 * rows. Each method brackets its single statement with the inherited open() and close(). The two
 * writers and the three readers map the same 15 fields to the same columns. A field added to one
 * of them must therefore be added to all five, or it will be lost on the round trip.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class TrashDataDAO extends BaseDao {

    /**
     * Only creates the MarkDBHelper for the given database name. The database is opened later by
     * each method.
     */
    public TrashDataDAO(Context context, String DB_NAME) {
        CommLog.d("TrashDataDAO......");
        baseDbHelper = new MarkDBHelper(context, DB_NAME);
    }

    public long addData(DbDataInfo dbDataInfo) {
        // Entries with a null or empty data_id are skipped without opening the database, and 0 is
        // returned. A failed insert yields -1 instead.
        if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return 0;
        }
        open();
        CommLog.d("TempDataDao  addData......");
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("data_id", dbDataInfo.dataId);
        values.put("data_title", dbDataInfo.dataTitle);
        // describe is stored under data_content and textContent under full_content. The readers
        // map both back the same way.
        values.put("data_content", dbDataInfo.describe);
        values.put("create_time", dbDataInfo.createTime);
        values.put("edit_time", dbDataInfo.editTime);
        values.put("data_tag", dbDataInfo.tags);
        values.put("mail_path", dbDataInfo.mailPath);
        values.put("share_url", dbDataInfo.shareUrl);
        values.put("data_category", dbDataInfo.dataCategory);
        values.put("next_time", dbDataInfo.nextTime);
        // extMetaData is kept in the sub_meta_data column.
        values.put("sub_meta_data", dbDataInfo.extMetaData);
        values.put("full_content", dbDataInfo.textContent);
        values.put("shareType", dbDataInfo.shareType);
        values.put("dataFrom", dbDataInfo.dataFrom);
        values.put("dataTo", dbDataInfo.dataTo);

        CommLog.d("addData:" + values.toString());

        // insert returns the new row id or -1. The cast to int keeps that value unchanged while
        // row ids stay below 2^31, so a first row with id 1 returns 1.
        ret = (int) database.insert(MarkDBHelper.TB_TRASH_DATA, null, values);
        close();
        return ret;
    }

    // 插入数据, 如果已存在则替换
    public long replaceData(DbDataInfo dbDataInfo) {
        // Applies the same data_id guard as addData, so nothing is written for a null or empty id,
        // and 0 is returned.
        if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return 0;
        }
        open();
        CommLog.d("DataDAO  addData......");
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("data_id", dbDataInfo.dataId);
        values.put("data_title", dbDataInfo.dataTitle);
        values.put("data_content", dbDataInfo.describe);
        values.put("create_time", dbDataInfo.createTime);
        values.put("edit_time", dbDataInfo.editTime);
        values.put("data_tag", dbDataInfo.tags);
        values.put("mail_path", dbDataInfo.mailPath);
        values.put("share_url", dbDataInfo.shareUrl);
        values.put("data_category", dbDataInfo.dataCategory);
        values.put("next_time", dbDataInfo.nextTime);
        values.put("sub_meta_data", dbDataInfo.extMetaData);
        values.put("full_content", dbDataInfo.textContent);
        values.put("shareType", dbDataInfo.shareType);
        values.put("dataFrom", dbDataInfo.dataFrom);
        values.put("dataTo", dbDataInfo.dataTo);

        CommLog.d("addData:" + values.toString());

        // Returns the row id of the inserted row, or -1 if the statement failed.
        ret = (int) database.replace(MarkDBHelper.TB_TRASH_DATA, null, values);
        close();
        return ret;
    }

    /**
     * Returns every trash row, newest create_time first. The list is empty, never null, when the
     * table has no rows.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        open();
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, null,
                null, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            DbDataInfo dbInfo = new DbDataInfo();
            // The readers turn each column back into its DbDataInfo field. The time columns use
            // getLong and all other columns use getString.
            dbInfo.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            dbInfo.dataTitle = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_title"));
            dbInfo.describe = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_content"));
            dbInfo.createTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time"));
            dbInfo.editTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("edit_time"));
            dbInfo.tags = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_tag"));
            dbInfo.mailPath = cursor.getString(cursor
                    .getColumnIndexOrThrow("mail_path"));
            dbInfo.shareUrl = cursor.getString(cursor
                    .getColumnIndexOrThrow("share_url"));
            dbInfo.dataCategory = cursor
                    .getString(cursor.getColumnIndexOrThrow("data_category"));
            dbInfo.nextTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("next_time"));
            dbInfo.extMetaData = cursor.getString(cursor
                    .getColumnIndexOrThrow("sub_meta_data"));
            dbInfo.textContent = cursor.getString(cursor
                    .getColumnIndexOrThrow("full_content"));
            dbInfo.shareType = cursor.getString(cursor
                    .getColumnIndexOrThrow("shareType"));
            dbInfo.dataFrom = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataFrom"));
            dbInfo.dataTo = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataTo"));
            list.add(dbInfo);
        }
        close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * The selection argument is compared with data_category. A non-null value returns only that
     * category, newest first. A null value leaves where, whereArgs and sortOrder all null, so
     * every row comes back in no defined order.
     */
    public ArrayList<DbDataInfo> findDataByAll(String selection) {
        // When selection is null, where is null too, and the query has no filter.
        String where = selection;
        String[] whereArgs = null;
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        open();
        String sortOrder = null;
        if (selection != null) {
            where = "data_category = ?";
            whereArgs = new String[] { selection };
            sortOrder = "create_time desc";
        }
        // Values are bound through whereArgs, so a category containing quotes is matched as plain
        // text.
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, where,
                whereArgs, null, null, sortOrder, null);
        while (cursor.moveToNext()) {
            DbDataInfo dbInfo = new DbDataInfo();
            dbInfo.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            dbInfo.dataTitle = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_title"));
            dbInfo.describe = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_content"));
            dbInfo.createTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time"));
            dbInfo.editTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("edit_time"));
            dbInfo.tags = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_tag"));
            dbInfo.mailPath = cursor.getString(cursor
                    .getColumnIndexOrThrow("mail_path"));
            dbInfo.shareUrl = cursor.getString(cursor
                    .getColumnIndexOrThrow("share_url"));
            dbInfo.dataCategory = cursor
                    .getString(cursor.getColumnIndexOrThrow("data_category"));
            dbInfo.nextTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("next_time"));
            dbInfo.extMetaData = cursor.getString(cursor
                    .getColumnIndexOrThrow("sub_meta_data"));
            dbInfo.textContent = cursor.getString(cursor
                    .getColumnIndexOrThrow("full_content"));
            dbInfo.shareType = cursor.getString(cursor
                    .getColumnIndexOrThrow("shareType"));
            dbInfo.dataFrom = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataFrom"));
            dbInfo.dataTo = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataTo"));
            list.add(dbInfo);
        }
        close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * A null id returns null without opening the database.
     */
    public DbDataInfo findDataById(String id) {
        DbDataInfo dbDataInfo = null;
        if (id == null) {
            return dbDataInfo;
        }
        open();
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, "data_id = ?",
                new String[] { id }, null, null, null, null);
        // Only the first matching row is mapped. If no row matches, dbDataInfo stays null and null
        // is returned.
        if (cursor.moveToNext()) {
            dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            dbDataInfo.dataTitle = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_title"));
            dbDataInfo.describe = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_content"));
            dbDataInfo.createTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time"));
            dbDataInfo.editTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("edit_time"));
            dbDataInfo.tags = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_tag"));
            dbDataInfo.mailPath = cursor.getString(cursor
                    .getColumnIndexOrThrow("mail_path"));
            dbDataInfo.shareUrl = cursor.getString(cursor
                    .getColumnIndexOrThrow("share_url"));
            dbDataInfo.dataCategory = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_category"));
            dbDataInfo.nextTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("next_time"));
            dbDataInfo.extMetaData = cursor.getString(cursor
                    .getColumnIndexOrThrow("sub_meta_data"));
            dbDataInfo.textContent = cursor.getString(cursor
                    .getColumnIndexOrThrow("full_content"));
            dbDataInfo.shareType = cursor.getString(cursor
                    .getColumnIndexOrThrow("shareType"));
            dbDataInfo.dataFrom = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataFrom"));
            dbDataInfo.dataTo = cursor.getString(cursor
                    .getColumnIndexOrThrow("dataTo"));
        }
        // The database is closed on both the found and the not-found paths before the result is
        // returned.
        close();
        return dbDataInfo;
    }

    public void deleteData(String dataIds) {
        open();

        // dataIds is bound as a single value, so it must equal one data_id exactly. Every row with
        // that id is removed.
        database.delete(MarkDBHelper.TB_TRASH_DATA, "data_id = ? ",
                new String[] { dataIds });

        close();
    }

    public void deleteAllData() {
        open();
        // A null where clause removes every row of the trash table.
        database.delete(MarkDBHelper.TB_TRASH_DATA, null, null);
        close();
    }

}
