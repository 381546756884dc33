/*
 * Stores and reads hint rows in the MarkDBHelper.TB_HINT table of the database named at
 * construction. Each method opens through the base class, works on the inherited database and
 * cursor fields, then closes before returning. Writes copy hintType, status and hintContent from a
 * HintInfo and set create_time from CommUtils.getLongTime(). Reads copy rows back into new
 * HintInfo objects, newest create_time first.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.HintInfo;

import java.util.ArrayList;
import java.util.List;

public class HintDAO extends BaseDao {
	/**
	 * Each instance builds its own MarkDBHelper for dbName and keeps it in the inherited
	 * baseDbHelper.
	 */
	public HintDAO(Context context, String dbName) {
		super();
		baseDbHelper = new MarkDBHelper(context, dbName);
	}

	/**
	 * Stamps create_time with the current time. Any exception is logged and swallowed, and this
	 * returns true only when a row was written.
	 */
	public Boolean addData(HintInfo tempInfo) {
		boolean stored = false;
		super.open();
		try {
			ContentValues values = new ContentValues();
			values.put("hintType", tempInfo.hintType);
			values.put("status", tempInfo.status);
			values.put("hintContent", tempInfo.hintContent);
			long time = CommUtils.getLongTime();
			values.put("create_time", time);
			CommLog.d("addHint:" + values.toString());
			// SQLiteDatabase.insert returns -1 when the row could not be written, which is what
			// makes stored false here.
			stored = database.insert(MarkDBHelper.TB_HINT, null, values) != -1;
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}
		super.close();
		return stored;
	}
	/**
	 * Inserts the hints one by one: a failing hint is logged and skipped, and the rest are still
	 * written. Each row reads the clock again, so hints in one batch can get different create_time
	 * values. A null list throws at hints.size() before open() is called.
	 */
	public void addBatchData(List<HintInfo> hints) {
		int size = hints.size();
		super.open();
		for (HintInfo tempInfo : hints) {
			// A null element throws inside this try and is logged by the second catch, so the loop
			// goes on to the next hint.
			try {
				ContentValues values = new ContentValues();
				values.put("hintType", tempInfo.hintType);
				values.put("status", tempInfo.status);
				values.put("hintContent", tempInfo.hintContent);
				long time = CommUtils.getLongTime();
				values.put("create_time", time);
				CommLog.d("addHint:" + values.toString());
				database.insert(MarkDBHelper.TB_HINT, null, values);
			} catch (SQLiteConstraintException e) {
				CommLog.d("Exception addHint:" + e.toString());
			} catch (Exception e) {
				CommLog.d("Exception addHint:" + e.toString());
			}
		}
		super.close();
	}

	/**
	 * Matches the row by hintid and overwrites all three fields. It also resets create_time to
	 * now, so the updated hint moves to the front of every create_time desc listing. It returns
	 * true whether or not a row matched and whether or not an exception was logged.
	 */
	public Boolean updateData(HintInfo tempInfo) {
		super.open();
		try {
			ContentValues values = new ContentValues();
			values.put("hintType", tempInfo.hintType);
			values.put("status", tempInfo.status);
			values.put("hintContent", tempInfo.hintContent);
			long time = CommUtils.getLongTime();
			values.put("create_time", time);
			CommLog.d("addHint:" + values.toString());
			// new Integer(hintid).toString() gives the decimal text bound to the placeholder, for
			// example 42 becomes "42".
			database.update(MarkDBHelper.TB_HINT, values, "hintid"
					+ " = ?", new String[] { new Integer(tempInfo.hintid)
					.toString() });
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}
		super.close();
		return true;
	}

	/**
	 * Sets the status of every row whose hintType equals hintTypes and leaves create_time alone,
	 * so list order does not change. Errors are only printed, and the result is true in every
	 * case.
	 */
	public Boolean updateStatusDataByType(String status, String hintTypes) {
		super.open();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			database.update(MarkDBHelper.TB_HINT, values, "hintType"
					+ " = ?", new String[] { hintTypes });
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
		return true;
	}

	public HintInfo findHintById(int hintId) {
		super.open();
		// The id goes into the selection as a quoted literal rather than a bound argument. Of any
		// rows that match, the one with the newest create_time is taken.
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintid"
				+ "='" + hintId + "'", null, null, null, "create_time"
				+ " desc", null);
		// A null cursor or an empty result gives null.
		if (cursor == null || !cursor.moveToFirst()) {
			super.close();
			return null;
		}

		HintInfo tempinfo = new HintInfo();
		// hintid is copied from the argument, not read from the row.
		tempinfo.hintid = hintId;
		tempinfo.hintType = cursor.getString(cursor
				.getColumnIndexOrThrow("hintType"));
		tempinfo.status = cursor.getString(cursor
				.getColumnIndexOrThrow("status"));
		tempinfo.hintContent = cursor.getString(cursor
				.getColumnIndexOrThrow("hintContent"));
		tempinfo.createTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("create_time"));
		super.close();
		return tempinfo;
	}

	public ArrayList<HintInfo> findHintByType(String type) {
		ArrayList<HintInfo> hints = new ArrayList<HintInfo>();
		super.open();
		// String.valueOf turns a null type into the text "null", so findHintByType(null) matches
		// rows whose hintType is the string "null". No match gives an empty list.
		cursor = database.query(MarkDBHelper.TB_HINT, null,
				"hintType" + "=?", new String[] { String.valueOf(type) }, null, null,
				"create_time" + " desc", null);
		while (cursor.moveToNext()) {
			HintInfo tempInfo = new HintInfo();
			tempInfo.hintid = cursor.getInt(cursor
					.getColumnIndexOrThrow("hintid"));
			tempInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			tempInfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			tempInfo.hintContent = cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			tempInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			hints.add(tempInfo);
		}
		super.close();
		return hints;
	}

	public ArrayList<HintInfo> findHintByStatus(String status) {
		ArrayList<HintInfo> hints = new ArrayList<HintInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_HINT, null, "status"
				+ "=?", new String[] { String.valueOf(status) }, null, null, "create_time"
				+ " desc", null);
		while (cursor.moveToNext()) {
			HintInfo tempInfo = new HintInfo();
			tempInfo.hintid = cursor.getInt(cursor
					.getColumnIndexOrThrow("hintid"));
			tempInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			tempInfo.status = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			tempInfo.hintContent = cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			tempInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			hints.add(tempInfo);
		}
		super.close();
		return hints;
	}

	public ArrayList<HintInfo> findHintByTypeAndStatus(String type,
			String status) {
		ArrayList<HintInfo> hints = new ArrayList<HintInfo>();
		// Here the query sits in a try, so an exception is printed and the rows read so far are
		// still returned.
		try {
			super.open();
			cursor = database.query(MarkDBHelper.TB_HINT, null,
					"hintType" + "=?" + " and "
							+ "status" + "=?",
					new String[] { String.valueOf(type), String.valueOf(status) },
					null, null, "create_time" + " desc", null);
			while (cursor.moveToNext()) {
				HintInfo tempInfo = new HintInfo();
				tempInfo.hintid = cursor.getInt(cursor
						.getColumnIndexOrThrow("hintid"));
				tempInfo.hintType = cursor.getString(cursor
						.getColumnIndexOrThrow("hintType"));
				tempInfo.status = cursor.getString(cursor
						.getColumnIndexOrThrow("status"));
				tempInfo.hintContent = cursor.getString(cursor
						.getColumnIndexOrThrow("hintContent"));
				tempInfo.createTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				hints.add(tempInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block calls close() even when the query or a column lookup throws.
			super.close();
		}

		return hints;
	}
}
