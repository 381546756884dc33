/*
 * Reads and updates hint records through the hint DAO of a given DBManager and user. Hints with
 * status "0" count as new, and expiring a hint sets its status to "1", either one at a time or for
 * all hints of a type.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class HintManager {
    private static HintManager instance = null;
    private HintManager(){

    }

    public static HintManager getInstance() {
        if (instance==null) {
            instance = new HintManager();
        }
        return instance;
    }
    public ArrayList<HintInfo> getNewHint(DBManager dbManage, UserInfo userInfo){
        ArrayList<HintInfo> hintInfoList = new ArrayList<>();
        // Without a user id, an empty list is returned and no DAO is opened.
        if(userInfo.userid != null){
            hintInfoList = dbManage.getHintDAO(userInfo.userid).findHintByStatus("0");
        }
        return hintInfoList;
    }
    public Boolean expireHint(DBManager dbManage, UserInfo userInfo, ArrayList<HintInfo> hintInfoList){
        // Each hint is changed in memory and then written back through a newly fetched DAO. An
        // empty list writes nothing and still returns true.
        for (HintInfo hintInfo : hintInfoList) {
            hintInfo.status = "1";
            dbManage.getHintDAO(userInfo.userid).updateData(hintInfo);
        }
        return true;
    }
    public Boolean expireStatusHintByType(DBManager dbManage, UserInfo userInfo, String type) {
        // A single bulk update sets status "1" on every hint of the given type.
        dbManage.getHintDAO(userInfo.userid).updateStatusDataByType("1", type);
        return true;
    }


    public Boolean addHint(DBManager dbManage, UserInfo userInfo, HintInfo hintInfo) {
        // Only a null hint is refused; anything else is passed to addData, and true is returned
        // without checking the result.
        if( hintInfo == null ) {
            return false;
        }
        dbManage.getHintDAO(userInfo.userid).addData(hintInfo);
        return true;
    }
}
