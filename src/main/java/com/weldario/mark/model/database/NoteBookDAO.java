/*
 * Stores notebook records in the notebook table of the database named at construction and reads
 * them back as NoteBookInfo objects. Every public method puts its query between the base class's
 * open() and close(), and works through the inherited database and cursor fields, so each call
 * opens and closes the database on its own. Writes turn a NoteBookInfo into columns and serialise
 * coverInfo to JSON. Reads go through initNotebookInfoFromCursor, which parses that JSON back and
 * works out the lock flag from seckey.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

public class NoteBookDAO extends BaseDao{

	public NoteBookDAO(Context context, String db_name) {
		super();
		baseDbHelper = new MarkDBHelper(context, db_name);
	}
	/**
	 * 添加笔记本数据
	 */
	public long addData(NoteBookInfo pi){
		// A null or empty dataId returns 0 before open() is called, so no row is written.
		if(pi.dataId == null || pi.dataId.equals(""))
			return 0l;
		super.open();
		ContentValues values = new ContentValues();
		values.put("data_id", pi.dataId);
		values.put("bookname", pi.bookname);
		values.put("ntype", pi.ntype);
		values.put("isMain", pi.isMain);
		values.put("seckey", pi.seckey);
		values.put("open", pi.open);
		// coverInfo must be non-null, because buildJSONString is called on it. Its JSON text is
		// what parseCoverInfoFromString reads back when a notebook is loaded.
		values.put("coverInfo", pi.coverInfo.buildJSONString());
		
		CommLog.d("addData:"+values.keySet());
		database.insert(MarkDBHelper.TB_NOTEBOOK, null, values);
		super.close();
		return 0;
	}
	
	/**
	 * 批量增加数据
	 */
	public void addBatchData(ArrayList<NoteBookInfo> pif) {

		super.open();
		
		// One ContentValues is reused for every row. This works because every column is
		// overwritten on each pass, so no value carries over from the previous notebook.
		ContentValues values = new ContentValues();
		final int size = pif.size();
		for (int i = 0; i < size; i++) {
			
			// Entries without a dataId are skipped rather than inserted, and the rest of the batch
			// still goes in.
			if(pif.get(i).dataId == null || pif.get(i).dataId.equals("")){
				continue;
			}
			
			values.put("data_id", pif.get(i).dataId);
			values.put("bookname", pif.get(i).bookname);
			values.put("ntype", pif.get(i).ntype);
			values.put("isMain", pif.get(i).isMain);
			values.put("seckey", pif.get(i).seckey);
			values.put("open", pif.get(i).open);
			values.put("coverInfo", pif.get(i).coverInfo.buildJSONString());
			
			CommLog.d("addData:"+values.toString());
			database.insert(MarkDBHelper.TB_NOTEBOOK, null, values);
		}
		
		super.close();
	}
	/**
	 * 更新笔记本信息
	 */
	public long updateData(NoteBookInfo pi) {
		
		if(pi.dataId == null || pi.dataId.equals("")){
			return 0l;
		}
		
		super.open();
		long l = 0;
		
		ContentValues values = new ContentValues();
		values.put("data_id", pi.dataId);
		values.put("bookname", pi.bookname);
		values.put("ntype", pi.ntype);
		values.put("isMain", pi.isMain);
		values.put("seckey", pi.seckey);
		values.put("open", pi.open);
		values.put("coverInfo", pi.coverInfo.buildJSONString());
		
		// replace() deletes any row that conflicts on the table's unique constraints and inserts
		// the new values. The result is the new row id, or -1 if the write failed.
		l = database.replace(MarkDBHelper.TB_NOTEBOOK, null, values);

		super.close();
		return l;
	}
	/**
	 * 通过database id删除笔记本
	 */
	public long deleteData(String data_id) {

		super.open();

		// Returns the number of rows removed; 0 means no notebook had that data_id.
		long l = database.delete(MarkDBHelper.TB_NOTEBOOK, "data_id = ? ", new String[]{data_id});
	    CommLog.d("deleteData:"+data_id+" l:"+l);
		super.close();
		return l;
	}
	/**
	 * 查询所有笔记本
	 */
	public ArrayList<NoteBookInfo> findDataByAll(){
		ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, 
				null, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			list.add(initNotebookInfoFromCursor(cursor));
		}
		super.close();
		return list;
	}
	
	/**
	 * String.valueOf turns a null type into the text "null", so a null argument matches only that
	 * literal. Rows with a missing type are found by findDataByNullType instead.
	 */
	public ArrayList<NoteBookInfo> findDataByType(String type){
		ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();
		
		super.open();
		String where = "ntype = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{String.valueOf(type)}, null, null, null, null);
		while(cursor.moveToNext()){
			list.add(initNotebookInfoFromCursor(cursor));
		}
		super.close();
		return list;
	}
	
	public ArrayList<NoteBookInfo> findDataByNullType(){
		ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();
		
		super.open();
		// Both SQL NULL and an empty string count as having no type, because ntype = '' alone
		// never matches NULL.
		String where = "ntype is null or ntype = ''";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null, null);
		while(cursor.moveToNext()){
			list.add(initNotebookInfoFromCursor(cursor));
		}
		super.close();
		return list;
	}
	
	/**
	 * 查询所有上锁的笔记本
	 */
	public ArrayList<NoteBookInfo> findLockedNotebooks(){
		ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();
		
		super.open();
		// A NULL seckey is excluded as well, since a comparison with NULL is never true in SQL.
		// This lines up with the isLocked rule in initNotebookInfoFromCursor, where null, empty
		// and "0" all mean unlocked.
		String where = "seckey!='' and seckey!=0";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null, null);
		while(cursor.moveToNext()){
			list.add(initNotebookInfoFromCursor(cursor));
		}
		super.close();
		return list;
	}
	/**
	 * 通过笔记本名称获取笔记本
	 */
	public NoteBookInfo findDataByName(String bookname){
	    
	    NoteBookInfo d = null;
		super.open();
		String where = "bookname = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{String.valueOf(bookname)}, null, null, null, null);
		// If several notebooks share the name, each row overwrites d, so the last row read wins.
		// With no match the method returns null.
		while(cursor.moveToNext()){
		    d = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return d;
	}
	
	/**
	 * 通过data_id获取指定的笔记本
	 */
	public NoteBookInfo findDataById(String dataid){
	    
	    NoteBookInfo d = null;
	    // A null id returns null without opening the database.
	    if(dataid == null) {
	    	return null;
	    }
		super.open();
		String where = "data_id = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{dataid}, null, null, null, null);
		while(cursor.moveToNext()){
		    d = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return d;
	}
	
	/*
	 * 查询主笔记本
	 */
	public NoteBookInfo findMainNoteBook() {
		
		NoteBookInfo d = null;
		super.open();
		String where = "isMain = 1";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null, null);
		// If more than one row has isMain = 1, the last one read is returned; with none, the
		// result is null.
		while(cursor.moveToNext()){
			d = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return d;
	}
	/**
	 * 将指定的笔记本设为主笔记本
	 */
	public void setMainNoteBook(String dataid){
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("isMain", 0);
		// The first update clears isMain on every row before the second marks the chosen one, so
		// only rows with this data_id stay main. An unknown dataid leaves no main notebook at all.
		database.update(MarkDBHelper.TB_NOTEBOOK, cv, null, null);
		cv.put("isMain", 1);
		database.update(MarkDBHelper.TB_NOTEBOOK, cv, "data_id = ?", new String[]{dataid});
		super.close();
	}
	
	/**
	 * 通过游标读取一个笔记本对象
	 */
	private NoteBookInfo initNotebookInfoFromCursor(Cursor cursor) {
		
		NoteBookInfo f = new NoteBookInfo();
		f.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		// bookId is not read from a column of its own; it is copied from data_id.
		f.bookId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		f.bookname = cursor.getString(cursor.getColumnIndexOrThrow("bookname"));
		f.ntype = cursor.getString(cursor.getColumnIndexOrThrow("ntype"));
		f.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("isMain"));
		f.seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		f.open = cursor.getString(cursor.getColumnIndexOrThrow("open"));
		f.coverInfo = NoteBookInfo.parseCoverInfoFromString(cursor.getString(cursor.getColumnIndexOrThrow("coverInfo")));
		
		// Example: a seckey of "0" or "" leaves isLocked false, while any other non-null value,
		// such as "ab12", sets it to true.
		if(f.seckey != null && !f.seckey.equals("") && !f.seckey.equals("0")){
			f.isLocked = true;
		}
		return f;
	}
}
