/*
 * Stores whole records in the trash table, one row per DbDataInfo, and reads them back into new
 * DbDataInfo objects. addData and replaceData write the same field-to-column mapping, and the
 * three finders read it back the same way. A column added to one of them therefore has to be added
 * to all of them. Each data method opens the database through BaseDao before using the inherited
 * database and cursor fields, and closes it after. The write paths refuse a record without a
 * dataId before opening anything. Lookups and deletes key on data_id, and listing can be narrowed
 * by data_category.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class TrashDataDao extends BaseDao {

    public TrashDataDao(Context context, String dbName) {
        super();
        CommLog.d("TrashDataDAO......");
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * Inserts one row; a null or empty dataId returns 0 with nothing written. Otherwise the result
     * is the value SQLiteDatabase.insert gives, which is -1 when the insert fails.
     */
    public long addData(DbDataInfo DATA) {
        long id = 0;
        if (DATA.dataId == null || DATA.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return id;
        }
        super.open();
        CommLog.d("TempDataDao  addData......");
        ContentValues newValues = new ContentValues();
        newValues.put("data_id", DATA.dataId);
        newValues.put("data_title", DATA.dataTitle);
        // describe is stored in data_content and textContent in full_content; the finders read
        // them back into the same fields.
        newValues.put("data_content", DATA.describe);
        newValues.put("create_time", DATA.createTime);
        newValues.put("edit_time", DATA.editTime);
        newValues.put("data_tag", DATA.tags);
        newValues.put("mail_path", DATA.mailPath);
        newValues.put("share_url", DATA.shareUrl);
        newValues.put("data_category", DATA.dataCategory);
        newValues.put("next_time", DATA.nextTime);
        // extMetaData is stored under sub_meta_data, and every finder maps it back from that
        // column.
        newValues.put("sub_meta_data", DATA.extMetaData);
        newValues.put("full_content", DATA.textContent);
        newValues.put("shareType", DATA.shareType);
        newValues.put("dataFrom", DATA.dataFrom);
        newValues.put("dataTo", DATA.dataTo);
        CommLog.d("addData:" + newValues.toString());
        id = (int) database.insert(MarkDBHelper.TB_TRASH_DATA, null, newValues);
        super.close();
        return id;
    }

    /**
     * Builds the same row as addData but writes it with SQLiteDatabase.replace, which runs INSERT
     * OR REPLACE. A row that clashes with an existing one on a unique key removes the old row and
     * inserts the new one, instead of the write failing.
     */
    public long replaceData(DbDataInfo DATA) {
        long id = 0;
        if (DATA.dataId == null || DATA.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return id;
        }
        super.open();
        CommLog.d("DataDAO  addData......");
        ContentValues newValues = new ContentValues();
        newValues.put("data_id", DATA.dataId);
        newValues.put("data_title", DATA.dataTitle);
        newValues.put("data_content", DATA.describe);
        newValues.put("create_time", DATA.createTime);
        newValues.put("edit_time", DATA.editTime);
        newValues.put("data_tag", DATA.tags);
        newValues.put("mail_path", DATA.mailPath);
        newValues.put("share_url", DATA.shareUrl);
        newValues.put("data_category", DATA.dataCategory);
        newValues.put("next_time", DATA.nextTime);
        newValues.put("sub_meta_data", DATA.extMetaData);
        newValues.put("full_content", DATA.textContent);
        newValues.put("shareType", DATA.shareType);
        newValues.put("dataFrom", DATA.dataFrom);
        newValues.put("dataTo", DATA.dataTo);
        CommLog.d("addData:" + newValues.toString());
        id = (int) database.replace(MarkDBHelper.TB_TRASH_DATA, null, newValues);
        super.close();
        return id;
    }

    /**
     * Lists every row, newest create_time first, with all fifteen fields filled; an empty table
     * returns an empty list.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        // A null column list selects all columns, so getColumnIndexOrThrow throws if the table
        // lacks any of the names read below.
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, null, null, null, null, "create_time desc", null);
        DbDataInfo DATA;
        while (cursor.moveToNext()) {
            DATA = new DbDataInfo();
            DATA.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            DATA.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            DATA.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            // create_time, edit_time and next_time are read as long; every other column is read as
            // a string.
            DATA.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            DATA.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            DATA.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            DATA.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            DATA.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            DATA.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            DATA.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            DATA.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            DATA.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            DATA.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            DATA.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            DATA.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            list.add(DATA);
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * With a type, only rows whose data_category equals it are returned, newest first. For
     * example, "x" builds data_category = ? with args {"x"} and orders by create_time desc. With
     * null, all rows come back with no order requested, so the order is whatever SQLite yields.
     */
    public ArrayList<DbDataInfo> findDataByAll(String type) {
        final String order = "create_time desc";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        String where = null;
        String[] whereArgs = null;
        String orderBy = null;
        if (type != null) {
            where = "data_category = ?";
            whereArgs = new String[]{type};
            orderBy = order;
        }
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, where, whereArgs, null, null, orderBy, null);
        DbDataInfo DATA;
        while (cursor.moveToNext()) {
            DATA = new DbDataInfo();
            DATA.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            DATA.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            DATA.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            DATA.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            DATA.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            DATA.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            DATA.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            DATA.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            DATA.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            DATA.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            DATA.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            DATA.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            DATA.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            DATA.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            DATA.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            list.add(DATA);
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * A null id returns null without opening the database; otherwise the first matching row is
     * mapped, or null is returned when no row has that data_id.
     */
    public DbDataInfo findDataById(String data_id) {
        DbDataInfo DATA = null;
        if (data_id == null) {
            return DATA;
        }
        super.open();
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, "data_id = ?", new String[]{data_id}, null, null, null, null);
        // On a fresh cursor moveToNext lands on the first row, so only one row is mapped even if
        // several share the data_id.
        if (cursor.moveToNext()) {
            DATA = new DbDataInfo();
            DATA.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            DATA.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            DATA.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            DATA.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            DATA.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            DATA.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            DATA.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            DATA.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            DATA.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            DATA.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            DATA.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            DATA.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            DATA.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            DATA.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            DATA.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
        }
        super.close();
        return DATA;
    }

    public void deleteData(String data_id) {
        super.open();
        // Removes every row with the given data_id; an id that matches nothing leaves the table
        // unchanged.
        database.delete(MarkDBHelper.TB_TRASH_DATA, "data_id = ? ", new String[]{data_id});
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // A null where clause empties the whole trash table.
        database.delete(MarkDBHelper.TB_TRASH_DATA, null, null);
        super.close();
    }
}
