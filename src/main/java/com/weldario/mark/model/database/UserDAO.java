/*
 * Keeps the signed-in user's account fields, gesture lock, sync time, friend-list update time and
 * version bounds in the user table, and a profile record in the profile table, through the SQLite
 * database and cursor fields inherited from BaseDao. Each method that touches the database calls
 * super.open() first and super.close() before it returns, so no connection is held between calls
 * and callers need no set order. Writes pass no where clause, so an update rewrites every row of
 * its table. Reads take only the first row a query returns. The partial updaters skip null or
 * empty fields so stored values survive.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

/**
 * 用户信息数据库操作类
 */
public class UserDAO extends BaseDao {



    /**
     * Stores a MarkDBHelper for the named database in the inherited baseDbHelper field, which the
     * base class's open() works from; every other method here depends on this helper being set.
     */
    public UserDAO(Context context, String databaseName) {
        baseDbHelper = new MarkDBHelper(context, databaseName);
    }

    /**
     * Inserts a new row with all nine columns, so a null field in info becomes SQL NULL rather
     * than being skipped. An insert never replaces a row: calling this twice leaves two rows, and
     * every reader below takes only the first. Returns 0 in every case.
     */
    public long addUser(UserInfo info) {
        super.open();

        ContentValues values = new ContentValues();
        values.put("username", info.username);
        values.put("pwd", info.password);
        values.put("nickname", info.nickname);        
        values.put("seckey", info.secKey);
        values.put("email", info.email);
        values.put("phoneNumber",
                info.phoneNumber);
        values.put("useremail", info.useremail);
        values.put("userwx", info.userwx); 
        values.put("regType", info.registerType);
        // keySet() holds column names only, so the password and secKey values do not reach the log
        // here.
        CommLog.d("addData:" + values.keySet());

        database.insert(MarkDBHelper.TB_USER, null, values);

        super.close();

        return 0;
    }

    /**
     * Returns null when the user table has no rows, otherwise a new UserInfo filled from the first
     * row. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of these
     * columns, so a schema change in MarkDBHelper must keep every name read here.
     */
    public UserInfo getUserInfo() {
        UserInfo info = null;
        super.open();

        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            info = new UserInfo();

            info.username = cursor.getString(cursor
                    .getColumnIndexOrThrow("username"));
            info.password = cursor.getString(cursor
                    .getColumnIndexOrThrow("pwd"));         
            info.nickname = cursor.getString(cursor
                    .getColumnIndexOrThrow("nickname"));    
            info.secKey = cursor.getString(cursor
                    .getColumnIndexOrThrow("seckey"));  
            info.email = cursor.getString(cursor
                    .getColumnIndexOrThrow("email"));            
             info.nickname = cursor.getString(cursor
                    .getColumnIndex("nickname"));
             info.intro = cursor.getString(cursor
                    .getColumnIndexOrThrow("intro"));
             info.friendUpdateTime = cursor.getLong(cursor
                 .getColumnIndexOrThrow("friendUpdateTime"));  
             info.phoneNumber = cursor.getString(cursor
                    .getColumnIndexOrThrow("phoneNumber"));
             info.useremail = cursor.getString(cursor
                    .getColumnIndexOrThrow("useremail"));
         
             info.userwx = cursor.getString(cursor
                    .getColumnIndexOrThrow("userwx"));
             info.registerType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("regType"));

            CommLog.d("username " + info.username + " email " + info.email);
            // Leaves after the first row, so with several rows (see addUser) the first one the
            // query returns wins.
            break;
        }

        super.close();

        return info;
    }

    /**
     * A null where clause deletes every row, after which existUser returns false and getUserInfo
     * returns null.
     */
    public void deleteUser() {
        super.open();
        database.delete(MarkDBHelper.TB_USER, null, null);
        super.close();
    }

    /**
     * True as soon as the query yields one row; the row's content is not inspected.
     */
    public boolean existUser() {
        boolean result = false;
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null,
                null, null, null);

        if (cursor.moveToNext()) {
            result = true;
        }
        super.close();
        return result;
    }

    /**
     * Only non-null, non-empty fields go into values, so a partial UserInfo updates just what it
     * carries: with only email set to "a@b" and friendUpdateTime 0, only the email column changes.
     * If every field is empty, values is empty and SQLiteDatabase.update throws
     * IllegalArgumentException. regType is never written here. Returns 0 in every case.
     */
    public long updateUser(UserInfo info) {
        super.open();

        ContentValues values = new ContentValues();

        if (info.password != null && !info.password.equals(""))
            values.put("pwd", info.password);

        if (info.secKey != null && !info.secKey.equals(""))
            values.put("seckey", info.secKey);

        if (info.email != null && !info.email.equals(""))
            values.put("email", info.email);
        
        if (info.nickname != null && !info.nickname.equals(""))
            values.put("nickname", info.nickname);

        if (info.intro != null && !info.intro.equals(""))
            values.put("intro", info.intro);

        if (info.phoneNumber != null && !info.phoneNumber.equals(""))
            values.put("phoneNumber", info.phoneNumber);
        
        if (info.useremail != null && !info.useremail.equals(""))
            values.put("useremail", info.useremail);
        
        if (info.userwx!= null && !info.userwx.equals(""))
            values.put("userwx", info.userwx);
        
        // Zero counts as unset, so this method cannot write friendUpdateTime back to 0;
        // updateFriendUpdateTime(long) can.
        if (info.friendUpdateTime != 0) {
            values.put("friendUpdateTime", info.friendUpdateTime);
        }

        CommLog.d("updateUser:" + values.keySet());

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
        return 0;
    }
    
    /**
     * Same skip-empty rule as updateUser but with the column set used at login: adds regType and
     * leaves out intro and friendUpdateTime. With no where clause the values land on every user
     * row, and nothing is written if the table is empty.
     */
    public long loginUpdateUser(UserInfo info) {
        super.open();

        ContentValues values = new ContentValues();

        if (info.password != null && !info.password.equals(""))
            values.put("pwd", info.password);

        if (info.nickname != null && !info.nickname.equals(""))
            values.put("nickname", info.nickname);
        if (info.secKey != null && !info.secKey.equals(""))
            values.put("seckey", info.secKey);
        if (info.phoneNumber != null && !info.phoneNumber.equals(""))
            values.put("phoneNumber", info.phoneNumber);
        
        if (info.useremail != null && !info.useremail.equals(""))
            values.put("useremail", info.useremail);
        
        if (info.userwx != null && !info.userwx.equals(""))
            values.put("userwx", info.userwx);

        // A registerType of 0 counts as unset and keeps the stored regType.
        if (info.registerType != 0)
            values.put("regType", info.registerType);
        if (info.email != null && !info.email.equals(""))
            values.put("email", info.email);
      

        CommLog.d("loginUpdateUser:" + values.keySet());

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
        return 0;
    }

    /**
     * Writes only profile-style fields (nickname, intro, contact fields, friendUpdateTime);
     * password, seckey, email and regType are never touched here, whatever info holds.
     */
    public long updateUserInfo(UserInfo info) {
        super.open();

        ContentValues values = new ContentValues();

        if (info.nickname != null && !info.nickname.equals(""))
            values.put("nickname", info.nickname);

        if (info.intro != null && !info.intro.equals(""))
            values.put("intro", info.intro);

        if (info.phoneNumber != null && !info.phoneNumber.equals(""))
            values.put("phoneNumber", info.phoneNumber);
        
        if (info.useremail != null && !info.useremail.equals(""))
            values.put("useremail", info.useremail);
        
        if (info.userwx != null && !info.userwx.equals(""))
            values.put("userwx", info.userwx);
        
        if (info.friendUpdateTime != 0) {
            values.put("friendUpdateTime", info.friendUpdateTime);
        }
        
        // Unlike the other user writers this logs values.toString(), which includes the values,
        // not just the column names.
        CommLog.d("updateUserInfo:" + values.toString());

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
        return 0;
    }
    
    /**
     * True when the profile table has at least one row; pairs with addProfile versus updateProfile
     * since update on an empty table changes nothing.
     */
    public boolean existProfile() {
        boolean result = false;
        super.open();
        cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null,
                null, null, null);

        if (cursor.moveToNext()) {
            result = true;
        }
        super.close();
        return result;
    }
    
    /**
     * Inserts one profile row. userName is dereferenced with equals(), so a null userName throws
     * NullPointerException before anything is written; the other fields are skipped only when
     * null, so an empty string is stored as is. notebookOrder is stored as the text its toString()
     * returns. Returns 0 in every case.
     */
    public long addProfile(ProfileInfo info) {
        super.open();

        ContentValues values = new ContentValues();
        if (!info.userName.equals(""))
        values.put("userName", info.userName);
        if (info.nickName != null)
        values.put("nickName", info.nickName);
        if (info.intro != null)
        values.put("intro", info.intro);
        if (info.email != null)
        values.put("email", info.email);
        if (info.phoneNumber != null)
        values.put("phoneNumber", info.phoneNumber);
        if (info.gender != null)
        values.put("gender", info.gender);
        if (info.star != null)
        values.put("star", info.star);
        if (info.profession != null)
        values.put("profession", info.profession);
        if (info.headImg != null)
        values.put("headImg", info.headImg);
        if (info.templateId != null)
        values.put("templateId", info.templateId);
        if (info.notebookOrder != null)
        values.put("notebookOrder", info.notebookOrder.toString());
        if (info.extData != null)
        values.put("extData", info.extData);

        CommLog.d("updateProfile:" + values.toString());

        database.insert(MarkDBHelper.TB_Profile, null, values);

        super.close();
        return 0;
    }

    /**
     * Same column rules as addProfile but as an update of every profile row. An empty string does
     * overwrite here, unlike the user updaters, which skip empty fields.
     */
    public long updateProfile(ProfileInfo info) {
        super.open();

        ContentValues values = new ContentValues();
        if (!info.userName.equals(""))
        values.put("userName", info.userName);
        if (info.nickName != null)
        values.put("nickName", info.nickName);
        if (info.intro != null)
        values.put("intro", info.intro);
        if (info.email != null)
        values.put("email", info.email);
        if (info.phoneNumber != null)
        values.put("phoneNumber", info.phoneNumber);
        if (info.gender != null)
        values.put("gender", info.gender);
        if (info.star != null)
        values.put("star", info.star);
        if (info.profession != null)
        values.put("profession", info.profession);
        if (info.headImg != null)
        values.put("headImg", info.headImg);
        if (info.templateId != null)
        values.put("templateId", info.templateId);
        if (info.notebookOrder != null)
        values.put("notebookOrder", info.notebookOrder.toString());
        if (info.extData != null)
        values.put("extData", info.extData);
        
        CommLog.d("updateProfile:" + values.toString());

        database.update(MarkDBHelper.TB_Profile, values, null, null);

        super.close();
        return 0;
    }
    
    /**
     * Never returns null: with an empty profile table the new ProfileInfo comes back with the
     * field values its own constructor gives. With a row, each NULL column is turned into "" so
     * callers can use the strings without null checks.
     */
    public ProfileInfo getProfile() {
    	ProfileInfo info = new ProfileInfo();
        
        super.open();
        cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null,
                null, null, null);
        if (cursor.moveToNext()) {
            info.userName = cursor.getString(cursor
                    .getColumnIndexOrThrow("userName"));
            if (info.userName == null) {
				info.userName = "";
			}
            info.nickName = cursor.getString(cursor
                    .getColumnIndexOrThrow("nickName"));    
            if (info.nickName == null) {
				info.nickName = "";
			}
            info.intro = cursor.getString(cursor
                    .getColumnIndexOrThrow("intro"));    
            if (info.intro == null) {
				info.intro = "";
			}
            
            info.email = cursor.getString(cursor
                    .getColumnIndexOrThrow("email"));       
            if (info.email == null) {
				info.email = "";
			}
            info.phoneNumber = cursor.getString(cursor
                    .getColumnIndexOrThrow("phoneNumber"));
            if (info.phoneNumber == null) {
				info.phoneNumber = "";
			}
            info.gender = cursor.getString(cursor
                    .getColumnIndexOrThrow("gender"));
            if (info.gender == null) {
				info.gender = "";
			}
            info.star = cursor.getString(cursor
                    .getColumnIndexOrThrow("star"));
            if (info.star == null) {
				info.star = "";
			}
            info.profession = cursor.getString(cursor
                    .getColumnIndexOrThrow("profession"));
            if (info.profession == null) {
				info.profession = "";
			}
            info.headImg = cursor.getString(cursor
                    .getColumnIndexOrThrow("headImg"));
            if (info.headImg == null) {
				info.headImg = "";
			}
            info.templateId = cursor.getString(cursor
                    .getColumnIndexOrThrow("templateId"));
            if (info.templateId == null) {
				info.templateId = "";
			}
            info.extData = cursor.getString(cursor
                    .getColumnIndexOrThrow("extData"));    
            if (info.extData == null) {
				info.extData = "";
			}
        }
        super.close();
        
        return info;
    }
    
    /**
     * Returns "" when there is no user row; if the row exists but gesture is NULL,
     * Cursor.getString gives null and that null is returned.
     */
    public String getGesture() {
        
        String gesture = "";
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "gesture" }, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            gesture = cursor.getString(cursor
                    .getColumnIndexOrThrow("gesture"));
            break;
        }
        super.close();
        return gesture;
    }

    /**
     * Updates every user row; with no row in the table nothing is stored and getGesture keeps
     * returning "".
     */
    public void setGesture(String password) {
        super.open();

        ContentValues values = new ContentValues();
        values.put("gesture", password);

        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();

    }
    /**
     * Stores num as given; there is no increment here, so counting a failed attempt means reading
     * getGestureError, adding one and writing the result back.
     */
    public void setGestureError(int num) {
        super.open();
        ContentValues values = new ContentValues();
        values.put("gesture_error", num);

        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();
    }
    
    /**
     * Returns 0 both when there is no row and when the column is NULL, since getInt reads NULL as
     * 0.
     */
    public int  getGestureError() {
        int num =0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "gesture_error" }, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            num = cursor.getInt(cursor
                    .getColumnIndexOrThrow("gesture_error"));
            break;
        }
        super.close();
        return num;
    }
    
    /**
     * 重置手势信息和手势错误次数
     */
    public void resetGestureAndError() {
        // Both columns go in one update, so the gesture and its error count are cleared together
        // and cannot be left half reset.
        super.open();

        ContentValues values = new ContentValues();
        values.put("gesture", "");
        values.put("gesture_error", 0);

        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();
    }
    
    /**
     * The text form "yyyy-MM-dd HH:mm:ss" is fixed-width with fields from largest to smallest, so
     * two stored times compare in time order as plain strings.
     */
    public void updateUserSyncTime() {
        super.open();

        ContentValues values = new ContentValues();
       
        values.put("sync_time",
                CommUtils.formatDate(CommUtils.getLongTime(),
                        "yyyy-MM-dd HH:mm:ss"));

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
    }

    /**
     * Returns "" when there is no user row; otherwise the text stored by updateUserSyncTime, or
     * null if the column is NULL.
     */
    public String getSyncTime() {
        String syncTime = "";
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "sync_time" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            syncTime = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow("sync_time"));
            break;
        }

        super.close();
        return syncTime;
    }
    
    /**
     * 增加更新我的通讯录最后更新时间
     * @param syTime
     */
    public void updateFriendUpdateTime(long syTime) {
        // Writes the value unconditionally, so 0 is stored too, which updateUser and
        // updateUserInfo skip.
        super.open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", syTime);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();
    }
    
    /**
     * Same unconditional write as the long overload, taking the value from info; a null info
     * throws NullPointerException after open() has already run.
     */
    public void updateFriendUpdateTime(UserInfo info) {
        super.open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", info.friendUpdateTime);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();
    }
    
    /**
     * Returns 0 when the user table has no rows, the same value the partial updaters treat as
     * unset.
     */
    public long getFriendUpdateTime() {

        long updateTime = 0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "friendUpdateTime" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            // The column is read with getLong, like the other readers of friendUpdateTime.
            updateTime = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("friendUpdateTime"));
            break;
        }

        super.close();
        return updateTime;
    }
    
    /**
     * Fills info in place instead of returning a value; when there is no row, info keeps whatever
     * friendUpdateTime it had.
     */
    public void getFriendUpdateTime(UserInfo info) {

        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "min_version",
                        "friendUpdateTime" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {

            info.friendUpdateTime = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("friendUpdateTime"));
            break;
        }

        super.close();
    }

    /**
     * Each bound is written on its own call; nothing here relates min_version to max_version.
     */
    public void updateMinVersion(long version) {
        super.open();

        ContentValues values = new ContentValues();
        values.put("min_version", version);

        CommLog.d("updateVersion:" + values.toString());

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
    }

    public void updateMaxVersion(long version) {
        super.open();

        ContentValues values = new ContentValues();
        values.put("max_version", version);

        CommLog.d("updateVersion:" + values.toString());

        database.update(MarkDBHelper.TB_USER, values, null, null);

        super.close();
    }
    
    /**
     * Copies both bounds from the first row into info; with no row, info.minVersion and
     * info.maxVersion stay unchanged.
     */
    public void getVersion(UserInfo info) {

        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "min_version",
                        "max_version" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {

            info.minVersion = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("min_version"));
            info.maxVersion = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("max_version"));
            break;
        }

        super.close();
    }
    
    /**
     * Returns 0 when there is no user row, and 0 also when max_version is NULL, since getLong
     * reads NULL as 0.
     */
    public long getMaxVersion() {
        long version = 0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "max_version" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            version = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("max_version"));
            break;
        }

        super.close();
        return version;
    }

    /**
     * Same as getMaxVersion for min_version: 0 for both an empty table and a NULL column.
     */
    public long getMinVersion() {
        long version = 0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "min_version" }, null,
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            version = cursor
                    .getLong(cursor
                            .getColumnIndexOrThrow("min_version"));
            break;
        }

        super.close();
        return version;
    }
    
    /**
     * 获取sec key
     * 
     * @return
     */
    public String getSecKey() {
        // Starting from "" covers the empty table; the null check after close covers a row whose
        // seckey is NULL.
        String value = "";
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER,
                new String[] { "seckey" }, null,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            value = cursor.getString(cursor
                    .getColumnIndexOrThrow("seckey"));
            break;
        }
        super.close();
        // 没有返回 空 不返回null
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Writes str unconditionally, so null or "" replaces the stored key, unlike updateUser, which
     * skips empty keys.
     */
    public void setSecKey(String str) {
        super.open();
        ContentValues values = new ContentValues();
        values.put("seckey", str);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        super.close();
    }

    /**
     * Returns false without opening the database when info is null, false when the table has no
     * rows, and true after copying the first row into info.
     */
    public Boolean initUserInfo(UserInfo info) {
        if (info == null) {
            return false;
        }
        super.open();
        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null,
                null, null, null);
        Boolean success = false;
        
        while (cursor.moveToNext()) {
            info.username = cursor.getString(cursor
                    .getColumnIndexOrThrow("username"));
            info.password = cursor.getString(cursor
                    .getColumnIndexOrThrow("pwd"));
            info.secKey = cursor.getString(cursor
                    .getColumnIndexOrThrow("seckey"));
            info.email = cursor.getString(cursor
                    .getColumnIndexOrThrow("email"));
            info.nickname = cursor.getString(cursor
                    .getColumnIndex("nickname"));
            info.intro = cursor.getString(cursor
                    .getColumnIndexOrThrow("intro"));
            info.friendUpdateTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("friendUpdateTime"));
            info.minVersion = cursor.getLong(cursor
                    .getColumnIndexOrThrow("min_version"));
            info.maxVersion = cursor.getLong(cursor
                    .getColumnIndexOrThrow("max_version"));
            info.gesture = cursor.getString(cursor
                    .getColumnIndexOrThrow("gesture"));
            // The early return skips the close after the loop, so the database is closed here
            // before leaving.
            super.close();
            return true;
        }
        super.close();
        return success;
    }
}
