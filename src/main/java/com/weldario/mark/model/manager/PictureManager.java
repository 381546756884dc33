package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.worker.BaseWorker;

/**
 * 旧版图片(DataInfo，分类1003)：存于当前用户的Data表
 */
public class PictureManager {

    public static void addPicture(DataInfo info) {
        info.dataCategory = "1003";
        RemindManager.saveDataInfo(info);
    }

    public static void editPicture(DataInfo info) {
        addPicture(info);
    }

    public static void deletePicture(DataInfo info) {
        String userid = UserManager.getUserInfo().userid;
        DBManager.getDataDAO(CommUtils.getContext(), userid).deleteData(info.dataId);
        BaseWorker.broadcastDeleteData(userid, info.dataId);
    }
}
