/*
 * Stores and reads DbDataInfo records in a friend-data table of the SQLite database opened through
 * a helper built from the login email. Each method that touches the table calls super.open()
 * first, uses the inherited database handle (and, for queries, the inherited cursor field), and
 * then calls super.close(), so calls on one instance must not overlap. Writes map each object
 * field onto a column, and reads rebuild objects from the same fifteen columns, several under
 * other names: describe is stored as data_content, tags as data_tag, extMetaData as sub_meta_data
 * and textContent as full_content. Lookups, updates and single deletes match rows on the data_id
 * text column.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class FriendDataDao extends BaseDao {

    /**
     * The helper is built with the current login email; nothing is opened here, because each
     * method opens and closes the database itself.
     */
    public FriendDataDao(Context context, String curLoginEmail) {
        CommLog.d("FriendDataDAO......");
        baseDbHelper = new MarkDBHelper(context, curLoginEmail);

    }

    /**
     * Inserts one row only when dataId is non-null and non-empty; otherwise the database is never
     * opened, a log line is written and 0 is returned. On the insert path the result comes from
     * SQLiteDatabase.insert, which returns the new row id or reports a rejected row as -1 instead
     * of throwing.
     */
    public long addData(DbDataInfo data) {
        long result = 0;
        // Both null and "" are rejected, but an id made only of spaces such as " " passes this
        // check.
        if (data.dataId != null && !data.dataId.equals("")) {
            super.open();
            CommLog.d("DataDAO  addData......");
            // 内容值
            ContentValues values = new ContentValues();
            values.put("data_id", data.dataId);
            values.put("data_title", data.dataTitle);
            values.put("data_content", data.describe);
            values.put("create_time", data.createTime);
            values.put("edit_time", data.editTime);
            values.put("data_tag", data.tags);
            values.put("mail_path", data.mailPath);
            values.put("share_url", data.shareUrl);

            values.put("data_category", data.dataCategory);
            values.put("next_time", data.nextTime);
            values.put("sub_meta_data", data.extMetaData);
            values.put("full_content", data.textContent);

            values.put("shareType", data.shareType);
            values.put("dataFrom", data.dataFrom);
            values.put("dataTo", data.dataTo);

            CommLog.d("addData:" + values.toString());
            result = (int) database.insert(MarkDBHelper.TB_FRIENDDATA, null, values);
            super.close();
        } else {
            CommLog.d("data add data dataid is null");
        }
        return result;
    }

    /**
     * Inserts every element with the same column mapping as addData but without the dataId check,
     * so rows with a null or empty data_id are written too. Each insert runs on its own with no
     * surrounding transaction, so a rejected row leaves earlier rows stored and later rows are
     * still attempted; the insert results are discarded. An empty list opens and closes the
     * database without writing, and a null list throws at size() before anything is opened.
     */
    public void addBatchData(ArrayList<DbDataInfo> listData) {
        int dataSize = listData.size();
        DbDataInfo data;
        super.open();
        for (int i = 0; i < dataSize; i++) {
            data = listData.get(i);
            // 内容值
            ContentValues values = new ContentValues();
            values.put("data_id", data.dataId);
            values.put("data_title", data.dataTitle);
            values.put("data_content", data.describe);
            values.put("create_time", data.createTime);
            values.put("edit_time", data.editTime);
            values.put("data_tag", data.tags);
            values.put("mail_path", data.mailPath);
            values.put("share_url", data.shareUrl);

            values.put("data_category", data.dataCategory);
            values.put("next_time", data.nextTime);
            values.put("sub_meta_data", data.extMetaData);
            values.put("full_content", data.textContent);

            values.put("shareType", data.shareType);
            values.put("dataFrom", data.dataFrom);
            values.put("dataTo", data.dataTo);

            CommLog.d("addData:addBatchData " + i + " " + values.toString());
            database.insert(MarkDBHelper.TB_FRIENDDATA, null, values);
        }
        super.close();
    }

    /**
     * Rewrites every column except data_id on the row whose data_id equals data.dataId; data_id is
     * only the match key here, so it cannot be changed by this method. If no row matches, nothing
     * is written and no row is inserted. Every field is written back, so a null string field in
     * data clears the stored value.
     */
    public int updateData(DbDataInfo data) {
        super.open();
        // 内容值
        ContentValues values = new ContentValues();
        values.put("data_title", data.dataTitle);
        values.put("data_content", data.describe);
        values.put("create_time", data.createTime);
        values.put("edit_time", data.editTime);
        values.put("data_tag", data.tags);
        values.put("mail_path", data.mailPath);
        values.put("share_url", data.shareUrl);
        values.put("data_category", data.dataCategory);
        values.put("next_time", data.nextTime);
        values.put("sub_meta_data", data.extMetaData);
        values.put("full_content", data.textContent);

        values.put("shareType", data.shareType);
        values.put("dataFrom", data.dataFrom);
        values.put("dataTo", data.dataTo);
        CommLog.d("updateData:" + values.toString());
        database.update(MarkDBHelper.TB_FRIENDDATA, values, "data_id = ?",
                new String[]{
                        data.dataId
                });
        super.close();
        return 0;
    }

    /**
     * Changes only share_url on the row whose data_id equals data.dataId; all other columns stay
     * as stored and the other fields of data are ignored.
     */
    public int updateShareUrl(DbDataInfo data) {
        super.open();
        // 内容值
        ContentValues values = new ContentValues();
        values.put("share_url", data.shareUrl);

        database.update(MarkDBHelper.TB_FRIENDDATA, values, "data_id = ?", new String[]{
                data.dataId
        });
        super.close();
        return 0;
    }

    /**
     * Removes the rows whose data_id equals dataid; an id that matches nothing leaves the table
     * unchanged.
     */
    public void deleteData(String dataid) {
        super.open();
        database.delete(MarkDBHelper.TB_FRIENDDATA, "data_id = ? ", new String[]{
                dataid
        });
        super.close();
    }

    /**
     * 删除全部
     */
    public void deleteAllData() {
        super.open();
        // A null where clause makes SQLite delete every row while keeping the table itself.
        database.delete(MarkDBHelper.TB_FRIENDDATA, null, null);
        super.close();
    }

    /**
     * 查询所有
     */
    public ArrayList<DbDataInfo> findDataByAll(String selectionType) {
        // With a null selectionType the query has no filter and no order, so every row comes back
        // in SQLite's own order. With a value, only rows whose data_category equals it come back,
        // newest create_time first; for example "x" runs data_category = 'x' ordered by
        // create_time desc.
        ArrayList<DbDataInfo> listData = new ArrayList<DbDataInfo>();
        super.open();
        DbDataInfo data;
        // These stay null when selectionType is null, and SQLite then applies no where clause and
        // no ordering.
        String selection = null;
        String[] selectionArgs = null;
        String orderby = null;
        if (selectionType != null) {
            orderby = "create_time desc";
            selection = "data_category = ?";
            selectionArgs = new String[]{selectionType};
        }
        // The cursor goes into the inherited field rather than a local. The loop reads every
        // column by name, so getColumnIndexOrThrow throws IllegalArgumentException if the table
        // lacks any of them.
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, selection, selectionArgs, null, null, orderby, null);
        // moveToNext on a fresh cursor steps onto the first row, so an empty result skips the loop
        // and an empty list is returned, never null.
        while (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            listData.add(data);
        }
        super.close();
        CommLog.d("list size " + listData.size());
        return listData;
    }

    /**
     * 查询所有
     */
    public ArrayList<DbDataInfo> findDataByAll(String selectionType, String orderby) {
        // Unlike the one-argument form, this overload always filters on data_category. A null
        // selectionType becomes the text "null" through String.valueOf, so it matches only a
        // category stored as that text. orderby is passed as a raw ORDER BY clause such as
        // "create_time desc"; null leaves the order unspecified.
        ArrayList<DbDataInfo> listData = new ArrayList<DbDataInfo>();
        super.open();
        DbDataInfo data;
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_category = ?",
                new String[]{String.valueOf(selectionType)}, null, null, orderby, null);
        while (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

            listData.add(data);
        }
        super.close();
        CommLog.d("list size " + listData.size());
        return listData;
    }

    /**
     * 根据时段查询出所有数据
     */
    public ArrayList<DbDataInfo> findAllDataByTime(String where) {
        // where is used as the whole selection with no bind arguments, so it must already be a
        // complete SQL condition such as "create_time > 0"; null returns every row. Results come
        // newest create_time first.
        ArrayList<DbDataInfo> listData = new ArrayList<DbDataInfo>();
        DbDataInfo data;
        super.open();
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, where, null, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

            listData.add(data);
        }
        super.close();
        CommLog.d("list size " + listData.size());
        return listData;
    }

    public ArrayList<DbDataInfo> findAllDataByTime(long startTime, long endTime) {
        // Both bounds are inclusive and are written into the SQL as quoted literals: startTime 100
        // and endTime 200 give create_time>='100' and create_time<='200'. Rows come back newest
        // first, and a startTime above endTime matches nothing.
        ArrayList<DbDataInfo> listData = new ArrayList<DbDataInfo>();
        DbDataInfo data;
        super.open();
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "create_time>='"
                + startTime + "' " + "and " + "create_time" + "<='" + endTime + "'", null,
                null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

            listData.add(data);
        }
        super.close();
        CommLog.d("list size " + listData.size());
        return listData;
    }

    /**
     * 通过dataId获取邮件的地址
     */
    public String findMailPathById(String dataid) {
        // Returns mail_path from the first row whose data_id equals dataid, or null when no row
        // matches. A null dataid is turned into the text "null" by String.valueOf and looked up as
        // that. If several rows share the id, only the first is read.
        super.open();
        String mailPath = null;
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_id = ?",
                new String[]{String.valueOf(dataid)}, null, null, null, null);
        if (cursor.moveToNext()) {
            mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
        }
        super.close();
        return mailPath;
    }

    /**
     * 获得Data详情
     */
    public DbDataInfo findDataById(String dataid) {
        // A null id returns null at once, without opening the database.
        if (dataid == null) {
            return null;
        }
        DbDataInfo data = null;
        super.open();
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_id = ?",
                new String[]{dataid}, null, null, null, null);
        // Only the first matching row is turned into an object; with no match, data stays null and
        // null is returned.
        if (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

        }
        super.close();
        return data;
    }

    /**
     * 查询数据
     */
    public ArrayList<DbDataInfo> findDataByLimit(long pageTime, String orderby, String limit) {
        // Returns one page of rows whose data_category is the text '1001' or '1003' and whose
        // create_time is below pageTime + 1000. For example, pageTime 5000 gives create_time <
        // 6000, so rows up to 999 after pageTime are included as well. orderby and limit are
        // passed straight to SQLite as the ORDER BY and LIMIT clauses, such as "create_time desc"
        // and "20"; null for either leaves that clause out.
        super.open();
        ArrayList<DbDataInfo> listData = new ArrayList<DbDataInfo>();
        DbDataInfo data;
        // The parentheses keep the or from binding with the and; without them, category 1001 rows
        // would pass whatever their create_time.
        String selection = "(" + "data_category" + " = '" + "1001" + "'"
                + " or " + "data_category" + " = '" + "1003" + "'" + ")"
                + " and " + "create_time" + " < " + (pageTime + 1000);
        cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, selection, null, null, null, orderby, limit);
        while (cursor.moveToNext()) {
            data = new DbDataInfo();
            data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

            data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

            listData.add(data);
        }
        super.close();
        return listData;
    }

}
