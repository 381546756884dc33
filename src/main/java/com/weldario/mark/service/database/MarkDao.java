/*
 * Stores and reads note records in the mark data table of the SQLite database that MarkDBHelper
 * builds for dbName. Each public method calls open(), runs one insert, replace, delete or query on
 * the inherited database field, then calls close(); queries keep their result in the inherited
 * cursor field, which the next query overwrites. Writes map MarkDataInfo fields to columns and
 * store the two friend lists as JSON text, and initDbDataInfoFromCursor maps the same column names
 * back, so a column renamed on one side must be renamed on the other.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MarkDao extends BaseDao
{
	public MarkDao(Context context, String dbName)
	{
		CommLog.d("DataDAO......");
		baseDbHelper = new MarkDBHelper(context, dbName);
	}

	/**
	 * Returns 0 without opening the database when dataId is null or empty; otherwise returns the
	 * row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long addData(MarkDataInfo dataInfo)
	{
		if (dataInfo.dataId == null || dataInfo.dataId.equals(""))
		{
			CommLog.d("data add data dataid is null");
			return 0;
		}

		this.open();
		CommLog.d("DataDAO  addData......");
		ContentValues values = new ContentValues();
		values.put("data_id", dataInfo.dataId);
		values.put("data_title", dataInfo.dataTitle);
		values.put("data_content", dataInfo.dataDescribe);
		values.put("data_category", dataInfo.dataCategory);
		values.put("full_content", dataInfo.dataContent);
		values.put("create_time", dataInfo.createTime);
		values.put("edit_time", dataInfo.editTime);
		values.put("contentId", dataInfo.contentId);
		values.put("originId", dataInfo.originalId);
		values.put("sub_meta_data", dataInfo.getExtMetaData());
		// Each friend list is written only when non-empty; otherwise its column is left out and
		// takes the table default.
		if (dataInfo.fromFriendList != null && !dataInfo.fromFriendList.isEmpty())
		{
			values.put("dataFrom", new Gson().toJson(dataInfo.fromFriendList, ArrayList.class));
		}
		if (dataInfo.toFriendList != null && !dataInfo.toFriendList.isEmpty())
		{
			values.put("dataTo", new Gson().toJson(dataInfo.toFriendList, ArrayList.class));
		}

		CommLog.d("addData:" + values.toString());
		int insertId = (int) database.insert(MarkDBHelper.TB_MARK_DATA, null, values);
		this.close();
		return insertId;
	}

	/**
	 * Uses the same column mapping as addData, but SQLiteDatabase.replace deletes any row that
	 * conflicts on a unique key of the table before inserting. Columns not put here, such as an
	 * empty friend list, therefore take their defaults instead of keeping the old values. Returns
	 * nothing, so a failed write is not reported.
	 */
	public void replaceData(MarkDataInfo dataInfo)
	{
		if (dataInfo.dataId == null || dataInfo.dataId.equals(""))
		{
			CommLog.d("data add data dataid is null");
			return;
		}
		this.open();
		CommLog.d("DataDAO  addData......");
		ContentValues values = new ContentValues();
		values.put("data_id", dataInfo.dataId);
		values.put("data_title", dataInfo.dataTitle);
		values.put("data_content", dataInfo.dataDescribe);
		values.put("data_category", dataInfo.dataCategory);
		values.put("full_content", dataInfo.dataContent);
		values.put("create_time", dataInfo.createTime);
		values.put("edit_time", dataInfo.editTime);
		values.put("contentId", dataInfo.contentId);
		values.put("originId", dataInfo.originalId);
		values.put("sub_meta_data", dataInfo.getExtMetaData());
		if (dataInfo.fromFriendList != null && !dataInfo.fromFriendList.isEmpty())
		{
			values.put("dataFrom", new Gson().toJson(dataInfo.fromFriendList, ArrayList.class));
		}
		if (dataInfo.toFriendList != null && !dataInfo.toFriendList.isEmpty())
		{
			values.put("dataTo", new Gson().toJson(dataInfo.toFriendList, ArrayList.class));
		}

		CommLog.d("addData:" + values.toString());
		database.replace(MarkDBHelper.TB_MARK_DATA, null, values);
		this.close();
	}

	public void deleteData(String dataId)
	{
		this.open();
		database.delete(MarkDBHelper.TB_MARK_DATA, "data_id = ? ", new String[] { dataId });
		this.close();
	}

	/**
	 * The argument is matched against the contentId column. Every match is returned, newest
	 * create_time first, and an empty list means no match.
	 */
	public ArrayList<MarkDataInfo> findDataByDataId(String dataId)
	{
		ArrayList<MarkDataInfo> markList = new ArrayList<MarkDataInfo>();
		this.open();
		String querySql = "contentId = ?";
		cursor = database.query(MarkDBHelper.TB_MARK_DATA, null, querySql, new String[] { String.valueOf(dataId) }, null,null, "create_time desc", null);
		while (cursor.moveToNext())
		{
			markList.add(initDbDataInfoFromCursor(cursor));
		}
		this.close();
		CommLog.d("list size " + markList.size());
		return markList;
	}

	/**
	 * Returns the first record whose originId equals mid, or null when mid is null or nothing
	 * matches; with no ORDER BY, SQLite decides which of several matches comes first.
	 */
	public MarkDataInfo findDataByMid(String mid)
	{
		MarkDataInfo mdi = null;
		if (null == mid)
		{
			return mdi;
		}

		this.open();
		String querySql = "originId = ?";
		cursor = database.query(MarkDBHelper.TB_MARK_DATA, null, querySql, new String[] { mid }, null,null, null, null);
		if (cursor.moveToNext())
		{
			mdi = initDbDataInfoFromCursor(cursor);
		}
		this.close();

		return mdi;
	}

	/**
	 * Reads the cursor's current row without moving it; each column is looked up by name with
	 * getColumnIndexOrThrow, so a result missing one of them throws IllegalArgumentException.
	 */
	private static MarkDataInfo initDbDataInfoFromCursor(Cursor theCursor)
	{
		MarkDataInfo mdi = new MarkDataInfo();

		mdi.dataId = theCursor.getString(theCursor.getColumnIndexOrThrow("data_id"));
		mdi.dataTitle = theCursor.getString(theCursor.getColumnIndexOrThrow("data_title"));
		mdi.dataDescribe = theCursor.getString(theCursor.getColumnIndexOrThrow("data_content"));
		mdi.dataContent = theCursor.getString(theCursor.getColumnIndexOrThrow("full_content"));
		mdi.dataCategory = theCursor.getString(theCursor.getColumnIndexOrThrow("data_category"));
		mdi.originalId = theCursor.getString(theCursor.getColumnIndexOrThrow("originId"));
		mdi.contentId = theCursor.getString(theCursor.getColumnIndexOrThrow("contentId"));
		mdi.createTime = theCursor.getLong(theCursor.getColumnIndexOrThrow("create_time"));
		mdi.editTime = theCursor.getLong(theCursor.getColumnIndexOrThrow("edit_time"));
		mdi.setExtMetaData(theCursor.getString(theCursor.getColumnIndexOrThrow("sub_meta_data")));
		// An empty column (the table default) keeps the empty lists set by the constructor.
		String dataFrom = theCursor.getString(theCursor.getColumnIndexOrThrow("dataFrom"));
		if (dataFrom != null && !dataFrom.isEmpty())
		{
			// Gson is given the raw ArrayList type, so elements come back as Gson's default types,
			// such as String, Double or map objects, not as the element class used when writing.
			mdi.fromFriendList = new Gson().fromJson(dataFrom, ArrayList.class);
		}
		String dataTo = theCursor.getString(theCursor.getColumnIndexOrThrow("dataTo"));
		if (dataTo != null && !dataTo.isEmpty())
		{
			mdi.toFriendList = new Gson().fromJson(dataTo, ArrayList.class);
		}

		return mdi;
	}
}
