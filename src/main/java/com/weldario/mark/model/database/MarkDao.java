/*
 * Keeps MarkDataInfo records in MarkDBHelper.TB_MARK_DATA and reads them back. addData and
 * replaceData build the same column set from a MarkDataInfo and differ only in insert versus
 * replace. Both turn the friend lists into JSON text with Gson. Both lookups hand each row to
 * initDbDataInfoFromCursor, which parses that JSON back into lists. Every method opens through the
 * base class before using the inherited database and cursor fields and closes before it returns.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MarkDao extends BaseDao{
	
	/**
	 * Logs and then builds a MarkDBHelper for dbName in the inherited baseDbHelper field.
	 */
	public MarkDao(Context contextSended, String dbName) {
		super();
		CommLog.d("DataDAO......");
		baseDbHelper = new MarkDBHelper(contextSended, dbName);
	}

	/**
	 * A null or empty dataId returns 0 without opening the database. Otherwise the return is the
	 * row id from insert, or -1 if the insert failed.
	 */
	public long addData(MarkDataInfo dataInfo) {
		if(dataInfo.dataId == null || dataInfo.dataId.equals("")){
			CommLog.d("data add data dataid is null");
			return 0L;
		}
		super.open();
		CommLog.d("DataDAO  addData......");
		// The description is written to data_content and the full text to full_content, and
		// initDbDataInfoFromCursor reads them back the same way round.
		ContentValues values = new ContentValues();
		/* dataId */// mark id
		values.put("data_id", dataInfo.dataId);
		/* data title */
		values.put("data_title", dataInfo.dataTitle);
		/* data content */
		values.put("data_content", dataInfo.dataDescribe);
		/* data category */
		values.put("data_category", dataInfo.dataCategory);
		/* data full content */
		values.put("full_content", dataInfo.dataContent);
		/* create time */
		values.put("create_time", dataInfo.createTime);
		/* edit time */
		values.put("edit_time", dataInfo.editTime);
		/* dataId */// content id
		values.put("contentId", dataInfo.contentId);
		/* dataOriginId */
		values.put("originId", dataInfo.originalId);

		/*
		 * ext meta data like {"pageid":"2sdfds",
		 * "uri":"/storage/emulated/0/DCIM/Camera/fdfd.jpg", "type":"image"}
		 */
		values.put("sub_meta_data", dataInfo.getExtMetaData());
		// 数据编写人列表
		if (null != dataInfo.fromFriendList && !dataInfo.fromFriendList.isEmpty()) {
			// A null or empty list leaves dataFrom out of the values, so the insert gives that
			// column no value. Non-empty lists are written as a JSON array string.
			String fromGson = new Gson().toJson(dataInfo.fromFriendList,
					ArrayList.class);
			values.put("dataFrom", fromGson);
		}
		// 数据可编写人列表
		if (null != dataInfo.toFriendList && !dataInfo.toFriendList.isEmpty()) {
			String toGson = new Gson().toJson(dataInfo.toFriendList,
					ArrayList.class);
			values.put("dataTo", toGson);
		}
		// 插入数据库

		CommLog.d("addData:" + values.toString());
		int dataid = (int) database.insert(MarkDBHelper.TB_MARK_DATA, null,
				values);

		super.close();
		return dataid;
	}

	public void replaceData(MarkDataInfo dataInfo) {
		// Same guard as addData: a null or empty dataId returns before the database is opened.
		if(dataInfo.dataId == null || dataInfo.dataId.equals("")){
			CommLog.d("data add data dataid is null");
			return;
		}
		super.open();
		CommLog.d("DataDAO  addData......");
		ContentValues values = new ContentValues();
		/* dataId */// mark id
		values.put("data_id", dataInfo.dataId);
		/* data title */
		values.put("data_title", dataInfo.dataTitle);
		/* data content */
		values.put("data_content", dataInfo.dataDescribe);
		/* data category */
		values.put("data_category", dataInfo.dataCategory);
		/* data full content */
		values.put("full_content", dataInfo.dataContent);
		/* create time */
		values.put("create_time", dataInfo.createTime);
		/* edit time */
		values.put("edit_time", dataInfo.editTime);
		/* dataId */// content id
		values.put("contentId", dataInfo.contentId);
		/* dataOriginId */
		values.put("originId", dataInfo.originalId);

		/*
		 * ext meta data like {"pageid":"2sdfds",
		 * "uri":"/storage/emulated/0/DCIM/Camera/fdfd.jpg", "type":"image"}
		 */
		values.put("sub_meta_data", dataInfo.getExtMetaData());
		// 数据编写人列表
		if (null != dataInfo.fromFriendList && !dataInfo.fromFriendList.isEmpty()) {
			// SQLite REPLACE deletes a conflicting row before inserting. So when a list is null or
			// empty, dataFrom or dataTo is not kept from the old row.
			String fromGson = new Gson().toJson(dataInfo.fromFriendList,
					ArrayList.class);
			values.put("dataFrom", fromGson);
		}
		// 数据可编写人列表
		if (null != dataInfo.toFriendList && !dataInfo.toFriendList.isEmpty()) {
			String toGson = new Gson().toJson(dataInfo.toFriendList,
					ArrayList.class);
			values.put("dataTo", toGson);
		}
		// 插入数据库
		CommLog.d("addData:" + values.toString());
		// The outcome of the replace is ignored, so callers get no row id and no failure signal.
		database.replace(MarkDBHelper.TB_MARK_DATA,
					null, values);
		super.close();
	}

	/**
	 * Deletes every row whose data_id equals the argument. Nothing happens when no row matches.
	 */
	public void deleteData(String data_id) {
		super.open();
		database.delete(MarkDBHelper.TB_MARK_DATA, "data_id"
				+ " = ? ", new String[] { data_id });
		super.close();
	}

	
	/**
	 * 根据contentId查询数据，按创建时间倒序
	 */
	public ArrayList<MarkDataInfo> findDataByDataId(String contentId) {
		// A null contentId is bound as the text "null" through String.valueOf, and no match gives
		// an empty list.
		ArrayList<MarkDataInfo> dataList = new ArrayList<MarkDataInfo>();
		MarkDataInfo tempInfo = null;
		super.open();
		String selection = "contentId" + " = ?";
		cursor = database.query(MarkDBHelper.TB_MARK_DATA, null,
				selection, new String[] { String.valueOf(contentId) }, null, null, "create_time"
						+ " desc", null);

		while (cursor.moveToNext()) {
			tempInfo = initDbDataInfoFromCursor(cursor);
			dataList.add(tempInfo);
		}
		super.close();
		CommLog.d("list size "+dataList.size());
		return dataList;
	}
	
	/**
	 * A null originId returns null at once. Otherwise the result is the first matching row or null
	 * if none match. There is no orderBy, so which of several matches comes first is left to
	 * SQLite.
	 */
	public MarkDataInfo findDataByMid(String originId) {
		if(originId == null){
			return null;
		}
		MarkDataInfo tempInfo = null;
		super.open();
		String selection = "originId" + " = ?";
		cursor = database.query(MarkDBHelper.TB_MARK_DATA, null,
				selection, new String[] { originId }, null, null, null, null);

		while (cursor.moveToNext()) {
			tempInfo = initDbDataInfoFromCursor(cursor);
			// Only the first row is read. The break ends the loop after one pass.
			break;
		}
		super.close();
		return tempInfo;
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a column the query did not select,
	 * so callers query with a null projection. An empty dataFrom or dataTo keeps the empty list.
	 */
	private static MarkDataInfo initDbDataInfoFromCursor(Cursor cursor) {
		// Reads the row at the cursor's current position without moving the cursor. Each caller's
		// loop does the moving.
		MarkDataInfo tempinfo = new MarkDataInfo();		
		tempinfo.dataId = cursor.getString(cursor
				.getColumnIndexOrThrow("data_id"));
		tempinfo.dataTitle = cursor.getString(cursor
				.getColumnIndexOrThrow("data_title"));
		tempinfo.dataDescribe = cursor.getString(cursor
				.getColumnIndexOrThrow("data_content"));
		tempinfo.dataContent = cursor.getString(cursor
				.getColumnIndexOrThrow("full_content"));
		tempinfo.dataCategory = cursor.getString(cursor
				.getColumnIndexOrThrow("data_category"));
		tempinfo.originalId = cursor.getString(cursor
				.getColumnIndexOrThrow("originId"));
		tempinfo.contentId = cursor.getString(cursor
				.getColumnIndexOrThrow("contentId"));

		tempinfo.createTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("create_time"));
		tempinfo.editTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("edit_time"));	
		tempinfo.setExtMetaData(cursor.getString(cursor
				.getColumnIndexOrThrow("sub_meta_data")));
		String dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
		if (dataFrom != null && !dataFrom.isEmpty()) {
			// Given the raw ArrayList.class, Gson builds elements of its default types: JSON
			// objects come back as LinkedTreeMap and numbers as Double, not as the element types
			// that were written.
			tempinfo.fromFriendList = new Gson().fromJson(dataFrom, ArrayList.class);
		}
		String dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
		if (dataTo != null && !dataTo.isEmpty()) {
			tempinfo.toFriendList = new Gson().fromJson(dataTo, ArrayList.class);
		}
		
		return tempinfo;
	}

}
