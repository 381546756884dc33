/*
 * Reads and writes note rows in the MarkDBHelper.TB_DATA table of a SQLite database opened through
 * the inherited BaseDao helpers. Every public method brackets its work with open() and close() and
 * leaves its query results in the inherited cursor field, so the methods share that connection and
 * cursor state and are meant to run one at a time. Writers map a DbDataInfo onto ContentValues
 * column by column, and most readers rebuild full objects through initDbDataInfoFromCursor. Search
 * methods assemble a WHERE clause step by step: they drop rows with isDeleted=1, optionally
 * exclude notes in notebooks that have a seckey, and add category, time, tag or keyword filters.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;
import java.util.List;

public class DataDAO extends BaseDao{

	/**
	 * Builds a MarkDBHelper for the given database name and stores it in the inherited
	 * baseDbHelper field before any query runs.
	 */
	public DataDAO(Context context, String dbName) {
		super();
		CommLog.d("DataDAO......");
		baseDbHelper = new MarkDBHelper(context, dbName);

	}

	/**
	 * Inserts one new row and returns the row id from SQLiteDatabase.insert, cast to int, which is
	 * -1 when the insert fails; a null or empty dataId returns 0 without opening the database.
	 * isDeleted and isTop are not written here, so they get whatever defaults the table gives
	 * them.
	 */
	public long addData(DbDataInfo data) {
		if (data.dataId == null || data.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		open();
		CommLog.d("DataDAO  addData......");

		ContentValues values = new ContentValues();
		values.put("data_id", data.dataId);
		values.put("data_title", data.dataTitle);
		values.put("data_content", data.describe);
		values.put("create_time", data.createTime);
		values.put("edit_time", data.editTime);
		values.put("data_tag", data.tags);
		values.put("mail_path", data.mailPath);
		values.put("share_url", data.shareUrl);
		values.put("data_category", data.dataCategory);
		values.put("next_time", data.nextTime);
		values.put("sub_meta_data", data.extMetaData);
		values.put("full_content", data.textContent);
		values.put("shareType", data.shareType);
		values.put("dataFrom", data.dataFrom);
		values.put("dataTo", data.dataTo);
		values.put("notebookId", data.notebookId);

		CommLog.d("addData:" + values.toString());
		int id = (int) database.insert(MarkDBHelper.TB_DATA, null, values);// id：新插入行的id

		close();
		return id;
	}

	/**
	 * Same mapping as addData but uses SQLite REPLACE, so a row that conflicts with the table's
	 * constraints is swapped for the new one rather than rejected, and isDeleted and isTop are
	 * written as well.
	 */
	public long replaceData(DbDataInfo data) {
		if (data.dataId == null || data.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		open();
		CommLog.d("DataDAO  addData......");

		ContentValues values = new ContentValues();
		values.put("data_id", data.dataId);
		values.put("data_title", data.dataTitle);
		values.put("data_content", data.describe);
		values.put("create_time", data.createTime);
		values.put("edit_time", data.editTime);
		values.put("data_tag", data.tags);
		values.put("mail_path", data.mailPath);
		values.put("share_url", data.shareUrl);
		values.put("data_category", data.dataCategory);
		values.put("next_time", data.nextTime);
		values.put("sub_meta_data", data.extMetaData);
		values.put("full_content", data.textContent);
		values.put("isDeleted", data.isDeleted);
		values.put("isTop", data.isTop);
		values.put("shareType", data.shareType);
		values.put("dataFrom", data.dataFrom);
		values.put("dataTo", data.dataTo);
		values.put("notebookId", data.notebookId);
		CommLog.d("addData:" + values.toString());

		// id：新插入行的id
		int id = (int) database.replace(MarkDBHelper.TB_DATA, null, values);

		close();

		return id;
	}

	/**
	 * 批量向数据库插入数据
	 */
	public void addBatchData(ArrayList<DbDataInfo> dataList) {
		// Inserts each element with its own insert call under a single open/close; the returned
		// row ids are discarded, so a failed row does not stop the rest. isDeleted is written but
		// isTop is not.
		int length = dataList.size();
		open();
		for (int i = 0; i < length; i++) {
			DbDataInfo data = dataList.get(i);
			ContentValues values = new ContentValues();
			values.put("data_id", data.dataId);
			values.put("data_title", data.dataTitle);
			values.put("data_content", data.describe);
			values.put("create_time", data.createTime);
			values.put("edit_time", data.editTime);
			values.put("data_tag", data.tags);
			values.put("mail_path", data.mailPath);
			values.put("share_url", data.shareUrl);
			values.put("data_category", data.dataCategory);
			values.put("next_time", data.nextTime);
			values.put("sub_meta_data", data.extMetaData);
			values.put("full_content", data.textContent);
			values.put("shareType", data.shareType);
			values.put("isDeleted", data.isDeleted);
			values.put("dataFrom", data.dataFrom);
			values.put("dataTo", data.dataTo);
			values.put("notebookId", data.notebookId);

			CommLog.d("addData:addBatchData " + i + " " + values.toString());
			database.insert(MarkDBHelper.TB_DATA, null, values);
		}
		close();
	}
	
	/**
	 * Sets notebookId on every row whose data_id appears in dataIds; a null or empty list returns
	 * before the database is opened.
	 */
	public void moveDataToNotebook(ArrayList<String> dataIds,String notebookId){
		String where = "";
		if(dataIds==null||dataIds.isEmpty()){
			return;
		}
		open();
		ContentValues values =new ContentValues();
		values.put("notebookId", notebookId);
		// The ids are spliced into an IN (...) list in the text produced by
		// CommUtils.listToString, not bound as arguments.
		if(CommUtils.listToString(dataIds)!=null){
			where =" data_id in ("+CommUtils.listToString(dataIds)+")";
		}
		database.update(MarkDBHelper.TB_DATA, values, where, null);
		close();
	}


	// ///////////////delete///////////
	public void deleteData(String dataId) {
		open();
		database.delete(MarkDBHelper.TB_DATA, "data_id = ? ",new String[]{dataId});
		close();
	}
	public void deleteAllData(){
		open();
		database.delete(MarkDBHelper.TB_DATA,null, null);
		close();
	}

	// ///////////////查询所有的数据///////////////////
	public ArrayList<DbDataInfo> findDataByAll() {
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		open();

		cursor = database.query(MarkDBHelper.TB_DATA, null, null, null, null, null,"create_time desc",null);
		while (cursor.moveToNext()) {
			data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			data.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
			list.add(data);
		}
		close();
		CommLog.d("list size " + list.size());
		return list;
	}


	/** 某一类别的全部数据，新的在前 */
	public ArrayList<DbDataInfo> findDataByAll2(String category) {
		// The category is bound as an argument, so only exact matches count and null becomes an
		// unmatched argument rather than a missing filter.
		return findData("data_category = ?", new String[]{category});
	}

	/** 调用者给出条件的全部数据，新的在前 */
	public ArrayList<DbDataInfo> findAllDataByTime2(String where) {
		// The caller's where text is used as-is with no arguments, so it must be a complete
		// clause; null returns all rows.
		return findData(where, null);
	}

	/**
	 * Shared query body for the two methods above: it selects all columns, which
	 * initDbDataInfoFromCursor needs, and orders by create_time descending.
	 */
	private ArrayList<DbDataInfo> findData(String where, String[] args) {
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		open();
		cursor = database.query(MarkDBHelper.TB_DATA, null, where, args, null, null, "create_time desc", null);
		while (cursor.moveToNext()) {
			list.add(initDbDataInfoFromCursor(cursor));
		}
		close();
		return list;
	}

	/**
	 * 获取有日记数据的日期
	 * @param categoryList 记事本类型
	 * @param includeSecret 是否包含加密日记本
	 */
	public ArrayList<DbDataInfo> findTimeAndCountForCalendar(Boolean includeSecret,List<String> categoryList,long start,long end) {
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		open();
				
		String where="isDeleted!=1";
		if(!includeSecret){
			where+=" and notebookId not in (select data_id from "+MarkDBHelper.TB_NOTEBOOK+" where seckey!='' and seckey!=0)";
		}
		if(CommUtils.listToString(categoryList)!=null){
			where+=" and data_category in ("+CommUtils.listToString(categoryList)+")";
		}
		// Both bounds are inclusive; start=1000 and end=2000 add "and create_time>='1000' and
		// create_time<='2000'".
		if(0!=start){
			where+=" and create_time>='"+start+"'";
		}
		if(0!=end){
			where+=" and create_time<='"+end+"'";
		}
		
		String[] columns = new String[] { "data_id", "create_time", "data_category" };
		cursor = database.query(MarkDBHelper.TB_DATA, columns, where, null, null, null,"create_time desc",null);

		while (cursor.moveToNext()) {
			data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			list.add(data);
		}

		close();
		CommLog.d("list size " + list.size());
		return list;
	}



	/**
	 * 根据记事本类型列表、起止日期查找记事列表
	 * 
	 * @param categoryList 记事本类型列表
	 * @param start 起始日期
	 * @param end 结束日期
	 */
	public ArrayList<DbDataInfo> findCategoryDataByTime(Boolean includeSecret,List<String> categoryList,long start,long end, int page, int size) {

		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		
		String where="isDeleted!=1";
		if(!includeSecret){
			where+=" and notebookId not in (select data_id from "+MarkDBHelper.TB_NOTEBOOK+" where seckey!='' and seckey!=0) ";
		}
		if(CommUtils.listToString(categoryList)!=null){
			where+=" and data_category in ("+CommUtils.listToString(categoryList)+")";
		}
		if(0!=start){
			where+=" and create_time>='"+start+"'";
		}
		if(0!=end)
		{
			where+=" and create_time<='"+end+"'";
		}
		
		String limit="";
		// SQLite reads "a,b" as offset a, count b, so page is a row offset and not a page number:
		// page=20, size=10 skips 20 rows and returns the next 10. size 0 leaves limit empty, which
		// means no limit.
		if(size!=0)
		{
			limit=page+","+size;
		}

		try {
			open();
			cursor = database.query(MarkDBHelper.TB_DATA,null, where, null, null, null,  "create_time desc",limit);

			while (cursor.moveToNext()) {
				DbDataInfo newData=initDbDataInfoFromCursor(cursor);
				list.add(newData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return list;
	}

	/**
	 * Searches title, full content and tags for the keyword and orders by edit_time, so recently
	 * edited notes come first, unlike the create_time order of the time search.
	 */
	public ArrayList<DbDataInfo> findCategoryDataByKeyword(Boolean includeSecret,List<String> categoryList,String keyword, int page, int size) {

		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		
		open();
		try {
			String where="isDeleted!=1";
			String[] whereArgs=null;
			if(!includeSecret){
				where+=" and notebookId not in (select data_id from "+MarkDBHelper.TB_NOTEBOOK+" where seckey!='' and seckey!=0)";
			}
			if(CommUtils.listToString(categoryList)!=null){
				where+=" and data_category in ("+CommUtils.listToString(categoryList)+")";
			}
			// The keyword is bound three times as a "%keyword%" pattern, one per LIKE; a null
			// keyword drops the text filter, and an empty one matches any non-null value.
			if(keyword!=null){
				where+=" and (data_title like ? or full_content like ? or data_tag like ?)";
				String pattern="%"+keyword+"%";
				whereArgs=new String[]{pattern, pattern, pattern};
			}

			String limit="";
			if(size!=0)
			{
				limit=page+","+size;
			}
			
			cursor = database.query(MarkDBHelper.TB_DATA,null, where, whereArgs, null, null,  "edit_time desc",limit);

			while (cursor.moveToNext()) {
				DbDataInfo newData=initDbDataInfoFromCursor(cursor);
				list.add(newData);
			}
		} catch (Exception e) {
			close();
		}

		close();
		return list;
	}

	
	/**
	 * Counts non-deleted rows in the given categories and, when a keyword is given, those matching
	 * it in title or full content; unlike the keyword search, tags are not searched and secret
	 * notebooks are not excluded.
	 */
	private int getDataCount(List<String> categoryList,String keyword){
		int resultCount = 0;
		String categoryStr=CommUtils.listToString(categoryList);
		String where="isDeleted!=1";
		String[] whereArgs=null;

		if(categoryStr!=null){
			where+=" and data_category in ("+CommUtils.listToString(categoryList)+")";
		}
		if(keyword!=null){
			where+=" and (data_title like ? or full_content like ?)";
			String pattern="%"+keyword+"%";
			whereArgs=new String[]{pattern, pattern};
		}
		resultCount = countBySelected(where, whereArgs);
		return resultCount;
	}

	public void getDataCountByKeyword(String kwyword){

	}

	/**
	 * Counts non-deleted notes in one notebook; a null id counts non-deleted notes across all
	 * notebooks.
	 */
	public int getDataCountByNotebookid(String notebookid){
		int resultCount = 0;
		String whereStr="isDeleted!=1";
		String[] whereArgs=null;
		if(notebookid!=null){
			whereStr+=" and notebookId = ?";
			whereArgs=new String[]{notebookid};
		}
		resultCount = countBySelected(whereStr, whereArgs);
		return resultCount;
	}

	public int getDataCountByCategory(List<String> categoryList){
		return getDataCount(categoryList, null);
	}
	
	/**
	 * Returns mail_path of the first row with this data_id, or null when none matches;
	 * String.valueOf turns a null id into the text "null", which is then searched for.
	 */
	public String findMailPathById(String id){
		String mailPath = null;
		open();
		cursor = database.query(MarkDBHelper.TB_DATA, null, "data_id = ?", new String[]{String.valueOf(id)}, null, null, null,
				null);
		if (cursor.moveToNext()) {
			mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
		}

		close();
		return mailPath;
	}

	/**
	 * Runs a DISTINCT query on notebookid, so each value appears once, possibly including null;
	 * SQLite column names ignore case, so this reads the notebookId column.
	 */
	public ArrayList<String> findAllNotebookId(){
		ArrayList<String> notebookids = new ArrayList<String>();
		open();
		String[] columns = new String[] { "notebookid" };
		cursor = database.query(true, MarkDBHelper.TB_DATA, columns, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			notebookids.add(cursor.getString(cursor.getColumnIndexOrThrow("notebookid")));
		}
		
		close();
		return notebookids;
	}
	// ////////////根据ID,查询///////////
	public DbDataInfo findDataById(String id) {
		if(id == null)return null;
		DbDataInfo data = null;
		try {
			open();
			cursor = database.query(MarkDBHelper.TB_DATA, null, "data_id = ?", new String[]{id}, null, null, null,
					null);

			if (cursor.moveToNext()) {
				data = initDbDataInfoFromCursor(cursor);
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {

			close();
		}
		return data;
	}

	// ///////////////查询没有标签的数据///////////////////
	public ArrayList<DbDataInfo> findDataWithNoTag(String orderBy,String limit) {
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();

		String where = "isDeleted!=1 and data_category in ('1001','1003','1009') and (data_tag = '[]' or data_tag = '') ";
		open();

		cursor = database.query(MarkDBHelper.TB_DATA, null, where, null, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			data=initDbDataInfoFromCursor(cursor);
			list.add(data);
		}
		close();
		return list;
	}

	// ///////////////根据数据标签查询所有的数据///////////////////
	public ArrayList<DbDataInfo> findDataByTagLimit(Boolean includeSecret,ArrayList<String> categoryList,String tag, String orderBy, String limit) {
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		open();

		String where="isDeleted!=1 and data_tag like '[%\""+CommUtils.sqlSlash(tag)+"\"%]'";
		
		if(!includeSecret){
			where+=" and notebookId not in (select data_id from "+MarkDBHelper.TB_NOTEBOOK+" where seckey!='' and seckey!=0)";
		}
		// Here only a null list skips the category filter; a non-null list is always spliced into
		// IN (...).
		if(categoryList!=null){//如果指定了记事本类型
			where+=" and data_category in ("+CommUtils.listToString(categoryList)+")";
		}
		cursor = database.query(MarkDBHelper.TB_DATA, null, where, null, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			data = initDbDataInfoFromCursor(cursor);
			list.add(data);
		}
		close();
		return list;
	}
	
	/**
	 *  找到类型为1001或1003，而且标签不为空的数据。
	 */
	public ArrayList<DbDataInfo> findDataByNotNullTag(){
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		open();

		String where = "(data_category = '1001' or data_category = '1003') and data_tag != '[]'";

		cursor = database.query(MarkDBHelper.TB_DATA, null, where, null, null, null, null, null);
		while (cursor.moveToNext()) {
			data = initDbDataInfoFromCursor(cursor);

			list.add(data);
		}
		close();
		return list;
	}

	// ///////////查询profile///////////
	public DbDataInfo getProfile() {
		DbDataInfo data = new DbDataInfo();
		try {
			open();
			cursor = database.query(MarkDBHelper.TB_DATA, null, "data_category = '1000'", null, null, null, "create_time desc", null);
			if (cursor.moveToNext()) {
				data=initDbDataInfoFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return data;
	}

	// ///////////////查询所有的被删除的数据///////////////////
	public ArrayList<DbDataInfo> findDeletedData() {
		DbDataInfo data = null;
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();

		open();
		cursor = database.query(MarkDBHelper.TB_DATA, null, "isDeleted=1", null, null, null, "edit_time desc", null);
		while (cursor.moveToNext()) {
			
			data=initDbDataInfoFromCursor(cursor);

			list.add(data);
		}
		close();
		return list;
	}

	/**
	 * 查找没有记事本的dataId
	 * @param dataCategorys 记事本类型
	 */
	public ArrayList<String> findDataIdWithEmptyNotebook(ArrayList<String> dataCategorys) {
		ArrayList<String> list = new ArrayList<String>();
		String whereStr=null;
		if(CommUtils.listToString(dataCategorys)!=null){
			// The OR test is wrapped in parentheses so the category filter applies to both the
			// null and the empty case.
			whereStr="(notebookId is null or notebookId='') and data_category in ("+CommUtils.listToString(dataCategorys)+")";
		}else{
			whereStr="notebookId is null or notebookId=''";

		}
		open();

		cursor = database.query(MarkDBHelper.TB_DATA, null, whereStr, null, null, null, null, null);

		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndexOrThrow("data_id")));
		}

		close();
		return list;
	}
	
	/**
	 * 找到记事本不存在的日记数据
	 * @param dataCategorys 记事本类型
	 * @param notebookType 记事本的ntype
	 */
	public ArrayList<String> findDataIdWithNotExistNotebook(ArrayList<String> dataCategorys,String notebookType) {
		// Returns ids of non-deleted notes whose notebookid is absent from the notebooks of the
		// given ntype; the ntype is bound as an argument. Under SQL NOT IN rules a null notebookid
		// does not match and is not returned.
		ArrayList<String> list = new ArrayList<String>();
		String whereStr="isDeleted!=1 and notebookid not in (select data_id from "+MarkDBHelper.TB_NOTEBOOK+" where ntype=?)";
		if(CommUtils.listToString(dataCategorys)!=null){
			whereStr+=" and data_category in ("+CommUtils.listToString(dataCategorys)+")";
		}
		open();

		cursor = database.query(MarkDBHelper.TB_DATA, null, whereStr, new String[]{String.valueOf(notebookType)}, null, null, null, null);

		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndexOrThrow("data_id")));
		}
		
		close();
		return list;
	}

	/**
	 * 查找某个记事本的全部记事
	 * @param orderBy 排序
	 */
	public ArrayList<DbDataInfo> findDataByNotebookId(String notebookId, String orderBy, String limit) {
		ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
		String where = "isDeleted!=1 and notebookId=?";
		String[] whereArgs = new String[]{String.valueOf(notebookId)};

		String[] columns = new String[] { "data_id", "data_title", "data_content", "full_content",
				"create_time", "edit_time", "data_tag","data_category","sub_meta_data" , "notebookId","isTop" };
		//置顶显示优先
		if (orderBy != null&&!orderBy.isEmpty()){
			orderBy="isTop desc ,"+orderBy;
		}else{
			orderBy="isTop desc ";
		}
			
		try {
			open();
			cursor = database.query(MarkDBHelper.TB_DATA, columns, where, whereArgs, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				DbDataInfo data = new DbDataInfo();
				data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
				data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
				data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
				data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
				data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
				data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
				data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
				data.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
				data.isTop = cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));

				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return list;
	}

	
	/**
	 * @param tag 标签 可以为null
	 * @param start 按时间查找
	 */
	public ArrayList<String> findDataIds(String notebookId,String tag ,List<String> categoryList,long start,long end){

		ArrayList<String> list = new ArrayList<String>();

		String where="isDeleted!=1";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if(notebookId!=null){
			where=where+" and notebookId=?";
			whereArgs.add(notebookId);
		}
		if(tag!=null){
			where = where +" and data_tag like '[%\""+CommUtils.sqlSlash(tag)+"\"%]'";
		}
		if(CommUtils.listToString(categoryList)!=null){//当dataCategoy为空或者空字符串,此查询条件无效
			where = where + " and data_category in ("+CommUtils.listToString(categoryList)+")";
		}

		// As written, start adds an upper bound (create_time<=start) and end a lower bound
		// (create_time>=end), both inclusive.
		if (0 != start) {
			where = where + " and create_time<='" + start + "'";
		}
		
		if (0 != end) {
			where = where + " and create_time>='" + end + "'";
		}

		String[] columns = new String[] { "data_id" };
		open();
		// An empty argument list is passed as null so the query gets no arguments to bind.
		cursor = database.query(MarkDBHelper.TB_DATA, columns, where,
				whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]), null, null, "create_time desc", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndexOrThrow("data_id")));
		}

		close();
		return list;
	}

	private int countBySelected(String whereStr) {
		return countBySelected(whereStr, null);
	}

	/**
	 * Runs a full query and takes the cursor's row count; the moveToNext guard leaves 0 when
	 * nothing matches.
	 */
	private int countBySelected(String whereStr, String[] whereArgs) {
		int resultCount = 0;
		open();
		cursor = database.query(MarkDBHelper.TB_DATA, null, whereStr, whereArgs, null, null, null, null);
		if(cursor.moveToNext()){
			resultCount = cursor.getCount();
		}
		close();
		return resultCount;
	}

	// ///////////更新数据(根据ID)///////////
	public int updateData(DbDataInfo data) {

		open();
		ContentValues values = new ContentValues();
		values.put("data_title", data.dataTitle);
		values.put("data_content", data.describe);
		values.put("create_time", data.createTime);
		values.put("edit_time", data.editTime);
		values.put("data_tag", data.tags);
		values.put("mail_path", data.mailPath);
		values.put("share_url", data.shareUrl);

		values.put("data_category", data.dataCategory);
		values.put("next_time", data.nextTime);
		values.put("sub_meta_data", data.extMetaData);
		values.put("full_content", data.textContent);
		values.put("shareType", data.shareType);

		values.put("isDeleted", data.isDeleted);

		values.put("dataFrom", data.dataFrom);
		values.put("dataTo", data.dataTo);
		values.put("notebookId", data.notebookId);

		CommLog.d("updateData:" + values.toString());

		database.update(MarkDBHelper.TB_DATA, values, "data_id = ?", new String[]{data.dataId});

		close();
		return 0;
	}

	/**
	 * Writes only share_url for the row with this dataId; returns 0 regardless of the update
	 * result.
	 */
	public int updateShareUrl(BaseDataInfo data) {

		open();
		ContentValues values = new ContentValues();
		values.put("share_url", data.shareUrl);

		database.update(MarkDBHelper.TB_DATA, values, "data_id = ?", new String[]{data.dataId});
		close();
		return 0;
	}
	
	/** The older generation's data, whose share link is set the same way. */
	public int updateShareUrl(DataInfo data) {
		open();
		ContentValues values = new ContentValues();
		values.put("share_url", data.shareUrl);
		database.update(MarkDBHelper.TB_DATA, values, "data_id = ?", new String[]{data.dataId});
		close();
		return 0;
	}

	/**
	 * Builds a full DbDataInfo from the current cursor row; getColumnIndexOrThrow throws
	 * IllegalArgumentException when a column is missing, so callers must query all columns.
	 */
	private static DbDataInfo initDbDataInfoFromCursor(Cursor cursor){
		DbDataInfo data=new DbDataInfo();
		data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
		data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
		data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
		data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
		data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
		data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
		data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
		data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
		data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
		data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
		data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
		data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
		data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
		data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
		
		data.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
		data.isTop=cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));
		data.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
		
		return data;
	}
	
}
