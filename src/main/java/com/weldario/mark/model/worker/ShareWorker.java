/*
 * Files one shared record for a user. The record always goes into the user's friend-data store. If
 * the user's own email does not appear in the record's sender text, it is also copied into the
 * user's own data store, raises a new-share hint and, unless its category is 1005, gets tags. The
 * method always returns true.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.TagManager;

public class ShareWorker {


    public static Boolean mapDataToDb(UserInfo userInfo, DbDataInfo oldDataInfo)  {

        // 注册数据为好友发送的总数据
        DBManager.getFriendDataDAO(CommUtils.getContext(), userInfo.username).addData(oldDataInfo);

        // 数据不是自己发出的时，注册为自己的数据
        if ( oldDataInfo.dataFrom.indexOf(userInfo.email) < 0 ){
            DBManager.getDataDAO(CommUtils.getContext(), userInfo.username).addData(oldDataInfo);
            HintInfo hintInfo = new HintInfo();
            // The hint is stored with status "0" and type "NewShareRemind", the only two fields
            // set here.
            hintInfo.status = "0";
            hintInfo.hintType = "NewShareRemind";
            HintManager.getInstance().addHint(userInfo,hintInfo);

            // 为自己的记录注册标签（类别1005除外）
            if ( !oldDataInfo.dataCategory.equals("1005") ){
                TagManager.addDataTag(oldDataInfo);
            }
        }

        return true;
    }

}
