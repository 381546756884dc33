/*
 * Keeps the signed-in user's account and profile data in two tables of a MarkDBHelper database,
 * each treated as holding at most one row. Reads take the first row of an unfiltered query, and
 * updates pass a null where clause, so they change every row. Each method calls open(), runs one
 * statement on the inherited database field, then calls close(). Single-column setters such as
 * setGesture, updateMinVersion and setSecKey only run update, so they write nothing until addUser
 * or updateUser has created the row.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

public class NewUserDao extends BaseDao
{
    /**
     * The username argument fills MarkDBHelper's database-name parameter, the same slot MarkDao
     * fills with dbName.
     */
    public NewUserDao(Context context, String username)
    {
        baseDbHelper = new MarkDBHelper(context, username);
    }

    /**
     * Writes the five identity columns with replace. If they conflict on a unique key of the
     * table, the old row is deleted, and columns not listed here, such as gesture, sync_time or
     * the versions, take their defaults; otherwise a further row is added. Always returns 0.
     */
    public long addUser(UserInfo userInfo)
    {
        this.open();

        ContentValues values = new ContentValues();

        values.put("userid", userInfo.userid);
        values.put("username", userInfo.username);
        values.put("pwd", userInfo.password);
        values.put("seckey", userInfo.secKey);
        values.put("email", userInfo.email);

        // keep password and key out of the log
        ContentValues logValues = new ContentValues(values);
        // Only the copy made just above loses these keys, so values still carries pwd and seckey
        // into the write below.
        logValues.remove("pwd");
        logValues.remove("seckey");
        CommLog.d("addData:" + logValues.toString());
        database.replace(MarkDBHelper.TB_NEWUSER, null, values);
        this.close();
        return 0;
    }

    /**
     * Returns null when the table is empty; otherwise returns a new UserInfo filled from the first
     * row. Unlike initUserInfo, it reads phoneNumber but not min_version or max_version.
     */
    public UserInfo getUserInfo()
    {
        UserInfo user = null;
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null,null, null, null, null);
        if (cursor.moveToNext())
        {
            user = new UserInfo();
            user.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
            user.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            user.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
            user.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
            user.loginname = cursor.getString(cursor.getColumnIndexOrThrow("loginname"));
            user.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            user.useremail = cursor.getString(cursor.getColumnIndexOrThrow("useremail"));
            user.userwx = cursor.getString(cursor.getColumnIndexOrThrow("userwx"));
            user.registerType = cursor.getInt(cursor.getColumnIndexOrThrow("regType"));
            user.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            user.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            user.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            user.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }
        this.close();

        return user;
    }

    /**
     * Fills the caller's object in place from the first row and returns true. It returns false,
     * leaving the object unchanged, when userInfo is null or the table is empty. Unlike
     * getUserInfo, it copies min_version and max_version but not phoneNumber.
     */
    public Boolean initUserInfo(UserInfo userInfo)
    {
        if (userInfo == null)
        {
            return false;
        }

        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            userInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
            userInfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            userInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
            userInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
            userInfo.loginname = cursor.getString(cursor.getColumnIndexOrThrow("loginname"));
            userInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            userInfo.useremail = cursor.getString(cursor.getColumnIndexOrThrow("useremail"));
            userInfo.userwx = cursor.getString(cursor.getColumnIndexOrThrow("userwx"));
            userInfo.registerType = cursor.getInt(cursor.getColumnIndexOrThrow("regType"));
            userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            userInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
            userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
            userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));

            this.close();

            return true;
        }
        this.close();
        return false;
    }

    /**
     * Removes every user row, after which the update-only setters below change nothing until a row
     * is written again.
     */
    public void deleteUser()
    {
        this.open();
        database.delete(MarkDBHelper.TB_NEWUSER, null, null);
        this.close();
    }

    /**
     * True when the user table has at least one row; the first moveToNext alone decides it.
     */
    public boolean existUser()
    {
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null,null, null, null, null);
        boolean b = cursor.moveToNext();
        this.close();

        return b;
    }

    /**
     * Only fields that are non-null and non-empty are written, and a friendUpdateTime of 0 counts
     * as unset. An existing row is updated in place, so columns not listed here, such as gesture,
     * sync_time and the versions, keep their old values; an empty table gets a new row.
     */
    public long updateUser(UserInfo userInfo)
    {
        this.open();

        ContentValues values = new ContentValues();

        if (userInfo.userid != null && !userInfo.userid.equals(""))
            values.put("userid", userInfo.userid);
        if (userInfo.username != null && !userInfo.username.equals(""))
            values.put("username", userInfo.username);
        if (userInfo.password != null && !userInfo.password.equals(""))
            values.put("pwd", userInfo.password);
        if (userInfo.secKey != null && !userInfo.secKey.equals(""))
            values.put("seckey", userInfo.secKey);
        if (userInfo.loginname != null && !userInfo.loginname.equals(""))
            values.put("loginname", userInfo.loginname);
        if (userInfo.email != null && !userInfo.email.equals(""))
            values.put("email", userInfo.email);
        if (userInfo.useremail != null && !userInfo.useremail.equals(""))
            values.put("useremail", userInfo.useremail);
        if (userInfo.userwx != null && !userInfo.userwx.equals(""))
            values.put("userwx", userInfo.userwx);
		if (userInfo.nickname != null && !userInfo.nickname.equals(""))
			values.put("nickname", userInfo.nickname);
        if (userInfo.intro != null && !userInfo.intro.equals(""))
            values.put("intro", userInfo.intro);
        if (userInfo.friendUpdateTime != 0)
            values.put("friendUpdateTime", userInfo.friendUpdateTime);

        // keep password and key out of the log
        ContentValues logValues = new ContentValues(values);
        logValues.remove("pwd");
        logValues.remove("seckey");
        CommLog.d("updateUser:" + logValues.toString());
        // SQLiteDatabase.update throws IllegalArgumentException for empty values, so an empty set
        // skips it and counts as 0 rows. Zero rows also results when the table is empty, and
        // replace then inserts the collected values as the first row.
        int rows = values.size() > 0 ? database.update(MarkDBHelper.TB_NEWUSER, values, null, null) : 0;
        if (rows == 0)
            database.replace(MarkDBHelper.TB_NEWUSER, null, values);
        this.close();
        return 0;
    }

    /**
     * True when the profile table has at least one row.
     */
    public boolean existProfile()
    {
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null,null, null, null, null);
        boolean b = cursor.moveToNext();
        this.close();

        return b;
    }

    /**
     * userid must not be null, because equals is called on it directly. Null fields are skipped,
     * but unlike updateUser, empty strings are written. updateProfile writes the same fields, but
     * into the existing row.
     */
    public long addProfile(ProfileInfo userInfo)
    {
        this.open();

        ContentValues values = new ContentValues();

        if (!userInfo.userid.equals(""))
            values.put("userid", userInfo.userid);
        if (userInfo.intro != null)
            values.put("intro", userInfo.intro);
        if (userInfo.gender != null)
            values.put("gender", userInfo.gender);
        if (userInfo.star != null)
            values.put("star", userInfo.star);
        if (userInfo.profession != null)
            values.put("profession", userInfo.profession);
        if (userInfo.headImg != null)
            values.put("headImg", userInfo.headImg);
        if (userInfo.templateId != null)
            values.put("templateId", userInfo.templateId);
        if (userInfo.notebookOrder != null)
            values.put("notebookOrder", userInfo.notebookOrder.toString());
        if (userInfo.extData != null)
            values.put("extData", userInfo.extData);
        CommLog.d("updateProfile:" + values.toString());
        database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
        this.close();
        return 0;
    }

    /**
     * Updates every profile row with the fields addProfile would write; if no row changed, replace
     * inserts them as a new row. userid must be non-null here as well.
     */
    public long updateProfile(ProfileInfo userInfo)
    {
        this.open();

        ContentValues values = new ContentValues();

        if (!userInfo.userid.equals(""))
            values.put("userid", userInfo.userid);
        if (userInfo.intro != null)
            values.put("intro", userInfo.intro);
        if (userInfo.gender != null)
            values.put("gender", userInfo.gender);
        if (userInfo.star != null)
            values.put("star", userInfo.star);
        if (userInfo.profession != null)
            values.put("profession", userInfo.profession);
        if (userInfo.headImg != null)
            values.put("headImg", userInfo.headImg);
        if (userInfo.templateId != null)
            values.put("templateId", userInfo.templateId);
        if (userInfo.notebookOrder != null)
            values.put("notebookOrder", userInfo.notebookOrder.toString());
        if (userInfo.extData != null)
            values.put("extData", userInfo.extData);
        CommLog.d("updateProfile:" + values.toString());
        if (database.update(MarkDBHelper.TB_NEWPROFILE, values, null, null) == 0)
            database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
        this.close();
        return 0;
    }

    /**
     * Always returns a ProfileInfo, never null. When a row exists, each column read as null
     * becomes an empty string; when the table is empty, the fields keep whatever the ProfileInfo
     * constructor set.
     */
    public ProfileInfo getProfile()
    {
        ProfileInfo user = new ProfileInfo();
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null,
                null, null, null, null);
        if (cursor.moveToNext()) {
            user.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
            if (user.userid == null)
                user.userid = "";
            user.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            if (user.intro == null)
                user.intro = "";
            user.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            if (user.gender == null)
                user.gender = "";
            user.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            if (user.star == null)
                user.star = "";
            user.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            if (user.profession == null)
                user.profession = "";
            user.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            if (user.headImg == null)
                user.headImg = "";
            user.templateId = cursor.getString(cursor.getColumnIndexOrThrow("templateId"));
            if (user.templateId == null)
                user.templateId = "";
            user.extData = cursor.getString(cursor.getColumnIndexOrThrow("extData"));
            if (user.extData == null)
                user.extData= "";
        }
        this.close();

        return user;
    }

    /**
     * Returns "" only for an empty table; when the row exists, a NULL gesture column can come back
     * as null.
     */
    public String getGesture()
    {
        String g = "";
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] {"gesture"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext()) {
            g = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
        }
        this.close();

        return g;
    }

    /**
     * Writes the gesture into every user row; with no row yet, the update changes nothing and no
     * error is raised.
     */
    public void setGesture(String gesture)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("gesture", gesture);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Stores the count exactly as given; nothing here adds it to the previous value.
     */
    public void setGestureError(int iError)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("gesture_error", iError);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Returns 0 when the table is empty.
     */
    public int getGestureError()
    {
        int g = 0;
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] {"gesture_error"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext()) {
            g = cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
        }
        this.close();

        return g;
    }

    /**
     * Sets the gesture to an empty string, not NULL, and the error count to 0 in a single update,
     * so getGesture afterwards returns "".
     */
    public void resetGestureAndError()
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("gesture", "");
        values.put("gesture_error", 0);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Stamps sync_time with CommUtils.getLongTime() formatted in the yyyy-MM-dd HH:mm:ss pattern,
     * so the column holds text, and getSyncTime returns that text unparsed.
     */
    public void updateUserSyncTime()
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss"));
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();

    }

    /**
     * A null syncTime is ignored; any other string, including an empty one, is stored as is
     * without a format check.
     */
    public void updateUserSyncTime(String syncTime)
    {
        if (syncTime == null)
        {
            return;
        }
        this.open();
        ContentValues values = new ContentValues();
        values.put("sync_time", syncTime);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Returns "" only for an empty table; a NULL sync_time can come back as null.
     */
    public String getSyncTime()
    {
        String syntime = "";
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"sync_time"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            syntime = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
        }
        this.close();

        return syntime;
    }

    /**
     * Both overloads write friendUpdateTime into every row: this one takes the value directly, and
     * the next reads it from userInfo. Unlike updateUser, a value of 0 is written here rather than
     * skipped.
     */
    public void updateFriendUpdateTime(long updateTime)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", updateTime);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    public void updateFriendUpdateTime(UserInfo userInfo)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", userInfo.friendUpdateTime);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Returns 0 for an empty table, the same value updateUser treats as unset.
     */
    public long getFriendUpdateTime()
    {
        long time = 0;
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"friendUpdateTime"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            time= cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }

        this.close();

        return time;
    }

    /**
     * Copies friendUpdateTime from the first row into userInfo; with no row, userInfo is left
     * unchanged.
     */
    public void getFriendUpdateTime(UserInfo userInfo)
    {
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"min_version", "friendUpdateTime"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));

        }

        this.close();

    }

    /**
     * Writes min_version into every user row; getVersion, getMinVersion and initUserInfo read it
     * back.
     */
    public void updateMinVersion(long minVersion)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("min_version", minVersion);

        CommLog.d("updateVersion:" + values.toString());
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Writes max_version into every user row, with the same update-only behaviour as
     * updateMinVersion.
     */
    public void updateMaxVersion(long maxVersion)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("max_version", maxVersion);

        CommLog.d("updateVersion:" + values.toString());
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();
    }

    /**
     * Sets both versions on userInfo from the first row and leaves userInfo untouched when the
     * table is empty.
     */
    public void getVersion(UserInfo userInfo)
    {
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"min_version", "max_version"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
            userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }

        this.close();

    }

    /**
     * Returns 0 when the user table has no row.
     */
    public long getMaxVersion()
    {
        long version = 0;
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"max_version"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            version = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }

        this.close();

        return version;
    }

    /**
     * Returns 0 when the user table has no row.
     */
    public long getMinVersion()
    {
        long version = 0;
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"min_version"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            version = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
        }

        this.close();

        return version;
    }

    /**
     * Unlike the other text getters, a null result is turned into "" after the cursor is closed,
     * so the caller always gets a non-null string.
     */
    public String getSecKey()
    {
        String secKey = "";
        this.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"seckey"}, null, null,
                null, null, null, null);
        if (cursor.moveToNext())
        {
            secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
        }

        this.close();

        if (secKey == null)
        {
            secKey = "";
        }

        return secKey;
    }

    /**
     * Stores secKey in every user row; a null argument writes SQL NULL, which getSecKey then hands
     * back as "".
     */
    public void setSecKey(String secKey)
    {
        this.open();
        ContentValues values = new ContentValues();
        values.put("seckey", secKey);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
        this.close();

    }
}
