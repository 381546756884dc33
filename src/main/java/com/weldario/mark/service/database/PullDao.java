/*
 * Keeps rows keyed by data_id in MarkDBHelper.TB_Pull, each with a version, operate, folder, error
 * count and email, in the database that MarkDBHelper opens for a context and email. getInstance
 * hands out one cached PullDao per email. Every method wraps its work in the inherited open and
 * close and uses the inherited database and cursor fields in between. Readers sort by version
 * descending, and the add methods write only data ids not yet in the table.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PullDao extends BaseDao {
	
	/**
	 * Only a temporary holder: it is set back to null right after the new instance is stored, so
	 * between calls it is null.
	 */
	private static PullDao instance = null;
	
	private PullDao() {

	}
	
	private PullDao(Context context, String email) {
		this.baseDbHelper = new MarkDBHelper(context, email);
	}
	
	/**
	 * The first call for an email fills this map, and every later call with an equal email returns
	 * that same object for the rest of the process.
	 */
	private static HashMap<String,PullDao> _hashmap = new HashMap<String,PullDao>(); 
	
	/**
	 * The Context from the first call for an email is the one its MarkDBHelper keeps, and contexts
	 * passed later for that email are ignored. Because the method is synchronized and instance is
	 * null again after each store, the nested checks all pass for a new email.
	 */
	public static synchronized PullDao getInstance(Context context, String email) {
		if (!_hashmap.containsKey(email)) {
			if (instance == null) {
				synchronized (PullDao.class) {
					if (!_hashmap.containsKey(email)) {
						instance = new PullDao(context, email);
						_hashmap.put(email, instance);
						instance = null;
					}
				}
			}
		}
		return _hashmap.get(email);
	}
	

	/**
	 * A null or empty dataId is skipped. A dataId that already has a row is left as it is, and its
	 * version is not updated. A skip returns 0; a write returns the row id, or -1 if it failed.
	 */
	public long addData(PullInfo pullInfo) {
		if (pullInfo.dataId == null || pullInfo.dataId.equals("")) {
			CommLog.d("pull add data dataid is null");
			return 0;
		}
		// findDataByID does its own open and close before this method opens the database for the
		// write.
		PullInfo pullInfo2 = findDataByID(pullInfo.dataId);
		if (pullInfo2 != null) {
			//系统表中有此条数据
			return 0;
		} else {
			long id = -1;
			try {
				super.open();
				ContentValues values = new ContentValues();
				values.put("data_id", pullInfo.dataId);
				values.put("version", pullInfo.version);
				values.put("operate", pullInfo.operate);
				values.put("folder", pullInfo.folder);
				values.put("email", pullInfo.email);

				// The second argument is the null-column hack, which SQLiteDatabase uses only for
				// empty values; five keys are put here, so it has no effect. error is not put, so
				// a new row takes the table's default.
				id = database
						.replace(
								MarkDBHelper.TB_Pull,
								"data_id,version,operate,folder,email", values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				super.close();
			}

			return id;
		}
	}

	/**
	 * Unlike addData, this also copies error and returns nothing. All items share one open and
	 * close, and an exception ends the loop with the rows already written kept.
	 */
	public void addBatchData(ArrayList<PullInfo> pullInfoList) {

		try {
			super.open();
			for (int i = 0; i < pullInfoList.size(); i++) {
				if (pullInfoList.get(i).dataId == null || pullInfoList.get(i).dataId.equals("")) {
					continue;
				}
				cursor = database.query(MarkDBHelper.TB_Pull, null, "data_id = ?",
						new String[] { pullInfoList.get(i).dataId }, null, null, "version desc", null);
				// An empty result means the id is not yet in the table, and only then is the row
				// written.
				if (!cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("data_id", pullInfoList.get(i).dataId);
					values.put("version", pullInfoList.get(i).version);
					values.put("operate", pullInfoList.get(i).operate);
					values.put("folder", pullInfoList.get(i).folder);
					values.put("error", pullInfoList.get(i).error);
					values.put("email", pullInfoList.get(i).email);
					CommLog.d("addData:" + values.toString());
					database.replace(MarkDBHelper.TB_Pull, null, values);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}

	}

	public void deleteAllData() {
		try {
			super.open();
			database.delete(MarkDBHelper.TB_Pull, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}

	public long deleteData(String dataId) {
		long deleteRow = 0;
		try {
			super.open();
			deleteRow = database.delete(MarkDBHelper.TB_Pull, "data_id = ? ",
					new String[] { dataId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		return deleteRow;
	}

	public PullInfo findDataByID(String dataId) {
		PullInfo pullInfo = null;
		try {
			super.open();
			cursor = database.query(MarkDBHelper.TB_Pull, null,
					"data_id = ?", new String[] { dataId }, null, null, "version desc", null);
			// Each matching row overwrites pullInfo, so with duplicate ids the last row in
			// version-descending order wins: rows of version 5 and 3 yield the version 3 row. No
			// row, or an exception, gives null.
			while (cursor.moveToNext()) {
				pullInfo = new PullInfo();
				pullInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				pullInfo.version = cursor.getInt(cursor
						.getColumnIndexOrThrow("version"));
				pullInfo.operate = cursor.getString(cursor
						.getColumnIndexOrThrow("operate"));
				pullInfo.folder = cursor.getString(cursor
						.getColumnIndexOrThrow("folder"));
				pullInfo.error = cursor.getInt(cursor
						.getColumnIndexOrThrow("error"));
				pullInfo.email = cursor.getString(cursor
						.getColumnIndexOrThrow("email"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		return pullInfo;
	}

	public ArrayList<PullInfo> findDataByAll() {
		ArrayList<PullInfo> pullInfoList = new ArrayList<PullInfo>();
		try {
			super.open();
			cursor = database.query(MarkDBHelper.TB_Pull, null, null, null, null,
					null, "version desc", null);
			while (cursor.moveToNext()) {
				PullInfo pullInfo = new PullInfo();
				pullInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				pullInfo.version = cursor.getInt(cursor
						.getColumnIndexOrThrow("version"));
				pullInfo.operate = cursor.getString(cursor
						.getColumnIndexOrThrow("operate"));
				pullInfo.folder = cursor.getString(cursor
						.getColumnIndexOrThrow("folder"));
				pullInfo.error = cursor.getInt(cursor
						.getColumnIndexOrThrow("error"));
				pullInfo.email = cursor.getString(cursor
						.getColumnIndexOrThrow("email"));
				pullInfoList.add(pullInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		return pullInfoList;
	}

	/**
	 * Reads the first matching row; 0 comes back for a stored count of 0, for no matching row and
	 * for a failed query alike.
	 */
	public int getErrorCount(String dataId) {
		String[] columns = { "error" };
		int error = 0;
		try {
			super.open();
			cursor = database.query(MarkDBHelper.TB_Pull, columns, "data_id = ? ",
					new String[]{dataId}, null, null, null, null);
	
			if (cursor.moveToNext()) {
				error = cursor.getInt(cursor
						.getColumnIndexOrThrow("error"));
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			super.close();
		}
		
		return error;
	}

	/**
	 * A dataId with no row changes nothing, and failures are logged through CommLog.
	 */
	public void updateErrorCount(String dataId, int error) {
		ContentValues values = new ContentValues();
		values.put("error", error);

		try {
			super.open();
			database.update(MarkDBHelper.TB_Pull, values, "data_id = ?",
					new String[] { dataId });
		} catch (Exception e) {
			CommLog.d("Exception updateErrorCount:" + e.toString());
		} finally {
			super.close();
		}
	}

	public long getMaxVersion(){
		super.open();
		long maxVersion = 0;
		// An aggregate query returns one row even on an empty table, and the column is looked up
		// below by the expression text itself.
		cursor = database.query(MarkDBHelper.TB_Pull, new String[]{"max(version)"}, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			maxVersion = cursor.getInt(cursor
					.getColumnIndexOrThrow("max(version)"));
		}
		super.close();
		return maxVersion;
	}
}
