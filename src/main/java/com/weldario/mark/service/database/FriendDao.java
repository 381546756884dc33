/*
 * Keeps friend profiles in the TB_FRIEND table, mapping FriendInfo fields to columns of the same
 * name except createtime, which is stored as create_time. userName is the key: the writers refuse
 * a null or empty one, and update, delete and single lookup all select by it. Each method opens
 * the inherited database through BaseDao and closes it before returning.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.FriendInfo;

import java.util.ArrayList;

/**
 *  好友表增删改查
 */
public class FriendDao extends BaseDao {
    /**
     * Sets the inherited baseDbHelper from the context and member id, as the other DAOs here do.
     */
    public FriendDao(Context context,String memberId)
    {
        baseDbHelper = new MarkDBHelper(context,memberId);
    }

    /**
     * Returns 0 without opening the database for a missing userName, 0 when an exception is caught
     * and logged, -1 when SQLiteDatabase.insert rejects the row, and the new row id otherwise. The
     * close after the try runs on every opened path because both catches fall through to it.
     */
    public long addFriendInfo(FriendInfo info)
    {
        if(info.userName == null || info.userName.isEmpty())
            return 0;
        super.open();
        int i = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("userName",info.userName);
            values.put("nickName",info.nickName);
            values.put("intro",info.intro);
            values.put("email",info.email);
            values.put("phoneNumber",info.phoneNumber);
            values.put("gender",info.gender);
            values.put("star",info.star);
            values.put("profession",info.profession);
            values.put("tags",info.tags);
            values.put("headImg",info.headImg);
            values.put("headImgLocal",info.headImgLocal);
            values.put("remarkname",info.remarkname);
            values.put("countersign",info.countersign);
            values.put("status",info.status);
            values.put("countersignfrom",info.countersignfrom);
            values.put("addstatus",info.addstatus);
            // create_time comes from the caller's createtime, not the clock, and is the column the
            // readers sort by.
            values.put("create_time",info.createtime);
            i = (int) database.insert(MarkDBHelper.TB_FRIEND,null,values);
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception addFriend:" + e.toString());
        } catch(Exception e) {
            CommLog.d("Exception addFriend:" + e.toString());
        }
        super.close();
        return i;
    }

    /**
     * Overwrites every profile column of the rows whose userName matches; userName and create_time
     * are not among the values, so the key and the original creation time stay as stored. A
     * missing userName returns before opening; exceptions are logged and swallowed so the close
     * still runs.
     */
    public int updateFriendInfo(FriendInfo info) {
        if(info.userName == null || info.userName.isEmpty())
            return 0;
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("nickName",info.nickName);
            values.put("intro",info.intro);
            values.put("email",info.email);
            values.put("phoneNumber",info.phoneNumber);
            values.put("gender",info.gender);
            values.put("star",info.star);
            values.put("profession",info.profession);
            values.put("tags",info.tags);
            values.put("headImg",info.headImg);
            values.put("headImgLocal",info.headImgLocal);
            values.put("remarkname",info.remarkname);
            values.put("countersign",info.countersign);
            values.put("status",info.status);
            values.put("countersignfrom",info.countersignfrom);
            values.put("addstatus",info.addstatus);
            database.update(MarkDBHelper.TB_FRIEND,values,"userName = ?",new String[]{info.userName});
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception updateFriendInfo:" + e.toString());
        } catch(Exception e) {
            CommLog.d("Exception updateFriendInfo:" + e.toString());
        }
        super.close();
        return 0;
    }

    public void deleteFriendInfo(String name) {
        super.open();
        // The name is bound as an argument; every row with this userName is removed.
        database.delete(MarkDBHelper.TB_FRIEND,"userName = ? ",new String[]{name});
        super.close();
    }

    public void deleteAllFriendInfo() {
        super.open();
        // Null where clause clears the whole friend table.
        database.delete(MarkDBHelper.TB_FRIEND,null, null);
        super.close();
    }

    public ArrayList<FriendInfo> findDataByAll() {
        ArrayList<FriendInfo> dataList = new ArrayList<FriendInfo>();
        super.open();
        // All friends, newest create_time first; an empty table gives an empty list.
        cursor = database.query(MarkDBHelper.TB_FRIEND, null, null, null, null, null, "create_time desc", null);
        while(cursor.moveToNext()){
            FriendInfo dataInfo = new FriendInfo();
            dataInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            dataInfo.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
            dataInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            dataInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            dataInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            dataInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));

            dataInfo.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            dataInfo.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            dataInfo.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            dataInfo.headImgLocal = cursor.getString(cursor.getColumnIndexOrThrow("headImgLocal"));
            dataInfo.remarkname = cursor.getString(cursor.getColumnIndexOrThrow("remarkname"));

            dataInfo.countersign = cursor.getString(cursor.getColumnIndexOrThrow("countersign"));
            dataInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataInfo.countersignfrom = cursor.getString(cursor.getColumnIndexOrThrow("countersignfrom"));
            dataInfo.addstatus = cursor.getString(cursor.getColumnIndexOrThrow("addstatus"));
            dataInfo.createtime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dataList.add(dataInfo);
        }
        super.close();
        return dataList;
    }

    /**
     * Returns null when no row matches. If several rows share the userName, each loop pass
     * replaces dataInfo, so the last row in create_time desc order, the oldest, is returned.
     * String.valueOf turns a null userName into the text null.
     */
    public FriendInfo findDataByName(String userName) {
        FriendInfo dataInfo = null;
        super.open();
        cursor = database.query(MarkDBHelper.TB_FRIEND, null, " userName = ? ", new String[]{String.valueOf(userName)}, null, null, "create_time desc", null);
        while(cursor.moveToNext()){
            dataInfo = new FriendInfo();
            dataInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            dataInfo.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
            dataInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            dataInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            dataInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            dataInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));

            dataInfo.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            dataInfo.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            dataInfo.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            dataInfo.headImgLocal = cursor.getString(cursor.getColumnIndexOrThrow("headImgLocal"));
            dataInfo.remarkname = cursor.getString(cursor.getColumnIndexOrThrow("remarkname"));

            dataInfo.countersign = cursor.getString(cursor.getColumnIndexOrThrow("countersign"));
            dataInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dataInfo.countersignfrom = cursor.getString(cursor.getColumnIndexOrThrow("countersignfrom"));
            dataInfo.addstatus = cursor.getString(cursor.getColumnIndexOrThrow("addstatus"));
            dataInfo.createtime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        }
        super.close();
        return dataInfo;
    }
}
