/*
 * Handles profile records of category 1000, whose one file is the head image path in
 * ProfileInfo.headImg. A missing or empty headImg makes every method return early or return an
 * empty list.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;

import java.util.ArrayList;

public class ProfileWorker extends BaseWorker {

	public static void ProcessPicData(String srcPath, DbDataInfo destDbDataInfo){
		if (!destDbDataInfo.dataCategory.equals("1000")) {
			return;
		}
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(destDbDataInfo);
		if (profileInfo.headImg == null || profileInfo.headImg.isEmpty()) {
			return;
		}
		FileInfo tmpFileInfo  = new FileInfo();
		tmpFileInfo.setFile(profileInfo.headImg);
		// ProcessFile may change the FileInfo, so its resulting path is stored in headImg and the
		// profile is written back into the record.
		BaseWorker.ProcessFile(srcPath, tmpFileInfo, 0);//处理头像图片
		profileInfo.headImg = tmpFileInfo.getPathFilename();
		profileInfo.initDbDataInfo(destDbDataInfo);
	}
	
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo){
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(dbDataInfo);
		if (profileInfo.headImg == null || profileInfo.headImg.isEmpty()) {
			return fileList;
		}
		FileInfo tmpFileInfo  = new FileInfo();
		tmpFileInfo.setFile(profileInfo.headImg);
		
		fileList.add(tmpFileInfo);
		return fileList;
	}
	
	public static void replaceFilePath(String relativePath, DbDataInfo dbDataInfo){
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(dbDataInfo);
		if (profileInfo.headImg == null || profileInfo.headImg.isEmpty()) {
			return;
		}
		FileInfo tmpFileInfo  = new FileInfo();
		tmpFileInfo.setFile(profileInfo.headImg);
		// Only the directory moves to relativePath; the file name taken from headImg is kept.
		tmpFileInfo.filepath = relativePath;
		profileInfo.headImg = tmpFileInfo.getPathFilename();
		profileInfo.initDbDataInfo(dbDataInfo);
	}
}
