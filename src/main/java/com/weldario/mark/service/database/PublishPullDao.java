/*
 * Keeps per-item version entries in the publish-pull table, holding each item's data_id, version,
 * operation, folder, email and an error counter. Writes go through replace, so writing an entry
 * again for an existing data_id overwrites it if the table makes data_id unique. Readers return
 * all entries ordered by version, one item's error count, or the highest stored version. Each
 * method opens and closes the database around its own work.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

/**
 * 同步用版本信息表
 */
public class PublishPullDao extends BaseDao {

	public PublishPullDao(Context context, String databaseName) {
		baseDbHelper = new MarkDBHelper(context, databaseName);
	}

	public long addData(PullInfo data) {

		// A null or empty dataId is logged and skipped, and the method returns 0 in every case.
		if (data.dataId == null || data.dataId.equals("")) {
			CommLog.d("PublishPull add data dataid is null");
			return 0;
		}
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("data_id", data.dataId);
		cv.put("version", data.version);
		cv.put("operate", data.operate);
		cv.put("folder", data.folder);
		cv.put("error", data.error);
		cv.put("email", data.email);

		database.replace(MarkDBHelper.TB_PUBLISH_PULL, null, cv);

		super.close();

		return 0;
	}

	public void addBatchData(ArrayList<PullInfo> data) {
		// One open/close covers the whole list. Entries with a null or empty dataId are skipped
		// without logging, unlike in addData.
		super.open();
		int size = data.size();
		for (int i = 0; i < size; i++) {

			if (data.get(i).dataId == null || data.get(i).dataId.equals("")) {
				continue;
			}

			ContentValues cv = new ContentValues();
			cv.put("data_id", data.get(i).dataId);
			cv.put("version", data.get(i).version);
			cv.put("operate", data.get(i).operate);
			cv.put("folder", data.get(i).folder);
			cv.put("error", data.get(i).error);
			cv.put("email", data.get(i).email);
			CommLog.d("addData:" + cv.toString());
			database.replace(MarkDBHelper.TB_PUBLISH_PULL, null, cv);

		}
		super.close();
	}

	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH_PULL, null, null);
		super.close();
	}

	public long deleteData(String dataid) {
		super.open();
		long l = database.delete(MarkDBHelper.TB_PUBLISH_PULL, "data_id = ? ",
				new String[] { dataid });
		super.close();
		return l;
	}

	public ArrayList<PullInfo> findDataByAll() {

		ArrayList<PullInfo> list = new ArrayList<PullInfo>();

		super.open();

		// "version desc" puts the highest version first: stored versions 3, 7, 5 come back as 7,
		// 5, 3.
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL, null, null, null, null, null,
				"version desc", null);

		while (cursor.moveToNext()) {
			PullInfo pi = new PullInfo();
			pi.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			pi.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
			pi.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			pi.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
			pi.error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
			pi.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			list.add(pi);
		}

		super.close();
		return list;
	}

	public int getErrorCount(String dataid) {
		super.open();

		// Returns 0 when no row matches dataid, the same as a stored count of 0.
		int n = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL,
				new String[] { "error" }, "data_id = ? ",
				new String[] { dataid }, null, null, null, null);

		if (cursor.moveToNext()) {
			n = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
		}

		super.close();
		return n;
	}

	public void updateErrorCount(String dataid, int errorCount) {
		super.open();

		ContentValues values = new ContentValues();
		values.put("error", errorCount);

		// An update failure is caught and only logged, so callers get no signal, and close still
		// runs afterwards.
		try {
			database.update(MarkDBHelper.TB_PUBLISH_PULL, values, "data_id = ?",
					new String[] { dataid });
		} catch (Exception ex) {
			CommLog.d("Exception updateErrorCount:" + ex.toString());
		}

		super.close();
	}

	public long getMaxVersion() {
		super.open();
		// The aggregate max(version) always yields exactly one row, named by that expression. On
		// an empty table its value is NULL, which the cursor reads as 0. With versions 3, 7, 5 the
		// result is 7.
		long n = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL,
				new String[] { "max(version)" }, null, null, null, null, null, null);

		if (cursor.moveToNext()) {
			n = cursor.getInt(cursor.getColumnIndexOrThrow("max(version)"));
		}

		super.close();
		return n;
	}
}
