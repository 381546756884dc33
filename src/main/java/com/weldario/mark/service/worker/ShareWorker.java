/*
 * Stores a shared record for a user. It rejects records with an empty shareType or unparsable
 * extMetaData, then replaces the copy in the friend-data table. When the sender is not the user,
 * it also adds the record to the user's data, raises a "NewShareRemind" hint and tags it unless
 * the category is "1005".
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;
import com.weldario.mark.service.manager.TagManager;

public class ShareWorker {

    public static Boolean mapDataToDb(DBManager dbMgr, UserInfo ui,
            DbDataInfo dbdi) {
        if (dbdi.shareType.isEmpty())
            return false;

        // 若extmeta为空则过滤
        if (dbdi.parseExtMetaData() == null)
            return false;

        dbMgr.getFriendDataDAO(ui.userid).deleteData(dbdi.dataId);
        dbMgr.getFriendDataDAO(ui.userid).addData(dbdi);
        // Substring test: a dataFrom containing the user's email counts as the user's own share
        // and gets no copy, hint or tags.
        if(dbdi.dataFrom.indexOf(ui.email)<0){
            dbMgr.getDataDAO(ui.userid).addData(dbdi);
            HintInfo hi = new HintInfo();
            hi.status = "0";
            hi.hintType = "NewShareRemind";
            HintManager.getInstance().addHint(dbMgr, ui, hi);
            if (!dbdi.dataCategory.equals("1005")) {
                TagManager.addDataTag(dbMgr,dbdi);
            }
        }
        return true;
    }

}
