/*
 * Prepares attachments of feedback notes. ProcessPicData moves each attachment into a target
 * directory through BaseWorker.ProcessFile and rewrites the note text to the new paths.
 * GetFileList returns a note's attachments.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;

/**
 * 用户反馈，处理图片和语音的是否的存储和文件类型转换
 */
public class FeedBackWorker extends BaseWorker {

	/**
	 * 处理图片，将其存放到指定的目录
	 * @param destinPath 目标存放地址
	 * @param dataInfo 便签基础数据
	 */
    public static void ProcessPicData(String destinPath, DbDataInfo dataInfo) {
        // Records of any other category are left untouched.
        if (!dataInfo.dataCategory.equals("1004")) {
            return;
        }
        
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dataInfo);
        int fileCount = noteDataInfo.filelist.size();
        for (FileInfo fileInfo : noteDataInfo.filelist) {
            //替换文件名
        	String sourceFileString = fileInfo.getPathFilename();
        	Boolean retValue = ProcessFile(destinPath, fileInfo, fileCount);
        	if (retValue) {
        	    dataInfo.textContent = dataInfo.textContent.replace(sourceFileString, fileInfo.getPathFilename());
			}
        }      
    }
    /**
     * 获取所有文件列表
     * @param dataInfo 便签基础信息
     * @return ArrayList<FileInfo>
     */
    public static ArrayList<FileInfo> GetFileList(DbDataInfo dataInfo) {
        ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dataInfo);
        // A null or empty attachment list gives an empty result rather than null.
        if (noteDataInfo.filelist != null && !noteDataInfo.filelist.isEmpty()) {
            for (FileInfo fileInfo : noteDataInfo.filelist) {
                filelist.add(fileInfo);
            }
        }
        return filelist;
    }
}
