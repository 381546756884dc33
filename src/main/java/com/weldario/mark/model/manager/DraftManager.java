/*
 * Handles draft copies of notes, kept in the draft DAO apart from the main data DAO. Instance
 * methods use the Context and UserInfo given to the constructor. The static methods use CommUtils'
 * context and UserManager's current user instead. restoreDraftData moves a draft into the main
 * store and then deletes it from the drafts.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class DraftManager {

    private Context context;
    private UserInfo userInfo;

    public DraftManager(Context context,UserInfo user){
        this.context = context;
        this.userInfo = user;
    }

    /**
     * Returns without touching the database for a null note or a null or empty dataId.
     */
    public static void releaseDraftNote(NoteDataInfo noteDataInfo){
        if(noteDataInfo==null || noteDataInfo.dataId==null || noteDataInfo.dataId.isEmpty()){
            return;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(noteDataInfo.dataId);
    }

    public ArrayList<DbDataInfo> getDraftDataList(){
        ArrayList<DbDataInfo> dataList;
        dataList = DBManager.getDraftDataDao(context, userInfo.userid).findDataByAll();

        return dataList;
    }

    /**
     * Returns true unconditionally; the DAO's outcome is not checked.
     */
    public Boolean deleteAllDraftData(){
        DBManager.getDraftDataDao(context, userInfo.userid).deleteAllData();

        return true;
    }

    public Boolean deleteDraftDataById(String dataid){
        DBManager.getDraftDataDao(context, userInfo.userid).deleteData(dataid);

        return true;
    }

    /**
     * Returns null when no draft has this id; otherwise the draft row is wrapped as a
     * NoteDataInfo, whatever its category.
     */
    public static NoteDataInfo getDraftDataById(String dataid){
        UserInfo user = UserManager.getInstance().getUserInfo();
        DbDataInfo dbDataInfo = DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).findDataById(dataid);
        if(dbDataInfo==null){
            return null;
        }
        NoteDataInfo dataInfo = new NoteDataInfo();
        dataInfo.init(dbDataInfo);
        return dataInfo;
    }

    public Boolean restoreDraftData(DbDataInfo dbDataInfo){
        String dataid = dbDataInfo.dataId;
        // A draft whose text is blank after trimming is not copied, but it is still deleted below,
        // so blank drafts are discarded.
        if (!dbDataInfo.textContent.trim().isEmpty()) {
            // For a new id, the auto_save string is prefixed to describe and the row is added. For
            // an existing id, editTime is set to now and the stored row is replaced.
            if (DBManager.getDataDAO(context, userInfo.userid).findDataById(dataid) == null) {
                dbDataInfo.describe = CommUtils.getContext().getResources().getString(R.string.auto_save) + dbDataInfo.describe;
                DBManager.getDataDAO(context,userInfo.userid).addData(dbDataInfo);
            } else {
                dbDataInfo.editTime = System.currentTimeMillis();
                DBManager.getDataDAO(context,userInfo.userid).replaceData(dbDataInfo);
            }
        }
        DBManager.getDraftDataDao(context, userInfo.userid).deleteData(dataid);

        return true;
    }
}
