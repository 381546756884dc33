/*
 * Keeps one directory layout per user and maps data ids to folders. getInstance returns the cached
 * object for a username from a static map, creating an empty one if needed. initFileAccess must
 * run on that object before anything else: it picks external or internal storage, creates the
 * root, user and four category folders, and fills every field. convertFilePath then reads the
 * first four characters of a data id and returns the matching category folder path.
 */
package com.weldario.mark.model.file;

import android.content.Context;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileAccessor {
	/**
	 * Set by initFileAccess to the external or internal app cache directory, whichever storage
	 * branch is taken.
	 */
	public File cacheDir;
	public File categoryNotePath;
	public File categoryRemindPath;
	public File categoryPicturePath;	
	public File categoryFeedbackPath;

	public String userName;
	public String appPath;
	public String appRootPath;
	public String userPath;

	/**
	 * Static, so one cache is shared by every caller in the process. HashMap also accepts a null
	 * username as a key.
	 */
	public static Map<String,FileAccessor> userFiles = new HashMap<String, FileAccessor>();
	private FileAccessor() {
	}
	
	/**
	 * A newly created instance has every field null until initFileAccess is called on it.
	 */
	public static FileAccessor getInstance(String userName) {
		FileAccessor us = userFiles.get(userName);
		if(null == us) {
			us = new FileAccessor();
			userFiles.put(userName, us);
		}
		return us;
	}

	/**
	 * userName2 is stored as given and is not checked against the key used in getInstance. mkdir
	 * creates only one level, so the root must be made before the user folder and the user folder
	 * before the category folders. mkdir results are not checked.
	 */
	public void initFileAccess(Context context, String userName2) {
		this.userName = userName2;
		this.appPath = "weldario";

		if (FileUtils.isExistExternalStore()) {
			this.cacheDir = context.getExternalCacheDir();
			this.appRootPath = FileUtils.getExternalStorePath().concat("/"). concat(this.appPath);
		} else {
			this.cacheDir = context.getCacheDir();
			this.appRootPath = FileUtils.getAppContextPath(context).concat("/").concat(this.appPath);
		}
		File appRootPathFile = new File(this.appRootPath);
		if(!appRootPathFile.exists()) {
			appRootPathFile.mkdir();
		}
		
		// For example, with root "<store>/weldario" and user "bob" this gives
		// "<store>/weldario/bob".
		this.userPath = this.appRootPath.concat("/") + this.userName;
		
		File userPathFile = new File(this.userPath);
		if(!userPathFile.exists()) {
			userPathFile.mkdir();
		}
		
		// The folder names 1001 to 1004 are the same codes convertFilePath matches, so changing
		// one here means changing the matching case there.
		this.categoryNotePath = new File(this.userPath.concat("/").concat("1001"));
		if(!this.categoryNotePath.exists()) {
			this.categoryNotePath.mkdir();
		}
		
		this.categoryRemindPath = new File(this.userPath.concat("/").concat("1002"));
		if(!this.categoryRemindPath.exists()) {
			this.categoryRemindPath.mkdir();
		}

		this.categoryPicturePath = new File(this.userPath.concat("/").concat("1003"));
		if(!this.categoryPicturePath.exists()) {
			this.categoryPicturePath.mkdir();
		}
		
		this.categoryFeedbackPath = new File(this.userPath.concat("/").concat("1004"));
		if(!this.categoryFeedbackPath.exists()) {
			this.categoryFeedbackPath.mkdir();
		}
		CommLog.d("appRootPath" + this.appRootPath + "cacheDir:" + this.cacheDir.getAbsolutePath());
	}
	
	/**
	 * Returns null for a null or empty id and for an unknown prefix. An id shorter than four
	 * characters makes substring throw, which is caught and logged, so the result is also null;
	 * for example "10" gives null. If initFileAccess has not run, the category field is null and
	 * the resulting exception is also caught.
	 */
	public String convertFilePath(String dataId) {
		String path = null;
		
		try {
			if(dataId == null || dataId.equals("")) {
				return path;
			}
			
			// the first four characters of a data id name its category
			String categoryId = dataId.substring(0, 4);
			
			CommLog.d("convertFilePath category " + categoryId);

			
			// A String switch matches with equals. There is no default case, so any other prefix
			// leaves path null; for example "1003xyz" gives the picture folder path.
			switch(categoryId) {
			case "1001": {
				path = this.categoryNotePath.getPath();
				break;
			}
			case "1002": {
				path = this.categoryRemindPath.getPath();
				break;
			}
			case "1003": {
				path = this.categoryPicturePath.getPath();
				break;
			}
			case "1004": {
				path = this.categoryFeedbackPath.getPath();
				break;
			}
			}
		} catch(Exception e) {
			CommLog.d("convertFilePath Exception" + e);
		}
		
		return path;
	}
}
