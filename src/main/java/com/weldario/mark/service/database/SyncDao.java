/*
 * Manages MarkDBHelper.TB_SYNC, whose rows hold data_id, operate and sync_flag plus the table's
 * own _id. Rows are written with replace. They are removed by data id, by data id and operate, or
 * by _id. They are read in full, by data id, or filtered by sync_flag with a limit. isSynced
 * reports a data id as synced exactly when no row for it remains. Each method wraps its statement
 * in the inherited open and close.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;

public class SyncDao extends BaseDao {



	public SyncDao(Context context, String email) {
		this.baseDbHelper = new MarkDBHelper(context, email);
	}

	/**
	 * A null or empty dataId returns 0 without opening the database. Otherwise the result is the
	 * row id from replace, or -1 on failure.
	 */
	public long addData(SyncInfo syncInfo) {
		if (syncInfo.dataId == null || syncInfo.dataId.equals("")) {
			CommLog.d("sync add data dataid is null");
			return 0;
		}
	    long rowid = 0;
		super.open();
		
		ContentValues values = new ContentValues();
		values.put("data_id", syncInfo.dataId);
		values.put("operate", syncInfo.operate);
		values.put("sync_flag",
				syncInfo.syncFlag);
		CommLog.d("addData:" + values.toString());
		rowid = database.replace(MarkDBHelper.TB_SYNC, null, values);
		
		super.close();

		return rowid;
	}

	/**
	 * One ContentValues is reused for every item, and the same three keys are put on each pass, so
	 * every field of the previous item is overwritten. The result is 0 whatever is written.
	 */
	public long addBatchData(ArrayList<SyncInfo> syncInfos) {
		int size = syncInfos.size();
		super.open();
		SyncInfo syncInfo;
		ContentValues values = new ContentValues();

		for (int i = 0; i < size; i++) {
			syncInfo = syncInfos.get(i);

			values.put("data_id", syncInfo.dataId);
			values.put("operate", syncInfo.operate);
			values.put("sync_flag",
					syncInfo.syncFlag);

			CommLog.d("addData:" + values.toString());
			database.replace(MarkDBHelper.TB_SYNC, null, values);

		}

		super.close();

		return 0;
	}

	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_SYNC, null, null);
		super.close();
	}

	/**
	 * Writes the same three columns as addData through replace, without the empty dataId check,
	 * and prints any exception. It returns 0.
	 */
	public int updateData(SyncInfo syncInfo) {
		try {
			super.open();

			ContentValues values = new ContentValues();
			values.put("data_id", syncInfo.dataId);
			values.put("sync_flag", syncInfo.syncFlag);
			values.put("operate", syncInfo.operate);
			database.replace(MarkDBHelper.TB_SYNC, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}

		return 0;
	}

	public long deleteData(String id) {
		super.open();
		long rowid = 0;

		rowid = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? ",
				new String[] { id });

		super.close();

		return rowid;
	}

	public void deleteData(ArrayList<Integer> ids) {
		if(ids.isEmpty()){
			return;
		}
		// ids 中是 _id, 与服务器通信使用的 dataId 是不同的.
		super.open();
		// Each _id is turned into its decimal string to bind as the argument, with one delete per
		// id inside a single open and close.
		for (Integer id : ids) {
			String sid = "" + id;
			database.delete(MarkDBHelper.TB_SYNC, "_id = ? ",
					new String[] { sid });
		}

		super.close();
	}

	public long deleteData(SyncInfo syncInfo) {

		super.open();
		long rowid = 0;

		// Only rows matching both dataId and operate go, so rows with the same dataId and another
		// operate stay.
		rowid = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? and operate = ?",
				new String[] { syncInfo.dataId, syncInfo.operate });

		super.close();

		return rowid;
	}

	/**
	 * This is the only reader that fills _id, which deleteData(ArrayList<Integer>) takes. An
	 * exception is swallowed and the rows read so far are returned.
	 */
	public ArrayList<SyncInfo> findDataByAll() {
		ArrayList<SyncInfo> syncInfoList = new ArrayList<SyncInfo>();

		try {
			super.open();
			cursor = database.query(MarkDBHelper.TB_SYNC,
					null, null, null,
					null, null, null, null);

			SyncInfo syncInfo = null;

			while (cursor.moveToNext()) {
				syncInfo = new SyncInfo();

				syncInfo._id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				syncInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				syncInfo.operate = cursor.getString(cursor
						.getColumnIndexOrThrow("operate"));
				syncInfo.syncFlag = cursor.getString(cursor
						.getColumnIndexOrThrow("sync_flag"));

				syncInfoList.add(syncInfo);
			}
			super.close();
		} catch (Exception e) {

		}

		return syncInfoList;
	}

	public SyncInfo findDataById(String dataId) {
		SyncInfo syncInfo = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null,
				"data_id = ? ",
				new String[] { dataId }, null, null, null, null);
		if (cursor.moveToNext()) {
			syncInfo = new SyncInfo();

			syncInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));

			syncInfo.operate = cursor.getString(cursor
					.getColumnIndexOrThrow("operate"));

			syncInfo.syncFlag = cursor.getString(cursor
					.getColumnIndexOrThrow("sync_flag"));
		}
		super.close();
		return syncInfo;
	}

	public boolean isSynced(String dataId) {
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null,
				"data_id = ?",
				new String[] { dataId }, null, null, null, null);
		boolean isSynced = false;
		// True when the query finds no row for dataId, and false when at least one remains.
		isSynced = !cursor.moveToNext();

		super.close();

		return isSynced;
	}

	public boolean hasData() {
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC,
				null, null, null, null, null, null, null);

		boolean hasData = false;
		hasData = cursor.moveToNext();

		super.close();

		return hasData;
	}

	/**
	 * limit goes straight into the LIMIT clause, so "10" returns at most ten rows whose sync_flag
	 * equals flag. Only data_id and operate are read, so syncFlag and _id stay unset.
	 */
	public ArrayList<SyncInfo> findDataByLimit(String flag, String limit) {
		ArrayList<SyncInfo> syncInfoList = new ArrayList<SyncInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null,
				"sync_flag = ?",
				new String[] { flag }, null, null, null, limit);
		while (cursor.moveToNext()) {
			SyncInfo syncInfo = new SyncInfo();
			syncInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			syncInfo.operate = cursor.getString(cursor
					.getColumnIndexOrThrow("operate"));
			syncInfoList.add(syncInfo);
		}
		super.close();
		return syncInfoList;
	}
}
