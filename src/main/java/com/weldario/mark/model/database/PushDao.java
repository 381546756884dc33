/*
 * Stores received push messages in the push table and tracks read state per message type.
 * push_read_status is "1" for unread and "0" for read, so summing it by push_msg_type gives unread
 * counts, and marking a type as read sets every row of that type to zero. Messages of type "1" can
 * be paged newest first by _id, and each method wraps its work in the base class's open() and
 * close().
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.model.entity.PushInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PushDao extends BaseDao{
	
	public PushDao(Context context, String db_name) {
		super();
		this.baseDbHelper = new MarkDBHelper(context, db_name);
	}
	
	/*
	 * 接受到推送存入到数据库中
	 */
	public boolean addPushInfo(PushInfo pushInfo) {
		
		boolean result = false;
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("push_logo", pushInfo.push_logo);
		cv.put("push_dataid", pushInfo.push_dataid);
		cv.put("push_title", pushInfo.push_title);
		cv.put("push_content", pushInfo.push_content);
		cv.put("push_time", pushInfo.push_time);
		cv.put("push_uid", pushInfo.push_uid);
		// Every new message starts unread; this 1 is the value getAllUnreadCount adds up.
		cv.put("push_read_status", "1");
		cv.put("push_msg_type", pushInfo.push_msg_type);
		cv.put("push_msg_url", pushInfo.push_msg_url);
		
		try {
			long id = database.insert(MarkDBHelper.TB_PUSH, null, cv);
			// insert() returns -1 on failure, so only a positive row id counts as success.
			// Exceptions are printed and also give false.
			if (id > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		
		return result;
	}
	
	/*
	 * 获取所有的未读数
	 */
	public HashMap<String, String> getAllUnreadCount(){
		
		HashMap<String, String> count = new HashMap<String, String>();
		super.open();
		
		// Both column expressions are passed as one string, so the second result column is named
		// exactly sum(push_read_status), which is the name looked up below.
		String[] columns = new String[]{"push_msg_type,sum(push_read_status)"};
		String groupBy = "push_msg_type";
		cursor = database.query(MarkDBHelper.TB_PUSH, columns, null, null, groupBy, null, "_id desc",null);
		while(cursor.moveToNext()){
			String type = cursor.getString(cursor.getColumnIndexOrThrow("push_msg_type"));
			String sum = cursor.getString(cursor.getColumnIndexOrThrow("sum(push_read_status)"));
			// Example: three rows of type "2", one of them already read, give the entry "2" → "2".
			// The sum is kept as text.
			count.put(type, sum);
		}
		
		super.close();
		return count;
	}
	
	/*
	 *  更新指定的type为已读
	 */
	public boolean updatePushInfoReadStatus(String msgType) {
		
		boolean result = false;
		try {
			super.open();
			ContentValues cv = new ContentValues();
			cv.put("push_read_status", "0");
			String where = "push_msg_type = ?";
			String index = String.valueOf(msgType);
			String[] array = new String[]{index};
			// update() returns the number of rows changed, so false also means the type had no
			// messages, not only that the update failed.
			long id = database.update(MarkDBHelper.TB_PUSH, cv, where, array);
			if (id > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			super.close();
		}
		return result;
	}
	
	/*
	 * 分页获取类型为1的推送信息
	 */
	public ArrayList<PushInfo> getPushInfoList(int offset, int count) {
		
		ArrayList<PushInfo> list = new ArrayList<PushInfo>();
		super.open();
		
		String where = "push_msg_type = ?";
		String[] array = new String[]{"1"};
		String orderBy = "_id desc";
		// SQLite reads "offset,count" as skip offset rows, then return count rows. Offset 20 and
		// count 10 give "20,10", which is the third page of ten.
		String limit =  offset+","+count;
		cursor = database.query(MarkDBHelper.TB_PUSH, null, where, array, null, null, orderBy, limit);
		while(cursor.moveToNext()){
			PushInfo pushInfo = new PushInfo();
			pushInfo._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			pushInfo.push_logo = cursor.getString(cursor.getColumnIndexOrThrow("push_logo"));
			pushInfo.push_dataid = cursor.getString(cursor.getColumnIndexOrThrow("push_dataid"));
			pushInfo.push_title = cursor.getString(cursor.getColumnIndexOrThrow("push_title"));
			pushInfo.push_content = cursor.getString(cursor.getColumnIndexOrThrow("push_content"));
			pushInfo.push_time = cursor.getString(cursor.getColumnIndexOrThrow("push_time"));
			pushInfo.push_uid = cursor.getString(cursor.getColumnIndexOrThrow("push_uid"));
			pushInfo.push_read_status = cursor.getString(cursor.getColumnIndexOrThrow("push_read_status"));
			pushInfo.push_msg_type = cursor.getString(cursor.getColumnIndexOrThrow("push_msg_type"));
			pushInfo.push_msg_url = cursor.getString(cursor.getColumnIndexOrThrow("push_msg_url"));
			list.add(pushInfo);
		}
		
		super.close();
		return list;
	}
}
