/*
 * Manages the recycle bin for the current user's notes. Moving a record in flags it as deleted,
 * restoring clears the flag and gives it a notebook, and deleting removes it for good. Soft delete
 * and restore both load with DataManager.getDbDataInfoById and save with
 * DataManager.updateMetaInfo. Permanent deletion goes through the per-user DAOs from DBManager and
 * ends with a delete broadcast. The async methods loop on AsyncTaskUtils and report through the
 * given callback, and listing builds typed entities by reflection from each record's category.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 垃圾箱管理类
 */
public class TrashManager {
	/**
	 * Notebook list, reloaded on each restore.
	 */
	private static ArrayList<NoteBookInfo> notebookList;
	
	/**
	 * 移入垃圾箱
	 * @param dataId 便签id
	 * @return 是否移入成功
	 */
	private static Boolean moveToTrash(String dataId) {
	    Boolean retvalue = false;
        // A null or empty id, or an id with no stored record, yields false without touching
        // storage.
        if (dataId == null || dataId.equals("")) {
            return retvalue;
        }
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null) {
            return retvalue;
        }
        // Soft delete only: the row stays and is just flagged, so getTrashDataList can find it and
        // recoverTrashDataById can clear the flag again.
        dbDataInfo.isDeleted = 1;
        DataManager.updateMetaInfo(dbDataInfo);
		return true;
	}
	/**
	 * 批量移入垃圾箱
	 * @param dataInfos 便签集合
	 */
    public static void asyncMoveToTrashBatchNew(final ArrayList<BaseDataInfo> dataInfos) {
        
        AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list returns early, and the loop ignores each moveToTrash
                        // result, so ids with no record are skipped silently.
                        if (dataInfos.isEmpty()) {
                            return;
                        }
                        for (BaseDataInfo dataInfo : dataInfos) {
                            moveToTrash(dataInfo.dataId);
                        }
                    }
                });
    }

	/**
	 * 批量移入垃圾箱
	 * @param dataIds 便签id集合
	 * @param iCallBack 回调
	 */
    public static void asyncMoveToTrashBatch(final ArrayList<String> dataIds, final ICallBack iCallBack) {
        
        AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty list neither the loop nor the callback runs.
                        if (dataIds.isEmpty()) {
                            return;
                        }
                        for (String dataid : dataIds) {
                            moveToTrash(dataid);
                        }
                        // onSuccess is called once every id has been tried, whatever moveToTrash
                        // returned for each.
                        iCallBack.onSuccess("操作成功");
                    }
                });
    }

	/**
	 * 加载垃圾箱列表，包括便签和图签
	 * @return 便签，图签集合
	 */
    public static ArrayList<DbDataInfo> getTrashDataList() {
        // Reads flagged records from the current user's data table; the user's userid is read
        // directly, so UserManager must already hold a user.
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(), userinfo.userid).findDeletedData();
    }

	/**
	 * 获取垃圾箱所有数据，包括便签和图签
	 * @param backManager 回调
	 */
    public static void asyncGetAllTrashDataNew(final ICallBackManager backManager) {
                
                // The callback receives a list every time, empty when there is no trash or no
                // record could be converted.
                AsyncTaskUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();
                                ArrayList<DbDataInfo> dataList = getTrashDataList();
                                if (dataList != null) {
                                    for (DbDataInfo dbDataInfo : dataList) {
                                        // The category maps to a simple class name in the entity
                                        // package; an empty name means no known type, and the
                                        // record is left out.
                                        String dataType = DataManager.getDataTypeByCategory(dbDataInfo.dataCategory);
                                        if (!dataType.equals("")) {
                                            try {
                                                // Builds the typed entity by reflection: the class
                                                // needs a no-argument constructor and an
                                                // init(DbDataInfo) method, and any failure drops
                                                // just this record while the loop goes on.
                                                Class<?> cls = Class.forName("com.weldario.mark.model.entity."+dataType);
                                                Method init = cls.getDeclaredMethod("init", DbDataInfo.class);
                                                Object data = cls.newInstance();
                                                init.invoke(data, dbDataInfo);
                                                dataInfos.add((BaseDataInfo)data);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                backManager.onSuccess(dataInfos);
                            }
                        });
            }

    /**
     * Restores each id in order on a background thread; a null or empty list returns without
     * calling back. The callback reports the result of recoverTrashDataById for the final id in
     * the list.
     */
    public static void asyncRecoverTrashData(final ArrayList<String> dataIdList,
                                    final ICallBack iCallBack) {
        
        AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Boolean isSuccess = false;
                        if (dataIdList == null || dataIdList.isEmpty()) {
                            return;
                        }
                        
                        for(String dataId : dataIdList) {
                            isSuccess = recoverTrashDataById(dataId);
                        }
                        
                        if (isSuccess) {
                            iCallBack.onSuccess("恢复成功");
                        }else{
                            iCallBack.onFailed("操作失败");
                        }
                    }
                });
    }

    /**
     * Clears isDeleted and re-homes the record if its notebook is gone. Returns false for a null
     * id or a record that no longer exists.
     */
    private static Boolean recoverTrashDataById(String dataId) {
        if (dataId == null) {
            return false;
        }
        
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        
        // recover trash data
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null) {
            return false;
        }
        // 需要重新补充邮件附件路径值
        dbDataInfo.mailPath = MailManager.getMailPath(userinfo.userid, dbDataInfo);
        // Clearing the flag is what takes the record out of findDeletedData results.
        dbDataInfo.isDeleted = 0;
        
        // 重新加载本地笔记本集合
        notebookList = NotebookManager.getNoteBookList("");
        
        // 如果待还原笔记的原笔记本找不到,默认放到主笔记本下
        ArrayList<String> idList = new ArrayList<String>();
        // Collects the ids of the notebooks that exist now; a record whose notebookId is not among
        // them gets a new notebook.
        for (NoteBookInfo noteBook : notebookList) {
            idList.add(noteBook.dataId);
        }
        if (!idList.contains(dbDataInfo.notebookId)) {
            NoteBookInfo mainNoteBook = NotebookManager.getMainNoteBook();
            // With no main notebook, or one whose bookId is empty, a fixed fallback id is written
            // instead.
            if (mainNoteBook == null || mainNoteBook.bookId.equals("")) {
                dbDataInfo.notebookId = "1010_1470585600000";
            }else{
                dbDataInfo.notebookId = mainNoteBook.bookId;
            }
        }
        
        // The flag, mail path and notebook change are saved together in this one update.
        DataManager.updateMetaInfo(dbDataInfo);
        
        return true;
    }
    
    /**
     * 删除垃圾箱数据
     * @param dataIdList 要删除的垃圾箱数据id集合
     */
    public static void deleteTrashData(ArrayList<String> dataIdList) {
        // Runs on the calling thread, unlike the async bulk operations.
        if (dataIdList == null || dataIdList.isEmpty()) {
            return;
        }
        
        for(String dataId : dataIdList) {
            TrashManager.deleteTrashDataById(dataId);
        }
    }

    /**
     * 清空垃圾箱
     */
    public static void clearTrashData() {
        ArrayList<DbDataInfo> trashDataList = TrashManager.getTrashDataList();
        
        for(DbDataInfo dbDataInfo : trashDataList) {
            TrashManager.deleteTrashDataById(dbDataInfo.dataId);
        }
    }

    /**
     * Permanent delete: removes the stored mail file if any, then the id's rows from the data,
     * tag, trash and mark tables, then broadcasts the deletion. A missing record skips only the
     * mail step; the table deletes and the broadcast still run.
     */
    private static void deleteTrashDataById(String dataId) {
        if (dataId == null) {
            return;
        }
        
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        
        // database delete
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        // The mail file goes first, while its path can still be read from the record; the deletion
        // result is only logged.
        if (dbDataInfo != null && !dbDataInfo.mailPath.equals("")) {
            Boolean isDeleted = MailManager.deleteMailFile(dbDataInfo.mailPath);
            CommLog.d("delete mail "+isDeleted + ",path is " + dbDataInfo.mailPath);
        }
        DBManager.getDataDAO(CommUtils.getContext(), userinfo.userid).deleteData(dataId);
        DBManager.getDataTagDAO(CommUtils.getContext(), userinfo.userid).deleteDataById(dataId);
        DBManager.getTrashDataDAO(CommUtils.getContext(), userinfo.userid).deleteData(dataId);
        DBManager.getMarkDataDAO(CommUtils.getContext(), userinfo.userid).deleteData(dataId);
        
        // broadcast delete
        BaseWorker.broadcastDeleteData(userinfo.userid, dataId);
    }
}
