/*
 * Opens a separate SQLite database for each user and defines its five tables: data records, the
 * user profile, a sync queue, a pull queue and tags. The constructor turns the username into the
 * database file name. onCreate builds the full schema at version 3 in one pass. onUpgrade brings a
 * database at version 2 or lower up to that same schema. Any column added to one method must also
 * be added to the other, or new and upgraded databases will differ.
 */
package com.weldario.mark.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weldario.mark.common.base.BaseDBHelper;

public class MarkDBHelper extends BaseDBHelper{
	public static String DB_NAME = "mark_";
	/**
	 * Schema version passed to the base helper. onUpgrade only checks whether oldVersion is 2 or
	 * lower, so raising this number needs a matching new branch there as well as the new columns
	 * in onCreate.
	 */
	public static int versionCode = 3;

	/**
	 * These table names are joined into every statement in onCreate and most in onUpgrade, but
	 * onUpgrade writes the Tag table name as a literal, so TB_TAG and that literal must stay in
	 * step.
	 */
	public static String TB_DATA = "Data";
	public static String TB_USER = "User";
	public static String TB_SYNC = "Sync";
	public static String TB_Pull = "Pull";
	public static String TB_TAG = "Tag";

	/**
	 * Because the username is part of the file name, each user gets a separate database. A null
	 * username throws NullPointerException at replace before the base constructor runs.
	 */
	public MarkDBHelper(Context context, String username) {
		super(context, DB_NAME.concat(username.replace("@","._")).concat(".db"), null, versionCode);
	}
	
	/**
	 * Each CREATE uses "if not exists", so a table that is already there is left as it is and not
	 * altered. The UNIQUE on Data.data_id and Tag.tag_name makes inserting a duplicate id or tag
	 * name a constraint conflict. The ext_flag1 to ext_flag8 columns alternate TEXT and INT in
	 * every table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//create data table
		db.execSQL("CREATE TABLE  if not exists  " + TB_DATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
                                     "data_id TEXT UNIQUE," +
                                     "data_title TEXT," + 
                                     "data_content TEXT," +
                                     "create_time INT," +
                                     "edit_time INT," +
                                     "data_tag TEXT," + 
                                     "mail_path TEXT," +
                                     "pic_path TEXT," +
                                     "album_path TEXT," + 
                                     "share_url TEXT," + 
                                     "data_category TEXT," +
                                     "next_time INT," +
                                     "ext_flag1 TEXT," +
                                     "ext_flag2 INT," +
                                     "sub_meta_data TEXT," +
                                     "full_content TEXT," +
								     "sub_other_data TEXT," +
								     "ext_flag3 TEXT," +
								     "ext_flag4 INT," +
								     "ext_flag5 TEXT," +
								     "ext_flag6 INT," +
								     "ext_flag7 TEXT," +
								     "ext_flag8 INT)" );
		//create user table
		db.execSQL("CREATE TABLE  if not exists  " + TB_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
                                      "username TEXT," +
                                      "nickname TEXT," + 
                                      "pwd TEXT," + 
                                      "icon TEXT," + 
                                      "intro TEXT," + 
                                      "email TEXT," + 
                                      "sync_time TEXT," +
                                      "min_version INT,"+
                                      "max_version INT,"+
                                      "gesture TEXT,"+
                                      "gesture_error INT,"+
									  "ext_flag1 TEXT," +
									  "ext_flag2 INT," +
									  "ext_flag3 TEXT," +
									  "ext_flag4 INT," +
									  "ext_flag5 TEXT," +
									  "ext_flag6 INT," +
									  "ext_flag7 TEXT," +
									  "ext_flag8 INT)" );
		//create data sync table
		db.execSQL("CREATE TABLE  if not exists  " + TB_SYNC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
                                     "data_id TEXT," +
                                     "operate TEXT," + 
                                     "sync_flag TEXT," +
									 "error INT," +
									 "ext_flag1 TEXT," +
									 "ext_flag2 INT," +
									 "ext_flag3 TEXT," +
									 "ext_flag4 INT," +
									 "ext_flag5 TEXT," +
									 "ext_flag6 INT," +
									 "ext_flag7 TEXT," +
									 "ext_flag8 INT)" );
		//create data pull table
		db.execSQL("CREATE TABLE  if not exists  " + TB_Pull + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"data_id TEXT," +
				"version INT," +
				"operate TEXT," +
				"folder TEXT," +
				"error INT," +
				"ext_flag1 TEXT," +
				"ext_flag2 INT," +
				"ext_flag3 TEXT," +
				"ext_flag4 INT," +
				"ext_flag5 TEXT," +
				"ext_flag6 INT," +
				"ext_flag7 TEXT," +
				"ext_flag8 INT)" );
		//create tag table
		db.execSQL("CREATE TABLE if not exists " + TB_TAG + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"tag_name TEXT UNIQUE," +
				"create_time INT," +
				"tag_count INT," +
				"ext_flag1 TEXT," +
				"ext_flag2 INT," +
				"ext_flag3 TEXT," +
				"ext_flag4 INT," +
				"ext_flag5 TEXT," +
				"ext_flag6 INT," +
				"ext_flag7 TEXT," +
				"ext_flag8 INT)");
	}
	
    /**
     * When oldVersion is 3 or higher no statement runs and the schema is left unchanged. For
     * example, an upgrade from 2 to 3 runs the whole block once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version up to 2 runs the same statements, and the ADD COLUMN steps assume the
		// tables lack exactly these columns. SQLite fails ADD COLUMN on a column that already
		// exists.
		if(oldVersion<=2) {
			// Dropping Tag deletes every stored tag row. The table is then rebuilt with the same
			// columns onCreate gives it, including the UNIQUE tag_name.
			db.execSQL("DROP TABLE if exists Tag");
			db.execSQL("CREATE TABLE if not exists Tag(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"tag_name TEXT UNIQUE," +
					"create_time INT," +
					"tag_count INT," +
					"ext_flag1 TEXT," +
					"ext_flag2 INT," +
					"ext_flag3 TEXT," +
					"ext_flag4 INT," +
					"ext_flag5 TEXT," +
					"ext_flag6 INT," +
					"ext_flag7 TEXT," +
					"ext_flag8 INT)");
			// ADD COLUMN appends to the end of the table and fills existing rows with NULL. The
			// result has the same column order as onCreate: sub_other_data followed by ext_flag3
			// to ext_flag8.
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN sub_other_data TEXT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag3 TEXT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag4 INT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag5 TEXT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag6 INT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag7 TEXT;");
			db.execSQL("alter table "+TB_DATA+" ADD COLUMN ext_flag8 INT;");


			// User gets gesture, gesture_error and all eight ext flags, so its version-2 form had
			// none of them. Appending them keeps the same order onCreate uses.
			db.execSQL("alter table "+TB_USER+" ADD COLUMN gesture TEXT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN gesture_error INT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag1 TEXT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag2 INT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag3 TEXT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag4 INT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag5 TEXT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag6 INT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag7 TEXT;");
			db.execSQL("alter table "+TB_USER+" ADD COLUMN ext_flag8 INT;");

			// Sync, and Pull below, only gain ext_flag3 to ext_flag8, so their version-2 form
			// already had ext_flag1 and ext_flag2.
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag3 TEXT;");
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag4 INT;");
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag5 TEXT;");
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag6 INT;");
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag7 TEXT;");
			db.execSQL("alter table "+TB_SYNC+" ADD COLUMN ext_flag8 INT;");

			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag3 TEXT;");
			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag4 INT;");
			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag5 TEXT;");
			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag6 INT;");
			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag7 TEXT;");
			db.execSQL("alter table "+TB_Pull+" ADD COLUMN ext_flag8 INT;");
		}
    }
}
