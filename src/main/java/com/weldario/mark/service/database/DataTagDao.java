/*
 * Keeps the DataTag table that links data ids to tag names, one row per link with a status and a
 * creation time. Each method opens the database through BaseDao, works with the inherited database
 * and cursor fields, and closes it before returning, so no call leaves it open for the next one.
 * Writes add links singly or in a batch and remove them by pair, by tag, by id or all at once.
 * Reads return either raw rows or rows grouped with a count of copies per data id and tag, or per
 * data id.
 */
package com.weldario.mark.service.database;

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

/**
 *  此表存储标签与data中间表
 */
public class DataTagDao extends BaseDao {

    /**
     * Sets the inherited baseDbHelper from the context and member id; every other method reaches
     * the database through super.open() after this.
     */
    public DataTagDao(Context context,String memberId) {
        baseDbHelper = new MarkDBHelper(context,memberId);
    }

    /**
     * Returns false for a null argument, when the insert throws, or when SQLiteDatabase.insert
     * reports a rejected row by returning -1.
     */
    public Boolean addDataTag(DataTagInfo dataTagInfo) {
        if(null == dataTagInfo)
            return false;
        // Opened only after the null check, so a null argument returns without touching the
        // database; the finally block then closes it on every later path, including the early
        // return inside try.
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("data_id",dataTagInfo.data_id);
            values.put("tag_name",dataTagInfo.tag_name);
            values.put("status",dataTagInfo.status);
            // The time is taken now from CommUtils.getLongTime(); any createTime already on
            // dataTagInfo is ignored.
            values.put("create_time",CommUtils.getLongTime());
            if (database.insert(MarkDBHelper.TB_DATATAG,null,values) == -1)
                return false;
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception addBatchData:" + e.toString());
            return false;
        } catch(Exception e) {
            CommLog.d("addDataTag:" + e.toString());
            return false;
        } finally {
            super.close();
        }
        return true;
    }

    /**
     * Inserts each entry and returns true only if every insert produced a row id. An insert
     * returning -1 clears allAdded but the loop goes on, so with three entries where the second is
     * rejected all three are attempted and false is returned. An exception instead closes the
     * database and returns false at once, leaving later entries unattempted. An empty list returns
     * true.
     */
    public Boolean addBatchDataTag(List<DataTagInfo>list) {
        super.open();
        boolean allAdded = true;
        for(DataTagInfo dataTagInfo : list) {
            try {
                ContentValues values = new ContentValues();
                values.put("data_id",dataTagInfo.data_id);
                values.put("tag_name",dataTagInfo.tag_name);
                values.put("status",dataTagInfo.status);
                values.put("create_time",CommUtils.getLongTime());
                CommLog.d("addData:" + values.toString());
                if (database.insert(MarkDBHelper.TB_DATATAG,null,values) == -1)
                    allAdded = false;
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                super.close();
                return false;
            } catch(Exception e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                super.close();
                return false;
            }
        }
        super.close();
        return allAdded;
    }

    public void deleteAllDataTag() {
        super.open();
        // Null where clause and args delete every link for every data id and tag.
        database.delete(MarkDBHelper.TB_DATATAG,null, null);
        super.close();
    }

    public void deleteData(DataTagInfo dataTagInfo) {
        // Both halves of the pair are required; with either missing nothing is deleted, so a
        // partial key never widens into a broader delete.
        if (null == dataTagInfo.data_id || null == dataTagInfo.tag_name )
            return;
        super.open();
        // Both values pass through CommUtils.sqlSlash and are spliced between single quotes into
        // the where clause rather than bound as arguments.
        database.delete(MarkDBHelper.TB_DATATAG,"data_id='"+CommUtils.sqlSlash(dataTagInfo.data_id)+"' and tag_name = '"+CommUtils.sqlSlash(dataTagInfo.tag_name)+"'",null);
        super.close();
    }

    public void deleteDataByTag(String tag) {
        if (null == tag )
            return;
        super.open();
        // Removes every link carrying this tag name, whatever its data id.
        database.delete(MarkDBHelper.TB_DATATAG," tag_name = '"+CommUtils.sqlSlash(tag)+"'",null);
        super.close();
    }

    public void deleteDataById(String dataId) {
        if (null == dataId )
            return;
        super.open();
        // Removes every tag link of one data id.
        database.delete(MarkDBHelper.TB_DATATAG,"data_id='"+ CommUtils.sqlSlash(dataId)+"' ",null);
        super.close();
    }

    public ArrayList<DataTagInfo> findAllDataTag() {
        ArrayList<DataTagInfo> dataTagList = new ArrayList<DataTagInfo>();
        super.open();
        // Names the table literally as DataTag where the other methods use
        // MarkDBHelper.TB_DATATAG, so the two must keep matching; with no ORDER BY, rows come back
        // in storage order.
        cursor = database.rawQuery("select * from DataTag",null);
        while(cursor.moveToNext()){
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataTagList.add(dataTagInfo);
        }
        super.close();
        return dataTagList;
    }

    public ArrayList<DataTagInfo> findAllGroupDataTag() {
        ArrayList<DataTagInfo> dataTagList = new ArrayList<DataTagInfo>();
        super.open();
        // Grouping by data_id and tag_name folds duplicate links into one row whose tag_count is
        // the number of copies: rows (d1,t1), (d1,t1), (d1,t2) give (d1,t1,2) and (d1,t2,1).
        // status and create_time are not aggregated, so SQLite takes them from one row of each
        // group.
        cursor = database.rawQuery("select data_id,tag_name,count(*) as tag_count,status,create_time from " +
                "DataTag group by data_id,tag_name",null);
        while(cursor.moveToNext()){
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            dataTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataTagList.add(dataTagInfo);
        }
        super.close();
        return dataTagList;
    }

    public ArrayList<DataTagInfo> findAllGroupData() {
        ArrayList<DataTagInfo> dataTagList = new ArrayList<DataTagInfo>();
        super.open();
        // Grouping by data_id alone counts all link rows of a data id, duplicates included, so the
        // rows above give a single (d1,3); tag_name is not selected and stays unset on the
        // results.
        cursor = database.rawQuery("select data_id,count(*) as tag_count,status,create_time from " +
                "DataTag group by data_id",null);
        while(cursor.moveToNext()){
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataTagList.add(dataTagInfo);
        }
        super.close();
        return dataTagList;
    }

    public ArrayList<DataTagInfo> findInfoByTagName(String tagName) {
        ArrayList<DataTagInfo> dataTagList = new ArrayList<DataTagInfo>();
        super.open();
        // String.valueOf turns a null tagName into the text null, so a null argument matches only
        // rows storing that literal; newest links come first.
        cursor = database.query(MarkDBHelper.TB_DATATAG,null,"tag_name=?",
                new String[]{String.valueOf(tagName)},null,null,"create_time desc",null);
        while(cursor.moveToNext()){
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataTagList.add(dataTagInfo);
        }
        super.close();
        return dataTagList;
    }

    public ArrayList<DataTagInfo> findInfoByDataId(String dataId) {
        ArrayList<DataTagInfo> dataTagList = new ArrayList<DataTagInfo>();
        super.open();
        // Same lookup keyed by data id, giving all tags of one data item newest first; a null
        // dataId likewise becomes the text null.
        cursor = database.query(MarkDBHelper.TB_DATATAG,null,"data_id=?",
                new String[]{String.valueOf(dataId)},null,null,"create_time desc",null);
        while(cursor.moveToNext()){
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataTagList.add(dataTagInfo);
        }
        super.close();
        return dataTagList;
    }
}
