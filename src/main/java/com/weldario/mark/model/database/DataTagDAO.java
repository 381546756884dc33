/*
 * Stores and reads the tags attached to data items, one row per data_id and tag_name pair with a
 * status and a create_time. Every method opens the connection through BaseDao with super.open()
 * and releases it with super.close(). Each query keeps its cursor in the inherited cursor field
 * while it copies rows into DataTagInfo objects. Writes are a single replace, a batch insert, or
 * deletes by pair, by tag, by data id or of the whole table. Reads return either plain rows or
 * GROUP BY counts, and some of these join the data and notebook tables so that data rows with
 * isDeleted equal to 1 drop out.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;

import java.util.ArrayList;
import java.util.List;

public class DataTagDAO extends BaseDao {

    /**
     * Only builds the MarkDBHelper for the given database name; nothing is opened until a method
     * calls super.open().
     */
    public DataTagDAO(Context context, String dbName) {
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    public Boolean addDataTag(DataTagInfo dataTag) {
        Boolean flag = false;
        // A null tag returns false before the connection is opened, so there is nothing to close.
        if (dataTag == null) return flag;
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("data_id", dataTag.data_id);
            values.put("tag_name", dataTag.tag_name);
            values.put("status", dataTag.status);
            // create_time is always stamped with the current CommUtils.getLongTime() value; any
            // time already set on dataTag is ignored.
            values.put("create_time", CommUtils.getLongTime());
            // replace deletes any row that conflicts on a unique constraint and then inserts, so
            // saving the same pair twice refreshes it instead of failing; a result of -1 means
            // failure and gives false.
            flag = this.database.replace(MarkDBHelper.TB_DATATAG, null, values) != -1;
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception addBatchData:" + e.toString());
            return flag;
        } catch (Exception e) {
            CommLog.d("addDataTag:" + e.toString());
        }
        super.close();
        return flag;
    }

    /**
     * @param infos 要添加的标签
     * @return 全部添加成功时为 true
     */
    public Boolean addBatchDataTag(List<DataTagInfo> infos) {
        // One open covers the whole batch, and no transaction wraps the loop, so rows inserted
        // before an exception stay stored.
        super.open();

        // flag never changes and is what both exception paths return, while allAdded records the
        // per-row insert results for the normal return.
        Boolean flag = false;
        Boolean allAdded = true;
        // infos must not be null; an empty list inserts nothing and returns true.
        for (DataTagInfo o : infos) {
            try {
                ContentValues values = new ContentValues();
                values.put("data_id", o.data_id);
                values.put("tag_name", o.tag_name);
                values.put("status", o.status);
                values.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:" + values.toString());
                // insert reports a rejected row by returning -1, so that row only clears allAdded
                // and the loop goes on; for example, three rows with the second rejected store two
                // and return false.
                if (this.database.insert(MarkDBHelper.TB_DATATAG, null, values) == -1) {
                    allAdded = false;
                }
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                super.close();
                return flag;
            } catch (Exception e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                super.close();
                return flag;
            }
        }
        super.close();
        return allAdded;
    }


    public void deleteAllDataTag() {
        super.open();
        // A null where clause removes every tag row of every data item.
        this.database.delete(MarkDBHelper.TB_DATATAG, null, null);
        super.close();
    }

    public void deleteData(DataTagInfo info) {
        // Both fields are needed because the delete matches on the pair; if either is null the
        // call does nothing and opens nothing.
        if (info.data_id == null || info.tag_name == null) return;
        super.open();
        // Both values pass through CommUtils.sqlSlash before being quoted into the where clause,
        // and only the row where both data_id and tag_name match is removed.
        this.database.delete(MarkDBHelper.TB_DATATAG, "data_id='" + CommUtils.sqlSlash(info.data_id) + "' and tag_name = '" + CommUtils.sqlSlash(info.tag_name) + "'", null);
        super.close();
    }

    /**根据标签删除
     * @param tag
     */
    public void deleteDataByTag(String tag) {
       if (tag == null) return;
       super.open();

       // Removes this tag from every data item that carries it.
       this.database.delete(MarkDBHelper.TB_DATATAG, " tag_name = '" + CommUtils.sqlSlash(tag) + "'", null);
       super.close();
    }

    /**
     * @param dataId 便签Id
     */
    public void deleteDataById(String dataId) {
        if (dataId == null) return;
        super.open();
        // Removes every tag of one data item, whatever the tag name.
        this.database.delete(MarkDBHelper.TB_DATATAG, "data_id='" + CommUtils.sqlSlash(dataId) + "' ", null);
        super.close();
    }

    public ArrayList<DataTagInfo> findAllDataTag() {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();
        // Reads the table by its literal name DataTag, and without ORDER BY the row order is
        // whatever SQLite returns.
        cursor = this.database.rawQuery("select * from DataTag", null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            list.add(item);
        }
        super.close();
        return list;

    }

    /**
     * 获取所有分组标签
     */
    public ArrayList<DataTagInfo> findAllGroupTag() {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();
        // Joins data rows (a) to tag rows (b) on data_id, skips data with isDeleted=1, and groups
        // by tag name. For example, a tag on three items, one of them deleted, yields tag_count 2.
        // status and create_time come from one row of each group chosen by SQLite.
        cursor = this.database.rawQuery("select b.*, count(*) as tag_count"
                + " from " + MarkDBHelper.TB_DATA + " a," + MarkDBHelper.TB_DATATAG
                + " b where a.isDeleted!=1 and a.data_id=b.data_id group by b.tag_name", null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            item.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            list.add(item);
        }
        super.close();
        return list;
    }

    public ArrayList<DataTagInfo> findAllGroupDataTag(List<String> keyList, boolean isSeckey) {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();
        String whereKey = null;
        String whereCategory = null;
        String where = "isDeleted!=1";
        // When listToString gives a non-null value, that value is pasted inside IN (...), so it
        // must already be a SQL value list that matches data_category.
        if (CommUtils.listToString(keyList) != null) {
            whereCategory = " and data_category in (" + CommUtils.listToString(keyList) + ")";
            where = where + whereCategory;
        }
        // With isSeckey false, data whose notebookId belongs to a notebook with a seckey that is
        // neither empty nor 0 is left out.
        if (!isSeckey) {
            whereKey = " and notebookId not in" +
                    " (" + "select data_id from " + MarkDBHelper.TB_NOTEBOOK
                    + " where seckey!='' and seckey!=0" + ")";
            where = where + whereKey;
        }

        // Subquery selecting the data ids that pass the filters. With keyList giving null and
        // isSeckey true, it reduces to data rows where isDeleted!=1.
        String sql = "select data_id from " + MarkDBHelper.TB_DATA
                + " where " + where;

        // Counts tag rows per non-empty tag name among the filtered data ids; data_id is taken
        // from one row of each group.
        cursor = this.database.rawQuery("select data_id,tag_name,count(*) as tag_count from " + MarkDBHelper.TB_DATATAG
                + " where tag_name!='' and data_id in (" + sql + ")"  + " group by tag_name", null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            item.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            list.add(item);
        }
        super.close();
        return list;
    }

    public ArrayList<DataTagInfo> findAllGroupData() {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();
        // Groups by data_id, so tag_count is the number of tags on each data item; status and
        // create_time come from one row of that group.
        cursor = this.database.rawQuery("select data_id,count(*) as tag_count,status,create_time from DataTag group by data_id", null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            list.add(item);
        }
        super.close();
        return list;
    }

    public ArrayList<DataTagInfo> findInfoByTagName(String tagName) {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();

        String orderBy = "create_time desc";
        // tagName is bound as an argument, and String.valueOf turns null into the text "null". The
        // results are ordered newest create_time first.
        cursor = this.database.query(MarkDBHelper.TB_DATATAG, null, "tag_name=?", new String[]{String.valueOf(tagName)}, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            list.add(item);
        }
        super.close();
        return list;
    }


    public ArrayList<DataTagInfo> findInfoByDataId(String data_id) {
        ArrayList<DataTagInfo> list = new ArrayList<>();
        DataTagInfo item = null;
        super.open();

        String orderBy = "create_time desc";
        // data_id is bound the same way as in findInfoByTagName, with a null value becoming the
        // text "null", and the newest tags come first.
        cursor = this.database.query(MarkDBHelper.TB_DATATAG, null, "data_id=?", new String[]{String.valueOf(data_id)}, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            item = new DataTagInfo();
            item.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            list.add(item);
        }
        super.close();
        return list;
    }
}
