/*
 * Keeps the signed-in account and its profile in two local SQLite tables, TB_NEWUSER and
 * TB_NEWPROFILE, and maps their columns to and from UserInfo and ProfileInfo. Each table is used
 * as a one-row store. Readers look only at the first row a query returns, and updates pass no
 * where clause, so they change every row. Each method that touches the database calls super.open()
 * before its work and super.close() after it, and the inherited database and cursor fields are
 * reused from call to call. The partial-update methods differ mainly in which null, empty or zero
 * values they skip, which decides whether a value can clear a stored one.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

public class NewUserDAO extends BaseDao {

	/**
	 * The inherited baseDbHelper is set once here from the context and user id; no other method in
	 * this class sets it again.
	 */
	public NewUserDAO(Context context, String userid) {
		baseDbHelper = new MarkDBHelper(context, userid);
	}

	/**
	 * Writes sixteen columns straight from userInfo. replaceOrThrow throws an SQLException instead
	 * of returning -1 when the write fails, so a failure reaches the caller as an exception. Null
	 * fields are stored as NULL. Columns such as intro, gesture, sync_time and the version columns
	 * are not part of these values. The result is always 0, not the row id.
	 */
	public long addUser(UserInfo userInfo) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("userid", userInfo.userid);
		values.put("username", userInfo.username);
		values.put("pwd", userInfo.password);
		values.put("loginname", userInfo.loginname);
		values.put("nickname", userInfo.nickname);
		values.put("seckey", userInfo.secKey);
		values.put("email", userInfo.email);
		values.put("phoneNumber", userInfo.phoneNumber);
		values.put("useremail", userInfo.useremail);
		values.put("userwx", userInfo.userwx);
		values.put("userqq", userInfo.userqq);
		values.put("userfb", userInfo.userfb);
		values.put("regType", userInfo.registerType);
		values.put("expiredate", userInfo.vipExpireDate);
		values.put("isVip", userInfo.isVip);
		values.put("expireVip", userInfo.expireVip);
		// Logs only the column names, not their values.
		CommLog.d("addData:" + values.keySet().toString());
		database.replaceOrThrow(MarkDBHelper.TB_NEWUSER, null, values);
		super.close();
		return 0;
	}

	/**
	 * Returns null when the table has no row; otherwise it builds a new UserInfo from the first
	 * row. Every column read with getColumnIndexOrThrow must exist in the table, or the call
	 * throws IllegalArgumentException instead of returning partial data.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null,
				null);
		// On a fresh cursor, moveToNext moves to the first row, so only that row is read even if
		// the table holds more.
		if (cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
			userInfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			userInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			userInfo.loginname = cursor.getString(cursor.getColumnIndexOrThrow("loginname"));
			userInfo.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
			userInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			userInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			userInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
			userInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
			userInfo.useremail = cursor.getString(cursor.getColumnIndexOrThrow("useremail"));
			userInfo.userwx = cursor.getString(cursor.getColumnIndexOrThrow("userwx"));
			userInfo.userqq = cursor.getString(cursor.getColumnIndexOrThrow("userqq"));
			userInfo.userfb = cursor.getString(cursor.getColumnIndexOrThrow("userfb"));
			userInfo.registerType = cursor.getInt(cursor.getColumnIndexOrThrow("regType"));
			userInfo.vipExpireDate = cursor.getString(cursor.getColumnIndexOrThrow("expiredate"));
			userInfo.isVip = cursor.getInt(cursor.getColumnIndexOrThrow("isVip"));
			userInfo.expireVip = cursor.getString(cursor.getColumnIndexOrThrow("expireVip"));
			userInfo.gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
			userInfo.gestureType = cursor.getString(cursor.getColumnIndexOrThrow("gesture_type"));
			CommLog.d("username " + userInfo.username + " email " + userInfo.email);
		}
		super.close();
		return userInfo;
	}

	/**
	 * A null where clause deletes every row, so existUser, getUserInfo and initUserInfo then all
	 * report that there is no user.
	 */
	public void deleteUser() {
		super.open();
		database.delete(MarkDBHelper.TB_NEWUSER, null, null);
		super.close();
	}

	/**
	 * Any exception while opening or querying, for example a missing table, is reported as no
	 * user; finally runs close on both paths.
	 */
	public boolean existUser() {
		boolean found = false;
		try {
			super.open();
			cursor = database
					.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null, null);
			found = cursor.moveToNext();
		} catch (Exception e) {
			found = false;
		} finally {
			super.close();
		}
		return found;
	}

	/**
	 * Builds a partial update. Text fields that are null or empty are left out and keep their
	 * stored values. useremail, userwx, userqq, expiredate and expireVip are checked only for
	 * null, so an empty string clears them. friendUpdateTime is written only when it is non-zero.
	 */
	public long updateUser(UserInfo userInfo) {
		super.open();
		ContentValues values = new ContentValues();
		if (userInfo.userid != null && !userInfo.userid.equals("")) {
			values.put("userid", userInfo.userid);
		}
		if (userInfo.username != null && !userInfo.username.equals("")) {
			values.put("username", userInfo.username);
		}
		if (userInfo.password != null && !userInfo.password.equals("")) {
			values.put("pwd", userInfo.password);
		}
		if (userInfo.loginname != null && !userInfo.loginname.equals("")) {
			values.put("loginname", userInfo.loginname);
		}
		if (userInfo.secKey != null && !userInfo.secKey.equals("")) {
			values.put("seckey", userInfo.secKey);
		}
		if (userInfo.email != null && !userInfo.email.equals("")) {
			values.put("email", userInfo.email);
		}
		if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
			values.put("nickname", userInfo.nickname);
		}
		if (userInfo.intro != null && !userInfo.intro.equals("")) {
			values.put("intro", userInfo.intro);
		}
		if (userInfo.phoneNumber != null && !userInfo.phoneNumber.equals("")) {
			values.put("phoneNumber", userInfo.phoneNumber);
		}
		if (userInfo.useremail != null) {
			values.put("useremail", userInfo.useremail);
		}
		if (userInfo.userwx != null) {
			values.put("userwx", userInfo.userwx);
		}
		if (userInfo.userqq != null) {
			values.put("userqq", userInfo.userqq);
		}
		if (userInfo.friendUpdateTime != 0) {
			values.put("friendUpdateTime", userInfo.friendUpdateTime);
		}
		if (userInfo.userfb != null && !userInfo.userfb.equals("")) {
			values.put("userfb", userInfo.userfb);
		}
		if (userInfo.vipExpireDate != null) {
			values.put("expiredate", userInfo.vipExpireDate);
		}
		// isVip is written unconditionally, so the stored flag always takes the object's value,
		// even its default. Example: a UserInfo with only nickname set to "Ann" yields the keys
		// nickname and isVip, and isVip on every row becomes whatever the object holds.
		values.put("isVip", userInfo.isVip);
		if (userInfo.expireVip != null) {
			values.put("expireVip", userInfo.expireVip);
		}
		CommLog.d("updateUser:" + values.keySet().toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return 0;
	}

	/**
	 * Follows the same partial-update pattern as updateUser, but every text field except
	 * expiredate and expireVip is skipped when empty, so empty contact fields never clear stored
	 * ones. regType is written when it is non-zero. intro and friendUpdateTime are not touched
	 * here, and isVip is still always written.
	 */
	public long loginUpdateUser(UserInfo userInfo) {
		super.open();
		ContentValues values = new ContentValues();
		if (userInfo.userid != null && !userInfo.userid.equals("")) {
			values.put("userid", userInfo.userid);
		}
		if (userInfo.username != null && !userInfo.username.equals("")) {
			values.put("username", userInfo.username);
		}
		if (userInfo.password != null && !userInfo.password.equals("")) {
			values.put("pwd", userInfo.password);
		}
		if (userInfo.loginname != null && !userInfo.loginname.equals("")) {
			values.put("loginname", userInfo.loginname);
		}
		if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
			values.put("nickname", userInfo.nickname);
		}
		if (userInfo.secKey != null && !userInfo.secKey.equals("")) {
			values.put("seckey", userInfo.secKey);
		}
		if (userInfo.phoneNumber != null && !userInfo.phoneNumber.equals("")) {
			values.put("phoneNumber", userInfo.phoneNumber);
		}
		if (userInfo.useremail != null && !userInfo.useremail.equals("")) {
			values.put("useremail", userInfo.useremail);
		}
		if (userInfo.userwx != null && !userInfo.userwx.equals("")) {
			values.put("userwx", userInfo.userwx);
		}
		if (userInfo.userqq != null && !userInfo.userqq.equals("")) {
			values.put("userqq", userInfo.userqq);
		}
		if (userInfo.registerType != 0) {
			values.put("regType", userInfo.registerType);
		}
		if (userInfo.email != null && !userInfo.email.equals("")) {
			values.put("email", userInfo.email);
		}
		if (userInfo.userfb != null && !userInfo.userfb.equals("")) {
			values.put("userfb", userInfo.userfb);
		}
		if (userInfo.vipExpireDate != null) {
			values.put("expiredate", userInfo.vipExpireDate);
		}
		values.put("isVip", userInfo.isVip);
		if (userInfo.expireVip != null) {
			values.put("expireVip", userInfo.expireVip);
		}
		CommLog.d("loginUpdateUser:" + values.keySet().toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return 0;
	}

	/**
	 * Changes a narrower set of columns. userid, nickname, intro, the phone and contact fields are
	 * written when non-empty, friendUpdateTime when non-zero, expireVip when not null, and isVip
	 * always. username, pwd, seckey, email, userfb, regType and expiredate are never changed here.
	 */
	public long updateUserInfo(UserInfo userInfo) {
		super.open();
		ContentValues values = new ContentValues();
		if (userInfo.userid != null && !userInfo.userid.equals("")) {
			values.put("userid", userInfo.userid);
		}
		if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
			values.put("nickname", userInfo.nickname);
		}
		if (userInfo.intro != null && !userInfo.intro.equals("")) {
			values.put("intro", userInfo.intro);
		}
		if (userInfo.phoneNumber != null && !userInfo.phoneNumber.equals("")) {
			values.put("phoneNumber", userInfo.phoneNumber);
		}
		if (userInfo.useremail != null && !userInfo.useremail.equals("")) {
			values.put("useremail", userInfo.useremail);
		}
		if (userInfo.userwx != null && !userInfo.userwx.equals("")) {
			values.put("userwx", userInfo.userwx);
		}
		if (userInfo.userqq != null && !userInfo.userqq.equals("")) {
			values.put("userqq", userInfo.userqq);
		}

		if (userInfo.friendUpdateTime != 0) {
			values.put("friendUpdateTime", userInfo.friendUpdateTime);
		}
		values.put("isVip", userInfo.isVip);
		if (userInfo.expireVip != null) {
			values.put("expireVip", userInfo.expireVip);
		}
		// Unlike the other update methods, this log line prints the values as well as the keys.
		CommLog.d("updateUserInfo:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return 0;
	}

	/**
	 * True when the profile table has at least one row; unlike existUser, an exception here is not
	 * caught.
	 */
	public boolean existProfile() {
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null, null, null, null, null);
		boolean res = cursor.moveToNext();
		super.close();
		return res;
	}

	/**
	 * Always writes through replace, which inserts the row or replaces it on a unique-key
	 * conflict. replace returns -1 on failure instead of throwing, and that result is not checked,
	 * so the method returns 0 either way. userid is compared with "" before any null check, so
	 * p.userid must not be null.
	 */
	public long addProfile(ProfileInfo p) {
		super.open();
		ContentValues values = new ContentValues();
		if (!p.userid.equals("")) {
			values.put("userid", p.userid);
		}
		if (p.intro != null) {
			values.put("intro", p.intro);
		}
		if (p.gender != null) {
			values.put("gender", p.gender);
		}
		if (p.star != null) {
			values.put("star", p.star);
		}
		if (p.profession != null) {
			values.put("profession", p.profession);
		}
		if (p.headImg != null) {
			values.put("headImg", p.headImg);
		}
		if (p.templateId != null) {
			values.put("templateId", p.templateId);
		}
		if (p.notebookOrder != null) {
			// notebookOrder is stored as its toString() text, and getProfile does not read it
			// back.
			values.put("notebookOrder", p.notebookOrder.toString());
		}
		if (p.extData != null) {
			values.put("extData", p.extData);
		}
		CommLog.d("updateProfile:" + values.toString());
		database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
		super.close();
		return 0;
	}

	/**
	 * Tries an update of every row first, and only when that changes no row does it fall back to
	 * replace so the values become a new row. Example: on an empty table update returns 0, so
	 * replace inserts; with one row present update returns 1 and replace is skipped. Null fields
	 * keep their stored values on the update path, and p.userid must not be null, as in
	 * addProfile.
	 */
	public long updateProfile(ProfileInfo p) {
		super.open();
		ContentValues values = new ContentValues();
		if (!p.userid.equals("")) {
			values.put("userid", p.userid);
		}
		if (p.intro != null) {
			values.put("intro", p.intro);
		}
		if (p.gender != null) {
			values.put("gender", p.gender);
		}
		if (p.star != null) {
			values.put("star", p.star);
		}
		if (p.profession != null) {
			values.put("profession", p.profession);
		}
		if (p.headImg != null) {
			values.put("headImg", p.headImg);
		}
		if (p.templateId != null) {
			values.put("templateId", p.templateId);
		}
		if (p.notebookOrder != null) {
			values.put("notebookOrder", p.notebookOrder.toString());
		}
		if (p.extData != null) {
			values.put("extData", p.extData);
		}
		CommLog.d("updateProfile:" + values.toString());
		if (database.update(MarkDBHelper.TB_NEWPROFILE, values, null, null) == 0) {
			database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
		}
		super.close();
		return 0;
	}

	/**
	 * Never returns null. With no row it returns a freshly constructed ProfileInfo. When a row
	 * exists, each text column read as NULL becomes "", so those fields can be used without null
	 * checks. notebookOrder is not loaded.
	 */
	public ProfileInfo getProfile() {
		ProfileInfo p = new ProfileInfo();
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			p.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
			if (p.userid == null) {
				p.userid = "";
			}
			p.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			if (p.intro == null) {
				p.intro = "";
			}
			p.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
			if (p.gender == null) {
				p.gender = "";
			}
			p.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
			if (p.star == null) {
				p.star = "";
			}
			p.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
			if (p.profession == null) {
				p.profession = "";
			}
			p.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
			if (p.headImg == null) {
				p.headImg = "";
			}
			p.templateId = cursor.getString(cursor.getColumnIndexOrThrow("templateId"));
			if (p.templateId == null) {
				p.templateId = "";
			}
			p.extData = cursor.getString(cursor.getColumnIndexOrThrow("extData"));
			if (p.extData == null) {
				p.extData = "";
			}
		}
		super.close();		
		return p;
	}

	/**
	 * Returns "" when there is no row or when the query throws. It returns null when the row's
	 * gesture column is NULL, since no null mapping is done here.
	 */
	public String getGesture() {
		super.open();
		String gesture = "";
		try {
			cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "gesture" }, null, null, null, null, null, null);
			if (cursor.moveToNext()) {
				gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
			}
		} catch (Exception e) {
			super.close();
		}
		super.close();
		return gesture;
	}
	
	/**
	 * Works like getGesture but without exception handling: a missing column or a query error
	 * propagates, and a NULL value comes back as null.
	 */
	public String getGestureType(){
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "gesture_type" }, null, null, null, null, null, null);
		String	gesture_type = "";
		if (cursor.moveToNext()) {
			gesture_type = cursor.getString(cursor.getColumnIndexOrThrow("gesture_type"));
		}
		super.close();
		return gesture_type;
	}
	
	
	/**
	 * A null argument returns before the database is opened, so the stored gesture is kept;
	 * resetGestureAndError is the method that blanks it.
	 */
	public void setGesture(String c) {
		if(c==null)
			return;
		super.open();
		ContentValues values = new ContentValues();
		
		values.put("gesture", c);
		
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * There is no null check here, so a null argument stores NULL in gesture_type on every row.
	 */
	public void setGestureType(String n) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("gesture_type", n);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * Overwrites gesture_error with n on every row. This class has no increment method, so any
	 * running count must be worked out before the call.
	 */
	public void setGestureError(int n) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("gesture_error", n);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * Returns 0 when the table is empty, which is the same value resetGestureAndError writes, so
	 * "no row" and "count reset" read alike.
	 */
	public int getGestureError() {
		super.open();
		int ret = 0;
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "gesture_error" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			ret = cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
		}
		super.close();
		return ret;
	}
	
	/**
	 * Sets the pattern to "" rather than NULL, so getGesture returns "" afterwards, and sets the
	 * error count back to 0 in the same update.
	 */
	public void resetGestureAndError() {
		super.open();
		ContentValues values = new ContentValues();
		values.put("gesture", "");
		values.put("gesture_error", 0);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}



	/**
	 * Stores the time as text in the pattern yyyy-MM-dd HH:mm:ss, built from
	 * CommUtils.getLongTime(), so getSyncTime returns that string and not a number.
	 */
	public void updateUserSyncTime() {
		super.open();
		ContentValues values = new ContentValues();
		values.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss"));
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * Returns "" only when there is no row; a NULL sync_time comes back as null.
	 */
	public String getSyncTime() {
		super.open();
		String time = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "sync_time" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			time = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
		}
		super.close();
		return time;
	}

	/**
	 * Writes the given time as it is, including 0, unlike updateUser, which skips a zero
	 * friendUpdateTime.
	 */
	public void updateFriendUpdateTime(long time) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("friendUpdateTime", time);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * Works like the long overload, taking the value from userInfo.friendUpdateTime with no zero
	 * check.
	 */
	public void updateFriendUpdateTime(UserInfo userInfo) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("friendUpdateTime", userInfo.friendUpdateTime);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	/**
	 * Returns 0 when the table is empty.
	 */
	public long getFriendUpdateTime() {
		super.open();
		long ret = 0;
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "friendUpdateTime" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			ret = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
		return ret;
	}
	
	/**
	 * Fills userInfo.friendUpdateTime from the first row and leaves it unchanged when there is no
	 * row.
	 */
	public void getFriendUpdateTime(UserInfo userInfo) {
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version", "friendUpdateTime" }, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
	}

	/**
	 * min_version and max_version are written only by this method and updateMaxVersion;
	 * getVersion, getMinVersion, getMaxVersion and initUserInfo read them.
	 */
	public void updateMinVersion(long version) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("min_version", version);
		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	public void updateMaxVersion(long version) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("max_version", version);
		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Writes both version fields into the passed object; with no row, the object keeps its earlier
	 * values.
	 */
	public void getVersion(UserInfo userInfo) {
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version", "max_version" }, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
			userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}
		super.close();
	}

	/**
	 * Returns 0 when the table is empty.
	 */
	public long getMaxVersion() {
		long version = 0;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "max_version" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			version = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}
		super.close();
		return version;
	}


	/**
	 * Mirrors getMaxVersion for min_version and also returns 0 when there is no row.
	 */
	public long getMinVersion() {
		long version = 0;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			version = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
		}
		super.close();
		return version;
	}
	
	/**
	 * Unlike getGesture, a NULL seckey is mapped to "", so this method never returns null.
	 */
	public String getSecKey(){
		super.open();
		String secKey = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "seckey" }, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		}
		super.close();
		return secKey == null ? "" : secKey;
	}
	
	/**
	 * Replaces seckey on every row; a null argument stores NULL, which getSecKey then reports as
	 * "".
	 */
	public void setSecKey(String secKey){
		super.open();
		ContentValues values = new ContentValues();
		values.put("seckey", secKey);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Loads the first row into the caller's object instead of building a new one. It returns false
	 * for a null argument or an empty table, and leaves the object untouched in the empty case. It
	 * reads fewer columns than getUserInfo (no phoneNumber, userqq, userfb, expiredate, isVip or
	 * expireVip) but adds min_version and max_version.
	 */
	public Boolean initUserInfo(UserInfo userInfo) {
		if (userInfo == null)
			return false;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null,
				null);
		if (cursor.moveToNext()) {
			userInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
			userInfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			userInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			userInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			userInfo.loginname = cursor.getString(cursor.getColumnIndexOrThrow("loginname"));
			userInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userInfo.useremail = cursor.getString(cursor.getColumnIndexOrThrow("useremail"));
			userInfo.userwx = cursor.getString(cursor.getColumnIndexOrThrow("userwx"));
			userInfo.registerType = cursor.getInt(cursor.getColumnIndexOrThrow("regType"));
			userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			userInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
			userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
			userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
			userInfo.gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
			userInfo.gestureType = cursor.getString(cursor.getColumnIndexOrThrow("gesture_type"));
		}else{
			super.close();
			return false;
		}
		super.close();
		return true;
	}
}
