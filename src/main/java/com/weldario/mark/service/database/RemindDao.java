/*
 * Maps DbDataInfo to and from rows of MarkDBHelper.TB_REMIND, keyed by data_id, with text fields,
 * three timestamps, a deleted flag, shareType, dataFrom and dataTo. Each method opens the
 * inherited database, runs one statement or query through the inherited database and cursor
 * fields, and closes it before returning. Unlike PullDao there is no cache, so each RemindDao
 * builds its own MarkDBHelper. findRemindByNextTime picks the earliest next_time among rows that
 * are not deleted and whose metadata text holds isAddSystemAlarm set to 0.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class RemindDao extends BaseDao {

	public RemindDao(Context context, String email) {
		this.baseDbHelper = new MarkDBHelper(context, email);
	}

	/**
	 * A null or empty dataId returns 0 without opening the database. Otherwise the result is the
	 * row id from replace, narrowed through int, or -1 when the write fails.
	 */
	public long addData(DbDataInfo data) {
		if (data.dataId == null || data.dataId.equals("")) {
			return 0;
		}
		super.open();

		long returnValue = 0;

		ContentValues values = new ContentValues();
		values.put("data_id", data.dataId);
		values.put("data_title", data.dataTitle);
		values.put("data_content", data.describe);
		values.put("full_content", data.textContent);
		values.put("data_tag", data.tags);
		values.put("mail_path", data.mailPath);
		values.put("share_url", data.shareUrl);
		values.put("data_category", data.dataCategory);
		values.put("sub_meta_data", data.extMetaData);
		values.put("create_time", data.createTime);
		values.put("edit_time", data.editTime);
		values.put("next_time", data.nextTime);
		values.put("isDeleted", data.isDeleted);
		values.put("shareType", data.shareType);
		values.put("dataFrom", data.dataFrom);
		values.put("dataTo", data.dataTo);
		// replace deletes an existing row only when the new values conflict with a unique
		// constraint on the table, then inserts; without such a conflict it just adds a row.
		returnValue = (int) database.replace(MarkDBHelper.TB_REMIND, null, values);

		super.close();

		return returnValue;

	}

	/**
	 * Rewrites every column except data_id on the rows whose data_id equals data.dataId, and a
	 * dataId with no row changes nothing. The result is 0 whatever the update affects.
	 */
	public int updateData(DbDataInfo data) {

		super.open();

		int returnValue = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("data_title", data.dataTitle);
		contentValues.put("data_content", data.describe);
		contentValues.put("full_content", data.textContent);
		contentValues.put("data_tag", data.tags);
		contentValues.put("mail_path", data.mailPath);
		contentValues.put("share_url", data.shareUrl);
		contentValues.put("data_category", data.dataCategory);
		contentValues.put("sub_meta_data", data.extMetaData);
		contentValues.put("create_time", data.createTime);
		contentValues.put("edit_time", data.editTime);
		contentValues.put("next_time", data.nextTime);

		contentValues.put("isDeleted", data.isDeleted);
		contentValues.put("shareType", data.shareType);
		contentValues.put("dataFrom", data.dataFrom);
		contentValues.put("dataTo", data.dataTo);
		database.update(MarkDBHelper.TB_REMIND, contentValues,
				"data_id = ?", new String[] { data.dataId });
		super.close();

		return returnValue;
	}

	/**
	 * Writes every item inside one open and close, with no check on dataId. insert, unlike the
	 * replace in addData, never deletes an existing row: on a constraint conflict
	 * SQLiteDatabase.insert returns -1 and the loop goes on. An empty list opens and closes
	 * without writing.
	 */
	public void addBatchData(ArrayList<DbDataInfo> listData) {
		int listCount = listData.size();

		super.open();

		for (int i = 0; i < listCount; i++) {

			DbDataInfo data = listData.get(i);
			ContentValues values = new ContentValues();
			values.put("data_id", data.dataId);
			values.put("data_title", data.dataTitle);
			values.put("data_content", data.describe);
			values.put("full_content", data.textContent);
			values.put("data_tag", data.tags);
			values.put("mail_path", data.mailPath);
			values.put("share_url", data.shareUrl);
			values.put("data_category", data.dataCategory);
			values.put("sub_meta_data", data.extMetaData);
			values.put("edit_time", data.editTime);
			values.put("create_time", data.createTime);
			values.put("next_time", data.nextTime);
			values.put("isDeleted", data.isDeleted);
			values.put("shareType", data.shareType);
			values.put("dataFrom", data.dataFrom);
			values.put("dataTo", data.dataTo);
			CommLog.d("addData:addBatchData " + i + " " + values.toString());
			database.insert(MarkDBHelper.TB_REMIND, null, values);
		}

		super.close();
	}

	public void deleteData(String dataId) {
		super.open();
		database.delete(MarkDBHelper.TB_REMIND, "data_id = ? ",
				new String[] { dataId });

		super.close();
	}

	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_REMIND, null, null);
		super.close();
	}

	/**
	 * Returns every row, newest create_time first; an empty table gives an empty list, never null.
	 */
	public ArrayList<DbDataInfo> findDataByAll() {
		ArrayList<DbDataInfo> dataList = new ArrayList<DbDataInfo>();
		super.open();

		cursor = database.query(MarkDBHelper.TB_REMIND, null, null, null, null,
				null, "create_time desc", null);

		while (cursor.moveToNext()) {
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			data.textContent = cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));

			data.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));

			data.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			data.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));

			data.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			data.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));

			data.isDeleted = cursor.getInt(cursor
					.getColumnIndexOrThrow("isDeleted"));

			data.shareType = cursor.getString(cursor
					.getColumnIndexOrThrow("shareType"));

			data.dataFrom = cursor.getString(cursor
					.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor
					.getColumnIndexOrThrow("dataTo"));

			dataList.add(data);
		}
		super.close();
		return dataList;
	}

	/**
	 * categoryStr is used as the whole WHERE clause with no bound arguments, so it must be
	 * complete SQL, and null counts every row. getCount is read only after moveToNext finds a row,
	 * so an empty result gives 0.
	 */
	public int countBySelected(String categoryStr) {
		super.open();
		int count = 0;
		cursor = database.query(MarkDBHelper.TB_REMIND, null, categoryStr, null, null,
				null, null, null);
		if (cursor.moveToNext()) {
			count = cursor.getCount();
		}
		super.close();
		return count;
	}

	/**
	 * A null dataId returns null before the database is opened. Only the first matching row is
	 * read, and no match gives null.
	 */
	public DbDataInfo findDataById(String dataId) {
		if (dataId == null) {
			return null;
		} else {
			super.open();
			DbDataInfo data = null;
			cursor = database.query(MarkDBHelper.TB_REMIND, null, "data_id = ?",
					new String[] { dataId }, null, null, null, null);
			if (cursor.moveToNext()) {
				data = new DbDataInfo();

				data.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				data.dataTitle = cursor.getString(cursor
						.getColumnIndexOrThrow("data_title"));
				data.describe = cursor.getString(cursor
						.getColumnIndexOrThrow("data_content"));
				data.textContent = cursor.getString(cursor
						.getColumnIndexOrThrow("full_content"));
				data.tags = cursor.getString(cursor
						.getColumnIndexOrThrow("data_tag"));

				data.mailPath = cursor.getString(cursor
						.getColumnIndexOrThrow("mail_path"));

				data.shareUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("share_url"));

				data.dataCategory = cursor.getString(cursor
						.getColumnIndexOrThrow("data_category"));
				data.extMetaData = cursor.getString(cursor
						.getColumnIndexOrThrow("sub_meta_data"));

				data.createTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				data.editTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				data.nextTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("next_time"));

				data.isDeleted = cursor.getInt(cursor
						.getColumnIndexOrThrow("isDeleted"));

				data.shareType = cursor.getString(cursor
						.getColumnIndexOrThrow("shareType"));
				
				data.dataFrom = cursor.getString(cursor
						.getColumnIndexOrThrow("dataFrom"));
				data.dataTo = cursor.getString(cursor
						.getColumnIndexOrThrow("dataTo"));
			}
			super.close();
			return data;
		}
	}

	public int updateRemindState(DbDataInfo data) {

		return 0;
	}

	/**
	 * 获取最近距当时最近的提醒
	 */
	public DbDataInfo findRemindByNextTime() {
		super.open();

		DbDataInfo data = null;

		// The filter keeps rows with isDeleted 0 whose sub_meta_data contains the text
		// "isAddSystemAlarm":0 followed by a comma. The match is textual:
		// {"isAddSystemAlarm":0,"a":1} matches, while {"a":1,"isAddSystemAlarm":0}, with the key
		// written last, does not.
		cursor = database.query(MarkDBHelper.TB_REMIND, null,
				"isDeleted=0 and "
						+ "sub_meta_data" + " like '%\""
						+ "isAddSystemAlarm" + "\":0,%'", null, null, null,
				"next_time asc", null);

		// Rows come in next_time ascending order and the loop breaks after filling the first one.
		// The result is the matching row with the smallest next_time, or null when no row matches.
		while (cursor.moveToNext()) {
			data = new DbDataInfo();

			data.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));

			data.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));

			data.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			
			data.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));

			data.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));

			data.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));

			data.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));
			
			data.textContent = cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));

			data.shareType = cursor.getString(cursor
					.getColumnIndexOrThrow("shareType"));

			data.isDeleted = cursor.getInt(cursor
					.getColumnIndexOrThrow("isDeleted"));
			
			data.dataFrom = cursor.getString(cursor
					.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor
					.getColumnIndexOrThrow("dataTo"));

			break;
		}

		super.close();
		return data;
	}

}
