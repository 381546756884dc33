/*
 * Handles notebook records of category 1010, whose only file is a cover image held in
 * coverInfo.fileInfo; each method parses a fresh NoteBookInfo from the record.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class NotebookWorker extends BaseWorker{
	
	/**
	 * Returns false for other categories and true for every 1010 record, whether or not it has a
	 * cover. ProcessFile works on a new FileInfo built from the cover's.
	 */
	public static Boolean ProcessPicData(String srcPath, DbDataInfo destDbDataInfo){
		if (!destDbDataInfo.dataCategory.equals("1010")) {
			return false;
		}
		NoteBookInfo dataInfo = new NoteBookInfo();
		dataInfo.init(destDbDataInfo);
		if (dataInfo.coverInfo.fileInfo != null && !dataInfo.coverInfo.fileInfo.filename.isEmpty()) {
			FileInfo newFileInfo = new FileInfo(dataInfo.coverInfo.fileInfo);
			BaseWorker.ProcessFile(srcPath, newFileInfo, 0);//处理封面图片
		}
		return true;
	}

	public static void extractCover(DbDataInfo info) {
		ArrayList<FileInfo> filelist = GetFileList(info);
		if(!filelist.isEmpty()) {
			for(FileInfo fileInfo : filelist) {
				// Copies each cover into NOTEBOOK_COVER_PATH under its own name, skipping missing
				// sources and covers already there. A failed copy is ignored and the loop goes on.
				File out = new File(ResourceManager.NOTEBOOK_COVER_PATH, fileInfo.filename);
				if(fileInfo.isExist() && !out.exists()) {
					try {
						FileUtils.copyFile(fileInfo.getFile(), out);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo){
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		NoteBookInfo dataInfo = new NoteBookInfo();
		dataInfo.init(dbDataInfo);
		// The list holds the cover when its filename is set and is empty otherwise.
		if (!dataInfo.coverInfo.fileInfo.filename.equals("")) {
			fileList.add(dataInfo.coverInfo.fileInfo);  
		}
		return fileList;
	}
	
	public static void replaceFilePath(String relativePath, DbDataInfo dbDataInfo){
		NoteBookInfo dataInfo = new NoteBookInfo();
		dataInfo.init(dbDataInfo);
		dataInfo.coverInfo.fileInfo.filepath = relativePath;
		dataInfo.initDbDataInfo(dbDataInfo);
	}
}
