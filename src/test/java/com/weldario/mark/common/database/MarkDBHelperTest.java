/*
 * Checks that MarkDBHelper builds or upgrades each user's database file to schema version 31. A
 * fresh file gets every table the data layer uses. Files made by hand in the layouts of versions
 * 28 and 12 are upgraded without losing rows. The upgrade tests write the file at the path the
 * helper derives from the user name and stamp an old version on it, so opening it runs the upgrade
 * path rather than creation. names() collects the first column of a query into a set.
 */
package com.weldario.mark.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The per-user database: a new file gets the whole schema, an old file is upgraded in steps. */
@RunWith(RobolectricTestRunner.class)
public class MarkDBHelperTest {

    @Test
    public void newDatabaseHasEveryTableTheDaosUse() {
        // getWritableDatabase creates and stamps the file on first use.
        SQLiteDatabase db = new MarkDBHelper(null, "ann@mail.example").getWritableDatabase();
        assertEquals(31, db.getVersion());
        Set<String> tables = names(db, "SELECT name FROM sqlite_master WHERE type='table'");
        // Each missing table name is passed as the assertion message, so a failure names the
        // table.
        for (String t : new String[]{"Data", "DraftData", "TrashData", "NewUser", "NewProfile", "SyncNew", "Pull",
                "Tag", "Remind", "DataTag", "UserTag", "NewSetting", "Hint", "Notebook", "MarkData", "Push"}) {
            assertTrue(t, tables.contains(t));
        }
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("mark_ann._mail.example.db").exists());
        db.close();
    }

    @Test
    public void version28FileIsUpgradedKeepingItsRows() {
        // Version 28 layout: Data without isTop and NewUser without isVip or expireVip, each with
        // one row to carry across.
        SQLiteDatabase old = openOldFile("mark_bob.db");
        old.execSQL("CREATE TABLE Data (data_id TEXT, data_title TEXT, primary key (data_id))");
        old.execSQL("CREATE TABLE NewUser (userid TEXT, username TEXT, expiredate TEXT DEFAULT '', primary key (userid))");
        old.execSQL("INSERT INTO Data (data_id, data_title) VALUES ('1001_1', 'kept')");
        old.execSQL("INSERT INTO NewUser (userid, username) VALUES ('u1', 'bob')");
        // The stamped version decides where the helper's upgrade steps begin.
        old.setVersion(28);
        old.close();

        // Same user name as the file written above, so the helper opens that file instead of
        // making a new one.
        SQLiteDatabase db = new MarkDBHelper(null, "bob").getWritableDatabase();
        assertEquals(31, db.getVersion());
        assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type='table'").contains("Push"));
        Cursor c = db.rawQuery("SELECT data_title, isTop FROM Data", null);
        assertTrue(c.moveToFirst());
        assertEquals("kept", c.getString(0));
        // Columns added by the upgrade appear on old rows with defaults: 0 for isTop and isVip, an
        // empty string for expireVip.
        assertEquals(0, c.getInt(1));
        c.close();
        c = db.rawQuery("SELECT isVip, expireVip FROM NewUser WHERE userid = ?", new String[]{"u1"});
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        assertEquals("", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void version12DataWithTwoRowsForOneIdIsUpgradedKeepingTheLatestEdit() {
        // Version 12 layout with the older User, Profile and Sync tables. Data has no primary key,
        // so two rows can share one data_id.
        SQLiteDatabase old = openOldFile("mark_cy.db");
        old.execSQL("CREATE TABLE Data (data_id TEXT,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,data_tag TEXT,mail_path TEXT,pic_path TEXT,album_path TEXT,share_url TEXT,data_category TEXT,next_time INT,sub_meta_data TEXT,full_content TEXT,sub_other_data TEXT,dataFrom TEXT,dataTo TEXT,shareType TEXT)");
        old.execSQL("CREATE TABLE User (username TEXT)");
        old.execSQL("CREATE TABLE Profile (username TEXT)");
        old.execSQL("CREATE TABLE Remind (data_id TEXT)");
        old.execSQL("CREATE TABLE Sync (data_id TEXT, operate TEXT, sync_flag TEXT, error INT)");
        // Same id twice with edit_time 1 and 2. After the upgrade only the row with the later
        // edit, "edited", may remain.
        old.execSQL("INSERT INTO Data (data_id, data_title, edit_time) VALUES ('1001_1', 'first', 1)");
        old.execSQL("INSERT INTO Data (data_id, data_title, edit_time) VALUES ('1001_1', 'edited', 2)");
        old.setVersion(12);
        old.close();

        SQLiteDatabase db = new MarkDBHelper(null, "cy").getWritableDatabase();
        assertEquals(31, db.getVersion());
        Cursor c = db.rawQuery("SELECT data_title FROM Data WHERE data_id = ?", new String[]{"1001_1"});
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("edited", c.getString(0));
        c.close();
        db.close();
    }

    /** Opens, creating it, the database file that MarkDBHelper will find for that name. */
    private static SQLiteDatabase openOldFile(String fileName) {
        // The parent directory is created first because openOrCreateDatabase does not create
        // missing directories.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(fileName);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
    }

    /**
     * Reads only column 0 of each row and closes the cursor before returning.
     */
    private static Set<String> names(SQLiteDatabase db, String sql) {
        Set<String> set = new HashSet<String>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) set.add(c.getString(0));
        c.close();
        return set;
    }
}
