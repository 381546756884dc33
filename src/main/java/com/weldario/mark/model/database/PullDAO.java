/*
 * Keeps a local list of pull records in the pull table. Each record is keyed by data_id and
 * carries a version, an operate value, a folder, an email and an error counter. Rows are added one
 * at a time or in batches, read back highest version first (optionally paged by a LIMIT string),
 * and deleted by data_id or all at once. Within this class the error column is written only by
 * updateErrorCount, and every method wraps its single statement in the base class's open() and
 * close().
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

public class PullDAO extends BaseDao{

	public PullDAO(Context context, String db_name) {
		super();
		baseDbHelper = new MarkDBHelper(context, db_name);
	}
	
	public long addData(PullInfo pi){
		
		// A missing dataId is logged and returns 0, which is different from the -1 that insert()
		// returns on failure.
		if(pi.dataId == null || pi.dataId.equals("")){
			CommLog.d("pull add data dataid is null");
			return 0l;
		}
		super.open();
		ContentValues values = new ContentValues();
		values.put("data_id", pi.dataId);
		values.put("version", pi.version);
		values.put("operate", pi.operate);
		values.put("folder", pi.folder);
		values.put("email", pi.email);
		
		 CommLog.d("addData:"+values.toString());
		// insert() gives the new row id, or -1 if the row could not be written.
		long id = database.insert(MarkDBHelper.TB_Pull, null, values);
		super.close();
		return id;
	}

	public void addBatchData(ArrayList<PullInfo> pif) {

		super.open();
		
		// Reusing one ContentValues works because all five columns are overwritten for each
		// accepted item.
		ContentValues values = new ContentValues();
		final int size = pif.size();
		for (int i = 0; i < size; i++) {
			
			if(pif.get(i).dataId == null || pif.get(i).dataId.equals("")){
				continue;
			}
			values.put("data_id", pif.get(i).dataId);
			values.put("version", pif.get(i).version);
			values.put("operate", pif.get(i).operate);
			values.put("folder", pif.get(i).folder);
			values.put("email", pif.get(i).email);
			
			CommLog.d("addData:"+values.toString());
			database.insert(MarkDBHelper.TB_Pull, null, values);
		}
		
		super.close();
	}
	
	public void deleteAllData(){
		
		super.open();
		database.delete(MarkDBHelper.TB_Pull, null, null);
		super.close();
	}
	
	public long deleteData(String data_id) {

		super.open();

		long l = database.delete(MarkDBHelper.TB_Pull, "data_id = ? ", new String[]{data_id});
	    CommLog.d("deleteData:"+data_id+" l:"+l);
		super.close();
		return l;
	}

	public ArrayList<PullInfo> findDataByAll(){
		ArrayList<PullInfo> list = new ArrayList<PullInfo>();
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull,
				null, null, null, null, null, "version desc", null);
		while(cursor.moveToNext()){
			PullInfo f = new PullInfo();
			f.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			f.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
			f.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			f.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
			// Only this query fills error; findDataByLimit leaves it at PullInfo's default.
			f.error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
			f.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			
			list.add(f);
		}
		
		super.close();
		return list;
	}
	
	public int getErrorCount(String dataid) {
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull,
				new String[] { "error" },
				"data_id = ? ",new String[]{dataid}, null, null, null, null);
		
		int count = 0;
		// Only the first matching row's count is read. With no matching row the result is 0.
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
		}

		super.close();
		return count;
	}
	
	public void updateErrorCount(String dataid, int error) {

		super.open();

		ContentValues values = new ContentValues();
		values.put("error", error);
		// Update failures are logged and swallowed, so the caller gets no signal that the count
		// was not stored.
		try {
			database.update(MarkDBHelper.TB_Pull, values, "data_id = ?", new String[]{dataid});
		} catch (Exception e) {
			CommLog.d("Exception updateErrorCount:"+e.toString());
		}

		super.close();

	}
	
	public long getMaxVersion(){
		
		super.open();
		
		// An aggregate without GROUP BY yields a single row, so the loop runs once. The value is
		// read with getInt, so it passes through int range before being widened to long.
		cursor = database.query(MarkDBHelper.TB_Pull, new String[] { "max(version)" }, null,null, null, null, null,null);
		
		long max = 0L; 
		while(cursor.moveToNext()){
			max = cursor.getInt(cursor.getColumnIndexOrThrow("max(version)"));
		}
		
		super.close();
		
		return max;
	}
	
	public long getMinVersion(){
		
		super.open();
		
		// The same single-row aggregate as getMaxVersion, returning the lowest version instead.
		cursor = database.query(MarkDBHelper.TB_Pull, new String[] { "min(version)" }, null,null, null, null, null,null);
		
		long max = 0L;  
		while(cursor.moveToNext()){
			max = cursor.getInt(cursor.getColumnIndexOrThrow("min(version)"));
		}
		
		super.close();
		
		return max;
	}
	
	public ArrayList<PullInfo> findDataByLimit(String limit) {
		
		ArrayList<PullInfo> list = new ArrayList<PullInfo>();
		
		super.open();
		// limit goes straight into the LIMIT clause: "20" returns the 20 highest versions, "20,10"
		// skips 20 rows and takes 10, and null returns all rows.
		cursor = database.query(MarkDBHelper.TB_Pull,
				null, null, null, null, null, "version desc", limit);
		while(cursor.moveToNext()){
			PullInfo f = new PullInfo();
			f.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			f.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
			f.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			f.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
			f.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			
			list.add(f);
		}
		
		super.close();
		return list;
	}
	
	public boolean isNoData() {
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull,
				null, null, null, null, null, "version desc", null);
		boolean isNo = true;
		// Stops at the first row, so any row at all makes the result false.
		while(cursor.moveToNext()){
			isNo = false;
			break;
		}

		super.close();
		return isNo;
	}
}
