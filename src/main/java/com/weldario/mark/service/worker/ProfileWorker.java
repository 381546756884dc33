/*
 * Handles profile records (data category "1000"), whose single attachment is the head image. Each
 * method rebuilds a ProfileInfo from the DbDataInfo and changes the head image path or the user
 * name. It then writes the result back, either into the record through initDbDataInfo or into the
 * user's profile table.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;

import java.util.ArrayList;

public class ProfileWorker extends BaseWorker {
    /**
     * A null or empty headImg returns early. The image is copied into pathname through
     * BaseWorker.ProcessFile. headImg then becomes the copy's path, or stays the same when the
     * file is already there.
     */
    public static void ProcessPicInfo(String pathname, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1000")) return;

        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.init(dbResponseData);

        if(profileInfo.headImg == null || profileInfo.headImg.isEmpty()) return;

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(profileInfo.headImg);

        // 处理头像文件
        int fileCount = 0;
        ProcessFile(pathname, fileInfo, fileCount);
        profileInfo.headImg = fileInfo.getPathFilename();

        // 5.替换字符串中的文件路径，并更新到数据库中
        profileInfo.initDbDataInfo(dbResponseData);
    }

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbData){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();

        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.init(dbData);

        if(profileInfo.headImg == null || profileInfo.headImg.isEmpty()) return outList;

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(profileInfo.headImg);
        outList.add(fileInfo);
        return outList;
    }

    public static void replaceFilePath(String filepath, DbDataInfo dbData){
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.init(dbData);

        if(profileInfo.headImg == null || profileInfo.headImg.isEmpty()) return;

        FileInfo fileInfo = new FileInfo(profileInfo.headImg);
        fileInfo.filepath = filepath;
        profileInfo.headImg = fileInfo.getPathFilename();

        // 5.替换字符串中的文件路径，并更新到数据库中
        profileInfo.initDbDataInfo(dbData);
    }

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1000")) return;

        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.init(dbResponseData);
        // userName always comes from the logged-in user's loginname, replacing whatever the record
        // carried.
        profileInfo.userName = userInfo.loginname;

        // Updates the existing profile row, or adds one when none exists, so the first sync
        // inserts and later syncs update.
        if(dbManager.getNewUserDAO(userInfo.userid).existProfile()){
            dbManager.getNewUserDAO(userInfo.userid).updateProfile(profileInfo);
        }else{
            dbManager.getNewUserDAO(userInfo.userid).addProfile(profileInfo);
        }
    }

}
