/*
 * Helpers for favorite notes that build a FavoriteInfo from the stored DbDataInfo and work on its
 * attachment list. GetFileList copies out the attachments. replaceFilePath rewrites each
 * attachment path in the content to a new directory and writes the result back into the same
 * DbDataInfo. getCollectPicPath picks a large enough png or jpeg for a background.
 */
package com.weldario.mark.model.worker;

import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 收藏的文件预处理类，处理在收藏便签里面的附件或图片的是否的存储和文件类型转换
 */
public class FavoriteWorker extends BaseWorker {
	/**
	 * 获取所有文件列表
	 * @param dataInfo 便签基础信息
	 */
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dataInfo) {
		ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
		FavoriteInfo noteDataInfo = new FavoriteInfo();
		noteDataInfo.init(dataInfo);
		for (FileInfo fileInfo : noteDataInfo.filelist) {
			filelist.add(fileInfo);
		}
		return filelist;
	}
	/**
	 * 图片文件路径替换
	 * @param destinPath 目标地址
	 * @param dataInfo 便签基础信息
	 */
    public static void replaceFilePath(String destinPath, DbDataInfo dataInfo) {
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.init(dataInfo);
        for (FileInfo fileInfo : favoriteInfo.filelist) {
            // Each attachment's old full path in the content becomes destinPath plus its name,
            // then MailParse adjusts references for that file; edits build up across the loop.
            String destinFileName = destinPath+java.io.File.separator+fileInfo.filename;
            String replaceContent = favoriteInfo.dataContent.replace(fileInfo.getPathFilename(), destinFileName);
            fileInfo.filepath = destinPath;
            favoriteInfo.dataContent = MailParse.filterMailToHtmlFileName(replaceContent, fileInfo.filename, fileInfo.getPathFilename());
        }
        // Writing back into the caller's dataInfo is the method's only output.
        favoriteInfo.initDbDataInfo(dataInfo);
    }
    /**
     * 收藏夹中的图签背景图片
     * @param favoriteInfo 收藏便签
     * @param i 第几张图片
     * @return string
     */
    public static String getCollectPicPath(FavoriteInfo favoriteInfo, int i) {
        if (favoriteInfo == null) {
            return null;
        }
        if (favoriteInfo.filelist.size() == 0) {
			return null;
		}
        
        // i is 1-based: bg_pic counts matching images, so i=2 returns the second existing png, jpg
        // or jpeg wider or taller than 151 pixels; i of 0 or less, or too few matches, gives null.
        int bg_pic = 0;
        for (FileInfo fileInfo2 : favoriteInfo.filelist) {
        	String fileType = fileInfo2.filetype;
			if (fileType.equals("png") || fileType.equals("jpg") || fileType.equals("jpeg")) {
				File file = new File(fileInfo2.getPathFilename());
				if (file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the bounds are decoded, so dimensions are read without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileInfo2.getPathFilename(), options);
					if (options.outWidth > 151 || options.outHeight > 151) {
						bg_pic ++;
						if (bg_pic == i) {
							return (fileInfo2.filepath+File.separator+fileInfo2.filename);
						}
					}
				}
			}
		}
		return null;
    }
}
