/*
 * Keeps publishing-user accounts in the publish table and reads or changes them one field group at
 * a time. Every update, delete and per-user read selects the row by username;
 * getPublishUserInfo(String) is the one lookup by email. The same row holds the sync state:
 * sync_time and the min_version/max_version pair, whose getters return 0 or "" when no row
 * matches. Each method opens the database before its work and closes it after, sharing the cursor
 * and database fields inherited from BaseDao.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.PublishInfo;

import java.util.ArrayList;

/**
 * 本地发布用户
 */
public class PublishDao extends BaseDao {

	public PublishDao(Context context, String databaseName) {
		baseDbHelper = new MarkDBHelper(context, databaseName);
	}

	// 增加发布用户
	public long addPublishUser(PublishInfo data) {
		// Always returns 0, whatever insert did. Nickname, icon, intro, sync time and versions are
		// not written here, so a new row gets whatever the table gives unset columns.
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("username", data.username);
		cv.put("pwd", data.password);
		cv.put("seckey", data.secKey);
		cv.put("email", data.email);
		// only the column names are logged, the values contain credentials
		CommLog.d("addData:" + cv.keySet());
		database.insert(MarkDBHelper.TB_PUBLISH, null, cv);
		super.close();
		return 0;
	}

	// 获取用户信息列表
	public ArrayList<PublishInfo> getPublishUserInfo() {

		ArrayList<PublishInfo> list = new ArrayList<PublishInfo>();

		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, null, null, null, null, null, null, null);
		PublishInfo pu;
		while (cursor.moveToNext()) {
			pu = new PublishInfo();
			pu.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			pu.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			pu.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			pu.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			pu.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			pu.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			list.add(pu);
		}
		super.close();
		return list;
	}

	// 按邮箱获取用户信息
	public PublishInfo getPublishUserInfo(String email) {
		// Only the first row with this email is read, and null is returned when none matches.
		PublishInfo pu = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, null, "email = ?",
				new String[] { email }, null, null, null, null);
		if (cursor.moveToNext()) {
			pu = new PublishInfo();
			pu.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			pu.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			pu.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			pu.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			pu.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			pu.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
		}
		super.close();
		return pu;
	}

	// 删除某个用户
	public void deletePublishUser(PublishInfo user) {
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH, "username = ? ",
				new String[] { user.username });
		super.close();

	}

	// 更新用户
	public long updatePublishUser(PublishInfo user) {
		// Only fields that are non-null and non-empty are written, so passing null or "" leaves
		// that column unchanged, and username only picks the row. If every field is empty, the
		// ContentValues stays empty and SQLiteDatabase.update throws IllegalArgumentException. The
		// result is always 0.
		super.open();
		ContentValues cv = new ContentValues();
		if (user.password != null && !user.password.equals("")) {
			cv.put("pwd", user.password);
		}
		if (user.secKey != null && !user.secKey.equals("")) {
			cv.put("seckey", user.secKey);
		}
		if (user.email != null && !user.email.equals("")) {
			cv.put("email", user.email);
		}
		if (user.nickname != null && !user.nickname.equals("")) {
			cv.put("nickname", user.nickname);
		}
		if (user.intro != null && !user.intro.equals("")) {
			cv.put("intro", user.intro);
		}
		CommLog.d("updateUser:" + cv.keySet());

		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });

		super.close();
		return 0;
	}

	// 更新用户登录属性
	public long loginUpdatePublishUser(PublishInfo user) {
		// Follows the same rule as updatePublishUser, limited to password and seckey, so a login
		// that brings no new key keeps the stored one.
		super.open();
		ContentValues cv = new ContentValues();
		if (user.password != null && !user.password.equals("")) {
			cv.put("pwd", user.password);
		}
		if (user.secKey != null && !user.secKey.equals("")) {
			cv.put("seckey", user.secKey);
		}
		CommLog.d("loginUpdateUser:" + cv.keySet());

		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });

		super.close();
		return 0;
	}

	// 更新同步时间
	public void updatePublishUserSyncTime(PublishInfo user) {
		super.open();
		ContentValues cv = new ContentValues();
		// The time is stored as text, so getSyncTime returns exactly this formatted string.
		cv.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(),
				"yyyy-MM-dd HH:mm:ss"));

		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });

		super.close();
	}

	// 取得同步时间
	public String getSyncTime(PublishInfo user) {
		// Returns "" when no row matches the username. A matching row whose sync_time is NULL
		// gives null, because the SQLite cursor returns null for a NULL text column.
		super.open();
		String syncTime = "";
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[] { "sync_time" },
				"username = ?", new String[] { String.valueOf(user.username) }, null, null, null);

		if (cursor.moveToNext()) {
			syncTime = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
		}

		super.close();
		return syncTime;
	}

	// 更新最小版本号
	public void updateMinVersion(PublishInfo user) {
		// The value is taken from user.minVersion. The two-argument overload sets that field
		// first, so the object and the stored row end up with the same number.
		super.open();
		ContentValues cv = new ContentValues();

		cv.put("min_version", user.minVersion);
		CommLog.d("updateVersion:" + cv.toString());

		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });

		super.close();
	}

	public void updateMinVersion(PublishInfo user, long version) {
		user.minVersion = version;
		updateMinVersion(user);
	}

	// 更新最大版本号
	public void updateMaxVersion(PublishInfo user) {
		super.open();
		ContentValues cv = new ContentValues();

		cv.put("max_version", user.maxVersion);
		CommLog.d("updateVersion:" + cv.toString());

		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });

		super.close();
	}

	/**
	 * Works like the min overload: it sets the field on the object, then writes it.
	 */
	public void updateMaxVersion(PublishInfo user, long version) {
		user.maxVersion = version;
		updateMaxVersion(user);
	}

	// 取得版本号
	public void getVersion(PublishInfo user) {
		// Fills minVersion and maxVersion of the passed object in place rather than returning
		// them. With no matching row, both fields keep their previous values, and a NULL column
		// reads as 0.
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[] { "min_version",
				"max_version" }, "username = ?", new String[] { String.valueOf(user.username) },
				null, null, null, null);
		if (cursor.moveToNext()) {
			user.minVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));
			user.maxVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("max_version"));
		}
		super.close();
	}

	// 取得最大版本号
	public long getMaxVersion(PublishInfo user) {
		// Returns 0 when no row matches, so a missing user and a stored version of 0 cannot be
		// told apart here.
		super.open();
		long ver = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH,
				new String[] { "max_version" }, "username = ?",
				new String[] { String.valueOf(user.username) }, null, null, null,
				null);

		if (cursor.moveToNext()) {
			ver = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}

		super.close();
		return ver;
	}

	// 取得最小版本号
	public long getMinVersion(PublishInfo user) {
		super.open();
		long ver = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH,
				new String[] { "min_version" }, "username = ?",
				new String[] { String.valueOf(user.username) }, null, null, null,
				null);

		if (cursor.moveToNext()) {
			ver = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
		}

		super.close();
		return ver;
	}

	// 取得seckey
	public String getSecKey(PublishInfo user) {
		// A missing row and a NULL seckey both come back as "", so callers never receive null.
		super.open();
		String skey = "";
		cursor = database.query(MarkDBHelper.TB_PUBLISH,
				new String[] { "seckey" }, "username = ?",
				new String[] { String.valueOf(user.username) }, null, null, null,
				null);

		if (cursor.moveToNext()) {
			skey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		}

		super.close();
		if (null != skey)
			return skey;
		return "";
	}

	public void setSecKey(PublishInfo user, String seckey) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("seckey", seckey);
		database.update(MarkDBHelper.TB_PUBLISH, cv, "username = ?",
				new String[] { user.username });
		super.close();
	}

	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH, null, null);
		super.close();
	}

	/**
	 * A single open/close wraps the whole loop. Unlike the single-row writers, it copies every
	 * column, including sync_time and both versions. insert reports a constraint failure by
	 * returning -1, which is ignored here, so a conflicting row is dropped and the loop goes on.
	 */
	public void addBatchData(ArrayList<PublishInfo> list) {

		int size = list.size();
		PublishInfo ui;
		ContentValues cv;
		super.open();
		for (int i = 0; i < size; i++) {
			ui = list.get(i);
			cv = new ContentValues();
			cv.put("username", ui.username);
			cv.put("nickname", ui.nickname);
			cv.put("pwd", ui.password);
			cv.put("seckey", ui.secKey);
			cv.put("icon", ui.icon);
			cv.put("intro", ui.intro);
			cv.put("email", ui.email);
			cv.put("sync_time", ui.syncTime);
			cv.put("min_version", ui.minVersion);
			cv.put("max_version", ui.maxVersion);
			CommLog.d("addData:addBatchData " + i + " " + cv.keySet());
			database.insert(MarkDBHelper.TB_PUBLISH, null, cv);
		}
		super.close();
	}

}
