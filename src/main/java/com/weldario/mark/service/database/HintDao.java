/*
 * Stores and reads HintInfo rows in a hint table, each holding a type, a status, text content and
 * a create_time that the DAO itself sets from CommUtils.getLongTime() on every insert and full
 * update. Each method calls super.open(), works through the inherited database and cursor fields,
 * and then calls super.close(). All four write methods catch exceptions and log or print them
 * instead of passing them to the caller. All four queries sort by create_time descending, so the
 * most recently added or fully updated hints come first.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.HintInfo;

import java.util.ArrayList;
import java.util.List;

public class HintDao extends BaseDao {

    /**
     * The helper is built from the login email; the database is opened per call, not here.
     */
    public HintDao(Context context, String curLoginEmail) {
        baseDbHelper = new MarkDBHelper(context, curLoginEmail);
    }

    /**
     * create_time is always set to the current time, not taken from hintInfo. Exceptions are
     * logged and dropped, and the result is true only when a row was written.
     */
    public Boolean addData(HintInfo hintInfo) {
        boolean stored = false;
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("hintType", hintInfo.hintType);
            values.put("status", hintInfo.status);
            values.put("hintContent", hintInfo.hintContent);
            values.put("create_time", CommUtils.getLongTime());
            CommLog.d("addHint:" + values.toString());
            stored = database.insert(MarkDBHelper.TB_HINT, null, values) != -1;
        } catch (Exception e) {
            CommLog.d("addHint:" + e.toString());
        }
        super.close();
        return stored;
    }

    /**
     * Inserts each hint inside its own try block, so an exception on one hint is logged and the
     * loop moves on to the next, and rows already inserted stay. getLongTime() is called once per
     * row, so rows from one batch may get different create_time values. An empty list only opens
     * and closes the database.
     */
    public void addBatchData(List<HintInfo> hintInfos) {
        int dataSize = hintInfos.size();
        super.open();
        for (HintInfo hintInfo : hintInfos) {
            try {
                ContentValues values = new ContentValues();
                values.put("hintType", hintInfo.hintType);
                values.put("status", hintInfo.status);
                values.put("hintContent", hintInfo.hintContent);
                values.put("create_time", CommUtils.getLongTime());
                CommLog.d("addHint:" + values.toString());
                database.insert(MarkDBHelper.TB_HINT, null, values);
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addHint:" + e.toString());
            } catch (Exception e) {
                CommLog.d("Exception addHint:" + e.toString());
            }

        }
        super.close();
    }

    /**
     * Overwrites hintType, status and hintContent on the row whose hintid equals hintInfo.hintid.
     * It also resets create_time to now, which moves that hint to the front of every create_time
     * desc query in this class. hintid is bound as its decimal text, so 7 becomes "7".
     */
    public Boolean updateData(HintInfo hintInfo) {
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("hintType", hintInfo.hintType);
            values.put("status", hintInfo.status);
            values.put("hintContent", hintInfo.hintContent);
            values.put("create_time", CommUtils.getLongTime());
            CommLog.d("addHint:" + values.toString());
            database.update(MarkDBHelper.TB_HINT, values, "hintid = ?", new String[]{
                    new Integer(hintInfo.hintid).toString()
            });
        } catch (Exception e) {
            CommLog.d("addHint:" + e.toString());
        }
        super.close();
        return true;
    }

    /**
     * Sets status on every row of the given hintType in one statement; the other columns,
     * including create_time, keep their values.
     */
    public Boolean updateStatusDataByType(String status, String hintType) {
        super.open();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            database.update(MarkDBHelper.TB_HINT, values, "hintType = ?", new String[]{hintType});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.close();
        return true;
    }


    public HintInfo findHintById(int id) {
        super.open();
        // The id is written into the SQL as a quoted literal, so id 5 gives hintid='5'. If several
        // rows matched, the one with the newest create_time would be the one returned.
        cursor = database.query(MarkDBHelper.TB_HINT, null, "hintid" + "='" + id + "'", null, null, null,
                "create_time desc", null);
        // With no matching row, the database is closed before null is returned, so the open/close
        // pairing also holds on this path.
        if (cursor == null || !cursor.moveToFirst()) {
            super.close();
            return null;
        }
        HintInfo hintInfo = new HintInfo();
        // hintid comes from the argument rather than being read back from the cursor.
        hintInfo.hintid = id;
        hintInfo.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
        hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        hintInfo.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
        hintInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        super.close();
        return hintInfo;
    }

    /**
     * A null type becomes the text "null" through String.valueOf, so it matches only hints whose
     * hintType is stored as that text. No match gives an empty list, never null.
     */
    public ArrayList<HintInfo> findHintByType(String type) {
        ArrayList<HintInfo> listHint = new ArrayList<HintInfo>();
        super.open();
        HintInfo hintInfo;
        cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType=?", new String[]{String.valueOf(type)}, null,
                null, "create_time desc", null);
        while (cursor.moveToNext()) {
            hintInfo = new HintInfo();
            hintInfo.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
            hintInfo.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
            hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            hintInfo.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
            hintInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listHint.add(hintInfo);
        }
        super.close();
        return listHint;
    }

    /**
     * Uses the same row mapping as findHintByType but filters on status; a null status is looked
     * up as the text "null".
     */
    public ArrayList<HintInfo> findHintByStatus(String status) {
        ArrayList<HintInfo> listHint = new ArrayList<HintInfo>();
        super.open();
        HintInfo hintInfo;
        cursor = database.query(MarkDBHelper.TB_HINT, null, "status=?", new String[]{String.valueOf(status)}, null,
                null, "create_time desc", null);
        while (cursor.moveToNext()) {
            hintInfo = new HintInfo();
            hintInfo.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
            hintInfo.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
            hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            hintInfo.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
            hintInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listHint.add(hintInfo);
        }
        super.close();
        return listHint;
    }


    /**
     * A row is returned only when both hintType and status match; they are bound to the two
     * placeholders in that order.
     */
    public ArrayList<HintInfo> findHintByTypeAndStatus(String type, String status) {
        ArrayList<HintInfo> listHint = new ArrayList<HintInfo>();
        super.open();
        HintInfo hintInfo;
        cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType=?" + " and "
                + "status=?", new String[]{String.valueOf(type), String.valueOf(status)}, null, null, "create_time"
                + " desc", null);
        while (cursor.moveToNext()) {
            hintInfo = new HintInfo();
            hintInfo.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
            hintInfo.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
            hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            hintInfo.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
            hintInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listHint.add(hintInfo);
        }
        super.close();
        return listHint;
    }

}
