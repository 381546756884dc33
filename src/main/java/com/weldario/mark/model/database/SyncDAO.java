/*
 * Keeps a sync table of pending changes, where each row pairs a data_id with an operate value and
 * a sync_flag, all stored as text. Every method calls the inherited open(), runs one insert,
 * update, delete or query on MarkDBHelper.TB_SYNC, and calls close() before it returns. The
 * readers copy each cursor row into a new SyncInfo. The existence checks only ask whether the
 * query returned a first row.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;

public class SyncDAO extends BaseDao {

	/**
	 * Only builds a MarkDBHelper for the given database name and stores it in the inherited
	 * baseDbHelper field. This constructor does not call open().
	 */
	public SyncDAO(Context context, String DB_NAME) {
		baseDbHelper = new MarkDBHelper(context, DB_NAME);
	}

	public long addData(SyncInfo syncInfo) {
		// A null or empty data_id is refused before the database is opened, and 0 is returned. A
		// failed insert returns -1 instead, so the two outcomes can be told apart.
		if (syncInfo.dataId == null || syncInfo.dataId.equals("")) {
			CommLog.d("sync add data dataid is null");
			return 0;
		}
		open();
		long retId = 0;
		ContentValues values = new ContentValues();
		values.put("data_id", syncInfo.dataId);
		values.put("operate", syncInfo.operate);
		values.put("sync_flag", syncInfo.syncFlag);
		CommLog.d("addData:" + values.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		retId = database.insert(MarkDBHelper.TB_SYNC, null, values);
		close();
		return retId;
	}

	/**
	 * Inserts the entries in list order under one open/close pair. Unlike addData, entries are not
	 * checked for an empty data_id, and the return value is always 0.
	 */
	public long addBatchData(ArrayList<SyncInfo> list) {
		int size = list.size();
		open();
		ContentValues values = new ContentValues();
		for (int i = 0; i < size; i++) {
			SyncInfo syncInfo = list.get(i);
			// The one ContentValues object is reused for every entry. Each pass puts all three
			// keys again, so each insert carries only the current entry's values.
			values.put("data_id", syncInfo.dataId);
			values.put("operate", syncInfo.operate);
			values.put("sync_flag", syncInfo.syncFlag);
			CommLog.d("addData:" + values.toString());
			database.insert(MarkDBHelper.TB_SYNC, null, values);
		}
		close();
		return 0;
	}

	public void deleteAllData() {
		open();
		// A null where clause with null arguments deletes every row of the sync table.
		database.delete(MarkDBHelper.TB_SYNC, null, null);
		close();
	}

	public int updateData(SyncInfo syncInfo) {
		open();
		ContentValues values = new ContentValues();
		values.put("sync_flag", syncInfo.syncFlag);
		values.put("operate", syncInfo.operate);
		// The rows are matched on data_id together with the same syncFlag that is written. Matched
		// rows therefore keep their sync_flag and take the new operate value. The updated-row
		// count is discarded and 0 is returned.
		database.update(MarkDBHelper.TB_SYNC, values, "data_id = ? and sync_flag = ?",
				new String[] { syncInfo.dataId, syncInfo.syncFlag });
		close();
		return 0;
	}

	public long deleteData(SyncInfo syncInfo) {
		open();
		// Removes every row for the id whatever its flag, and returns how many rows were deleted.
		// The string concatenation turns a null dataId into the text "null".
		long ret = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? ",
				new String[] { "" + syncInfo.dataId });
		close();
		return ret;
	}

	public ArrayList<SyncInfo> findDataByAll() {
		ArrayList<SyncInfo> syncList = new ArrayList<SyncInfo>();
		open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			SyncInfo syncInfo = new SyncInfo();
			syncInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			syncInfo.operate = cursor.getString(cursor
					.getColumnIndexOrThrow("operate"));
			syncInfo.syncFlag = cursor.getString(cursor
					.getColumnIndexOrThrow("sync_flag"));
			syncList.add(syncInfo);
		}
		close();
		return syncList;
	}

	/**
	 * With a null syncFlag, both where and whereArgs stay null, so the query reads the whole
	 * table, like findDataByAll(). Otherwise only rows whose sync_flag equals the argument are
	 * returned.
	 */
	public ArrayList<SyncInfo> findDataByAll(String syncFlag) {
		ArrayList<SyncInfo> syncList = new ArrayList<SyncInfo>();
		open();
		try {
			String where = syncFlag;
			String[] whereArgs = null;
			if (syncFlag != null) {
				where = "sync_flag = ?";
				whereArgs = new String[] { syncFlag };
			}
			cursor = database.query(MarkDBHelper.TB_SYNC, null, where, whereArgs, null, null, null, null);
			while (cursor.moveToNext()) {
				SyncInfo syncInfo = new SyncInfo();
				syncInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				syncInfo.operate = cursor.getString(cursor
						.getColumnIndexOrThrow("operate"));
				syncInfo.syncFlag = cursor.getString(cursor
						.getColumnIndexOrThrow("sync_flag"));
				syncList.add(syncInfo);
			}
		} catch (Exception e) {
			close();
		}
		close();
		return syncList;
	}

	/**
	 * find sync data by id
	 * 
	 * @return whether it exists
	 */
	public boolean findDataById(String id) {
		open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ? ",
				new String[] { id }, null, null, null, null);
		// On a fresh cursor, moveToNext succeeds only if at least one row matched.
		boolean isExist = cursor.moveToNext();
		close();
		return isExist;
	}

	/**
	 * check whether the id is synced
	 * 
	 * @return true if no sync entry exists for the id, false otherwise
	 */
	public boolean isSynced(String id) {
		open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ?",
				new String[] { id }, null, null, null, null);
		// The result is inverted: an id that still has a row here counts as not synced. For
		// example, one pending row for the id gives false, and no rows gives true.
		boolean synced = !cursor.moveToNext();
		close();
		return synced;
	}

	/**
	 * find whether has sync data to sync
	 * 
	 * @return is has data
	 */
	public boolean hasData() {
		open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);
		boolean has = cursor.moveToNext();
		close();
		return has;
	}

	/**
	 * limit is passed to SQLite as LIMIT text, so "20" returns at most 20 rows and null means no
	 * limit. This reader does not copy sync_flag into the returned SyncInfo objects.
	 */
	public ArrayList<SyncInfo> findDataByLimit(String syncFlag, String limit) {
		ArrayList<SyncInfo> syncList = new ArrayList<SyncInfo>();
		open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "sync_flag = ?",
				new String[] { syncFlag }, null, null, null, limit);
		while (cursor.moveToNext()) {
			SyncInfo syncInfo = new SyncInfo();
			syncInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			syncInfo.operate = cursor.getString(cursor
					.getColumnIndexOrThrow("operate"));
			syncList.add(syncInfo);
		}
		close();
		return syncList;
	}

}
