/*
 * Handles feedback records (data category "1004"). On sync it posts a new-feedback hint once the
 * record's ext metadata parses, without reading what that metadata contains. When a record is
 * stored, it copies the attachments listed in the embedded note metadata into a target directory
 * and updates their paths in the text. It fills in a location when the stored one is unusable,
 * then writes the rebuilt metadata back as extMetaData.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackWorker extends BaseWorker {

    /**
     * Returns false for any other category or for metadata that does not parse. Otherwise it adds
     * a hint with status "0" and type "NewSystemFeedback" and returns true.
     */
    public static Boolean mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1004")) return false;

        JSONObject rootMetaData = dbResponseData.parseExtMetaData();
        if(rootMetaData == null)    return false;

        HintInfo hintInfo = new HintInfo();
        hintInfo.status = "0";
        hintInfo.hintType = "NewSystemFeedback";
        HintManager.getInstance().addHint(dbManager, userInfo, hintInfo);

        return true;
    }

    public static Boolean ProcessNoteInfo(String pathname, DbDataInfo dbResponseData){

        // 1.筛选指定类型，获取扩展MetaData，否则返回false
        if(!dbResponseData.dataCategory.equals("1004")) return false;

        JSONObject rootMetaData = dbResponseData.parseExtMetaData();
        if(rootMetaData == null)    return false;

        // 2.循环处理每个subMetaData，根据subMetaDataKey,获取subMetaDataValue
        //   ，将subMetaDataValue替换为新的subMetaDataValue
        try {
            if(rootMetaData.has("subMetaData") && rootMetaData.getJSONObject("subMetaData").
                    has("metaDataNewNoteInfo")){
                JSONObject noteInfoMetaData = rootMetaData.getJSONObject("subMetaData").
                        getJSONObject("metaDataNewNoteInfo");

                // 3.解析subMetaDataValue,获取相应的MetaData对象
                NoteDataInfo noteInfo = new NoteDataInfo();
                noteInfo.parseJSONObject(noteInfoMetaData);

                // 4.遍历对象的文件列表，处理每个文件,已经处理过的文件则跳过
                int fileCount = noteInfo.filelist.size();
                for (FileInfo fileInfo : noteInfo.filelist) {
                    String oldfilepath = fileInfo.getPathFilename();
                    if(ProcessFile(pathname, fileInfo, fileCount)){
                        // Only files that were actually copied (ProcessFile returned true) get
                        // their old path replaced in textContent; a file already in pathname keeps
                        // its path, so it needs no replace.
                        dbResponseData.textContent = dbResponseData.textContent.replace(oldfilepath, fileInfo.getPathFilename());
                    }
                }

                // 如果当前定位信息无效，则获取定位信息
                if(!(noteInfo.locationInfo != null && noteInfo.locationInfo.flag)){
                    noteInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
                }

                // 5.替换字符串中的文件路径，并更新到数据库中
                rootMetaData.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteInfo.buildJSONObject());
                // extMetaData is written only when the note sub-metadata was present. A
                // JSONException returns false, but any textContent edits made before it remain.
                dbResponseData.extMetaData = rootMetaData.toString();
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

}
