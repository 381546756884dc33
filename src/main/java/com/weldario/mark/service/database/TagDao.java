/*
 * Keeps a per-name counter in the tag table. Adding a name either inserts a row with tag_count 1
 * or raises the stored count by one. Decreasing lowers the count by one but never below zero. Each
 * data method opens the database through BaseDao before using the inherited database and cursor
 * fields. The add and decrease paths look the row up through findTagByName, which opens the
 * database again itself. Failures in the add and decrease paths are only logged, so callers get no
 * signal that a write did not happen.
 */
package com.weldario.mark.service.database;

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

public class TagDao extends BaseDao {
    /**
     * Only baseDbHelper is set here, from the caller's context and database name; the database and
     * cursor fields used below come from BaseDao.
     */
    public TagDao(Context context,String dbName){
        baseDbHelper = new MarkDBHelper(context,dbName);
    }

    public long addData( String tag_name) {
        long id = 0;
        super.open();
        try {
            // The lookup decides between insert and increment: a tag stored with tag_count 3 is
            // rewritten with 4, while a new name starts at 1 and gets create_time set to the
            // current time.
            TagInfo tagInfo = findTagByName(tag_name);
            if(tagInfo == null) {
                ContentValues newValues = new ContentValues();
                newValues.put("tag_name", tag_name);
                newValues.put("tag_count", 1);
                newValues.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:" + newValues.toString());
                database.insert(MarkDBHelper.TB_TAG, null, newValues);
            }else {
                ContentValues newValues = new ContentValues();
                newValues.put("tag_name", tag_name);
                newValues.put("tag_count", tagInfo.tag_count + 1);
                CommLog.d("addData:" + newValues.toString());
                // The update matches on tag_name, so every row with that name gets the same new
                // count, and create_time is left as it was.
                database.update(MarkDBHelper.TB_TAG, newValues, "tag_name = ?", new String[]{tag_name});
            }
        }catch(Exception e){
            CommLog.d("addTag:"+e.toString());
        }
        super.close();
        return id;
    }

    /**
     * Runs the same insert-or-increment as addData for each name inside one open and close pair.
     * Each name has its own try, so a failing name is logged and the loop goes on to the next. A
     * repeated name is looked up again on each pass, so ["a","a"] for a new tag ends at count 2.
     */
    public void addBatchData(List<String> tags) {
        int size = tags.size();
        super.open();
        for(int i = 0;i < size;i++){
            try {
                String tag_name = tags.get(i);
                TagInfo tagInfo = findTagByName(tag_name);
                if(tagInfo == null) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("tag_name", tag_name);
                    newValues.put("tag_count", 1);
                    newValues.put("create_time", CommUtils.getLongTime());
                    CommLog.d("addData:" + newValues.toString());
                    database.insert(MarkDBHelper.TB_TAG, null, newValues);
                }else {
                    ContentValues newValues = new ContentValues();
                    newValues.put("tag_name", tag_name);
                    newValues.put("tag_count", tagInfo.tag_count + 1);
                    CommLog.d("addData:" + newValues.toString());
                    database.update(MarkDBHelper.TB_TAG, newValues, "tag_name = ?", new String[]{tag_name});
                }
            }catch(SQLiteConstraintException e){
                CommLog.d("Exception addTag:"+ e.toString());
            }catch(Exception e){
                CommLog.d("Exception addTag:"+e.toString());
            }
        }
        super.close();
    }

    public void deleteAllData(){
        super.open();
        // A null where clause removes every row in the tag table.
        database.delete(MarkDBHelper.TB_TAG,null,null);
        super.close();
    }

    public void deleteData(String tag){
        super.open();
        // Removes the row outright whatever its tag_count; decreaseBatchTag only lowers the count.
        database.delete(MarkDBHelper.TB_TAG,"tag_name = ?",new String[]{tag});
        super.close();
    }

    public void decreaseBatchTag(List<String> tags){ //批量减少 将标签个数减1
        int size = tags.size();
        super.open();
        for(int i = 0;i < size;i++){
            try {
                String tagName = tags.get(i);
                TagInfo tagInfo = findTagByName(tagName);
                // Names not stored and counts already at 0 are skipped. A count of 1 becomes 0,
                // and the row stays in the table rather than being deleted.
                if(tagInfo != null && tagInfo.tag_count > 0){
                    ContentValues newValues = new ContentValues();
                    newValues.put("tag_name", tagName);
                    newValues.put("tag_count", tagInfo.tag_count-1);
                    CommLog.d("addData:" + newValues.toString());
                    database.update(MarkDBHelper.TB_TAG, newValues, "tag_name = ?", new String[]{tagName});
                }
            }catch(SQLiteConstraintException e){
                CommLog.d("Exception addTag:"+ e.toString());
            }catch(Exception e){
                CommLog.d("Exception addTag:"+e.toString());
            }
        }
        super.close();
    }

    public ArrayList<String> findDataByAll(){
        ArrayList<String> list = new ArrayList<>();
        super.open();
        // Only the tag_name column is read, newest create_time first; an empty table yields an
        // empty list.
        cursor = database.query(MarkDBHelper.TB_TAG,new String[]{"tag_name"},null,null,null,null,"create_time desc",null);
        while(cursor.moveToNext()){
            list.add(cursor.getString(cursor.getColumnIndexOrThrow("tag_name")));
        }
        super.close();
        return list;
    }

    /**
     * Returns the newest row for the name, or null when none exists. The result's tag_name is
     * copied from the argument rather than read back from the cursor.
     */
    public TagInfo findTagByName(String tag_name){
        super.open();
        String sql = "tag_name = ?";
        cursor = database.query(MarkDBHelper.TB_TAG,new String[]{"tag_name","create_time","tag_count"},sql,new String[]{tag_name},null,null,"create_time desc",null);
        if (cursor == null || !cursor.moveToFirst()) {
            // Only the cursor: the callers go on to insert through the database opened here.
            if (cursor != null) cursor.close();
            return null;
        }
        TagInfo tagInfo = new TagInfo();
        tagInfo.tag_name = tag_name;
        tagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        tagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
        super.close();
        return tagInfo;
    }


}
