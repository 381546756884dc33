/*
 * Keeps unsent or unfinished copies of data items in the draft-data table, one row per data_id
 * holding its title, content, timestamps, tag text, category, notebook and sharing fields. addData
 * and replaceData copy a DbDataInfo field by field into ContentValues, and the finders read the
 * same column names back into new DbDataInfo objects. A renamed or added column therefore has to
 * match in both directions. Each method opens the connection through BaseDao before any database
 * call and closes it afterwards, and queries keep their cursor in the inherited field. Drafts are
 * removed one at a time by data_id, or all together.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class DraftDataDao extends BaseDao {

    /**
     * Creates the MarkDBHelper for the named database; the connection stays closed until a method
     * opens it.
     */
    public DraftDataDao(Context context, String dbName) {
        CommLog.d("DraftsDataDao......");
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    // 添加信息
    public long addData(DbDataInfo data) {
        // 0 means the draft was skipped for lacking an id, while insert failures come back as -1.
        long rowid = 0;
        // A null or empty dataId returns 0 before opening, so no row without an id is ever
        // written.
        if (data.dataId == null || data.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return rowid;
        }
        super.open();
        CommLog.d("TempDataDao  addData......");
        ContentValues values = new ContentValues();

        // Several fields map to differently named columns: describe goes to data_content, tags to
        // data_tag, extMetaData to sub_meta_data and textContent to full_content. The finders
        // below reverse these.
        values.put("data_id", data.dataId);
        values.put("data_title", data.dataTitle);
        values.put("data_content", data.describe);
        values.put("create_time", data.createTime);
        values.put("edit_time", data.editTime);
        values.put("data_tag", data.tags);
        values.put("mail_path", data.mailPath);
        values.put("share_url", data.shareUrl);
        values.put("data_category", data.dataCategory);
        values.put("next_time",  data.nextTime);
        values.put("sub_meta_data", data.extMetaData);
        values.put("full_content", data.textContent);
        values.put("shareType", data.shareType);
        values.put("dataFrom", data.dataFrom);
        values.put("dataTo", data.dataTo);
        values.put("notebookId", data.notebookId);
        CommLog.d("addData:" + values.toString());

        // insert returns the new row id, or -1 when SQLite rejects the row.
        rowid = (int) this.database.insert(MarkDBHelper.TB_DRAFT_DATA, null, values);
        super.close();
        return rowid;
    }

    // 添加或者替换
    public long replaceData(DbDataInfo data) {
        long rowid = 0;
        // Uses the same id guard as addData, returning 0 without touching the database.
        if (data.dataId == null || data.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
            return rowid;
        }
        CommLog.d("DataDAO  addData......");
        // The values are built before opening, so the connection is held only for the replace
        // call.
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
        values.put("next_time",  data.nextTime);
        values.put("sub_meta_data", data.extMetaData);
        values.put("full_content", data.textContent);
        values.put("shareType", data.shareType);
        values.put("dataFrom", data.dataFrom);
        values.put("dataTo", data.dataTo);
        values.put("notebookId", data.notebookId);

        CommLog.d("addData:" + values.toString());

        // The finally block closes the connection whether replace succeeds or throws; a
        // NullPointerException is printed and returns the initial 0, and any other exception
        // propagates after the close.
        try {
            super.open();
            // replace removes any row that conflicts on a unique constraint and then inserts, so
            // saving a draft again overwrites it instead of failing; -1 means the write failed.
            rowid = (int) this.database.replace(MarkDBHelper.TB_DRAFT_DATA, null, values);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            super.close();
        }
        return rowid;
    }


    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        DbDataInfo item = null;
        super.open();
        String orderBy = "create_time desc";

        // Null columns select every column, and a null selection returns every draft, newest
        // create_time first.
        cursor = this.database.query(MarkDBHelper.TB_DRAFT_DATA, null, null, null, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            item = new DbDataInfo();
            item.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            item.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            item.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            item.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            item.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            item.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            item.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            item.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            item.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            item.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            item.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            item.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            item.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            item.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(item);
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    /**
     * A null notebookId leaves the selection and ordering null, returning all drafts in SQLite's
     * order. Otherwise the argument is compared with the data_category column rather than
     * notebookId, and the newest come first.
     */
    public ArrayList<DbDataInfo> findDataByAll(String notebookId) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        DbDataInfo item = null;
        super.open();
        String orderBy = null;
        String selection = null;
        String[] selectionArgs = null;
        if (notebookId != null) {
            orderBy = "create_time desc";
            selection = "data_category = ?";
            selectionArgs = new String[] {notebookId};
        }
        cursor = this.database.query(MarkDBHelper.TB_DRAFT_DATA,
                null, selection, selectionArgs, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            item = new DbDataInfo();
            item.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            item.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            item.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            item.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            item.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            item.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            item.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            item.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            item.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            item.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            item.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            item.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            item.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            item.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            list.add(item);
        }
        super.close();
        CommLog.d("list size " + list.size());
        return list;
    }

    public DbDataInfo findDataById(String id) {
        // A null id returns null without opening the connection.
        if (id == null) return null;
        DbDataInfo item = null;
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DRAFT_DATA, null,
                "data_id = ?", new String[] {id}, null, null, null, null);
        // Only the first matching row is read; when nothing matches, item stays null and null is
        // returned.
        if (cursor.moveToNext()) {
            item = new DbDataInfo();
            item.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            item.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            item.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            item.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            item.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            item.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            item.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            item.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            item.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            item.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            item.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            item.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            item.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            item.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
        }
        super.close();
        return item;
    }

    /**
     * 根据数据ID删除数据
     *
     * @param Id
     */
    public void deleteData(String Id) {
        super.open();
        // Id is bound as a selection argument, so only the draft with exactly that data_id is
        // removed.
        this.database.delete(MarkDBHelper.TB_DRAFT_DATA, "data_id = ? ",
                new String[] {Id});
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // A null where clause clears every draft.
        this.database.delete(MarkDBHelper.TB_DRAFT_DATA, null, null);
        super.close();
    }
}
