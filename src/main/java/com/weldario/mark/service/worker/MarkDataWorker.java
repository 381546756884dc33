/*
 * Stores mark records (data category "1007") by turning the DbDataInfo into a MarkDataInfo and
 * passing it to the mark DAO.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;

public class MarkDataWorker extends BaseWorker {


    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1007")) return;

        MarkDataInfo markDataInfo = new MarkDataInfo();
        markDataInfo.init(dbResponseData);

        // Any other category returns before this DAO call is reached.
        dbManager.getMarkDataDAO().replaceData(markDataInfo);
    }

}
