/*
 * Handles picture records (data category "1003"), each holding an original and a compressed image
 * path in its picture sub-metadata. GetFileList and replaceFilePath read that pair from
 * extMetaData. ProcessPicInfo copies both images into a target directory and stores the new paths
 * back in extMetaData. GetClearFileList selects which of the two paths lie outside a given
 * directory. The class has its own two-argument ProcessFile.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PictureDataInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWorker {
    /**
     * Returns false without copying when the file's directory already equals pathname. Every image
     * type, GIF included, goes through ImageProcessor.copyFileToFile; anything else is
     * channel-copied. Unlike BaseWorker.ProcessFile, there is no empty-filename check and no wav
     * branch.
     */
    public static Boolean ProcessFile(String pathname, FileInfo fileInfo){
        File fileObj = new File(fileInfo.filepath, fileInfo.filename);
        File newobj = new File(pathname, fileInfo.filename);

        //已经在目标文件夹里面，不做处理即可
        if(new File(fileInfo.filepath).getAbsoluteFile().equals(new File(pathname).getAbsoluteFile())) return false;

        if(ImageProcessor.isImg(fileInfo)){
            ImageProcessor.copyFileToFile(fileObj, newobj);
        }else {
            FileUtils.fileChannelCopy(fileObj, newobj);
        }

        // 将source成功copy到目标文件夹，设置fileInfo新的值
        fileInfo.setFile(newobj.getAbsolutePath());
        return true;
    }

    /**
     * Returns the original image and then the compressed one, or an empty list when either key is
     * missing. A JSONException is printed and the list built so far is returned.
     */
    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbData){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();
        try {
            JSONObject photoJson = new JSONObject(dbData.extMetaData);
            if(photoJson.has("subMetaData")){
                JSONObject val = photoJson.getJSONObject("subMetaData");
                if(val.has("metaDataPictureInfo")){
                    PictureDataInfo photoItem = new PictureDataInfo();
                    photoItem.parseJSONObject(val.getJSONObject("metaDataPictureInfo"));
                    FileInfo ori = new FileInfo();
                    ori.setFile(photoItem.oriPicturePath);
                    outList.add(ori);
                    FileInfo com = new FileInfo();
                    com.setFile(photoItem.comPicturePath);
                    outList.add(com);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return outList;
    }

    public static Boolean replaceFilePath(String filepath, DbDataInfo dbData){
        try {
            JSONObject photoJson = new JSONObject(dbData.extMetaData);
            if(photoJson.has("subMetaData")){
                JSONObject val = photoJson.getJSONObject("subMetaData");
                if(val.has("metaDataPictureInfo")){
                    PictureDataInfo photoItem = new PictureDataInfo();
                    photoItem.parseJSONObject(val.getJSONObject("metaDataPictureInfo"));
                    FileInfo ori = new FileInfo();
                    ori.setFile(photoItem.oriPicturePath);
                    // Each path is rebuilt from a FileInfo whose filepath is set to the new
                    // directory, keeping the filename parsed from the old path.
                    ori.filepath = filepath;
                    photoItem.oriPicturePath = ori.getPathFilename();
                    FileInfo com = new FileInfo();
                    com.setFile(photoItem.comPicturePath);
                    com.filepath = filepath;
                    photoItem.comPicturePath = com.getPathFilename();
                    val.put("metaDataPictureInfo",  photoItem.buildJSONObject());
                }

                dbData.extMetaData = photoJson.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always returns true. extMetaData is rewritten whenever subMetaData exists, unless a
        // JSONException happens first.
        return true;
    }

    public static ArrayList<FileInfo> GetClearFileList(String filepath, PictureDataInfo currentInfo){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();

        // com路径不在filepath下，则加入列表
        if(currentInfo.comPicturePath.indexOf(filepath)<0) outList.add(new FileInfo(currentInfo.comPicturePath));
        // ori路径不在filepath下，则加入列表
        if(currentInfo.oriPicturePath.indexOf(filepath)<0) outList.add(new FileInfo(currentInfo.oriPicturePath));

        return outList;
    }

    public static Boolean ProcessPicInfo(String pathname, DbDataInfo dbResponseData){

        // 1.筛选指定类型，获取扩展MetaData，否则返回false
        if(!dbResponseData.dataCategory.equals("1003")) return false;

        JSONObject photoJson = dbResponseData.parseExtMetaData();
        if(photoJson == null)    return false;

        // 2.循环处理每个subMetaData，根据subMetaDataKey,获取subMetaDataValue
        //   ，将subMetaDataValue替换为新的subMetaDataValue
        try {
            if(photoJson.has("subMetaData")){
                JSONObject val = photoJson.getJSONObject("subMetaData");
                if(val.has("metaDataPictureInfo")){
                    PictureDataInfo photoItem = new PictureDataInfo();
                    // 3.解析subMetaDataValue,获取相应的MetaData对象
                    photoItem.parseJSONObject(val.getJSONObject("metaDataPictureInfo"));

                    // 4.遍历对象的文件列表，处理每个文件
                    FileInfo ori = new FileInfo();
                    ori.setFile(photoItem.oriPicturePath);
                    // The return value is ignored. getPathFilename afterwards gives the new path
                    // if the file was copied, or the unchanged path if it was already in pathname.
                    ProcessFile(pathname, ori);
                    photoItem.oriPicturePath = ori.getPathFilename();
                    FileInfo com = new FileInfo();
                    com.setFile(photoItem.comPicturePath);
                    ProcessFile(pathname, com);
                    photoItem.comPicturePath = com.getPathFilename();

                    // 5.替换字符串中的文件路径，并更新到数据库中
                    val.put("metaDataPictureInfo",  photoItem.buildJSONObject());

                    // extMetaData is replaced only when the picture sub-metadata exists; a record
                    // without it still returns true.
                    dbResponseData.extMetaData = photoJson.toString();
                }
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }
}
