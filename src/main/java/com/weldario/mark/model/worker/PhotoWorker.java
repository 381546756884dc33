/*
 * Handles picture records of category 1003, whose two image paths, oriPicturePath and
 * comPicturePath, sit in extMetaData under subMetaData.metaDataPictureInfo. ProcessPicData runs
 * ProcessFile on both paths and writes the resulting paths back into the JSON. GetFileList lists
 * the two paths in that order.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PictureDataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWorker extends BaseWorker{

	public static Boolean ProcessPicData(String srcPath, DbDataInfo destDbDataInfo){
		Boolean ret = false;
		if (!destDbDataInfo.dataCategory.equals("1003")) {
			return ret;
		}
		// Returns false for other categories, for metadata parseExtMetaData can't read, and on a
		// JSONException. A record with no subMetaData counts as handled.
		JSONObject dataJsonObj = destDbDataInfo.parseExtMetaData();
		if (dataJsonObj == null) return ret;
		try {
			if(!dataJsonObj.has("subMetaData") ){
				return true;
			}
			JSONObject bodyJsonObj = dataJsonObj.getJSONObject("subMetaData");
			if (bodyJsonObj.has("metaDataPictureInfo")) {
				JSONObject photoXObj = bodyJsonObj.getJSONObject("metaDataPictureInfo");
				PictureDataInfo pictureDataInfo = new PictureDataInfo();
				pictureDataInfo.parseJSONObject(photoXObj);
				FileInfo tmpFileInfo  = new FileInfo();
				tmpFileInfo.setFile(pictureDataInfo.oriPicturePath);
				BaseWorker.ProcessFile(srcPath, tmpFileInfo, 0);//处理图片
				pictureDataInfo.oriPicturePath = tmpFileInfo.getPathFilename();
				tmpFileInfo  = new FileInfo();
				tmpFileInfo.setFile(pictureDataInfo.comPicturePath);
				BaseWorker.ProcessFile(srcPath, tmpFileInfo, 0);//处理图片
				pictureDataInfo.comPicturePath = tmpFileInfo.getPathFilename();
				// The rebuilt picture object replaces the old one, and the whole JSON is
				// serialized back into extMetaData, which is the only place the new paths are
				// kept.
				dataJsonObj.getJSONObject("subMetaData").put("metaDataPictureInfo",
						pictureDataInfo.buildJSONObject());
				destDbDataInfo.extMetaData = dataJsonObj.toString();
			}
		} catch (JSONException e) {
			return ret;
		}
		return true;
	}
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo){
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		JSONObject dataJsonObj;
		try {
			// Parses extMetaData directly; invalid JSON is logged and yields an empty list.
			dataJsonObj = new JSONObject(dbDataInfo.extMetaData);
			if(!dataJsonObj.has("subMetaData") ){
				return fileList;
			}
			JSONObject bodyJsonObj = dataJsonObj.getJSONObject("subMetaData");
			if (bodyJsonObj.has("metaDataPictureInfo")) {
				PictureDataInfo pictureDataInfo = new PictureDataInfo();
				pictureDataInfo.parseJSONObject(bodyJsonObj.getJSONObject("metaDataPictureInfo"));
				FileInfo tmpFileInfo  = new FileInfo();
				tmpFileInfo.setFile(pictureDataInfo.oriPicturePath);
				fileList.add(tmpFileInfo);
				tmpFileInfo  = new FileInfo();
				tmpFileInfo.setFile(pictureDataInfo.comPicturePath);
				fileList.add(tmpFileInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fileList;
	}

}
