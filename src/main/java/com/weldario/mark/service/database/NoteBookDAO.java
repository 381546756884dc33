/*
 * Stores notebook records in the MarkDBHelper notebook table and turns rows back into NoteBookInfo
 * objects. Every method that touches the table calls super.open() first and super.close() last,
 * and uses the database and cursor fields inherited from BaseDao, so calls on one instance should
 * not overlap. addData writes with a plain insert and updateData with replace. All finders build
 * their objects through initNotebookInfoFromCursor.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 本地笔记本
 */
public class NoteBookDAO extends BaseDao {

	public NoteBookDAO(Context context, String databaseName) {
		baseDbHelper = new MarkDBHelper(context, databaseName);
	}

	/**
	 * A null or empty dataId is skipped. Every path returns 0, never the row id. coverInfo must be
	 * non-null because buildJSONString is called on it.
	 */
	public long addData(NoteBookInfo data) {

		if (data.dataId == null || data.dataId.equals("")) {
			return 0;
		}

		super.open();
		ContentValues cv = new ContentValues();
		cv.put("data_id", data.dataId);
		cv.put("bookname", data.bookname);
		cv.put("ntype", data.ntype);
		cv.put("isMain", data.isMain);
		cv.put("seckey", data.seckey);
		cv.put("coverInfo", data.coverInfo.buildJSONString());
		CommLog.d("addData:" + cv.keySet());
		database.insert(MarkDBHelper.TB_NOTEBOOK, null, cv);

		super.close();
		return 0;
	}

	/**
	 * Each item goes through updateData, so each item opens and closes the database on its own,
	 * and items with a null or empty dataId are skipped. A null or empty list does nothing.
	 */
	public void addBatchData(ArrayList<NoteBookInfo> data) {

		if (data == null || data.isEmpty()) {
			return;
		}
		Iterator<NoteBookInfo> iterator = data.iterator();
		while (iterator.hasNext()) {
			NoteBookInfo nb = iterator.next();
			updateData(nb);
		}

	}

	/**
	 * replace inserts the row, or, on a conflict with a unique or primary key, deletes the old row
	 * and inserts this one. It returns the new row id, or -1 on error. A null or empty dataId
	 * returns 0 without opening the database.
	 */
	public long updateData(NoteBookInfo data) {

		if (data.dataId == null || data.dataId.equals("")) {
			return 0;
		}

		super.open();
		ContentValues cv = new ContentValues();
		cv.put("data_id", data.dataId);
		cv.put("bookname", data.bookname);
		cv.put("ntype", data.ntype);
		cv.put("isMain", data.isMain);
		cv.put("seckey", data.seckey);
		cv.put("coverInfo", data.coverInfo.buildJSONString());
		long l = database.replace(MarkDBHelper.TB_NOTEBOOK, null, cv);
		// only the column names are logged, the values contain the notebook key
		CommLog.d("addData:" + cv.keySet());
		super.close();
		return l;

	}

	public long deleteData(String dataid) {

		super.open();
		long l = database.delete(MarkDBHelper.TB_NOTEBOOK, "data_id = ? ",
				new String[] { dataid });
		CommLog.d("deleteData:" + dataid + " l:" + l);
		super.close();
		return l;
	}

	public ArrayList<NoteBookInfo> findDataByAll() {

		ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();

		super.open();

		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, null, null, null, null, null, null);

		while (cursor.moveToNext()) {
			list.add(initNotebookInfoFromCursor(cursor));
		}

		super.close();

		return list;
	}

	/**
	 * When several rows share the name, data is overwritten on each pass, so the last row read is
	 * returned, and null means no match. String.valueOf turns a null name into the text "null"
	 * instead of binding null.
	 */
	public NoteBookInfo findDataByName(String bookname) {

		super.open();
		NoteBookInfo data = null;
		String where = "bookname = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where,
				new String[] { String.valueOf(bookname) }, null, null, null, null);

		while (cursor.moveToNext()) {
			data = initNotebookInfoFromCursor(cursor);
		}

		super.close();

		return data;
	}

	public NoteBookInfo findDataById(String id) {

		if (id == null)
			return null;

		super.open();
		NoteBookInfo data = null;
		String where = "data_id = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[] { id }, null, null,
				null, null);

		while (cursor.moveToNext()) {
			data = initNotebookInfoFromCursor(cursor);
		}

		super.close();

		return data;
	}

	/**
	 * The main notebook is the row whose integer isMain is 1. As with the other finders, the last
	 * matching row wins.
	 */
	public NoteBookInfo findMainNoteBook() {

		super.open();
		NoteBookInfo data = null;
		String where = "isMain = 1";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null, null);

		while (cursor.moveToNext()) {
			data = initNotebookInfoFromCursor(cursor);
		}

		super.close();

		return data;
	}

	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_NOTEBOOK, null, null);
		super.close();
	}

	/**
	 * bookId is read from the same data_id column as dataId, so the two always match. isLocked is
	 * set true only when seckey is neither "" nor "0": "0" leaves it as the new object has it,
	 * while "5" sets it true.
	 */
	private NoteBookInfo initNotebookInfoFromCursor(Cursor cursor) {
		NoteBookInfo nb = new NoteBookInfo();
		nb.dataId = cursor.getString(cursor
				.getColumnIndexOrThrow("data_id"));
		nb.bookId = cursor.getString(cursor
				.getColumnIndexOrThrow("data_id"));
		nb.bookname = cursor.getString(cursor
				.getColumnIndexOrThrow("bookname"));
		nb.ntype = cursor.getString(cursor
				.getColumnIndexOrThrow("ntype"));
		nb.isMain = cursor.getInt(cursor
				.getColumnIndexOrThrow("isMain"));
		nb.seckey = cursor.getString(cursor
				.getColumnIndexOrThrow("seckey"));
		nb.coverInfo = NoteBookInfo.parseCoverInfoFromString(cursor.getString(cursor
				.getColumnIndexOrThrow("coverInfo")));
		if (!nb.seckey.equals("") && !nb.seckey.equals("0")) {
			nb.isLocked = true;
		}
		return nb;
	}

}
