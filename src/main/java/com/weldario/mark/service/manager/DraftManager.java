/*
 * Lists a user's saved drafts and moves a draft back into the main data table. Both methods take a
 * DBManager and open the draft and data DAOs under the user id stored at construction.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class DraftManager {
    private UserInfo userInfo;
    private Context context;
    public DraftManager (Context context, UserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;
    }

    public ArrayList<DbDataInfo> getDraftDataList(DBManager dbManager) {
        ArrayList<DbDataInfo> dataInfoList = dbManager.getDraftDataDao(userInfo.userid).findDataByAll();
        return dataInfoList;
    }

    /**
     * A blank draft is just deleted. Otherwise the draft is added with the auto_save label
     * prefixed to describe when no main record has its dataId, or replaces that record with
     * editTime set to now. The draft row is removed in either case, and the method always returns
     * true.
     */
    public Boolean restoreDraftData(DBManager dbManager, DbDataInfo dbDataInfo) {
        String dataId = dbDataInfo.dataId;
        if(dbDataInfo.textContent.trim().isEmpty()) {
            dbManager.getDraftDataDao(userInfo.userid).deleteData(dataId);
        } else {
            DbDataInfo draftData = dbManager.getDataDAO(userInfo.userid).findDataById(dataId);
            if (draftData == null) {
                String text = CommUtils.getContext().getResources().getString(R.string.auto_save);
                dbDataInfo.describe = text + dbDataInfo.describe;
                dbManager.getDataDAO(userInfo.userid).addData(dbDataInfo);
            } else {
                dbDataInfo.editTime = System.currentTimeMillis();
                dbManager.getDataDAO(userInfo.userid).replaceData(dbDataInfo);  //更新数据
            }
            dbManager.getDraftDataDao(userInfo.userid).deleteData(dataId);
        }
        return true;
    }
}
