/*
 * Keeps one cached ProfileInfo for the current user and saves edits to both the user-profile table
 * and the generic data table. getProfile reloads from the database only when the cache is empty or
 * belongs to another user id. editProfile writes first and then makes the saved object the cache,
 * so later reads see the edit. The watermark reader builds a fresh object and bypasses the cache.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

public class ProfileManager {
    
    /**
     * One cache shared by all callers; getProfile returns this same object, so a caller that
     * changes its fields changes the cached copy.
     */
    private static ProfileInfo profileInfo = null;
    
    private ProfileManager() { }
    
    /*
     * 编辑用户资料, 保存用户资料到数据库
     */
    public static void editProfile(ProfileInfo profileInfo) {
        
        if (null == profileInfo) {
            return;
        }
        
        UserInfo user = UserManager.getInstance().getUserInfo();
        
        profileInfo.editTime = System.currentTimeMillis();
        profileInfo.userName = user.loginname;
        
        DbDataInfo dbDataInfo = new DbDataInfo();
        profileInfo.initDbDataInfo(dbDataInfo);   
        dbDataInfo.mailPath = MailManager.getMailPath(user.userid, dbDataInfo);
        
        // The profile is inserted on its first save and updated after that, and the generic data
        // row follows the same choice between add and replace.
        if (DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).existProfile()) {
            DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateProfile(profileInfo);
            DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbDataInfo);
        } else {
            DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).addProfile(profileInfo);
            DBManager.getDataDAO(CommUtils.getContext(), user.userid).addData(dbDataInfo);
        }

        ProfileManager.profileInfo = profileInfo;
        BaseWorker.broadcastBuildData(user.userid, profileInfo.dataId);
    }

    /**
     * The loaded profile's userid is set only when its createTime is positive. If the userid then
     * still differs from the requested id, every later call reloads from the database.
     */
    public static ProfileInfo getProfile(String userId) {
    	if (null == profileInfo || !profileInfo.userid.equals(userId)) {
    		profileInfo = new ProfileInfo();
    		UserInfo user = UserManager.getInstance().getUserInfo();
    		DbDataInfo dbDataInfo = DBManager.getDataDAO(CommUtils.getContext(), userId).getProfile();
    		CacheManager.recoveryDataInfo(dbDataInfo);
    		profileInfo.init(dbDataInfo);
            if (profileInfo.createTime > 0) {
                profileInfo.userid = userId;
            }
    	}
        return profileInfo;
    }

    /**
     * Builds a fresh profile from the database and uses the user's nickname when no watermark text
     * is stored.
     */
    public static ProfileInfo getWaterMarkSetting() {
        ProfileInfo profileInfo = new ProfileInfo();
        UserInfo user = UserManager.getInstance().getUserInfo();
        DbDataInfo dbDataInfo = DBManager.getDataDAO(CommUtils.getContext(), user.userid).getProfile();
        profileInfo.init(dbDataInfo);

        if (profileInfo.waterMarkText.equals("")) {
            profileInfo.waterMarkText = user.nickname;
        }

        return profileInfo;
    }

    /**
     * 旧版：资料以DataInfo(metaDataProfileInfo)传入
     */
    public static void editProfile(com.weldario.mark.model.entity.DataInfo profile) {
        editProfile(profile.metaDataProfileInfo);
    }
}
