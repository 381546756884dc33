/*
 * Reads and writes the local account row in the user table and the profile row in the profile
 * table. It also keeps per-account settings as columns of the user row: gesture string and error
 * count, sync time, friend update time, min and max version, and key. Every public method calls
 * the inherited open(), works through the inherited database and cursor fields, and calls close()
 * before it returns, so no call depends on another having run first. Most setters pass no where
 * clause and so rewrite every row of their table. Every read uses only the first row the cursor
 * returns.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

public class UserDao extends BaseDao {

	/**
	 * Sets the inherited baseDbHelper for the given database name; every method below calls
	 * super.open() and relies on this field being set.
	 */
	public UserDao(Context context,String dbname) {
		this.baseDbHelper = new MarkDBHelper(context,dbname);
	}
	
	// 添加用户
	public long addUser(UserInfo info) {
		// Inserts only name, password, key and email; the other columns get their table defaults.
		// The row id from insert is discarded and 0 is returned in every case.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("username", info.username);
		cv.put("pwd", info.password);
		cv.put("seckey", info.secKey);
		cv.put("email", info.email);
		CommLog.d("addData:" + info.username);
		database.insert(MarkDBHelper.TB_USER, null, cv);
		super.close();
		return 0;
	}
	
	// 读取用户
	public UserInfo getUserInfo() {
		// Returns null when the table is empty, otherwise a new UserInfo filled from the first
		// row. Unlike initUserInfo it leaves minVersion and maxVersion unset.
		super.open();
		UserInfo userInfo = null;
		cursor = database.query(MarkDBHelper.TB_USER, null, null, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.username = cursor.getString(cursor
					.getColumnIndexOrThrow("username"));
			userInfo.password = cursor.getString(cursor
					.getColumnIndexOrThrow("pwd"));
			userInfo.secKey = cursor.getString(cursor
					.getColumnIndexOrThrow("seckey"));
			userInfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			userInfo.nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			userInfo.intro = cursor.getString(cursor
					.getColumnIndexOrThrow("intro"));
			userInfo.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));

		}
		super.close();
		return userInfo;
	}
	
	/**
	 * Fills the caller's object in place, including both version columns, and reports through the
	 * return value whether a row was found. A null argument returns false before the database is
	 * opened; with an empty table the object is left untouched and false is returned.
	 */
	public Boolean initUserInfo(UserInfo user) {
		if(user==null)
			return false;
		super.open();
		Boolean isOk = false;
		cursor = database.query(MarkDBHelper.TB_USER, null, null, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			user.username = cursor.getString(cursor
					.getColumnIndexOrThrow("username"));
			user.password = cursor.getString(cursor
					.getColumnIndexOrThrow("pwd"));
			user.secKey = cursor.getString(cursor
					.getColumnIndexOrThrow("seckey"));
			user.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
			user.nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			user.intro = cursor.getString(cursor
					.getColumnIndexOrThrow("intro"));
			user.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
			user.minVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));
			user.maxVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("max_version"));
			isOk = true;
		}
		super.close();
		return isOk;
	}
	
	//删除用户
	public void deleteUser(){
		// No where clause, so every user row goes, and with it the gesture, sync time, version and
		// key columns stored on that row.
		super.open();
		database.delete(MarkDBHelper.TB_USER, null, null);
		super.close();
	}

	// 查询是否存在用户
	public boolean existUser() {
		// True as soon as the table has one row; no column is read.
		super.open();
		cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null,
				null, null, null);
		boolean isExist = false;
		if (cursor.moveToNext()) {
			isExist = true;
		}
		super.close();
		return isExist;
	}
	
	// 更新用户,空字段不覆盖
	public long updateUser(UserInfo info) {
		// Builds a partial row: username is always set, other text fields only when non-null and
		// non-empty, friendUpdateTime only when non-zero, so such values leave the stored columns
		// as they were. For example, username "a", password "" and email "x" writes only username
		// and email.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("username", info.username);
		if(info.password!=null&&!info.password.equals(""))
			cv.put("pwd", info.password);
		if(info.secKey!=null&&!info.secKey.equals(""))
			cv.put("seckey", info.secKey);
		if(info.email!=null&&!info.email.equals(""))
			cv.put("email", info.email);
		if(info.nickname!=null&&!info.nickname.equals(""))
			cv.put("nickname", info.nickname);
		if(info.intro!=null&&!info.intro.equals(""))
			cv.put("intro", info.intro);
		if(info.friendUpdateTime!=0)
			cv.put("friendUpdateTime", info.friendUpdateTime);
		CommLog.d("updateUser:" + info.username);
		// Acts as an upsert by username: update returns how many rows changed, and when that is 0
		// the same partial values are inserted as a new row. Version columns are never written
		// here; they have their own setters.
		if (database.update(MarkDBHelper.TB_USER, cv, "username=?",
				new String[] { info.username }) == 0)
			database.insert(MarkDBHelper.TB_USER, null, cv);
		super.close();
		return 0;
	}

	public boolean existProfile() {
		// True when the profile table holds at least one row.
		super.open();
		cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
		boolean isExist = false;
		if(cursor.moveToNext()){
			isExist=true;
		}
		super.close();
		return isExist;
	}

	public long addProfile(ProfileInfo info) {
		// Profile fields are skipped only when null, so an empty string does overwrite, unlike
		// updateUser. userName is dereferenced directly and must not be null; an empty one is left
		// out of the row.
		super.open();
		ContentValues cv = new ContentValues();
		if(!info.userName.equals("")){
			cv.put("userName", info.userName);
		}
		if(info.nickName!=null){
			cv.put("nickName", info.nickName);
		}
		if(info.intro!=null){
			cv.put("intro", info.intro);
		}
		if(info.email!=null){
			cv.put("email", info.email);
		}
		if(info.phoneNumber!=null){
			cv.put("phoneNumber", info.phoneNumber);
		}
		if(info.gender!=null){
			cv.put("gender", info.gender);
		}
		if(info.star!=null){
			cv.put("star", info.star);
		}
		if(info.profession!=null){
			cv.put("profession", info.profession);
		}
		if(info.headImg!=null){
			cv.put("headImg", info.headImg);
		}
		if(info.templateId!=null){
			cv.put("templateId", info.templateId);
		}
		if(info.notebookOrder!=null){
			// notebookOrder is stored as its toString() text; getProfile does not read it back.
			cv.put("notebookOrder", info.notebookOrder.toString());
		}
		if(info.extData!=null){
			cv.put("extData", info.extData);
		}
		CommLog.d("updateProfile:" + cv.toString());
		// replace inserts the row, or, when it breaks a uniqueness constraint, deletes the
		// clashing row first; columns left out of cv are not carried over from the old row.
		database.replace(MarkDBHelper.TB_Profile, null, cv);
		super.close();
		return 0;
	}
	
	public long updateProfile(ProfileInfo info) {
		// Same null filtering as addProfile, but update with no where clause rewrites these
		// columns in every profile row and inserts nothing when the table is empty, so a row must
		// already exist for the values to be kept.
		super.open();
		ContentValues cv = new ContentValues();
		if(!info.userName.equals("")){
			cv.put("userName", info.userName);
		}
		if(info.nickName!=null){
			cv.put("nickName", info.nickName);
		}
		if(info.intro!=null){
			cv.put("intro", info.intro);
		}
		if(info.email!=null){
			cv.put("email", info.email);
		}
		if(info.phoneNumber!=null){
			cv.put("phoneNumber", info.phoneNumber);
		}
		if(info.gender!=null){
			cv.put("gender", info.gender);
		}
		if(info.star!=null){
			cv.put("star", info.star);
		}
		if(info.profession!=null){
			cv.put("profession", info.profession);
		}
		if(info.headImg!=null){
			cv.put("headImg", info.headImg);
		}
		if(info.templateId!=null){
			cv.put("templateId", info.templateId);
		}
		if(info.notebookOrder!=null){
			cv.put("notebookOrder", info.notebookOrder.toString());
		}
		if(info.extData!=null){
			cv.put("extData", info.extData);
		}
		CommLog.d("updateProfile:" + cv.toString());
		database.update(MarkDBHelper.TB_Profile, cv, null, null);
		super.close();
		return 0;
	}
	
	public ProfileInfo getProfile(){
		// Always returns a non-null object; with an empty table it is a fresh ProfileInfo,
		// otherwise each string column read here is turned from null into "".
		ProfileInfo info =new ProfileInfo();
		super.open();
		cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			info.userName=cursor.getString(cursor.getColumnIndexOrThrow("userName"));
			if(info.userName==null)
				info.userName="";
			info.nickName=cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
			if(info.nickName==null)
				info.nickName="";
			info.intro=cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			if(info.intro==null)
				info.intro="";
			info.email=cursor.getString(cursor.getColumnIndexOrThrow("email"));
			if(info.email==null)
				info.email="";
			info.phoneNumber=cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
			if(info.phoneNumber==null)
				info.phoneNumber="";
			info.gender=cursor.getString(cursor.getColumnIndexOrThrow("gender"));
			if(info.gender==null)
				info.gender="";
			info.star=cursor.getString(cursor.getColumnIndexOrThrow("star"));
			if(info.star==null)
				info.star="";
			info.profession=cursor.getString(cursor.getColumnIndexOrThrow("profession"));
			if(info.profession==null)
				info.profession="";
			info.headImg=cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
			if(info.headImg==null)
				info.headImg="";
			info.templateId=cursor.getString(cursor.getColumnIndexOrThrow("templateId"));
			if(info.templateId==null)
				info.templateId="";
			info.extData=cursor.getString(cursor.getColumnIndexOrThrow("extData"));
			if(info.extData==null)
				info.extData="";
		}
		super.close();
		return info;
	}
	
	// 获取手势密码
	public String getGesture() {
		// Returns "" when there is no user row; unlike getSecKey, the column value itself is
		// returned without a null check.
		super.open();
		String gesture = "";
		cursor = database.query(MarkDBHelper.TB_USER,
				new String[] { "gesture" }, null, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			gesture = cursor.getString(cursor
					.getColumnIndexOrThrow("gesture"));
		}
		super.close();
		return gesture;
	}

	// 保存手势密码
	public void setGesture(String gesture) {
		// Updates every user row and does nothing when the table is empty; resetGestureAndError
		// writes "" to this same column.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture", gesture);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}

	// 保存手势密码错误次数
	public void setGestureError(int error) {
		// Stores the count as given; nothing here increments it, so the caller supplies the new
		// total.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture_error", error);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}

	public int getGestureError() {
		// Returns 0 when there is no user row.
		super.open();
		int error = 0;
		cursor = database.query(MarkDBHelper.TB_USER,
				new String[] { "gesture_error" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			error = cursor.getInt(cursor
					.getColumnIndexOrThrow("gesture_error"));
		}
		super.close();
		return error;
	}
	
	/**
	 * 清除手势操作
	 */
	public void resetGestureAndError() {
		// Clears the gesture and its error count in a single update, so the two columns change
		// together.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture", "");
		cv.put("gesture_error", 0);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}

	// 以当前时间保存同步时间
	public void updateUserSyncTime() {
		// Stores the current time as text built with the given pattern. This and the overload
		// below write the same column, so getSyncTime returns whichever was written last.
		super.open();
		ContentValues cv = new ContentValues();
		String curTime = CommUtils.formatDate(CommUtils.getLongTime(),
				"yyyy-MM-dd HH:mm:ss");
		cv.put("sync_time", curTime);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	// 保存同步时间
	public void updateUserSyncTime(String mark_synctime) {
		// A null time is ignored and the database is not even opened; any other string is stored
		// as given with no format check.
		if(mark_synctime==null)
			return;
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("sync_time",mark_synctime);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}

	// 获取同步时间
	public String getSyncTime() {
		// Returns "" when there is no user row.
		super.open();
		String syncTime = "";
		cursor = database.query(MarkDBHelper.TB_USER,
				new String[] { "sync_time" }, null, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			syncTime = cursor.getString(cursor
					.getColumnIndexOrThrow("sync_time"));
		}
		super.close();
		return syncTime;
	}

	public void updateFriendUpdateTime(long  time) {
		// Writes to every user row; unlike updateUser, a value of 0 is stored here.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("friendUpdateTime", time);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	public void updateFriendUpdateTime(UserInfo userinfo) { 
		// Same write as the long overload, taking the value from the object; userinfo must be
		// non-null.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("friendUpdateTime", userinfo.friendUpdateTime);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	public long getFriendUpdateTime() {
		// Returns 0 when there is no user row.
		super.open();
		long friednUpdateTime = 0;
		cursor = database.query(MarkDBHelper.TB_USER,
				new String[] { "friendUpdateTime" }, null, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			friednUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
		return friednUpdateTime;
	}
	
	public void getFriendUpdateTime(UserInfo userinfo) {
		// Only friendUpdateTime is copied into the object; with no row the object keeps its
		// current value.
		super.open();
		cursor = database.query(MarkDBHelper.TB_USER, new String[] {
				"min_version", "friendUpdateTime" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			userinfo.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
	}
	
	public void updateMinVersion(long min_version) {
		// Both version setters update every user row and log the values being written.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("min_version", min_version);
		CommLog.d("updateVersion:" + cv.toString());
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	public void updateMaxVersion(long maxVersion) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("max_version", maxVersion);
		CommLog.d("updateVersion:" + cv.toString());
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	public void getVersion(UserInfo userinfo) {
		// Copies both version columns onto the object, leaving it unchanged when no row exists;
		// getMinVersion and getMaxVersion return the same values one at a time, with 0 for no row.
		super.open();
		cursor = database.query(MarkDBHelper.TB_USER, new String[] {
				"min_version", "max_version" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			userinfo.minVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));
			userinfo.maxVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("max_version"));
		}
		super.close();
	}
	
	public long getMaxVersion() {
		super.open();
		long maxVersion = 0;
		cursor = database.query(MarkDBHelper.TB_USER, new String[] {
				"max_version" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			maxVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("max_version"));
		}
		super.close();
		return maxVersion;
	}
	
	public long getMinVersion() {
		super.open();
		long minVersion = 0;
		cursor = database.query(MarkDBHelper.TB_USER, new String[] {
				"min_version" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
		}
		super.close();
		return minVersion;
	}
	
	public String getSecKey() {
		// Returns "" both when there is no row and when the column is NULL, so callers never
		// receive null.
		super.open();
		String secKey = "";
		cursor = database.query(MarkDBHelper.TB_USER, new String[] {
				"seckey" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		}
		super.close();
		return (secKey!=null?secKey:"");
	}
	
	public void setSecKey(String secKey) {
		// Writes to every user row; a null key is put into the values unchanged.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("seckey", secKey);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
}
