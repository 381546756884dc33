/*
 * Holds the file-system locations of downloadable resources: theme, template and font folders
 * under the resource path, and images, scripts, templates, covers and backgrounds under the
 * internal file directory. It also checks that files a caller needs are present. A lazily created
 * singleton owns one MagicManager and three TemplateManagers, each built on one directory.
 * checkLoadFileList passes each missing file to every manager whose directory appears in the
 * file's path. checkLoadJsFileList instead reports a missing theme file with a toast and removes
 * that theme's folder. All paths are computed once, when the class initialises, from
 * GlobalFileAccessor's values at that moment.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.R;
import com.weldario.mark.model.entity.FriendInfo;

import java.io.File;
import java.util.ArrayList;

public class ResourceManager {
	
	// 主题模板zip资源存储路径 手机存储路径
		public static String THEME_ZIP_PATH         = GlobalFileAccessor.getInstance().resourcePath + File.separator + "theme";
		// 主题模板zip资源存储路径 手机存储路径
		public static String TEMPLATE_ZIP_PATH      = GlobalFileAccessor.getInstance().resourcePath + File.separator + "template";
		public static String FONT_PATH              = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";
		// 程序内部私有路径
		public static String IMAGE_PATH             = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "img";
		// 程序内部私有路径
		public static String SCRIPT_PATH            = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "script";
		// 程序内部私有路径
		public static String MAGIC_PATH             = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "magic";
		// 程序内部私有路径 
		public static String THEME_PATH             = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "theme";
		// 程序内部私有路径
		public static String TEMPLATE_PATH          = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "template";
		// 程序内部私有路径
		public static String REMIND_TEMPLATE_PATH   = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "remind";
		// 导出文件的模板
		public static String EXPORT_TEMPLATE_PATH   = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "export_template";
		// 卡片的模板
		public static String CARDSTORY_TEMPLATE_PATH   = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "story_template";
		// 收藏的模板
		public static String COLLECTION_TEMPLATE_PATH   = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "collection_template";
		// 笔记本封面
		public static String NOTEBOOK_COVER_PATH    = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "notebook"; 
		// 绝对路径：程序内部存储路径
		public static String FILES_ABSOLUTE_PATH    = ""+GlobalFileAccessor.getInstance().internalFileDir;
		// 背景图片存放路径
		public static String INDEX_BACKGROUND_PATH  = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "background";
		// sd卡上的 YinJiNote 路径
		public static String YINJINOTE_PATH         = GlobalFileAccessor.getInstance().exportRootPath;
		
		public static FriendInfo _friendInfo = new FriendInfo(); // 友情链接
		
		/**
		 * Set by the first getInstance call and never reset here, so the managers built in the
		 * constructor are shared by every later caller.
		 */
		private static ResourceManager _p = null;
		
		// Web 资源
		public static String WEB_DELETE_PATH           = IMAGE_PATH + File.separator + "btn_delete.png";
		public static String WEB_CUT_PATH              = IMAGE_PATH + File.separator + "btn_cut.png";
		public static String WEB_PLAY_AUDIO_PATH       = IMAGE_PATH + File.separator + "play_audio.png";
		public static String WEB_VOICE_PLAYENTER_PATH  = IMAGE_PATH + File.separator + "voice_playenter.png";
		public static String WEB_VOICE_PLAYING_PATH    = IMAGE_PATH + File.separator + "voice_playing.png";

		public static String WEB_CSS_PATH   = SCRIPT_PATH + File.separator + "tool_edit_img.css";
		public static String WEB_THEME_CSS_PATH  = SCRIPT_PATH + File.separator + "tool_theme.css";
		/*** 笔记本封面的文件名 */
		public static final String[] NOTEBOOK_COVER_LIST= new String[]{ "cover_acquiesce.jpg", "cover_feeling.jpg", "cover_working.jpg", "cover_learn.jpg", "cover_diary.jpg", 
			"cover_excerpt.jpg", "cover_family.jpg", "cover_beauty_imagination.png", "cover_blue_forest.png", "cover_fantasy_fishbowl.png",
			"cover_flower_field.png", "cover_lovely_bird.png", "cover_music_door.png", "cover_rectangle.png", "cover_sushi_tower.png", 
			"cover_watercolor.png", "cover_default.png"}; 
		
		
		/**
		 * Missing files under IMAGE_PATH go to _mm, which was built on MAGIC_PATH. _tm handles
		 * both TEMPLATE_PATH and COLLECTION_TEMPLATE_PATH files.
		 */
		private MagicManager _mm         = null;
		private TemplateManager _tm      = null;
		private TemplateManager _remindTm      = null;
		private TemplateManager _cardTm  = null;
		
		private ResourceManager(){
			_mm = new MagicManager(MAGIC_PATH);
			_tm = new TemplateManager(TEMPLATE_PATH);
			_remindTm = new TemplateManager(REMIND_TEMPLATE_PATH);
			_cardTm = new TemplateManager(CARDSTORY_TEMPLATE_PATH);
		}
		 
		public static ResourceManager getInstance() {
	        if (_p == null) {
	            _p = new ResourceManager();
	        }
	        return _p;
	    }
		
		/**
		 * A true result only means every entry was inspected, not that the files now exist.
		 */
		public Boolean checkLoadFileList(ArrayList<String> filelist){
			// A null list is the only case that returns false. Entries that already exist are
			// skipped without touching any manager.
			Context context = CommUtils.getContext();
			if(filelist == null) return false;
			
			 
			for (String imgpath : filelist) {
				
				// The trimmed path replaces the loop variable, so both the existence test and the
				// FileInfo below use the trimmed form.
				imgpath = FileInfo.trim(imgpath); 
				
				if(new File(imgpath).exists()) {
					// 文件存在，跳过这个元素
					continue;
				}else{
					// 文件未找到，下载没有下载的图片
					FileInfo fileInfo = new FileInfo(imgpath); 
					// These are independent substring tests, not else-if. A path such as
					// internalFileDir/template/a/b.html matches TEMPLATE_PATH and goes to
					// _tm.checkFile. A path matching no prefix, such as one under
					// EXPORT_TEMPLATE_PATH, is left missing.
					if(fileInfo.filepath.contains(IMAGE_PATH)){
						_mm.checkFile(context,fileInfo);
					}
					if(fileInfo.filepath.contains(TEMPLATE_PATH)){
						_tm.checkFile(context,fileInfo);
					}
					if(fileInfo.filepath.contains(REMIND_TEMPLATE_PATH)){
						_remindTm.checkRemindFile(context,fileInfo);
					}
					if(fileInfo.filepath.contains(CARDSTORY_TEMPLATE_PATH)){
						_cardTm.checkCardStoryFile(context,fileInfo);
					}
					if(fileInfo.filepath.contains(COLLECTION_TEMPLATE_PATH)){
						_tm.checkCollectionFile(context, fileInfo);
					}
				}
			}
			
			return true;
		}
		
		
		//获取背景图片列表
		public static ArrayList<File> getBackgroundCoverList(){
			// Returns an empty list when the background folder is absent or unreadable. Returns
			// null when listing the folder fails.
			ArrayList<File> coverList = new ArrayList<File>();
			
			UserManager.getInstance().getUserInfo();
			File backgroundFullDir     = new File(INDEX_BACKGROUND_PATH);
			
			if (backgroundFullDir.exists() && backgroundFullDir.isDirectory() && backgroundFullDir.canRead()) { 
				if(backgroundFullDir.listFiles()==null) return null;
				for(File file : backgroundFullDir.listFiles()){
					// Any one test is enough, so index_a.txt and b.png are both included.
					if(file.getName().startsWith("index_")
							|| file.getName().endsWith(".jpg")
							|| file.getName().endsWith(".png"))  //过滤背景图片
					coverList.add(file); 
				}
				
			}
			
			return coverList;
		}
		
		/***
		 * 检查JS文件是否存在，如果没有下载，则提示下载失败
		 * @param filelist
		 */
		public void checkLoadJsFileList(ArrayList<String> filelist){
			// Missing entries outside THEME_PATH are ignored; only theme files lead to a toast and
			// a delete.
			if(filelist == null) return;
			FileInfo fileInfo;
			for (String jsPath : filelist) {
				jsPath = FileInfo.trim(jsPath);
				
				if(new File(jsPath).exists()) {
					continue;
				}else{
					fileInfo = new FileInfo(jsPath);
					
					if (fileInfo.filepath.contains(THEME_PATH)) {
						
						
						
						try {
							// 将前缀去掉
							String pathTemp = fileInfo.filepath.replace(THEME_PATH, "");
							// Example: a file path of THEME_PATH + "/blue/v1/js/a.js" leaves
							// "/blue/v1/js/a.js" once the prefix is removed. Splitting it on "/"
							// gives "", "blue", "v1", and so on, so dirPath is "blue/v1" and the
							// folder THEME_PATH/blue/v1 is removed. With fewer than two segments
							// the split throws; the empty catch swallows it, and no toast is
							// shown.
							String dirPath = pathTemp.split("/")[1] + File.separator
									+ pathTemp.split("/")[2];
							File templateDirFull = new File(THEME_PATH + File.separator
									+ dirPath);
							
							// The toast comes once per missing theme file, so a theme with three
							// missing scripts shows three toasts.
							CommUtils.showToast(CommUtils.getContext().getResources().getString(R.string.template_download_error));
							if (templateDirFull != null && templateDirFull.exists()) {
								deleteDir(templateDirFull);
							}
						} catch (Exception e) {

						}
					}
				}
			}
			
			return;
		}

		/***
		 * 递归删除 递归删除文件夹
		 * @param fileDir 要删除的文件目录
		 */
		private void deleteDir(File fileDir) {
			// Children are deleted before their folder because File.delete does not remove a
			// non-empty directory. The boolean results are ignored, so a failed delete goes
			// unreported.
			if (fileDir.isDirectory()) {
				File[] file_arry = fileDir.listFiles();
				for (File file : file_arry) {
					deleteDir(file);
				}
				fileDir.delete();
			} else {
				fileDir.delete();
			}

		}
	
}
