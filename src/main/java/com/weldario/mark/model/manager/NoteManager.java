/*
 * Creates, edits, drafts, lists and bookmarks notes for the current user by copying NoteDataInfo
 * objects into DbDataInfo rows. DataManager, DBManager, TagManager and MailManager store those
 * rows. Most writes run on an AsyncTaskUtils thread and report through ICallBack. A committed save
 * deletes the draft row with the same id and then asks BaseWorker to build the note's mail, either
 * at once or delayed. Every read passes each row through CacheManager.recoveryDataInfo before
 * turning it into a NoteDataInfo or JsonDataInfo. Shortcuts are kept as a JSON array of data ids
 * in the user's profile extData. The DataInfo methods convert their argument and reuse the same
 * save paths.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * 笔记(1001)的新增、编辑、草稿、查询与快捷方式
 */
public class NoteManager {
    /**
     * Key in the profile extData JSON that holds the shortcut id array; getShortcutIds reads it
     * and updateShortcut overwrites it whole.
     */
    private static final String SHORTCUTS = "shortcuts";

    /**
     * 主题笔记(ntype非空且不为note)返回JsonDataInfo，其余为NoteDataInfo
     */
    private static NoteDataInfo toNoteDataInfo(DbDataInfo dbDataInfo) {
        // The row is first read as a plain note only to inspect ntype; for a themed note a second
        // object is built from the same row, and it can be returned as NoteDataInfo because
        // JsonDataInfo is its subtype.
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        // ntype null, "" or "note" keeps the plain note; any other value, e.g. "card", yields a
        // JsonDataInfo.
        if (noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty() && !noteDataInfo.ntype.equals("note")) {
            JsonDataInfo jsonDataInfo = new JsonDataInfo();
            jsonDataInfo.init(dbDataInfo);
            return jsonDataInfo;
        }
        return noteDataInfo;
    }

    /**
     * A null list gives an empty list, not null, so list callbacks always receive a list; the row
     * order of dbList is kept.
     */
    private static ArrayList<BaseDataInfo> toNoteList(ArrayList<DbDataInfo> dbList) {
        ArrayList<BaseDataInfo> noteList = new ArrayList<BaseDataInfo>();
        if (dbList != null) {
            for (DbDataInfo dbDataInfo : dbList) {
                CacheManager.recoveryDataInfo(dbDataInfo);
                noteList.add(toNoteDataInfo(dbDataInfo));
            }
        }
        return noteList;
    }

    /**
     * Unlike toNoteDataInfo this always returns a plain NoteDataInfo, even for a themed note; it
     * returns null when no row has the id.
     */
    public static NoteDataInfo getNoteDataInfoById(String dataId) {
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null) {
            return null;
        }
        CacheManager.recoveryDataInfo(dbDataInfo);
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        return noteDataInfo;
    }

    /**
     * 新增笔记，回调得到新笔记的dataId。已有ID而数据表中不存在时(来自草稿)沿用该ID，否则取新ID
     */
    public static void asyncAddNoteData(final NoteDataInfo note, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the worker thread, so this failure also reaches the
                // callback from that thread.
                if (note == null) {
                    callBack.onFailed("note is null");
                    return;
                }
                UserInfo user = UserManager.getInstance().getUserInfo();
                // The incoming id is kept before it may be replaced, so the draft deleted after
                // the insert is the one this note came from.
                String draftId = note.dataId;
                long now = System.currentTimeMillis();
                // An existing create time (e.g. from a draft) is kept; only an unset one takes the
                // current time.
                if (note.createTime == 0) {
                    note.createTime = now;
                }
                // A fresh id is taken when there is none or when a stored row already uses it, so
                // adding never overwrites a note; with now = 5000 the id becomes "1001_5000".
                if (note.dataId == null || note.dataId.isEmpty()
                        || DataManager.getDbDataInfoById(note.dataId) != null) {
                    note.dataId = "1001_" + now;
                }
                note.editTime = now;
                note.dataCategory = "1001";
                if (note.notebookId == null || note.notebookId.isEmpty()) {
                    note.notebookId = NotebookManager.getMainNoteBook().bookId;
                }
                // Both friend lists are replaced, discarding anything the caller put there, and
                // hold the user's email only when it is non-empty.
                note.fromFriendList = new ArrayList<String>();
                note.toFriendList = new ArrayList<String>();
                if (user.email != null && !user.email.isEmpty()) {
                    note.fromFriendList.add(user.email);
                    note.toFriendList.add(user.email);
                }
                DbDataInfo dbDataInfo = new DbDataInfo();
                note.initDbDataInfo(dbDataInfo);
                // The mail path is computed from the filled row, so it must follow initDbDataInfo.
                dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);
                // Insert, tag, drop the draft, then broadcast the build, so the worker sees the
                // stored row.
                DBManager.getDataDAO(CommUtils.getContext(), user.userid).addData(dbDataInfo);
                TagManager.addDataTag(dbDataInfo);
                DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(draftId);
                BaseWorker.broadcastBuildData(user.userid, dbDataInfo.dataId);
                // The callback gets the final id, which can differ from the one the caller passed
                // in.
                callBack.onSuccess(note.dataId);
            }
        });
    }

    public static void asyncEditNoteData(final NoteDataInfo note, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // saveNote returns "" only for a null note, which is what the failure message
                // reports.
                String dataId = saveNote(note);
                if (dataId.isEmpty()) {
                    callBack.onFailed("note is null");
                    return;
                }
                // The mail is built right away, unlike editNoteDataDelay.
                BaseWorker.broadcastBuildData(UserManager.getInstance().getUserInfo().userid, dataId);
                callBack.onSuccess(dataId);
            }
        });
    }

    /** Sets the edit time; a new note gets its id (and create time, when unset) from it. */
    private static void stampEdit(NoteDataInfo note) {
        note.editTime = System.currentTimeMillis();
        if (note.dataId == null || note.dataId.isEmpty()) {
            // The id is derived from the create time, not the edit time: a new note with
            // createTime 5000 gets "1001_5000" whenever it is saved.
            note.createTime = note.createTime == 0 ? note.editTime : note.createTime;
            note.dataId = "1001_" + note.createTime;
            note.dataCategory = "1001";
        }
    }

    /**
     * 写入编辑后的笔记并返回其dataId，note为null时返回""
     */
    private static String saveNote(NoteDataInfo note) {
        if (note == null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        // Stamping comes first because the row lookup below needs the id it may assign.
        stampEdit(note);
        // Only an empty recipient list is reset to the user's email; the sender list is left as
        // the caller gave it.
        if (note.toFriendList.isEmpty() && user.email != null && !user.email.isEmpty()) {
            note.toFriendList = new ArrayList<String>();
            note.toFriendList.add(user.email);
        }
        // An existing row is reused so fields that initDbDataInfo does not set keep their stored
        // values.
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(note.dataId);
        if (dbDataInfo == null) {
            dbDataInfo = new DbDataInfo();
        }
        note.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);
        // The mail file is renewed before the row is replaced, using the path just computed.
        MailManager.ReNewMailFile(user.userid, dbDataInfo);
        // replaceData covers both a new and an existing row.
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
        TagManager.addDataTag(dbDataInfo);
        // Any draft autosaved under this id is dropped once the note is committed.
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(dbDataInfo.dataId);
        return dbDataInfo.dataId;
    }

    /**
     * 同步写入编辑内容，稍后由后台生成邮件
     */
    public static String editNoteDataDelay(NoteDataInfo note) {
        // Runs on the caller's thread, with no callback; "" comes back for a null note and then no
        // build is queued.
        String dataId = saveNote(note);
        if (!dataId.isEmpty()) {
            BaseWorker.broadcastDelayBuildData(UserManager.getInstance().getUserInfo().userid, dataId);
        }
        return dataId;
    }

    /**
     * 只改属性(创建时间、置顶、信纸)时的更新
     */
    public static void asyncUpdateNote(final NoteDataInfo note) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(note.dataId);
                // Only an already stored note is updated; for an unknown id nothing happens.
                if (dbDataInfo == null) {
                    return;
                }
                note.editTime = System.currentTimeMillis();
                note.initDbDataInfo(dbDataInfo);
                // Only the meta fields are written: no mail renewal, tagging or build broadcast as
                // in saveNote.
                DataManager.updateMetaInfo(dbDataInfo);
            }
        });
    }

    /**
     * 自动保存为草稿，新笔记在此得到dataId
     */
    public static void autoSaveNote(NoteDataInfo note) {
        if (note == null) {
            return;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        // A new note gets its id here and keeps it on the caller's object, so a later saveNote or
        // asyncAddNoteData reuses it.
        stampEdit(note);
        // A fresh row each time means the draft holds only what the note sets; it goes to the
        // draft table alone, with no mail path or broadcast.
        DbDataInfo dbDataInfo = new DbDataInfo();
        note.initDbDataInfo(dbDataInfo);
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
    }

    /**
     * 笔记列表包含的分类：笔记、图片、提醒与卡片故事，与列表打开的查看页一致
     */
    private static ArrayList<String> noteCategories() {
        // A new list on each call, so callers may change it.
        return new ArrayList<String>(Arrays.asList("1001", "1003", "1002", "1009"));
    }

    private static String orderBy(String sort) {
        // Unknown or null sort keys fall back to newest created first; "edittime" gives "edit_time
        // desc", "title" ascends by title.
        if ("edittime".equals(sort)) {
            return "edit_time desc";
        }
        if ("title".equals(sort)) {
            return "data_title asc";
        }
        return "create_time desc";
    }

    /**
     * 笔记本中的笔记，sort为createtime、edittime或title，置顶的在前
     */
    public static void asyncGetDataByNoteBook(final com.weldario.mark.common.net.ICallBackManager backManager, final String notebookId,
                                              final int jump, final int count, final String sort) {
        // backManager is the common ICallBackManager, written in full because the nested
        // NoteManager.ICallBackManager shadows the import inside this class.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo user = UserManager.getInstance().getUserInfo();
                // The limit text is "offset,count": jump 20 and count 10 give "20,10", skipping 20
                // rows and taking 10.
                ArrayList<DbDataInfo> dbList = DBManager.getDataDAO(CommUtils.getContext(), user.userid)
                        .findDataByNotebookId(notebookId, orderBy(sort), jump + "," + count);
                backManager.onSuccess(toNoteList(dbList));
            }
        });
    }

    /**
     * 创建时间在timeFrom..timeTo内的笔记(0表示不限)，count为0时不分页
     */
    public static void asyncGetDataByCalendar(final Boolean includeSecret, final int jump, final int count,
                                              final long timeFrom, final long timeTo, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Filtering by secrecy, category and time range is left to DataManager; this only
                // converts the rows.
                callBack.onSuccess(toNoteList(DataManager.getDbDataByLimit(includeSecret, noteCategories(),
                        timeFrom, timeTo, jump, count)));
            }
        });
    }

    public static void asyncGetDataByTag(final Boolean includeSecret, final String tag, final int jump,
                                         final int count, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Same as the calendar query, filtered by tag instead of time.
                callBack.onSuccess(toNoteList(DataManager.getDbDataByTag(includeSecret, noteCategories(), tag, jump, count)));
            }
        });
    }

    private static ArrayList<String> getShortcutIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // Returns an empty list when no shortcut array has been stored.
        JSONArray array = (JSONArray) UserManager.getProfileExtData(SHORTCUTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    /**
     * 快捷方式中仍存在(未删除)的笔记，按保存的顺序
     */
    public static ArrayList<NoteDataInfo> getShortcutList() {
        ArrayList<NoteDataInfo> list = new ArrayList<NoteDataInfo>();
        for (String dataId : getShortcutIds()) {
            DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
            // Ids whose row is absent or flagged deleted are skipped but stay in the stored list;
            // stored [a, b, c] with b deleted gives [a, c].
            if (dbDataInfo != null && dbDataInfo.isDeleted != 1) {
                CacheManager.recoveryDataInfo(dbDataInfo);
                list.add(toNoteDataInfo(dbDataInfo));
            }
        }
        return list;
    }

    public static void updateShortcut(ArrayList<String> dataIds) {
        // Replaces the whole stored list, in the given order.
        UserManager.editProfileExtData(SHORTCUTS, new JSONArray(dataIds));
    }

    public static void addToShortcutBatch(ArrayList<String> dataIds) {
        // New ids are appended in order, and the check sees ids added earlier in the loop: stored
        // [a, b] plus [b, c, c] gives [a, b, c].
        ArrayList<String> ids = getShortcutIds();
        for (String dataId : dataIds) {
            if (!ids.contains(dataId)) {
                ids.add(dataId);
            }
        }
        updateShortcut(ids);
    }

    /**
     * 没有笔记本的笔记归入默认笔记本
     */
    public static void archiveNote() {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The user is checked on the caller's thread, before any background work starts.
        if (userInfo == null || userInfo.userid == null) {
            return;
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Only plain notes (1001) are considered.
                ArrayList<String> categories = new ArrayList<String>();
                categories.add("1001");
                ArrayList<String> dataIds = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                        .findDataIdWithEmptyNotebook(categories);
                if (!dataIds.isEmpty()) {
                    // The default notebook is set up only when there is something to move, then
                    // the notes are moved under that same id.
                    NotebookManager.initDefaultNotebook("1010_1470585600000", 1, "");
                    DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                            .moveDataToNotebook(dataIds, "1010_1470585600000");
                }
            }
        });
    }

    /**
     * 旧版(DataInfo)接口的回调
     */
    public interface ICallBackManager extends com.weldario.mark.common.net.ICallBackManager {
    }

    /**
     * 旧版：保存新笔记，没有笔记本的放入主笔记本，info得到dataId
     */
    public static void addNote(DataInfo info) {
        // The notebook is filled first because editNote passes it to saveNote as is.
        if (info.notebookId == null || info.notebookId.isEmpty()) {
            info.notebookId = NotebookManager.getMainNoteBook().bookId;
        }
        editNote(info);
    }

    public static void editNote(DataInfo info) {
        // Unlike asyncAddNoteData this goes through saveNote, so a row with the same id is
        // replaced rather than given a new id.
        NoteDataInfo note = info.toNoteDataInfo();
        info.dataId = saveNote(note);
        // saveNote stamps the converted note, not info, so the id, category and create time are
        // copied back for the caller.
        info.dataCategory = note.dataCategory;
        info.createTime = note.createTime;
        BaseWorker.broadcastBuildData(UserManager.getInstance().getUserInfo().userid, info.dataId);
    }

    public static void editDraftNote(DataInfo info) {
        NoteDataInfo note = info.toNoteDataInfo();
        // Same copy-back as editNote, but the note goes only to the draft table.
        autoSaveNote(note);
        info.dataId = note.dataId;
        info.dataCategory = note.dataCategory;
        info.createTime = note.createTime;
    }

    public static void releaseDraftNote(DataInfo info) {
        DraftManager.releaseDraftNote(info.toNoteDataInfo());
    }

    public static void deleteNote(DataInfo info) {
        // The draft is released before the note is moved through TrashManager by its single id.
        releaseDraftNote(info);
        TrashManager.deleteTrashData(new ArrayList<String>(Arrays.asList(info.dataId)));
    }

    public static void deleteNote(DataInfo info, String username) {
        // username is not used.
        deleteNote(info);
    }

    /**
     * 旧版：取回笔记的附件(邮件缓存)并重读info，成功时回调"OK"
     */
    public static void asyncGetNoteInfo(final ICallBackManager backManager, final DataInfo info) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(info.dataId);
                if (dbDataInfo == null) {
                    // An unknown id is reported through onSuccess with "FAIL", not onFailed, so
                    // callers must check the string.
                    backManager.onSuccess("FAIL");
                    return;
                }
                // The two-argument form fills the caller's info from the recovered row.
                CacheManager.recoveryDataInfo(dbDataInfo, info);
                backManager.onSuccess("OK");
            }
        });
    }
}
