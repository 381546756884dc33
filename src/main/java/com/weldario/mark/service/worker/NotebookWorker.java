/*
 * Handles notebook records (data category "1010"), whose only attachment is the cover image.
 * Syncing updates the user's notebook row, then copies a jpg or png cover into
 * NOTEBOOK_COVER_PATH. replaceFilePath changes the cover's directory in the stored record. Unlike
 * the other workers, this class does not extend BaseWorker.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class NotebookWorker {

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbData){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbData);

        // Yields no file or one file: the cover, when it has a filename.
        if(!noteBookInfo.coverInfo.fileInfo.filename.equals("")){
            outList.add(noteBookInfo.coverInfo.fileInfo);
        }

        return outList;
    }

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData) {
        if(!dbResponseData.dataCategory.equals("1010")) return;

        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbResponseData);

        dbManager.getNoteBookDAO(userInfo.userid).updateData(noteBookInfo);

        extractCover(dbResponseData);
    }

    public static void replaceFilePath(String filepath, DbDataInfo dbData) {

        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbData);
        noteBookInfo.coverInfo.fileInfo.filepath = filepath;

        noteBookInfo.initDbDataInfo(dbData);
    }



    private static void extractCover(DbDataInfo dbResponseData) {

        // 将jpg/png封面复制到封面目录
        ArrayList<FileInfo> files = GetFileList(dbResponseData);
        if(!files.isEmpty()){
            for(FileInfo fileInfo : files) {
                // Stripping a trailing ".jpg" or ".png" leaves the name unchanged only when it has
                // neither suffix. So "cover.png" becomes "cover" and is copied, while "cover.gif"
                // is skipped. The match is case-sensitive.
                if(fileInfo.filename.replaceAll("\\.(jpg|png)$", "").equals(fileInfo.filename)){
                    continue;
                }else{
                    File coverFileObj = new File(ResourceManager.NOTEBOOK_COVER_PATH, fileInfo.filename);
                    // Copies only when the source exists and no cover with that name is already
                    // there. Any exception from the copy is caught and the loop continues.
                    if(fileInfo.isExist() && !coverFileObj.exists()) {
                        try {
                            FileUtils.copyFile(fileInfo.getFile(), coverFileObj);
                        }catch (Exception e){

                        }
                    }
                }
            }
        }

    }
}
