/*
 * Opens a separate SQLite database file for each username and keeps its schema at the version held
 * in versionCode. For a new file SQLiteOpenHelper calls onCreate, which builds every table in its
 * current form in one pass. For a file stamped with a lower version it calls onUpgrade, which runs
 * each migration step newer than that version, oldest first. The table-name fields are spliced
 * into statements on both paths, while many older upgrade statements spell their table names out.
 * Apart from its constructor the class has only these two callbacks, and they create, alter and
 * copy tables but run no queries for callers.
 */
package com.weldario.mark.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldario.mark.common.utils.CommUtils;

/**
 * Both callbacks run inside a transaction that SQLiteOpenHelper opens when the database is first
 * requested. An exception from any execSQL therefore rolls back the whole callback and leaves the
 * stored version unchanged, so the next open retries it.
 */
public class MarkDBHelper extends SQLiteOpenHelper {
    /**
     * The table-name fields are public and not final, and the SQL in this class reads them only
     * when onCreate or onUpgrade runs. Statements that spell a name out, such as "User" or "Data"
     * in the early upgrade steps, do not follow a change to these fields.
     */
    public static String TB_DATA = "Data";
    public static String TB_DRAFT_DATA = "DraftData";//草稿数据
    public static String TB_TRASH_DATA = "TrashData";//回收站数据
    public static String TB_USER = "User";
    public static String TB_NEWUSER = "NewUser";
    public static String TB_NEWPROFILE = "NewProfile";
    /**
     * SyncNew is the table that upgrade step 23 builds. The older table it copies from is named
     * Sync and appears in this class only as literal text.
     */
    public static String TB_SYNC = "SyncNew";
    public static String TB_Pull = "Pull";
    public static String TB_TAG = "Tag";

    public static String TB_REMIND = "Remind";
    public static String TB_FRIEND = "Friend";
    public static String TB_FRIENDDATA = "FriendData";
    public static String TB_DATATAG = "DataTag";
    public static String TB_USERTAG = "UserTag";
    public static String TB_PUBLISH = "Publish";
    public static String TB_PUBLISH_PULL = "PublishPull";
    public static String TB_Profile = "Profile";
    public static String TB_SETTING_NEW = "NewSetting";
    public static String TB_HINT = "Hint";

    public static String TB_NOTEBOOK = "Notebook";
    public static String TB_MARK_DATA = "MarkData";



    public static String TB_PUSH = "Push";

    /**
     * SQLiteOpenHelper stores this in the file once onCreate or onUpgrade succeeds. Raising it to
     * N makes existing files run onUpgrade with their old number, so each raise needs a matching
     * if (oldVersion < N) block at the end of onUpgrade and the same schema change in onCreate.
     */
    private static int versionCode = 31;
    /**
     * Prefix of the file name; the constructor appends the adjusted username and ".db".
     */
    private static String DB_NAME = "mark_";


    public MarkDBHelper(Context context, String username) {
        // super only records the name and version; the file is opened, created or upgraded on the
        // first getWritableDatabase or getReadableDatabase call. The context passed on comes from
        // CommUtils.getContext(), and the null factory selects the default cursor.
        super(CommUtils.getContext(), DB_NAME.concat(username.replace("@", "._")).concat(".db"), null, versionCode);

    }

    /**
     * Runs once, for a file that has no version yet, and the file is then stamped with
     * versionCode, so onUpgrade never runs for it. Every column an upgrade step adds must
     * therefore also appear here, or new installs and upgraded installs end up with different
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Most TEXT columns are NOT NULL with default '', so an insert that omits them stores an
        // empty string. The default covers only omitted columns: passing null explicitly is
        // rejected. INT columns without a default stay NULL, while isDeleted and isTop start at 0.
        // data_id is the key, so a second row with the same data_id fails unless the insert uses a
        // conflict clause such as REPLACE.
        String sql01 = "CREATE TABLE if not exists " + TB_DATA
                + " (data_id TEXT ,"
                + "data_title TEXT NOT NULL DEFAULT '',"
                + "data_content TEXT NOT NULL DEFAULT '',"
                + "create_time INT,"
                + "edit_time INT,"
                + "next_time INT,"
                + "data_tag TEXT NOT NULL DEFAULT '',"
                + "mail_path TEXT NOT NULL DEFAULT '',"
                + "pic_path TEXT NOT NULL DEFAULT '',"
                + "album_path TEXT NOT NULL DEFAULT '',"
                + "share_url TEXT NOT NULL DEFAULT '',"
                + "data_category TEXT NOT NULL DEFAULT '',"
                + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                + "full_content TEXT NOT NULL DEFAULT '',"
                + "sub_other_data TEXT NOT NULL DEFAULT '',"
                + "dataFrom TEXT NOT NULL DEFAULT '',"
                + "dataTo TEXT NOT NULL DEFAULT '',"
                + "shareType TEXT NOT NULL DEFAULT '',"
                + "notebookId TEXT NOT NULL DEFAULT '',"
                + "isDeleted INT DEFAULT (0),"
                + "isTop INT DEFAULT (0),"
                + "primary key (data_id))";
        db.execSQL(sql01);

//添加草稿数据表
        String sql011 = "CREATE TABLE  if not exists " + TB_DRAFT_DATA + " (data_id TEXT," +
                "data_title TEXT NOT NULL DEFAULT '',"
                + "data_content TEXT NOT NULL DEFAULT '',"
                + "create_time INT,"
                + "edit_time INT,"
                + "next_time INT,"
                + "data_tag TEXT NOT NULL DEFAULT '',"
                + "mail_path TEXT NOT NULL DEFAULT '',"
                + "pic_path TEXT NOT NULL DEFAULT '',"
                + "album_path TEXT NOT NULL DEFAULT '',"
                + "share_url TEXT NOT NULL DEFAULT '',"
                + "data_category TEXT NOT NULL DEFAULT '',"
                + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                + "full_content TEXT NOT NULL DEFAULT '',"
                + "sub_other_data TEXT NOT NULL DEFAULT '',"
                + "dataFrom TEXT NOT NULL DEFAULT '',"
                + "dataTo TEXT NOT NULL DEFAULT '',"
                + "shareType TEXT NOT NULL DEFAULT '',"
                + "notebookId TEXT NOT NULL DEFAULT '',"
                + "primary key (data_id))";
        // DraftData repeats Data's columns except isDeleted and isTop, so rows moved between the
        // two tables need an explicit column list rather than SELECT *.
        db.execSQL(sql011);

        //新建回收站表
        String sql012 = "CREATE TABLE  if not exists " + TB_TRASH_DATA + " (data_id TEXT," +
                "data_title TEXT NOT NULL DEFAULT '',"
                + "data_content TEXT NOT NULL DEFAULT '',"
                + "create_time INT,"
                + "edit_time INT,"
                + "data_tag TEXT NOT NULL DEFAULT '',"
                + "mail_path TEXT NOT NULL DEFAULT '',"
                + "pic_path TEXT NOT NULL DEFAULT '',"
                + "album_path TEXT NOT NULL DEFAULT '',"
                + "share_url TEXT NOT NULL DEFAULT '',"
                + "data_category TEXT NOT NULL DEFAULT '',"
                + "next_time INT,"
                + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                + "full_content TEXT NOT NULL DEFAULT '',"
                + "sub_other_data TEXT NOT NULL DEFAULT '',"
                + "dataFrom TEXT NOT NULL DEFAULT '',"
                + "dataTo TEXT NOT NULL DEFAULT '',"
                + "shareType TEXT NOT NULL DEFAULT '',"
                + "primary key (data_id))";
        // TrashData also lacks notebookId, isDeleted and isTop, and places next_time later in its
        // column order than Data does. Copies from Data therefore have to name their columns.
        db.execSQL(sql012);


        // User is keyed by username. NewUser below holds the same kind of columns keyed by userid,
        // and adds loginname, gesture_type, userqq, userfb, isVip, expireVip and expiredate.
        String sql02 = "CREATE TABLE  if not exists " + TB_USER
                + " (username TEXT,"
                + "nickname TEXT NOT NULL DEFAULT '',"
                + "pwd TEXT NOT NULL DEFAULT '',"
                + "seckey TEXT NOT NULL DEFAULT '',"
                + "icon TEXT NOT NULL DEFAULT '',"
                + "intro TEXT NOT NULL DEFAULT '',"
                + "email TEXT NOT NULL DEFAULT '',"
                + "sync_time TEXT NOT NULL DEFAULT '',"
                + "min_version INT,"
                + "max_version INT,"
                + "friendUpdateTime INT,"
                + "gesture TEXT NOT NULL DEFAULT '',"
                + "gesture_error INT,"
                + "phoneNumber TEXT NOT NULL DEFAULT '',"
                + "useremail TEXT NOT NULL DEFAULT '',"
                + "userwx TEXT NOT NULL DEFAULT '',"
                + "regType INT,"
                + "primary key (username))";
        db.execSQL(sql02);
        String sqluser = "CREATE TABLE if not exists " + TB_NEWUSER
                + " (userid TEXT,"
                + "username TEXT NOT NULL DEFAULT '',"
                + "loginname TEXT NOT NULL DEFAULT '',"
                + "nickname TEXT NOT NULL DEFAULT '',"
                + "pwd TEXT NOT NULL DEFAULT '',"
                + "seckey TEXT NOT NULL DEFAULT '',"
                + "icon TEXT NOT NULL DEFAULT '',"
                + "intro TEXT NOT NULL DEFAULT '',"
                + "email TEXT NOT NULL DEFAULT '',"
                + "sync_time TEXT NOT NULL DEFAULT '',"
                + "min_version INT,"
                + "max_version INT,"
                + "friendUpdateTime INT,"
                + "gesture TEXT NOT NULL DEFAULT '',"
                + "gesture_type TEXT NOT NULL DEFAULT '',"
                + "gesture_error INT,"
                + "phoneNumber TEXT NOT NULL DEFAULT '',"
                + "useremail TEXT NOT NULL DEFAULT '',"
                + "userwx TEXT NOT NULL DEFAULT '',"
                + "userqq TEXT NOT NULL DEFAULT '',"
                + "userfb TEXT NOT NULL DEFAULT '',"
                + "regType INT,"
                +"isVip INT,"
                +"expireVip TEXT NOT NULL DEFAULT '',"
                + "expiredate TEXT NOT NULL DEFAULT '',"
                + "primary key (userid))";
        db.execSQL(sqluser);
        // Profile is keyed by userName. NewProfile below drops nickName, email and phoneNumber,
        // adds favoritebookOrder and is keyed by userid.
        String sql03 = "CREATE TABLE if not exists " + TB_Profile
                + " (userName TEXT,"
                + "nickName TEXT NOT NULL DEFAULT '',"
                + "intro TEXT NOT NULL DEFAULT '',"
                + "email TEXT NOT NULL DEFAULT '',"
                + "headImg TEXT NOT NULL DEFAULT '',"
                + "phoneNumber TEXT NOT NULL DEFAULT '',"
                + "gender TEXT NOT NULL DEFAULT '',"
                + "star TEXT NOT NULL DEFAULT '',"
                + "profession TEXT NOT NULL DEFAULT '',"
                + "templateId TEXT NOT NULL DEFAULT '',"
                + "notebookOrder TEXT NOT NULL DEFAULT '',"
                + "extData TEXT NOT NULL DEFAULT '',"
                + "primary key (userName))";
        db.execSQL(sql03);
        // favoritebookOrder is the one text column here without NOT NULL, so it alone accepts an
        // explicit null.
        String sqlprofile = "CREATE TABLE  if not exists " + TB_NEWPROFILE
                + " (userid TEXT,"
                + "intro TEXT NOT NULL DEFAULT '',"
                + "headImg TEXT NOT NULL DEFAULT '',"
                + "gender TEXT NOT NULL DEFAULT '',"
                + "star TEXT NOT NULL DEFAULT '',"
                + "profession TEXT NOT NULL DEFAULT '',"
                + "templateId TEXT NOT NULL DEFAULT '',"
                + "notebookOrder TEXT NOT NULL DEFAULT '',"
                + "favoritebookOrder TEXT DEFAULT '',"
                + "extData TEXT NOT NULL DEFAULT '',"
                + "primary key (userid))";
        db.execSQL(sqlprofile);
        // AUTOINCREMENT never reuses an _id, even after rows are deleted, so ordering by _id gives
        // insertion order. Only _id is a key, so the same data_id may appear in several rows.
        // error starts at 0.
        String sql04 = "CREATE TABLE if not exists " + TB_SYNC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "data_id TEXT,"
                + "operate TEXT NOT NULL DEFAULT '',"
                + "sync_flag TEXT NOT NULL DEFAULT '',"
                + "error INT DEFAULT (0))";
        db.execSQL(sql04);

        // Pull keeps one row per data_id; error starts at 0.
        String sql05 = "CREATE TABLE  if not exists " + TB_Pull
                + " (data_id TEXT,"
                + "version INT NOT NULL DEFAULT '',"
                + "operate TEXT NOT NULL DEFAULT '',"
                + "folder TEXT NOT NULL DEFAULT '',"
                + "error INT DEFAULT (0),"
                + "email TEXT NOT NULL DEFAULT '',"
                + "primary key (data_id))";
        db.execSQL(sql05);

        // Tag is keyed by tag_name alone, so each name appears at most once.
        String sqltag = "CREATE TABLE if not exists " + TB_TAG
                + " (tag_name TEXT,"
                + "create_time INT,"
                + "tag_count INT,"
                + "primary key (tag_name))";
        db.execSQL(sqltag);
        // Remind has no pic_path, album_path, sub_other_data, notebookId or isTop, so copies
        // between Remind and Data need an explicit column list.
        String sqlremind = "CREATE TABLE  if not exists " + TB_REMIND
                + " (data_id TEXT,"
                + "data_title TEXT NOT NULL DEFAULT '',"
                + "data_content TEXT NOT NULL DEFAULT '',"
                + "full_content TEXT NOT NULL DEFAULT '',"
                + "data_tag TEXT NOT NULL DEFAULT '',"
                + "mail_path TEXT NOT NULL DEFAULT '',"
                + "share_url TEXT NOT NULL DEFAULT '',"
                + "data_category TEXT NOT NULL DEFAULT '',"
                + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                + "create_time INT,"
                + "edit_time INT,"
                + "next_time INT,"
                + "dataFrom TEXT NOT NULL DEFAULT '',"
                + "dataTo TEXT NOT NULL DEFAULT '',"
                + "shareType TEXT NOT NULL DEFAULT '',"
                + "isDeleted INT DEFAULT (0),"
                + "primary key (data_id))";
        db.execSQL(sqlremind);

        // userName is both UNIQUE and the primary key, giving one row per userName. No other
        // column has NOT NULL or a default, so they read NULL until written.
        String sql07 = "CREATE TABLE  if not exists " + TB_FRIEND
                + " (userName TEXT UNIQUE,"
                + "nickName TEXT,"
                + "intro TEXT,"
                + "email TEXT,"
                + "phoneNumber TEXT,"
                + "gender TEXT,"
                + "star TEXT,"
                + "profession TEXT,"
                + "tags TEXT,"
                + "headImg TEXT,"
                + "headImgLocal TEXT,"
                + "remarkname TEXT,"
                + "countersign TEXT,"
                + "status TEXT,"
                + "countersignfrom TEXT,"
                + "addstatus TEXT,"
                + "create_time INT,"
                + "primary key (userName))";
        db.execSQL(sql07);

        // The name is written out here; it equals TB_FRIENDDATA. Unlike Data, no column has a
        // default, so omitted values are stored as NULL.
        String sql08 = "CREATE TABLE  if not exists  FriendData"
                + " (data_id TEXT,"
                + "data_title TEXT,"
                + "data_content TEXT,"
                + "create_time INT,"
                + "edit_time INT,"
                + "data_tag TEXT,"
                + "mail_path TEXT,"
                + "share_url TEXT,"
                + "data_category TEXT,"
                + "next_time INT,"
                + "sub_meta_data TEXT,"
                + "full_content TEXT,"
                + "dataFrom TEXT,"
                + "dataTo TEXT,"
                + "shareType TEXT,"
                + "primary key (data_id))";
        db.execSQL(sql08);

        // The key is the pair (data_id, tag_name): one data_id can carry many tags and one tag
        // many data_ids, but inserting the same pair twice fails unless a conflict clause is used.
        String sqlDataTag = "CREATE TABLE if not exists " + TB_DATATAG
                + " (data_id TEXT ,"
                + "tag_name TEXT NOT NULL DEFAULT '',"
                + "status TEXT NOT NULL DEFAULT '',"
                + "create_time INT ,"
                + "primary key (data_id,tag_name) )";
        db.execSQL(sqlDataTag);
        // Same pairing rule as DataTag, keyed by (user_name, tag_name).
        String sqlUserTag = "CREATE TABLE if not exists "
                + TB_USERTAG
                + "(user_name TEXT ,"
                + "tag_name TEXT NOT NULL DEFAULT '',"
                + "tag_from TEXT NOT NULL DEFAULT '',"
                + "email TEXT NOT NULL DEFAULT '',"
                + "status TEXT NOT NULL DEFAULT '',"
                + "create_time INT ,"
                + "primary key (user_name,tag_name) )";
        db.execSQL(sqlUserTag);
        // NewSetting has no primary key or unique constraint, so the same key can be stored in
        // several rows. The Setting table of upgrade step 9 keys on key instead.
        String sqlnewSetting = "CREATE TABLE if not exists " + TB_SETTING_NEW
                + " (key TEXT,"
                + "value TEXT NOT NULL DEFAULT '',"
                + "status TEXT NOT NULL DEFAULT '',"
                + "themeId TEXT NOT NULL DEFAULT '',"
                + "modify_time INT ,"
                + "create_time INT )";
        db.execSQL(sqlnewSetting);
        // hintid comes from AUTOINCREMENT and is the only key, so identical hints can be stored
        // more than once.
        String sqlHint = "CREATE TABLE  if not exists " + TB_HINT
                + " (hintid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "hintType TEXT NOT NULL DEFAULT '',"
                + "status TEXT NOT NULL DEFAULT '',"
                + "hintContent TEXT NOT NULL DEFAULT '',"
                + "create_time INT )";
        db.execSQL(sqlHint);
        // Notebook keeps one row per data_id; isMain starts at 0.
        String sqlNotebook = "CREATE TABLE if not exists " + TB_NOTEBOOK
                + " (data_id text,"
                + "bookname text NOT NULL DEFAULT '',"
                + "isMain INT DEFAULT (0),"
                + "seckey TEXT NOT NULL DEFAULT '',"
                + "coverInfo TEXT NOT NULL DEFAULT '',"
                + "ntype TEXT NOTE NULL DEFAULT '',"
                + "open TEXT NOT NULL DEFAULT '',"
                + "primary key (data_id))";
        db.execSQL(sqlNotebook);

        // MarkData has the same definition as upgrade step 22, so new and upgraded files get
        // identical columns. contentId and originId appear in no other table.
        String sqlMarkData = "CREATE TABLE if not exists " + TB_MARK_DATA
                + " (data_id TEXT ,"
                + "data_category TEXT NOT NULL DEFAULT '',"
                + "data_title TEXT NOT NULL DEFAULT '',"
                + "data_content TEXT NOT NULL DEFAULT '',"
                + "full_content TEXT NOT NULL DEFAULT '',"
                + "create_time INT,"
                + "edit_time INT,"
                + "mail_path TEXT NOT NULL DEFAULT '',"
                + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                + "sub_other_data TEXT NOT NULL DEFAULT '',"
                + "data_tag TEXT NOT NULL DEFAULT '',"
                + "dataFrom TEXT NOT NULL DEFAULT '',"
                + "dataTo TEXT NOT NULL DEFAULT '',"
                + "shareType TEXT NOT NULL DEFAULT '',"
                + "isDeleted INT DEFAULT (0),"
                + "contentId TEXT NOT NULL DEFAULT '',"
                + "originId TEXT NOT NULL DEFAULT '',"
                + "primary key (data_id))";
        db.execSQL(sqlMarkData);

        // Push orders messages by the AUTOINCREMENT _id. Every other column is NOT NULL text with
        // default '', including push_time and push_read_status.
        String sql_push = "CREATE TABLE if not exists " + TB_PUSH
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "push_logo TEXT NOT NULL DEFAULT ''," //消息logo
                + "push_dataid TEXT NOT NULL DEFAULT ''," //消息dataid
                + "push_title TEXT NOT NULL DEFAULT ''," //消息标题
                + "push_content TEXT NOT NULL DEFAULT ''," //消息内容
                + "push_time TEXT NOT NULL DEFAULT ''," //消息时间
                + "push_uid TEXT NOT NULL DEFAULT ''," //消息发送者id
                + "push_read_status TEXT NOT NULL DEFAULT ''," //消息是否已读
                + "push_msg_url TEXT NOT NULL DEFAULT ''," //消息跳转网页链接
                + "push_msg_type TEXT NOT NULL DEFAULT '')"; //消息跳转类型
        db.execSQL(sql_push);
    }

    /**
     * The steps are cumulative, not a switch. Each if compares against the stored version, so a
     * file at version 12 runs every block from oldVersion < 13 through oldVersion < 31, in the
     * order written. Later blocks rely on tables built by earlier ones; for example, step 19
     * alters Notebook and NewUser, which steps 15 and 18 create.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Versions 12, 20 and 26 have no block of their own. A file at 19 or 20, for example,
        // starts with the oldVersion < 21 block.
        if (oldVersion < 6) {
            // ALTER TABLE ... ADD COLUMN fails when the column already exists, so each alter must
            // run at most once per file; the version checks provide that.
            db.execSQL("alter table User ADD COLUMN seckey TEXT;");
            db.execSQL("CREATE TABLE  if not exists  Remind (_id INTEGER PRIMARY KEY AUTOINCREMENT,data_id TEXT,data_title TEXT,data_content TEXT,full_content TEXT,data_tag TEXT,mail_path TEXT,share_url TEXT,data_category TEXT,sub_meta_data TEXT,create_time INT,edit_time INT,next_time INT)");
            // Copies only rows whose data_category is exactly '1002', and Data itself is left
            // unchanged. With no target column list, the 13 selected columns fill Remind's columns
            // by position, so both lists must keep the same order.
            db.execSQL("insert into Remind select _id,data_id,data_title,data_content,full_content,data_tag,mail_path,share_url,data_category,sub_meta_data,create_time,edit_time,next_time from Data where data_category = '1002';");
        }
        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE  if not exists  Friend (_id INTEGER PRIMARY KEY AUTOINCREMENT,userName TEXT,nickName TEXT,intro TEXT,email TEXT,phoneNumber TEXT,gender TEXT,star TEXT,profession TEXT,tags TEXT,headImg TEXT,headImgLocal TEXT,remarkname TEXT,countersign TEXT,status TEXT,create_time INT)");
            db.execSQL("CREATE TABLE  if not exists  Publish (_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,nickname TEXT,pwd TEXT,seckey TEXT,icon TEXT,intro TEXT,email TEXT,sync_time TEXT,min_version INT,max_version INT,gesture TEXT,gesture_error INT)");
            db.execSQL("alter table Pull ADD COLUMN email TEXT;");
            db.execSQL("alter table User ADD COLUMN friendUpdateTime INT;");
        }
        if (oldVersion < 8) {
            // SQLite column names are case-insensitive, so DataTo here is the column that later
            // statements call dataTo. data_id is UNIQUE, so a repeated data_id is rejected.
            db.execSQL("CREATE TABLE  if not exists  FriendData (_id INTEGER PRIMARY KEY AUTOINCREMENT,data_id TEXT UNIQUE,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,data_tag TEXT,mail_path TEXT,share_url TEXT,data_category TEXT,next_time INT,sub_meta_data TEXT,full_content TEXT,dataFrom TEXT,DataTo TEXT,shareType TEXT)");
            db.execSQL("CREATE TABLE if not exists DataTag(data_id TEXT ,tag_name TEXT ,status TEXT ,create_time INT ,primary key (data_id,tag_name) )");
            db.execSQL("CREATE TABLE if not exists UserTag(user_name TEXT ,tag_name TEXT ,tag_from TEXT ,email TEXT ,status TEXT ,create_time INT ,primary key (user_name,tag_name) )");
            db.execSQL("alter table Profile ADD COLUMN templateId TEXT;");
            db.execSQL("alter table Data ADD COLUMN shareType TEXT;");
            db.execSQL("alter table Data ADD COLUMN dataFrom TEXT;");
            db.execSQL("alter table Data ADD COLUMN dataTo TEXT;");
            db.execSQL("alter table Remind ADD COLUMN shareType TEXT;");
            db.execSQL("alter table Remind ADD COLUMN dataFrom TEXT;");
            db.execSQL("alter table Remind ADD COLUMN dataTo TEXT;");
            db.execSQL("alter table Friend ADD COLUMN countersignfrom TEXT;");
            db.execSQL("alter table Friend ADD COLUMN addstatus TEXT;");
        }
        if (oldVersion < 9) {
            // Setting keys on key, so each key has one row.
            db.execSQL("CREATE TABLE  if not exists  Setting (key TEXT,value TEXT,status TEXT,modify_time INT ,create_time INT ,primary key (key))");
        }
        if (oldVersion < 10) {
            db.execSQL("CREATE TABLE  if not exists  Hint (hintid INTEGER PRIMARY KEY AUTOINCREMENT,hintType TEXT,status TEXT,hintContent TEXT,create_time INT )");
        }
        if (oldVersion < 11) {
            db.execSQL("CREATE TABLE  if not exists  PublishPull (data_id TEXT,version INT,operate TEXT,folder TEXT,error INT DEFAULT (0),email TEXT,primary key (data_id))");
            // Removes every row from Sync. When a file below version 11 is upgraded in one go,
            // step 23 therefore copies an empty Sync into SyncNew.
            db.execSQL("delete from Sync ;");
        }
        if (oldVersion < 13) {
            // SQLite cannot add a primary key to an existing table. So Data is copied out to
            // DumpData, dropped, recreated with data_id as key and copied back. DISTINCT removes
            // only rows that match in every column. Of rows that share a data_id but differ
            // elsewhere, the one copied last (latest edit_time) replaces the others in DumpData.
            db.execSQL("CREATE TABLE  if not exists  DumpData (data_id TEXT,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,data_tag TEXT,mail_path TEXT,pic_path TEXT,album_path TEXT,share_url TEXT,data_category TEXT,next_time INT,sub_meta_data TEXT,full_content TEXT,sub_other_data TEXT,dataFrom TEXT,dataTo TEXT,shareType TEXT,primary key (data_id))");
            db.execSQL("INSERT OR REPLACE INTO DumpData (data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom,dataTo,shareType) SELECT DISTINCT data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom,dataTo,shareType FROM Data ORDER BY edit_time ;");
            db.execSQL("drop table Data ;");
            // The rebuilt Data has only these 18 columns, none with a default. Steps 15 and 29
            // later add isDeleted, notebookId and isTop to it.
            db.execSQL("CREATE TABLE  if not exists " + TB_DATA + " (data_id TEXT,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,next_time INT,data_tag TEXT,mail_path TEXT,pic_path TEXT,album_path TEXT,share_url TEXT,data_category TEXT,sub_meta_data TEXT,full_content TEXT,sub_other_data TEXT,dataFrom TEXT,dataTo TEXT,shareType TEXT,primary key (data_id))");
            // DumpData already holds at most one row per data_id, so this plain INSERT cannot
            // collide on the new primary key; DumpData is then dropped.
            db.execSQL("INSERT INTO " + TB_DATA + " (data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom,dataTo,shareType) SELECT DISTINCT data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom,dataTo,shareType FROM DumpData ;");
            db.execSQL("drop table DumpData ;");
        }
        // Both tables get the same 18 columns as the rebuilt Data. Step 21 later adds notebookId
        // to DraftData only, and no later step alters TrashData.
        if (oldVersion < 14) {//添加草稿数据表,回收表
            db.execSQL("CREATE TABLE  if not exists  DraftData (data_id TEXT,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,data_tag TEXT,mail_path TEXT,pic_path TEXT,album_path TEXT,share_url TEXT,data_category TEXT,next_time INT,sub_meta_data TEXT,full_content TEXT,sub_other_data TEXT,dataFrom TEXT,dataTo TEXT,shareType TEXT,primary key (data_id))");
            db.execSQL("CREATE TABLE  if not exists  TrashData (data_id TEXT,data_title TEXT,data_content TEXT,create_time INT,edit_time INT,data_tag TEXT,mail_path TEXT,pic_path TEXT,album_path TEXT,share_url TEXT,data_category TEXT,next_time INT,sub_meta_data TEXT,full_content TEXT,sub_other_data TEXT,dataFrom TEXT,dataTo TEXT,shareType TEXT,primary key (data_id))");
        }
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE User Add COLUMN phoneNumber TEXT;"); //添加用户手机号
            db.execSQL("ALTER TABLE User Add COLUMN regType INT;"); //添加登录方式
            // Rows already in Data read isDeleted as 0 after this alter.
            db.execSQL("ALTER TABLE " + TB_DATA + " Add COLUMN isDeleted INT DEFAULT (0);");
            db.execSQL("ALTER TABLE " + TB_REMIND + " Add COLUMN isDeleted INT DEFAULT (0);");
            // SQLite accepts a NOT NULL column in ADD COLUMN only with a non-NULL default.
            // Existing rows read notebookId as ''.
            db.execSQL("ALTER TABLE Data Add COLUMN notebookId TEXT NOT NULL DEFAULT '';");//添加笔记本id
            // open 列由版本 24 的升级添加
            String sqlNotebook = "CREATE TABLE If not exists " + TB_NOTEBOOK
                    + " (data_id text,"
                    + "bookname text,"
                    + "isMain INT DEFAULT (0),"
                    + "seckey TEXT NOT NULL DEFAULT '',"
                    + "coverInfo TEXT NOT NULL DEFAULT '',"
                    + "primary key (data_id))";
            db.execSQL(sqlNotebook);
        }
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE Profile ADD COLUMN notebookOrder TEXT ;");

        }
        if (oldVersion < 17) {
            db.execSQL("ALTER TABLE User ADD COLUMN useremail TEXT ;");
            db.execSQL("ALTER TABLE User ADD COLUMN userwx TEXT ;");

        }
        // None of these columns have NOT NULL or a default. Later steps add userqq (19), userfb
        // (27), expiredate (28), and isVip and expireVip (31).
        if (oldVersion < 18) {
            String sqluser = "CREATE TABLE  if not exists  NewUser"
                    + " (userid TEXT,"//用户id
                    + "username TEXT,"//用户名
                    + "loginname TEXT,"//登录帐号
                    + "nickname TEXT,"
                    + "pwd TEXT,"
                    + "seckey TEXT,"
                    + "icon TEXT,"
                    + "intro TEXT,"
                    + "email TEXT,"
                    + "sync_time TEXT,"
                    + "min_version INT,"
                    + "max_version INT,"
                    + "friendUpdateTime INT,"
                    + "gesture TEXT,"
                    + "gesture_type TEXT,"
                    + "gesture_error INT,"
                    + "phoneNumber TEXT,"//手机号
                    + "useremail TEXT,"//邮箱
                    + "userwx TEXT,"//微信
                    + "regType INT,"//注册类型
                    + "primary key (userid))";
            db.execSQL(sqluser);
            // NewProfile gets favoritebookOrder from step 19.
            String sqlprofile = "CREATE TABLE if not exists " + TB_NEWPROFILE
                    + " (userid TEXT,"//用户id
                    + "intro TEXT,"//个性签名
                    + "headImg TEXT,"//头像
                    + "gender TEXT,"//性别
                    + "star TEXT,"//星座
                    + "profession TEXT,"//职业
                    + "templateId TEXT,"//主题
                    + "notebookOrder TEXT ,"//笔记本排序
                    + "extData TEXT,"//扩展字段
                    + "primary key (userid))";
            db.execSQL(sqlprofile);
        }
        if (oldVersion < 19) {

            db.execSQL("ALTER TABLE " + TB_NEWUSER + " ADD COLUMN userqq TEXT DEFAULT '';");

            db.execSQL("ALTER TABLE " + TB_NOTEBOOK + " ADD COLUMN ntype TEXT DEFAULT '';");

            db.execSQL("ALTER TABLE " + TB_NEWPROFILE + " ADD COLUMN favoritebookOrder TEXT DEFAULT '';");

        }
        // Alters the DraftData table created in step 14; TrashData keeps its columns.
        if (oldVersion < 21) {
            db.execSQL("ALTER TABLE " + TB_DRAFT_DATA + " ADD COLUMN notebookId TEXT NOT NULL DEFAULT '';");
        }

        if (oldVersion < 22) {
            String sqlMarkData = "CREATE TABLE if not exists " + TB_MARK_DATA
                    + " (data_id TEXT ,"
                    + "data_category TEXT NOT NULL DEFAULT '',"
                    + "data_title TEXT NOT NULL DEFAULT '',"
                    + "data_content TEXT NOT NULL DEFAULT '',"
                    + "full_content TEXT NOT NULL DEFAULT '',"
                    + "create_time INT,"
                    + "edit_time INT,"
                    + "mail_path TEXT NOT NULL DEFAULT '',"
                    + "sub_meta_data TEXT NOT NULL DEFAULT '',"
                    + "sub_other_data TEXT NOT NULL DEFAULT '',"
                    + "data_tag TEXT NOT NULL DEFAULT '',"
                    + "dataFrom TEXT NOT NULL DEFAULT '',"
                    + "dataTo TEXT NOT NULL DEFAULT '',"
                    + "shareType TEXT NOT NULL DEFAULT '',"
                    + "isDeleted INT DEFAULT (0),"
                    + "contentId TEXT NOT NULL DEFAULT '',"
                    + "originId TEXT NOT NULL DEFAULT '',"
                    + "primary key (data_id))";
            db.execSQL(sqlMarkData);

        }
        if (oldVersion < 23) {
            String sql04 = "CREATE TABLE if not exists " + TB_SYNC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "data_id TEXT,"
                    + "operate TEXT NOT NULL DEFAULT '',"
                    + "sync_flag TEXT NOT NULL DEFAULT '',"
                    + "error INT DEFAULT (0))";
            db.execSQL(sql04);
            // SyncNew.sync_flag is NOT NULL, and a NULL selected from Sync is an explicit value
            // that the column default does not replace. NULLs are therefore turned into '' first;
            // otherwise the copy below fails and the whole upgrade rolls back.
            db.execSQL("Update Sync set sync_flag='' where sync_flag is null");
            // _id is left out, so SyncNew assigns fresh ids to the copied rows. The lower-case
            // name sync refers to Sync, because SQLite table names are case-insensitive. Sync
            // itself is kept.
            db.execSQL("INSERT into " + TB_SYNC + " (data_id,operate,sync_flag,error) select data_id,operate,sync_flag,error from sync");
        }
        if (oldVersion < 24) {

            // Existing notebooks read open as ''.
            db.execSQL("ALTER TABLE " + TB_NOTEBOOK + " ADD COLUMN open TEXT DEFAULT '';");

        }

        // Unlike Setting from step 9, this table has no key, so repeated keys are allowed.
        if (oldVersion < 25) {
            String sqlnewSetting = "CREATE TABLE if not exists " + TB_SETTING_NEW
                    + " (key TEXT,"
                    + "value TEXT NOT NULL DEFAULT '',"
                    + "status TEXT NOT NULL DEFAULT '',"
                    + "themeId TEXT NOT NULL DEFAULT '',"
                    + "modify_time INT ,"
                    + "create_time INT )";
            db.execSQL(sqlnewSetting);
        }


        if (oldVersion < 27) {
            db.execSQL("ALTER TABLE " + TB_NEWUSER + " ADD COLUMN userfb TEXT DEFAULT '';");

        }
        if (oldVersion < 28) {
            db.execSQL("ALTER TABLE " + TB_NEWUSER + " ADD COLUMN expiredate TEXT DEFAULT '';");
        }

        if (oldVersion < 29) {

            // Existing Data rows read isTop as 0.
            db.execSQL("ALTER TABLE " + TB_DATA + " Add COLUMN isTop INT DEFAULT (0);");
        }

        if (oldVersion < 30) {

            String sql_push = "CREATE TABLE if not exists " + TB_PUSH
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "push_logo TEXT NOT NULL DEFAULT ''," //消息logo
                    + "push_dataid TEXT NOT NULL DEFAULT ''," //消息dataid
                    + "push_title TEXT NOT NULL DEFAULT ''," //消息标题
                    + "push_content TEXT NOT NULL DEFAULT ''," //消息内容
                    + "push_time TEXT NOT NULL DEFAULT ''," //消息时间
                    + "push_uid TEXT NOT NULL DEFAULT ''," //消息发送者id
                    + "push_read_status TEXT NOT NULL DEFAULT ''," //消息是否已读
                    + "push_msg_url TEXT NOT NULL DEFAULT ''," //消息跳转网页链接
                    + "push_msg_type TEXT NOT NULL DEFAULT '')"; //消息跳转类型
            db.execSQL(sql_push);

        }

        // Users already in NewUser read isVip as 0 and expireVip as '' once these alters run.
        if(oldVersion < 31){
            db.execSQL("ALTER TABLE " + TB_NEWUSER + " Add COLUMN isVip INT DEFAULT (0);");
            db.execSQL("ALTER TABLE " + TB_NEWUSER + " ADD COLUMN expireVip TEXT DEFAULT '';");
        }
    }
}
