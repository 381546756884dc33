/*
 * Interprets stored records as NoteDataInfo notes, lists and rewrites the files they reference,
 * and picks images for list display. Each method parses a DbDataInfo into a fresh NoteDataInfo.
 * When a method changes anything, it writes the note back with initDbDataInfo. mapDataToDb
 * prepares a record in three steps: it checks the template zip, gives an unfiled note the default
 * notebook id, and then makes sure that notebook exists. The three image pickers count only images
 * whose width or height exceeds 151 pixels.
 */
package com.weldario.mark.model.worker;

import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

public class NoteWorker extends BaseWorker{

	/**
	 * 获取应用目录下、资源目录外且不在指定路径下的文件副本
	 * @param excludePath
	 * @param dataInfo
	 * @return
	 */
	public static ArrayList<FileInfo> GetClearFileList(String excludePath, NoteDataInfo dataInfo){
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		for(FileInfo fileInfo : dataInfo.filelist) {
			// Keeps only files under appPath and outside resourcePath, judged on the full path,
			// whose directory doesn't contain excludePath. Each kept entry is added as a new
			// FileInfo built from it.
			if (!fileInfo.getPathFilename().contains(GlobalFileAccessor.getInstance().appPath)
					|| fileInfo.getPathFilename().contains(GlobalFileAccessor.getInstance().resourcePath)
					|| fileInfo.filepath.contains(excludePath)) {
				continue;
			}
			fileList.add(new FileInfo(fileInfo));
		}
		return fileList;
	}

	/**
	 * 准备数据
	 * @param dbDataInfo
	 */
	public static void mapDataToDb(DbDataInfo dbDataInfo) {
		if(dbDataInfo.dataCategory.equals("1001") || dbDataInfo.dataCategory.equals("1009")) {
			NoteDataInfo dataInfo = new NoteDataInfo();
			dataInfo.init(dbDataInfo);

			checkTemplate(dataInfo);
			// archiveNoteData runs before checkNoteBook because it may set the default notebook
			// id, and checkNoteBook acts only on that id. In the other order, a newly filed note's
			// notebook would not be checked.
			archiveNoteData(dbDataInfo);
			checkNoteBook(dbDataInfo);
		}
	}

	/**
	 * 处理图片数据
	 * @param srcPath
	 * @param destDbDataInfo
	 * @return true 已经处理 false 未处理
	 */
	public static Boolean ProcessPicData(String srcPath, DbDataInfo destDbDataInfo){
		Boolean ret = false;
		// False tells the caller this worker left the record alone; every category other than 1001
		// returns here.
		if (!destDbDataInfo.dataCategory.equals("1001")) {
			return ret;
		}

		NoteDataInfo dataInfo = new NoteDataInfo();
		dataInfo.init(destDbDataInfo);

		int photonum = dataInfo.filelist.size();
		for(FileInfo fileInfo : dataInfo.filelist) {
			// The old path is read before ProcessFile, which may move the file, so that when it
			// reports a change the content can be rewritten from the old path to the new one.
			String oldStr = fileInfo.getPathFilename();  //原路径
			if (BaseWorker.ProcessFile(srcPath, fileInfo, photonum)) {//处理图片
				dataInfo.dataContent = dataInfo.dataContent.replace(oldStr, fileInfo.getPathFilename());
			}
		}
		// A missing or unflagged location is replaced by LocationManager's current one before the
		// note is written back.
		if (dataInfo.locationInfo == null || !dataInfo.locationInfo.flag) {
			dataInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
		}
		dataInfo.initDbDataInfo(destDbDataInfo);
		ret = true;
		return ret;
	}

	/**
	 * 获取所有图片路径
	 * @param dbDataInfo
	 * @return
	 */
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo){
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		NoteDataInfo dataInfo = new NoteDataInfo();
		dataInfo.init(dbDataInfo);

		// A null or empty list yields a new empty list, so the result is never null.
		if (dataInfo.filelist == null || dataInfo.filelist.isEmpty() ) {
			return fileList;
		}

		return dataInfo.filelist;
	}

	public static void replaceFilePath(String relativePath, DbDataInfo dbDataInfo){
		NoteDataInfo dataInfo = new NoteDataInfo();
		dataInfo.init(dbDataInfo);
		String path;
		for(FileInfo fileInfo : dataInfo.filelist) {
			path = dataInfo.dataContent.replace("file://" + fileInfo.getPathFilename(), "cid:" + fileInfo.filename);
			path = path.replace("\"/" + fileInfo.filename + "\"", "\"cid:" + fileInfo.filename + "\"");
			path = path.replace("\"" + fileInfo.filename + "\"", "\"cid:" + fileInfo.filename + "\"");
			fileInfo.filepath = relativePath;
			dataInfo.dataContent = MailParse.filterMailToHtmlFileName(path, fileInfo.filename,fileInfo.getPathFilename());
		}
		dataInfo.initDbDataInfo(dbDataInfo);
	}
	//查找图片
	public static String getFirstPicPath(BaseDataInfo info){
		// Returns the full path of the first png, jpg, jpeg, gif or webp file, in list order,
		// whose width or height exceeds 151, or null otherwise. inJustDecodeBounds reads only the
		// size, without allocating a bitmap. For example, 100x200 qualifies, while 151x151 is
		// skipped.
		if(info == null){
			return null;
		}
		if(info instanceof  NoteDataInfo ){
			NoteDataInfo dataInfo = (NoteDataInfo)info;
			if(dataInfo.filelist.size() == 0){
				return null;
			}
			for(FileInfo fileInfo : dataInfo.filelist){
				if(fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") ||
						fileInfo.filetype.equalsIgnoreCase("jpeg") || fileInfo.filetype.equalsIgnoreCase("gif")
						||fileInfo.filetype.equalsIgnoreCase("webp")){
					//宽高都不超过151的小图跳过
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileInfo.filepath + File.separator + fileInfo.filename,options);
					if(options.outWidth > 151 || options.outHeight > 151){
						return fileInfo.filepath+ File.separator +fileInfo.filename;
					}else{
						continue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The base width is half of ScreenUtils.getScreenWidth minus dip converted to pixels. It is
	 * scaled by ratioV for a portrait image or a null path, and by ratioH otherwise, so square
	 * images use ratioH. For example, 1080/2 - 30 = 510, and a 600x800 image with ratioV 1.5 gives
	 * 765.
	 */
	public static float getFirstPicHeight(String picPath,float ratioH,float ratioV,int dip){
		if(picPath == null){
			return (ScreenUtils.getScreenWidth(CommUtils.getContext()) / 2 - ScreenUtils.dip2px(CommUtils.getContext(), dip )) * ratioV;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath,options);
		float realWidth = ScreenUtils.getScreenWidth(CommUtils.getContext()) / 2 - ScreenUtils.dip2px(CommUtils.getContext(), dip );
		if(options.outWidth < options.outHeight){
			//竖图
			return realWidth * ratioV;
		}else{
			return realWidth * ratioH;
		}
	}

	//获取数据库的图片列表，最多3张
	public static ArrayList getItemImageUrls(BaseDataInfo info){
		// Null input gives null, but a non-note or an empty list gives an empty list. The method
		// uses the same size rule as getFirstPicPath, leaves gif out, and stops at the third
		// match.
		if(info == null){
			return null;
		}
		ArrayList<String> imgUrls = new ArrayList();
		if(info instanceof  NoteDataInfo ){
			NoteDataInfo dataInfo = (NoteDataInfo)info;
			if(dataInfo.filelist.size() == 0){
				return imgUrls;
			}
			for(FileInfo fileInfo : dataInfo.filelist){
				if(fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") ||
						fileInfo.filetype.equalsIgnoreCase("jpeg") || fileInfo.filetype.equalsIgnoreCase("webp")){
					//宽高都不超过151的小图跳过
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					String picPath = fileInfo.filepath + File.separator + fileInfo.filename;
					BitmapFactory.decodeFile(picPath,options);
					if(options.outWidth > 151 || options.outHeight > 151) {
						imgUrls.add(picPath);
						if(imgUrls.size() == 3){
							return imgUrls;
						}
					}else{
						continue;
					}
				}
			}
		}
		return imgUrls;
	}

	//从info中获取当前要解析的那张图片路径
	public static String getDataInfoPicPath(BaseDataInfo info , int picIndex) {
		// picIndex counts qualifying images from 1. With 100x100, 300x200 and 400x400 images,
		// picIndex 2 returns the 400x400 one. A picIndex of 0 or below never matches and gives
		// null.
		if(info == null){
			return null;
		}
		if (info instanceof NoteDataInfo ) {
			NoteDataInfo dataInfo = (NoteDataInfo)info;
			if(dataInfo.filelist.size() == 0){
				return null;
			}
			int count = 0;
			for(FileInfo fileInfo : dataInfo.filelist){
				if(fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") ||
						fileInfo.filetype.equalsIgnoreCase("jpeg") || fileInfo.filetype.equalsIgnoreCase("webp")){
					//宽高都不超过151的小图跳过
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileInfo.filepath + File.separator + fileInfo.filename,options);
					if(options.outWidth > 151 || options.outHeight > 151) {
						count++;
						if(count == picIndex){
							return fileInfo.filepath + File.separator + fileInfo.filename;
						}
					}else{
						continue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same ntype test as checkTemplate: null, empty or note means html, and anything else
	 * means text.
	 */
	public static String getContentType(DbDataInfo dbDataInfo) {
		NoteDataInfo dataInfo = new NoteDataInfo();
		dataInfo.init(dbDataInfo);

		if (dataInfo.ntype == null || dataInfo.ntype.isEmpty() || dataInfo.ntype.equals("note")) {
			return "html";
		} else {
			return "text";
		}
	}

	/**
	 * Requests a download only when the note's template zip is missing locally. Notes whose ntype
	 * is null, empty or note use TEMPLATE_ZIP_PATH and are looked up by name. Other ntypes use a
	 * THEME_ZIP_PATH subfolder named after ntype.
	 */
	private static void checkTemplate(NoteDataInfo dataInfo) {
		if(dataInfo.templateName.equals("")) return;
		File file;
		boolean isNormalTemplate = false;

		if(dataInfo.ntype == null || dataInfo.ntype.isEmpty() || dataInfo.ntype.equals("note")) {
			file = new File(ResourceManager.TEMPLATE_ZIP_PATH, dataInfo.templateName + ".zip");
			isNormalTemplate = true;
		} else {
			file = new File(ResourceManager.THEME_ZIP_PATH + File.separator + dataInfo.ntype, dataInfo.templateName + ".zip");
		}
		if(!file.exists()) {
			if(isNormalTemplate) {
				TemplateInfo templateInfo = TemplateManager.getTemplateUrlByName(dataInfo.templateName);
				if (templateInfo == null) return;
				TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(), templateInfo);
			} else {
				// The theme download starts only from this callback's onSuccess.
				TemplateManager.getThemeTemplateInfo(dataInfo.ntype, dataInfo.templateName, new ICallBack() {
					@Override
					public void onSuccess(Object... objects) {
						// A failure is ignored.
						TemplateInfo templateInfo = (TemplateInfo) objects[0];
						ThemeInfo themeInfo = new ThemeInfo();
						themeInfo.initFromTemplateInfo(templateInfo);
						TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), themeInfo);
					}

					@Override
					public void onFailed(Object... objects) {
					}
				});
			}
		}
	}
	
	/**
	 * 把笔记自动放到默认的笔记本中
	 * @param destDbDataInfo
	 */
	public static void archiveNoteData(DbDataInfo destDbDataInfo) {
		// Only a 1001 note with a null or empty notebook id gets the default id; existing ids are
		// kept.
		if (!destDbDataInfo.dataCategory.equals("1001")) {
			return;
		}
		if (destDbDataInfo.notebookId != null && !destDbDataInfo.notebookId.equals("")) {
			return;
		}
		destDbDataInfo.notebookId = "1010_1470585600000";
	}

	/**
	 * 检查笔记本分类是不是存在
	 * @param destDbDataInfo
	 */
	public static void checkNoteBook(DbDataInfo destDbDataInfo) {
		// The constant-first equals lets a null notebookId return here. A missing default
		// notebook, or one with an empty bookId, is created.
		if (!"1010_1470585600000".equals(destDbDataInfo.notebookId)) {
			return;
		}
		NotebookManager notebookManager = new NotebookManager();
		NoteBookInfo noteBookInfo = notebookManager.getNoteBookInfo("1010_1470585600000");
		if(noteBookInfo == null || noteBookInfo.bookId.equals("")) {
			notebookManager.initDefaultNotebook("1010_1470585600000", 0, "");
		}
	}
}
