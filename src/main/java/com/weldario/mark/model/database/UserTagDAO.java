/*
 * Stores and reads user-to-tag rows in the UserTag table through a MarkDBHelper created per DAO
 * instance. Every public method calls the inherited open(), runs one insert, delete or query on
 * the inherited database field, and then calls close(). Query methods walk the inherited cursor
 * field row by row and copy columns, looked up by name, into new UserTagInfo objects. Because the
 * database and cursor fields are shared across methods, a call finishes its open–use–close cycle
 * before the next one begins on the same instance.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.UserTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签数据处理类
 *
 */
public class UserTagDAO extends BaseDao{
	/**
	 * Each instance builds its own helper for the given database name.
	 */
	public UserTagDAO(Context context,String databaseName) {
		baseDbHelper=new MarkDBHelper(context, databaseName);
	}
	
	/**
	 * 添加一条用户标签，用户名或标签名为空时不添加
	 */
	public Boolean addUserTag(UserTagInfo tagInfo){
		Boolean result=false;
		// A null object, or a null or empty user_name or tag_name, returns false before the
		// database is opened. For example, a tag with user_name "" is rejected.
		if(tagInfo==null || tagInfo.user_name==null || tagInfo.tag_name==null || tagInfo.user_name.isEmpty() || tagInfo.tag_name.isEmpty())	return result;

		super.open();
		try {

			ContentValues values=new ContentValues();
			values.put("user_name", tagInfo.user_name);
			values.put("tag_name", tagInfo.tag_name);
			values.put("tag_from", tagInfo.tag_from);
			values.put("email", tagInfo.email);
			values.put("status", tagInfo.status);
			// The stored create_time is taken from CommUtils.getLongTime() at insert time, so any
			// createTime already on tagInfo is ignored.
			values.put("create_time", CommUtils.getLongTime());

			// SQLiteDatabase.insert reports failure as -1, so result becomes true only when a row
			// id comes back.
			result=database.insert(MarkDBHelper.TB_USERTAG,null,values)!=-1;

		} catch (SQLiteConstraintException e) {
			CommLog.d("Exception addBatchData:"+e.toString());
			return result;
		}catch (Exception e) {
			// Any other exception is logged and falls through to close with result still false.
			CommLog.d("addDataTag:"+e.toString());
		}

		super.close();
		return result;
	}
	/***
	 * 批量添加userTag
	 */
	public Boolean addBatchUserTag(List<UserTagInfo> userTagList){
		// Unlike addUserTag, entries are not checked for empty names, and rows are inserted one by
		// one without a transaction.
		Boolean result=false;
		super.open();

		for(UserTagInfo tag:userTagList){
		    try {

                ContentValues values=new ContentValues();
                values.put("user_name", tag.user_name);
                values.put("tag_name", tag.tag_name);
                values.put("tag_from", tag.tag_from);
                values.put("email", tag.email);
                values.put("status", tag.status);

                values.put("create_time", CommUtils.getLongTime());

				CommLog.d("addData:" + values.toString());

                // The insert's return value is ignored, so a row rejected with -1 does not stop
                // the loop or change the final result.
                database.insert(MarkDBHelper.TB_USERTAG,null,values);

            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addBatchData:"+e.toString());
                super.close();
                return result;
            }catch (Exception e) {
                CommLog.d("Exception addBatchData:"+e.toString());
                super.close();
                return result;
            }
		}

        super.close();
        // Reached once the loop completes, so an empty list also yields true.
        return true;
	}


	/**
	 * 删除所有用户标签
	 */
	public void deleteAllUserTag() {
		super.open();
		// A null where clause deletes every row of the table.
		database.delete(MarkDBHelper.TB_USERTAG,null,null);
		super.close();
	}

	/**
	 * 删除该用户的该Tag
	 */
	public void deleteUserTag(UserTagInfo tagInfo) {
		super.open();

		// String.valueOf turns a null field into the text "null", so a null name matches only rows
		// literally named "null", not SQL NULL values.
		database.delete(MarkDBHelper.TB_USERTAG, "user_name=? and tag_name = ?", new String[]{String.valueOf(tagInfo.user_name), String.valueOf(tagInfo.tag_name)});

		super.close();
	}

	/**
	 * 删除与该用户有关的所有Tag
	 */
	public void deleteUser(String user) {
		super.open();

		// As in deleteUserTag, a null user becomes the text "null" in the where argument.
		database.delete(MarkDBHelper.TB_USERTAG, "user_name=?", new String[]{String.valueOf(user)});

		super.close();
	}

	/**
	 * 查询所有user_tag
	 */
	public ArrayList<UserTagInfo> findAllUserTag(){
		ArrayList<UserTagInfo> userTagList=new ArrayList<UserTagInfo>();
		super.open();
		// Columns are found with getColumnIndexOrThrow, so a column missing from the result throws
		// IllegalArgumentException. An empty table gives an empty list.
		cursor=database.rawQuery("select * from UserTag", null);
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			userTagList.add(userTagInfo);
		}
		super.close();
		return userTagList;
	}

	/**
	 * 查询所有TagName Group By TagName,TagFrom
	 */
	public ArrayList<UserTagInfo> findAllGroupTag(){
		ArrayList<UserTagInfo> infoList=new ArrayList<UserTagInfo>();
		super.open();
		// Returns one row per distinct (tag_name, tag_from) pair. Rows (work, ""), (work, "") and
		// (work, a@b) give two results. status and create_time are bare columns in an aggregate
		// query, so SQLite takes them from one row of each group, and the sort uses that value.
		cursor=database.rawQuery("select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag group by tag_name,tag_from order by create_time desc", null);
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			infoList.add(userTagInfo);
		}
		super.close();
		return infoList;
	}
	/**
	 * 查询tag_from为空或为该用户email的TagName Group By TagName,TagFrom
	 */
	public ArrayList<UserTagInfo> findAllGroupTag(UserInfo user){
		ArrayList<UserTagInfo> userTagList=new ArrayList<UserTagInfo>();
		super.open();
		// Keeps only tags whose tag_from is the empty string or equals the user's email; rows with
		// a NULL tag_from match neither test. A null email is sent as the text "null".
		cursor=database.rawQuery("select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag where (tag_from='' or tag_from=?) group by tag_name,tag_from order by create_time desc", new String[]{String.valueOf(user.email)});
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			userTagList.add(userTagInfo);
		}
		super.close();
		return userTagList;
	}

	/**
	 * 查询所有TagName Group By TagName,data_id
	 */
	public ArrayList<UserTagInfo> findAllGroupUserTag(){
		ArrayList<UserTagInfo> userTagList=new ArrayList<UserTagInfo>();
		super.open();
		// Returns one row per distinct combination of data_id, tag_name and tag_from.
		cursor=database.rawQuery("select data_id,tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag group by data_id,tag_name,tag_from", null);
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			userTagList.add(userTagInfo);
		}
		super.close();
		return userTagList;
	}


	/**
	 * 查询所有Tag Group By data_id
	 */
	public ArrayList<UserTagInfo> findAllGroupUser(){
		ArrayList<UserTagInfo> userTagList=new ArrayList<UserTagInfo>();
		super.open();
		// Returns one row per distinct data_id, with status and create_time taken from one row of
		// each group.
		cursor=database.rawQuery("select data_id,count(*) as tag_count,status,create_time from UserTag group by data_id", null);
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			userTagInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			userTagList.add(userTagInfo);
		}
		super.close();
		return userTagList;
	}
	
	/**
	 * 通过Tag name搜索所有的人
	 */
	public ArrayList<UserTagInfo> findInfoByTagName(String tagName) {
		ArrayList<UserTagInfo> infoList=new ArrayList<UserTagInfo>();
		super.open();
		// Passing null as the column list selects every column. Matching on tag_name is exact, and
		// rows come newest first by create_time.
		cursor=database.query(MarkDBHelper.TB_USERTAG, null, "tag_name=?", new String[]{String.valueOf(tagName)}, null, null, "create_time desc", null);

		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			infoList.add(userTagInfo);
		}
		super.close();
		return infoList;
	}

	/**
	 * 通过user name 搜索该用户的所有Tag
	 */
	public ArrayList<UserTagInfo> findInfoByUser(String user) {
		ArrayList<UserTagInfo> infoList=new ArrayList<UserTagInfo>();
		super.open();
		// Returns all tags of one user, newest first. A null user is matched as the text "null".
		cursor=database.query(MarkDBHelper.TB_USERTAG, null, "user_name=?", new String[]{String.valueOf(user)}, null, null, "create_time desc", null);
		UserTagInfo userTagInfo=null;
		while (cursor.moveToNext()) {
			userTagInfo=new UserTagInfo();

			userTagInfo.user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			userTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			userTagInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
			userTagInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			userTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			infoList.add(userTagInfo);
		}
		super.close();
		return infoList;
	}
	
}
