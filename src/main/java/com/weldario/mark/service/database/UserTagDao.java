/*
 * Stores user and tag pairs in the user tag table and reads them back, either as whole rows,
 * filtered by user or by tag, or grouped per tag. Each method calls the inherited open(), uses the
 * inherited database and cursor fields, and calls close() before returning. Filters are built by
 * placing text inside quoted SQL literals, and escapeSql doubles single quotes so a value like
 * it's becomes it''s inside the quotes. create_time is set from CommUtils.getLongTime() on insert
 * and orders the filtered lookups newest first.
 */
package com.weldario.mark.service.database;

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

public class UserTagDao extends BaseDao {

	public UserTagDao(Context context,String dbname) {
		this.baseDbHelper = new MarkDBHelper(context,dbname);
	}

	// 转义单引号,用于拼接到SQL字符串常量中
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text "null", so a null name matches the literal word
		// null, not SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
	
	// 添加用户标签
	public Boolean addUserTag(UserTagInfo utinfo){
		// Rejects a null info, or a null or empty user or tag name, with false before opening the
		// database. Any exception during the insert is logged and becomes false after closing;
		// insert's own return value is not checked, so true only means no exception reached this
		// method.
		Boolean isOk=false;
		if(utinfo==null||utinfo.user_name==null||utinfo.tag_name==null||utinfo.user_name.isEmpty()||utinfo.tag_name.isEmpty())
			return isOk;
		super.open();
		try {
			ContentValues cv = new ContentValues();
			cv.put("user_name", utinfo.user_name);
			cv.put("tag_name", utinfo.tag_name);
			cv.put("tag_from", utinfo.tag_from);
			cv.put("email", utinfo.email);
			cv.put("status", utinfo.status);
			// Each row is stamped with the time of its own insert, not any time carried in utinfo.
			cv.put("create_time", CommUtils.getLongTime());
			database.insert(MarkDBHelper.TB_USERTAG, null, cv);
		}
		catch (SQLiteConstraintException e) {
			CommLog.d("Exception addBatchData:" + e.toString());
			super.close();
			return isOk;
		}
		catch (Exception e) {
			CommLog.d("addDataTag:" + e.toString());
			super.close();
			return isOk;
		}
		super.close();
		return true;
	}

	//批量添加
	public Boolean addBatchUserTag(List<UserTagInfo> user_tags) {
		// Inserts rows one at a time with no transaction around the loop, so if an exception stops
		// it, earlier rows stay and false is returned. A null list throws inside the try and also
		// gives false; an empty list inserts nothing and returns true.
		super.open();
		try {
			for (UserTagInfo user_tag : user_tags) {
				ContentValues cv = new ContentValues();
				cv.put("user_name", user_tag.user_name);
				cv.put("tag_name", user_tag.tag_name);
				cv.put("tag_from", user_tag.tag_from);
				cv.put("email", user_tag.email);
				cv.put("status", user_tag.status);
				// Stamps are taken per row, so rows of one batch can carry different create_time
				// values.
				cv.put("create_time", CommUtils.getLongTime());
				CommLog.d("addData:" + cv.toString());
				database.insert(MarkDBHelper.TB_USERTAG, null, cv);
			}
		} catch (SQLiteConstraintException e1) {
			CommLog.d("Exception addBatchData:"+ e1.toString());
			super.close();
			return false;
		}
		catch (Exception e2) {
			CommLog.d("Exception addBatchData:"+ e2.toString());
			super.close();
			return false;
		}
		super.close();
		return true;
	}

	
	// 删除所有数据
	public void deleteAllUserTag(){
		// Empties the whole table.
		super.open();
		database.delete(MarkDBHelper.TB_USERTAG, null, null);
		super.close();
	}
	
	// 删除指定用户的指定标签
	public void deleteUserTag(UserTagInfo info) {
		// Deletes only rows matching both the user name and the tag name; info must be non-null.
		super.open();
		database.delete(MarkDBHelper.TB_USERTAG, "user_name='"
				+ escapeSql(info.user_name) + "'"+" and "+"tag_name" + " = '" +escapeSql(info.tag_name)+"'" , null);
		super.close();
	}
	
	// 删除用户相关数据
	public void deleteUser(String userName) {
		// Removes every tag row for this user name.
		super.open();
		database.delete(MarkDBHelper.TB_USERTAG,
				"user_name='" + escapeSql(userName) + "'", null);
		super.close();
	}

	// 获取所有标签
	public ArrayList<UserTagInfo> findAllUserTag(){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// Reads every row in table order with no sort. The table name UserTag is written literally
		// here instead of through MarkDBHelper.TB_USERTAG, so the two must stay equal.
		cursor = database.rawQuery("select * from UserTag",null);
		while (cursor.moveToNext()) {
			UserTagInfo  utinfo =new UserTagInfo();
			utinfo.user_name = cursor.getString(cursor
					.getColumnIndexOrThrow("user_name"));
			utinfo.tag_name = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_name"));
			utinfo.tag_from = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_from"));
			utinfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
	}
	
	// 获取全部标签,按标签分组
	public ArrayList<UserTagInfo> findAllGroupTag(){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// One entry per distinct tag_name and tag_from pair. status and create_time are bare
		// columns in a grouped query, so SQLite takes them from one row of each group, and the
		// descending sort uses that value.
		cursor = database.rawQuery(
				"select tag_name,tag_from,count(*) as tag_count,status,create_time"
						+ " from UserTag"
						+ " group by tag_name,tag_from order by create_time desc",
						null);
		while (cursor.moveToNext()) {
			UserTagInfo utinfo =new UserTagInfo();
			utinfo.tag_name = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_name"));
			utinfo.tag_from = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_from"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
		
	}
		
	// 获取自己的全部标签,按标签分组
	public ArrayList<UserTagInfo> findAllGroupTag(UserInfo user){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// Keeps only tags whose tag_from is empty or equals the user's email, so with email E,
		// rows from '' and from E are grouped and rows from any other source are dropped. user
		// must be non-null.
		cursor = database.rawQuery(
				"select tag_name,tag_from,count(*) as tag_count,status,create_time"
						+ " from UserTag where (tag_from='' or tag_from='"+escapeSql(user.email)+"')"
						+ " group by tag_name,tag_from order by create_time desc",
						null);
		while (cursor.moveToNext()) {
			UserTagInfo  utinfo =new UserTagInfo();
			utinfo.tag_name = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_name"));
			utinfo.tag_from = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_from"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
		
	}
	
	//获取所有分组的
	public ArrayList<UserTagInfo> findAllGroupUserTag(){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// Groups by data_id as well as tag_name and tag_from, giving one entry per group with no
		// sort order.
		cursor = database.rawQuery(
				"select data_id,tag_name,tag_from,count(*) as tag_count,status,create_time "
						+ "from UserTag"
						+ " group by data_id,tag_name,tag_from",
						null);
		while (cursor.moveToNext()) {
			UserTagInfo utinfo =new UserTagInfo();
			utinfo.user_name = cursor.getString(cursor
					.getColumnIndexOrThrow("user_name"));
			utinfo.tag_name = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_name"));
			utinfo.tag_from = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_from"));
			utinfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
	}
	
	//获取所有分组的
	public ArrayList<UserTagInfo> findAllGroupUser(){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// Groups only by data_id, giving one entry per distinct data_id.
		cursor = database.rawQuery(
				"select data_id,count(*) as tag_count,status,create_time "
						+ "from UserTag"
						+ " group by data_id",
						null);
		while (cursor.moveToNext()) {
			UserTagInfo utinfo =new UserTagInfo();
			utinfo.user_name = cursor.getString(cursor
					.getColumnIndexOrThrow("user_name"));
			utinfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
	}
	
	
	// 按标签获取所有信息
	public ArrayList<UserTagInfo> findInfoByTagName(String tagName){
		ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
		super.open();
		// Returns all rows with exactly this tag name, newest create_time first; an empty list
		// when none match.
		cursor = database.query(
				MarkDBHelper.TB_USERTAG,
				null,
				"tag_name" + "='"+ escapeSql(tagName)+"'" , 
				null,
				null, null, "create_time desc", null);
		while (cursor.moveToNext()) {
			UserTagInfo  utinfo =new UserTagInfo();
			utinfo.user_name = cursor.getString(cursor
					.getColumnIndexOrThrow("user_name"));
			utinfo.tag_name = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_name"));
			utinfo.tag_from = cursor.getString(cursor
					.getColumnIndexOrThrow("tag_from"));
			utinfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			utinfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			utinfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			list.add(utinfo);
		}
		super.close();
		return list;
		
	}
	
	// 按用户获取所有标签
		public ArrayList<UserTagInfo> findInfoByUser(String userName){
			ArrayList<UserTagInfo> list = new ArrayList<UserTagInfo>();
			super.open();
			// Returns all tags of exactly this user name, newest create_time first; an empty list
			// when none match.
			cursor = database.query(
					MarkDBHelper.TB_USERTAG,
					null,
					"user_name" + "='"+ escapeSql(userName)+"'" , 
					null,
					null, null, "create_time desc", null);
			while (cursor.moveToNext()) {
				UserTagInfo  utinfo =new UserTagInfo();
				utinfo.user_name = cursor.getString(cursor
						.getColumnIndexOrThrow("user_name"));
				utinfo.tag_name = cursor.getString(cursor
						.getColumnIndexOrThrow("tag_name"));
				utinfo.tag_from = cursor.getString(cursor
						.getColumnIndexOrThrow("tag_from"));
				utinfo.email = cursor.getString(cursor
						.getColumnIndexOrThrow("email"));
				utinfo.status = cursor.getString(cursor
						.getColumnIndexOrThrow("status"));
				utinfo.createTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				list.add(utinfo);
			}
			super.close();
			return list;
			
		}
}
