/*
 * Maintains a tag table that counts how often each tag_name is in use. Adding a tag first looks it
 * up with findTagByName. If no row exists, it inserts the tag with count 1 and the current time as
 * create_time; otherwise it writes back the found count plus one. decreaseBatchTag writes the
 * count minus one and stops at zero. The batch methods wrap each tag in its own try, so a failing
 * tag is logged and the loop goes on to the next.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagDAO extends BaseDao {

    /**
     * Only creates the MarkDBHelper for the given database name. No database is opened here.
     */
    public TagDAO(Context context, String DB_NAME) {
        baseDbHelper = new MarkDBHelper(context, DB_NAME);
    }

    /**
     * 新增标签: 如果该标签已存在, 则标签的使用次数增1, 不存在则新增
     */
    public long addData(String tag) {
        open();
        try {
            // A null result means no row has this exact name. A hit carries the stored tag_count,
            // which the else branch increments.
            TagInfo info = findTagByName(tag);
            if (info == null) {
                // 新增
                ContentValues values = new ContentValues();
                values.put("tag_name", tag);
                values.put("tag_count", 1);
                values.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:" + values.toString());
                database.insert(MarkDBHelper.TB_TAG, null, values);
            } else {
                // update count
                ContentValues values = new ContentValues();
                values.put("tag_name", tag);
                // For example, a stored count of 3 is written back as 4. create_time is not
                // touched, so the tag keeps its place in the findDataByAll ordering.
                int count = info.tag_count;
                count++;
                values.put("tag_count", count);
                CommLog.d("addData:" + values.toString());
                database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?",
                        new String[] { tag });
            }
        } catch (Exception e) {
            // Any failure is only logged. The method still closes the database and returns 0, as
            // it does in every case.
            CommLog.d("addTag:" + e.toString());
        }
        close();
        return 0;
    }

    /**
     * Applies addData's insert-or-increment rule to each name in list order, inside one open/close
     * pair. A name that appears twice is looked up again on its second pass, so it is inserted
     * with 1 and then raised to 2.
     */
    public void addBatchData(List<String> picTagList) {
        int size = picTagList.size();
        open();
        for (int i = 0; i < size; i++) {
            try {
                String tag = picTagList.get(i);
                TagInfo info = findTagByName(tag);
                if (info == null) {
                    // 新增
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tag);
                    values.put("tag_count", 1);
                    values.put("create_time", CommUtils.getLongTime());
                    CommLog.d("addData:" + values.toString());
                    database.insert(MarkDBHelper.TB_TAG, null, values);
                } else {
                    // update count
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tag);
                    // The count comes from a fresh lookup for each name, so earlier writes in this
                    // same loop are included.
                    int count = info.tag_count;// 这儿要获取到正确的count
                    count++;
                    values.put("tag_count", count);
                    CommLog.d("addData:" + values.toString());
                    database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?",
                            new String[] { tag });
                }
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addTag:" + e.toString());
            } catch (Exception e) {
                CommLog.d("Exception addTag:" + e.toString());
            }
        }

        close();

    }

    public void deleteAllData() {
        open();
        database.delete(MarkDBHelper.TB_TAG, null, null);
        close();
    }

    /**
     * 删除标签
     */
    public void deleteData(String tag) {
        open();

        // String.valueOf turns a null tag into "null", so the argument array never holds a null.
        database.delete(MarkDBHelper.TB_TAG, "tag_name = ?", new String[] { String.valueOf(tag) });

        close();
    }

    /**
     * Reverses addBatchData for each name in order. Names with no row are skipped, and the row is
     * kept even when its count reaches zero.
     */
    public void decreaseBatchTag(List<String> delTagList) {
        int size = delTagList.size();
        open();

        for (int i = 0; i < size; i++) {
            try {
                String tag = delTagList.get(i);
                TagInfo info = findTagByName(tag);
                if (info != null) {
                    int count = info.tag_count;
                    // A count already at 0 or below is left unchanged, so this method never takes
                    // a count below zero. For example, 1 becomes 0, and 0 stays 0.
                    if (count <= 0)
                        continue;
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tag);
                    count--;
                    values.put("tag_count", count);
                    CommLog.d("addData:" + values.toString());
                    database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?",
                            new String[] { tag });
                }
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addTag:" + e.toString());
            } catch (Exception e) {
                CommLog.d("Exception addTag:" + e.toString());
            }
        }
        close();
    }

    public ArrayList<String> findDataByAll() {
        ArrayList<String> list = new ArrayList<String>();

        open();
        // Only tag_name is selected, newest create_time first. Tags whose count is 0 are still
        // listed.
        cursor = database.query(MarkDBHelper.TB_TAG, new String[] { "tag_name" }, null,
                null, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            list.add(tag);
        }
        close();
        return list;
    }

    public TagInfo findTagByName(String tag_name) {
        open();
        // Ordering by create_time descending means the newest row is used when several rows share
        // the name.
        cursor = database.query(MarkDBHelper.TB_TAG, null,
                "tag_name = ?", new String[] { String.valueOf(tag_name) },
                null, null, "create_time desc", null);
        if (cursor == null || !cursor.moveToFirst()) {
            // Only the cursor: the callers go on to insert through the database opened here.
            if (cursor != null) cursor.close();
            return null;
        }
        TagInfo info = new TagInfo();
        // tag_name is copied from the argument rather than read from the row. Only create_time and
        // tag_count come from the cursor.
        info.tag_name = tag_name;
        info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        info.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
        close();
        return info;
    }

}
