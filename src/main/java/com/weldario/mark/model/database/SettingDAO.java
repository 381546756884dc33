/*
 * Stores key/value settings in the settings table, scoped by themeId, with timestamps taken from
 * CommUtils.getLongTime(). addSetting inserts a new row, while updateSetting writes through
 * replace(), so which existing row an update overwrites depends on the table's unique constraints.
 * Lookups return DbSettingInfo objects, either all settings for one theme or a single setting by
 * key across themes.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbSettingInfo;

import java.util.ArrayList;

public class SettingDAO extends BaseDao {

	public SettingDAO(Context context, String db_name) {
		super();
		baseDbHelper = new MarkDBHelper(context, db_name);
	}
	
	public Boolean addSetting(String themeId, String key, String value) {

		// A null key or value returns false without touching the database; a null themeId is still
		// stored.
		if (key == null || value == null)
			return false;
		long rowId = -1;
		super.open();
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("themeId", themeId);
			values.put("modify_time", CommUtils.getLongTime());
			values.put("create_time", CommUtils.getLongTime());

			// insert() returns -1 on failure, and the final check turns that into false.
			rowId = database.insert(MarkDBHelper.TB_SETTING_NEW, null, values);
		} catch (SQLiteConstraintException e) {
			CommLog.d("Exception addSetting:"+e.toString());
			return false;
		} catch (Exception e) {
			// Other exceptions are only logged. rowId stays -1, so the method still returns false.
			CommLog.d("addSetting:" + e.toString());
		}
		super.close();

		return rowId != -1;

	}

	public Boolean updateSetting(String themeId, String key, String value) {

		if (key == null || value == null)
			return false;
		long rowId = -1;

		super.open();
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("themeId", themeId);
			values.put("modify_time", CommUtils.getLongTime());
			// replace() removes a conflicting row and inserts a new one. create_time is not
			// supplied here, so the replacement row does not keep the earlier create_time.
			rowId = database.replace(MarkDBHelper.TB_SETTING_NEW, null, values);
		} catch (SQLiteConstraintException e) {
			CommLog.d("Exception updateSetting:" + e.toString());
			return false;
		} catch (Exception e) {
			CommLog.d("updateSetting:" + e.toString());
			return false;
		}
		super.close();

		return rowId != -1;
	}

	public ArrayList<DbSettingInfo> findAllSetting(String themeId) {
		ArrayList<DbSettingInfo> list = new ArrayList<DbSettingInfo>();

		super.open();
		
		String where = "themeId = ?";
		cursor = database.query(MarkDBHelper.TB_SETTING_NEW, null, where, new String[]{String.valueOf(themeId)}, null, null, null, null);
		while (cursor.moveToNext()) {
			DbSettingInfo d = new DbSettingInfo();
			d.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			d.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
			// status is read here but never written by this class.
			d.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			d.modify_time = cursor.getLong(cursor.getColumnIndexOrThrow("modify_time"));
			d.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

			list.add(d);
		}

		super.close();
		return list;
	}
	/**
	 * 通过key获取特定的设置
	 */
	public DbSettingInfo findSettingByKey(String key) {
		
		super. open();
		DbSettingInfo d = null;
		String where = "key = ?";
		// The key match ignores themeId, and when several rows match, the last one read wins. With
		// no match the method returns null.
		cursor = database.query(MarkDBHelper.TB_SETTING_NEW, null, where, new String[]{String.valueOf(key)}, null, null, null, null);
		while (cursor.moveToNext()) {
			d = new DbSettingInfo();
			d.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			d.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
			d.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			d.modify_time = cursor.getLong(cursor.getColumnIndexOrThrow("modify_time"));
			d.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
		}
		super. close();
		return d;
	}
}
