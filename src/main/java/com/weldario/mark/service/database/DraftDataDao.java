/*
 * Stores drafts in the TB_DRAFT_DATA table, one row per saved DbDataInfo, looked up and deleted by
 * data_id. addData and replaceData map the same fields onto columns, and the three readers map
 * those columns back onto DbDataInfo with the same pairing, so a new column has to be added in
 * both directions. Each method brackets its work with super.open() and super.close() on the
 * inherited database and cursor fields. The readers also fill notebookId, which neither writer
 * sets.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

/**
 * 草稿 本地存储
 **/
public class DraftDataDao extends BaseDao {

    /**
     * Like the other DAOs in this package, sets the inherited baseDbHelper from the context and
     * member id before any open call.
     */
    public DraftDataDao(Context context,String memberId) {
        CommLog.d("DraftsDataDao......");
        baseDbHelper = new MarkDBHelper(context,memberId);
    }

    /**
     * Returns 0 without opening the database when dataId is null or empty, -1 when
     * SQLiteDatabase.insert rejects the row, and otherwise the new row id, narrowed to int and
     * widened back to long.
     */
    public long addData(DbDataInfo dataInfo) {
        if(null==dataInfo.dataId || dataInfo.dataId.equals(""))
        {
            CommLog.d("data add data dataid is null");
            return 0;
        }
        super.open();
        CommLog.d("TempDataDao  addData......");

        // Every column is put on each save, so a null field is written as SQL NULL rather than
        // left out of the row.
        ContentValues values = new ContentValues();
        values.put("data_id",dataInfo.dataId);
        values.put("data_title",dataInfo.dataTitle);
        // describe goes to data_content and textContent to full_content; the readers use the same
        // pairing.
        values.put("data_content",dataInfo.describe);
        // createTime and editTime are stored as the caller set them; nothing here stamps the
        // current time.
        values.put("create_time",dataInfo.createTime);
        values.put("edit_time",dataInfo.editTime);
        values.put("data_tag",dataInfo.tags);
        values.put("mail_path",dataInfo.mailPath);
        values.put("share_url", dataInfo.shareUrl);

        values.put("data_category", dataInfo.dataCategory);
        values.put("next_time", dataInfo.nextTime);
        // extMetaData is stored under sub_meta_data and read back from it.
        values.put("sub_meta_data", dataInfo.extMetaData);
        values.put("full_content", dataInfo.textContent);
        values.put("shareType", dataInfo.shareType);	//增加分享类型

        values.put("dataFrom", dataInfo.dataFrom);	//增加数据来源
        values.put("dataTo", dataInfo.dataTo);		//增加目标接收人

        CommLog.d("addData:"+values.toString());
        int i = (int) database.insert(MarkDBHelper.TB_DRAFT_DATA,null,values);
        super.close();
        return i;
    }

    /**
     * Differs from addData only in calling replace, SQLite's INSERT OR REPLACE: when the row
     * clashes with a uniqueness constraint of the table, the old row is deleted and this one
     * inserted, where insert would return -1. The same 0 return guards a missing dataId.
     */
    public long replaceData(DbDataInfo dataInfo) {
        if(null==dataInfo.dataId || dataInfo.dataId.equals(""))
        {
            CommLog.d("data add data dataid is null");
            return 0;
        }
        super.open();
        CommLog.d("DataDAO  addData......");
        ContentValues values = new ContentValues();
        values.put("data_id",dataInfo.dataId);
        values.put("data_title",dataInfo.dataTitle);
        values.put("data_content",dataInfo.describe);
        values.put("create_time",dataInfo.createTime);
        values.put("edit_time",dataInfo.editTime);
        values.put("data_tag",dataInfo.tags);
        values.put("mail_path",dataInfo.mailPath);
        values.put("share_url", dataInfo.shareUrl);
        values.put("data_category", dataInfo.dataCategory);
        values.put("next_time", dataInfo.nextTime);
        values.put("sub_meta_data", dataInfo.extMetaData);
        values.put("full_content", dataInfo.textContent);
        values.put("shareType", dataInfo.shareType);	//增加分享类型

        values.put("dataFrom", dataInfo.dataFrom);	//增加数据来源
        values.put("dataTo", dataInfo.dataTo);		//增加目标接收人

        CommLog.d("addData:"+values.toString());
        int i = (int) database.replace(MarkDBHelper.TB_DRAFT_DATA,null,values);
        super.close();
        return i;
    }

    /**
     * Reads every draft, newest create_time first; an empty table gives an empty list, not null.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> dataList = new ArrayList<DbDataInfo>();
        super.open();
        cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, null, null, null, null, "create_time desc", null);
        while(cursor.moveToNext()){
            DbDataInfo dataInfo = new DbDataInfo();
            dataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));

            dataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));	//增加分享类型

            dataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));	//增加数据来源
            dataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));		//增加目标接收人

            // notebookId is read back although neither addData nor replaceData writes it, so for
            // drafts saved through this class its value comes from the table, not from the
            // DbDataInfo passed in.
            dataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            dataList.add(dataInfo);
        }
        super.close();
        CommLog.d("list size "+dataList.size());
        return dataList;
    }

    /**
     * With a null categoryId no filter and no ordering are applied, so all drafts come back in
     * storage order; with an id, only drafts whose data_category equals it are returned, newest
     * first. Ordering therefore depends on the argument, unlike the no-argument overload.
     */
    public ArrayList<DbDataInfo> findDataByAll(String categoryId) {
        ArrayList<DbDataInfo> dataList = new ArrayList<DbDataInfo>();
        super.open();
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;
        if(categoryId != null)
        {
            selection = "data_category = ?";
            selectionArgs = new String[]{categoryId};
            orderBy = "create_time desc";
        }

        cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, selection, selectionArgs, null, null, orderBy, null);
        while(cursor.moveToNext()){
            DbDataInfo dataInfo = new DbDataInfo();
            dataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));

            dataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));	//增加分享类型

            dataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));		//增加数据来源
            dataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));			//增加目标接收人
            dataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));

            dataList.add(dataInfo);
        }
        super.close();
        CommLog.d("list size "+dataList.size());
        return dataList;
    }

    /**
     * Returns null for a null id or when no row matches; otherwise builds a DbDataInfo from the
     * first matching row only, since moveToNext is called once.
     */
    public DbDataInfo findDataById(String dataid) {
        DbDataInfo dataInfo = null;
        if(dataid == null)
            return null;
        super.open();
        cursor = database.query(MarkDBHelper.TB_DRAFT_DATA,null,"data_id = ?",new String[]{dataid},null,null,null,null);
        if(cursor.moveToNext()){
            dataInfo = new DbDataInfo();
            dataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));	//增加分享类型

            dataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));		//增加数据来源
            dataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));			//增加目标接收人
            dataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
        }
        super.close();
        return dataInfo;
    }

    public void deleteData(String dataid) {
        super.open();
        // The id is bound as a selection argument, not spliced into the clause; every row with
        // this data_id is removed.
        database.delete(MarkDBHelper.TB_DRAFT_DATA,"data_id = ? ",new String[]{dataid});
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // Null where clause removes all drafts.
        database.delete(MarkDBHelper.TB_DRAFT_DATA,null, null);
        super.close();
    }
}
