/*
 * Stores, reads and orders the current user's notebooks, and guards locked notebooks with a shared
 * password. Most methods first fetch the logged-in user and quietly stop when there is none or its
 * id is empty. Writes go through addNotebook or updateNotebook. Each turns a NoteBookInfo into a
 * DbDataInfo row, refreshes the cache, writes both the data table and the notebook table, and
 * broadcasts a rebuild. Display order and the password live in the cached profile from
 * ProfileManager, while failed password attempts are counted in preferences keyed by user id. The
 * async methods run their work through AsyncTaskUtils and report back through an ICallBack.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.DbSettingInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotebookManager {
    /**
     * Last timestamp handed out by addNotebook, read and written only under the class lock so ids
     * stay unique and increasing within this process.
     */
    private static long sLastNotebookTime = 0;

    public static void addNotebook(NoteBookInfo notebookInfo) {
        
        if (null == notebookInfo) {
            CommLog.e("addData datainfo is null");
            return;
        }
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return;
        }

        long currentTime;
        // Take the wall clock, but never less than one past the last value, so two adds in the
        // same millisecond still get different ids: a clock of 5000 after a last value of 5000
        // yields 5001.
        synchronized (NotebookManager.class) {
            currentTime = Math.max(System.currentTimeMillis(), sLastNotebookTime + 1);
            sLastNotebookTime = currentTime;
        }
        // The id, creation time and edit time all share one value, and the id starts with the same
        // text that is stored as dataCategory.
        notebookInfo.bookId = notebookInfo.dataId = "1010_" + currentTime;
        notebookInfo.createTime = currentTime;
        notebookInfo.editTime = currentTime;
        notebookInfo.dataCategory = "1010";
        // The book name doubles as the stored content text.
        notebookInfo.dataContent = notebookInfo.bookname;
        
        // When the user has an email, it is added as both sender and recipient of the record.
        if (user.email != null && !user.email.equals("")) {
            notebookInfo.fromFriendList.add(user.email);
            notebookInfo.toFriendList.add(user.email);
        }
        
        // The generic row is filled from the notebook first, and that filled row is then passed in
        // to derive the mail path.
        DbDataInfo dbDataInfo = new DbDataInfo();
        notebookInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);
        CacheManager.extractDbDataInfoToCache(dbDataInfo);
        // The generic row is written first, then the notebook table; only then is the cover
        // extracted and a rebuild signalled for this book id.
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
        DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).updateData(notebookInfo);
        NotebookWorker.extractCover(dbDataInfo);
        BaseWorker.broadcastBuildData(user.userid, notebookInfo.bookId);
        
    }
    
    /**
     * Adds each notebook in list order on a background task, then calls onSuccess with no
     * arguments. It reports success for an empty list too, and entries that addNotebook skips
     * (null, or no user) do not stop the batch.
     */
    public static void asyncAddNoteBookBatch(final ArrayList<NoteBookInfo> notebookList,
            final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (notebookList.isEmpty()) {
                    backManager.onSuccess();
                    return;
                }
                
                for (NoteBookInfo notebookInfo : notebookList) {
                    addNotebook(notebookInfo);
                }
                
                backManager.onSuccess();
            }
        });
    }
    
    /**
     * Saves changes to an existing notebook: it keeps the id and creation time, stamps a new edit
     * time, and writes the same two tables as addNotebook. Unlike addNotebook, it sends the
     * delayed rebuild broadcast, keys it by dataId and does not re-extract the cover.
     */
    public static void updateNotebook(NoteBookInfo notebookInfo) {
        
        if (null == notebookInfo) {
            return;
        }

        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return;
        }

        notebookInfo.dataCategory = "1010";
        notebookInfo.editTime = System.currentTimeMillis();
        notebookInfo.dataContent = notebookInfo.bookname;

        DbDataInfo dbDataInfo = new DbDataInfo();
        notebookInfo.initDbDataInfo(dbDataInfo);
        CacheManager.extractDbDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
        DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).updateData(notebookInfo);

        BaseWorker.broadcastDelayBuildData(user.userid, notebookInfo.dataId);
    }
    
    /**
     * Deletes one notebook row and hands its id to TrashManager as a one-element list. Null and
     * the single fixed id checked here are refused, so that notebook can never be deleted this
     * way; getNoteBookList also filters that same id out.
     */
    public static void deleteNotebook(String notebookId) {
        
        if (null == notebookId || notebookId.equals("1010_1470585600008")) {
            return;
        }
        
        ArrayList<String> noteBookList = new ArrayList<String>();
        noteBookList.add(notebookId);
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return;
        }

        DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).deleteData(notebookId);
        TrashManager.deleteTrashData(noteBookList);
    }
    
    /**
     * Loads notebooks of the given type off the calling thread, refreshes each one from the cache,
     * and returns them through onSuccess sorted by the saved order.
     */
    public static void asyncGetNotebookListNew(final String ntype, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<NoteBookInfo> notebookList = new ArrayList<NoteBookInfo>();
                ArrayList<String> notebookOrder = getNotebookOrder(ntype);
                ArrayList<NoteBookInfo> result = getNoteBookList(ntype);
                if (null != result && !result.isEmpty()) {
                    for (NoteBookInfo notebookInfo : result) {
                        DbDataInfo dbDataInfo = new DbDataInfo();
                        notebookInfo.initDbDataInfo(dbDataInfo);
                        // Cached fields are pulled back onto each notebook: copy it to a data row,
                        // recover that row from the cache, then re-init the notebook from it.
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        notebookInfo.init(dbDataInfo);
                    }
                }

                // Ids in the saved order are moved one at a time from result to notebookList, and
                // breaking right after remove keeps the for-each from going on over a changed
                // list. Ids with no matching notebook are skipped.
                if (null != notebookOrder && !notebookOrder.isEmpty()) {
                    for (int i = 0; i < notebookOrder.size(); i++) {
                        String noteBookId = notebookOrder.get(i);
                        for (NoteBookInfo notebookInfo : result) {
                            if (notebookInfo.dataId.equals(noteBookId)) {
                                notebookList.add(notebookInfo);
                                result.remove(notebookInfo);
                                break;
                            }
                        }
                    }

                }
                
                // Notebooks missing from the saved order follow in their database order; for
                // example, an order of [B, A] over stored [A, B, C] gives [B, A, C].
                notebookList.addAll(result);
                backManager.onSuccess(notebookList);
            }
        });
    }
    
    /**
     * Returns notebooks of one type from the database. When no user is logged in, or when the
     * query throws, it returns an empty list, and a failure is reported to analytics along with
     * the user's email.
     */
    public static ArrayList<NoteBookInfo> getNoteBookList(String type) {
        
        ArrayList<NoteBookInfo> result = new ArrayList<NoteBookInfo>();

        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return result;
        }
        
        try {
            ArrayList<NoteBookInfo> noteList = DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).findDataByType(type);
            
            // For any type other than favorite, this pass fixes names and filters. The default
            // notebook that still carries the old literal name gets the localized name and is
            // saved, and the notebook whose id deleteNotebook refuses is dropped from the result.
            if (!type.equals("favorite") && !noteList.isEmpty()) {
                ArrayList<NoteBookInfo> recycleList = new ArrayList<NoteBookInfo>();
                for (NoteBookInfo noteBookInfo : noteList) {
                    if (noteBookInfo.bookId.equals("1010_1470585600000") && noteBookInfo.bookname
                    .equals("全部内容")) {
                        noteBookInfo.bookname = CommUtils.getContext().getResources().getString(R.string.unclassified);
                        updateNotebook(noteBookInfo);
                    }
                    
                    if (noteBookInfo.bookId.equals("1010_1470585600008")) {
                        recycleList.add(noteBookInfo);
                    }
                }
                // The matching notebooks are removed after the loop rather than inside it, so the
                // for-each is not disturbed.
                noteList.removeAll(recycleList);
            }

            result.addAll(noteList);
        } catch (Exception e) {
            String eMessage = "getNoteBookListException\n" + user.email;
            MobclickAgent.reportError(CommUtils.getContext(), eMessage);
        }

        return result;
    }

    /**
     * A name is valid only when none of the current user's notebooks already has it; with no user
     * it returns false.
     */
    public static Boolean isValidBookName(String bookName) {
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (null == info || "".equals(info.userid)) {
            return false;
        }
        
        NoteBookInfo bookInfo = DBManager.getNoteBookDAO(CommUtils.getContext(), info.userid)
                .findDataByName(bookName);
        
        return bookInfo == null;
    }
    
    public static NoteBookInfo getNoteBookInfo(String notebookId) {
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return null;
        }
        
        return DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).findDataById(notebookId);
    }
    
    /**
     * If the database has no main notebook, this falls back to the default notebook through
     * initDefaultNotebook, as main and with an empty type.
     */
    public static NoteBookInfo getMainNoteBook() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return null;
        }
        
        NoteBookInfo notebookInfo = DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).findMainNoteBook();
        if (notebookInfo == null) {
            notebookInfo = initDefaultNotebook("1010_1470585600000", 1, "");
        }
        
        return notebookInfo;
    }
    
    public static void setMainNoteBook(String notebookId) {
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return;
        }
        
        if (null == notebookId || notebookId.equals("")) {
            return;
        }
        
        DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).setMainNoteBook(notebookId);
    }

    /**
     * Returns the stored notebook with this id when it exists and its type matches. Otherwise it
     * builds a new one with the localized default name and the default cover, saves it with
     * updateNotebook and returns it. An existing notebook with another type is saved again under
     * the same id with these new fields.
     */
    public static NoteBookInfo initDefaultNotebook(String notebookId, int isMain, String ntype) {
        NoteBookInfo notebookInfo = getNoteBookInfo(notebookId);
        if (notebookInfo == null || !notebookInfo.ntype.equals(ntype)) {
            notebookInfo = new NoteBookInfo();
            notebookInfo.bookname = CommUtils.getContext().getResources().getString(R.string.unclassified);
            notebookInfo.dataId = notebookId;
            notebookInfo.bookId = notebookId;
            notebookInfo.ntype = ntype;
            notebookInfo.isMain = isMain;
            // The default cover is copied from the app assets only when the file is absent. If
            // copying fails, the stack trace is printed and the notebook still points at the
            // expected cover path.
            try {
                File resPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
                if (!resPath.exists()) {
                    resPath.mkdirs();
                }
                File coverPath = new File(ResourceManager.NOTEBOOK_COVER_PATH, "cover_default.png");
                if (!coverPath.exists()) {
                    FileUtils.saveStreamToFile(CommUtils.getContext().getAssets().open(
                            "notebook/cover_default.png"), coverPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFile(ResourceManager.NOTEBOOK_COVER_PATH + File.separator + "cover_default.png");
            notebookInfo.coverInfo.fileInfo = fileInfo;
            updateNotebook(notebookInfo);
        }
        
        return notebookInfo;
    }

    /**
     * Only the default notebook is touched, and only when its name differs from the fixed literal;
     * it is then set to that literal and saved. A null argument throws, since bookId is read
     * directly.
     */
    public static void updateDefaultNotebookName(NoteBookInfo notebookInfo) {

        if (!notebookInfo.bookId.equals("1010_1470585600000")) {
            return;
        }

        if (notebookInfo.bookname.equals("未分类")) {
            return;
        }
        
        notebookInfo.bookname = "未分类";
        updateNotebook(notebookInfo);
    }

    /**
     * A file counts as a cover when its name starts with the cover prefix or ends in .jpg or .png,
     * so any such image in the folder is included. The list is empty when the folder is missing,
     * is not a directory or cannot be read.
     */
    public static ArrayList<File> getCoverList() {
        ArrayList<File> coverList = new ArrayList<File>();
        File resPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
        if (resPath.exists() && resPath.isDirectory() && resPath.canRead()) {
            File[] files = resPath.listFiles();
            for (File file : files) {
                if (file.getName().startsWith("cover_") || file.getName().endsWith(".jpg")
                        || file.getName().endsWith(".png")) {
                    coverList.add(file);
                }
            }
        }

        return coverList;
    }

    /**
     * A cover may be deleted only if its name is not in NOTEBOOK_COVER_LIST and no notebook of the
     * current user uses it as its cover file name. An empty name, no user or any exception all
     * give false, so in doubt the file is kept.
     */
    public static boolean theCoverCouldBeDelete(String fileName) {

        if (fileName.equals("")) {
            return false;
        }

        try {
            for (String name : ResourceManager.NOTEBOOK_COVER_LIST) {
                if (null != name) {
                    if (name.equals(fileName)) {
                        return false;
                    }
                }
            }

            UserInfo info = UserManager.getInstance().getUserInfo();
            if (null == info || "".equals(info.userid)) {
                return false;
            }

            ArrayList<NoteBookInfo> noteBookList = DBManager.getNoteBookDAO(CommUtils.getContext(),
                    info.userid).findDataByAll();
            for (NoteBookInfo notebookInfo : noteBookList) {
                if (null != notebookInfo.coverInfo.fileInfo) {
                    if (notebookInfo.coverInfo.fileInfo.filename.equals(fileName)) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Copies every notebook of the given user, as JSON, into the notebookInfos key of the
     * profile's extData and saves the profile; it does nothing for a user without a stored
     * profile. With no notebooks, the profile is still saved unchanged apart from its edit time.
     * Any exception, such as extData not being valid JSON, is swallowed and leaves the profile
     * unsaved.
     */
    public static void updateNoteBooks(UserInfo userInfo) {
        if (DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).existProfile()) {
            try {
                ProfileInfo profileInfo = ProfileManager.getProfile(userInfo.userid);
                ArrayList<NoteBookInfo> list = DBManager.getNoteBookDAO(CommUtils.getContext(),
                        userInfo.userid).findDataByAll();
                if (!list.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();

                    for (NoteBookInfo info : list) {
                        jsonArray.put(info.buildJSONObject());
                    }

                    JSONObject jsonObj = new JSONObject(profileInfo.extData);
                    jsonObj.put("notebookInfos", jsonArray);
                    profileInfo.extData = jsonObj.toString();
                }

                ProfileManager.editProfile(profileInfo);
            } catch (Exception e) {
            }       
        }
    }

    /**
     * Saves a new display order, either for favorite notebooks or for all other types, into the
     * cached profile and writes it through DataManager in the background. A null or empty order is
     * ignored, so the saved order cannot be cleared this way, and errors are swallowed.
     */
    public static void asyncUpdateNotebookOrder(final String ntype, final ArrayList<String> bookOrder) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (null == bookOrder || bookOrder.isEmpty()) {
                    return;
                }

                try {
                    UserInfo info = UserManager.getInstance().getUserInfo();
                    ProfileInfo profileInfo = ProfileManager.getProfile(info.userid);
                    if (ntype.equals("favorite")) {
                        profileInfo.favoritebookOrder = bookOrder;
                    } else {
                        profileInfo.notebookOrder = bookOrder;
                    }

                    DbDataInfo dbInfo = new DbDataInfo();
                    profileInfo.initDbDataInfo(dbInfo);
                    DataManager.updateMetaInfo(dbInfo);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the saved order from the profile, for favorite or for any other type, or null when
     * no user is logged in; asyncGetNotebookListNew treats null and empty alike.
     */
    public static ArrayList<String> getNotebookOrder(String ntype) {
        ArrayList<String> bookOrderList = null;
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (null != info && !info.userid.isEmpty()) {
            ProfileInfo profileInfo = ProfileManager.getProfile(info.userid);
            if (ntype.equals("favorite")) {
                bookOrderList = profileInfo.favoritebookOrder;
            } else {
                bookOrderList = profileInfo.notebookOrder;
            }
        }
        return bookOrderList;
    }

    /**
     * Moves one data item by changing its notebookId and saving the metadata; ids with no stored
     * row are skipped.
     */
    private static void moveDataToNotebook(String dataId, String notebookId) {
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (null == dbDataInfo) {
            return;
        }

        dbDataInfo.notebookId = notebookId;
        DataManager.updateMetaInfo(dbDataInfo);
    }

    /**
     * Moves each id in the background, then calls onSuccess with a fixed message even if some ids
     * were skipped. A null or empty list calls onFailed instead.
     */
    public static void asyncMoveDataToNotebookBatch(final ArrayList<String> dataIds,
            final String notebookId, final ICallBack iCallBack) {

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (null != dataIds && !dataIds.isEmpty()) {
                    for (String dataId : dataIds) {
                        moveDataToNotebook(dataId, notebookId);
                    }

                    iCallBack.onSuccess("操作成功");
                } else {
                    iCallBack.onFailed("操作失败");
                }
            }
        });
    }

    /**
     * Returns 1 for a locked notebook and 0 for an unlocked or missing one.
     */
    public static int getLockStatus(String notebookId) {
        NoteBookInfo notebookInfo = getNoteBookInfo(notebookId);
        if (null != notebookInfo && notebookInfo.isLocked) {
            return 1;
        }
        
        return 0;
    }
    
    private static ArrayList<NoteBookInfo> getLockedNotebooks() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return null;
        }

        return DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).findLockedNotebooks();
    }
    
    /**
     * Locking copies the current shared password into seckey, and unlocking clears it. These
     * fields are set before the user check, so with no user the object changes but nothing is
     * saved and false is returned. updateNotebook saves both tables, and the extra updateData call
     * supplies the result: true unless it returns -1.
     */
    public static Boolean setNoteBookLocked(NoteBookInfo notebookInfo, Boolean needLock) {        
        if (needLock) {
            notebookInfo.isLocked = true;
            notebookInfo.seckey = getPassword();
        } else {
            notebookInfo.isLocked = false;
            notebookInfo.seckey = "";
        }
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return false;
        }

        updateNotebook(notebookInfo);
        return DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).updateData(notebookInfo) != -1;
    }
    
    /**
     * True only when getPassword finds a non-empty value, either in the profile or in the settings
     * row it falls back to.
     */
    public static Boolean isPasswordSet() {
        String secKey = getPassword();
        if (null == secKey || secKey.isEmpty()) {
            return false;
        }
        
        return true;
    }

    /**
     * Stores the new password in the profile, then copies it into each locked notebook, and an
     * empty password also unlocks them. Each notebook is saved on its own background task, so this
     * returns true before those saves finish.
     */
    public static boolean setPassword(String newWord) {
        if (null == newWord) {
            return false;
        }

        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return false;
        }
        
        ProfileInfo profileInfo = ProfileManager.getProfile(user.userid);
        profileInfo.notebookKey = newWord;

        DbDataInfo dbDataInfo = new DbDataInfo();
        profileInfo.initDbDataInfo(dbDataInfo);
        DataManager.updateMetaInfo(dbDataInfo);
        
        ArrayList<NoteBookInfo> lockedNotebooks = getLockedNotebooks();
        for (NoteBookInfo noteBookInfo: lockedNotebooks) {
        	noteBookInfo.seckey = newWord;
            if (newWord.equals("")) {
            	noteBookInfo.isLocked = false;
            }
        	
        	AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                	updateNotebook(noteBookInfo);
                }
                
            });
        }
        
        return true;
    }
    
    /**
     * Reads the password from the profile first and falls back to the notebookPassword setting
     * only when the profile value is empty. It returns an empty string when neither holds one or
     * no user is logged in.
     */
    public static String getPassword() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return "";
        }

        ProfileInfo profileInfo = ProfileManager.getProfile(user.userid);
        if (!profileInfo.notebookKey.equals("")) {
            return profileInfo.notebookKey;
        }

        DbSettingInfo dbSettingInfo = DBManager.getSettingDAO(CommUtils.getContext(), user.userid)
                .findSettingByKey("notebookPassword");
        if (null == dbSettingInfo || dbSettingInfo.value.isEmpty()) {
            return "";
        }

        return dbSettingInfo.value;
    }
    
    /**
     * Returns 0 when the input matches the stored password, resetting the counter, and otherwise
     * returns and saves the new failure count: with 2 earlier failures, a wrong or empty input
     * saves and returns 3. An empty input counts as a failure even when no password is set. No
     * logged-in user also returns 0, the same as a match.
     */
    public static int verifyPassword(String input) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return 0;
        }
    
        int errorCount = CommUtils.getPreferenceInt("NotebookErrorCount_" + user.userid) + 1;
    
        if (null == input || input.isEmpty()) {
            CommUtils.savePreference("NotebookErrorCount_" + user.userid, errorCount);
            return errorCount;
        }
        
        String secPwd = getPassword();
        if (null != secPwd && secPwd.equals(input)) {
            resetErrorCount(user.userid);
            return 0;
        }
        
        CommUtils.savePreference("NotebookErrorCount_" + user.userid, errorCount);
    
        return errorCount;
    }
    
    /**
     * The key is per user and matches the one built in verifyPassword.
     */
    public static void resetErrorCount(String userID) {
        CommUtils.savePreference("NotebookErrorCount_" + userID, 0);
    }

    /**
     * Gives every notebook currently typed note the new type, writing only the notebook table,
     * with no cache update or broadcast.
     */
    public static void updateNotebookType(String ntype) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return;
        }

        ArrayList<NoteBookInfo> noteBookList = DBManager.getNoteBookDAO(CommUtils.getContext(),
                user.userid).findDataByType("note");
        if (null != noteBookList && !noteBookList.isEmpty()) {
            for (NoteBookInfo notebookInfo : noteBookList) {
                notebookInfo.ntype = ntype;
                DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).updateData(notebookInfo);
            }
        }
    }

    /**
     * All of the current user's notebooks, with no filtering; any Throwable leaves the result
     * empty.
     */
    public static ArrayList<NoteBookInfo> getNotebookListAll() {

        ArrayList<NoteBookInfo> result = new ArrayList<NoteBookInfo>();

        UserInfo user = UserManager.getInstance().getUserInfo();
        if (null == user || "".equals(user.userid)) {
            return result;
        }
        
        try {
            result = DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).findDataByAll();
        } catch (Throwable e) {
        }
        
        return result;
    }
}
