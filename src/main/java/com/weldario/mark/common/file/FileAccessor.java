/*
 * Builds and caches, per user name, the user's directory set under the global roots from
 * GlobalFileAccessor. The set is a user folder with four-digit category subfolders, a Friend
 * folder, and an export_note folder under the user's export root. getInstance creates the accessor
 * on the first request for a name, which also creates any missing directories, and returns the
 * same object afterwards. convertFilePath picks a category directory from the first four
 * characters of a data-type string.
 */
package com.weldario.mark.common.file;

import android.content.Context;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 按用户登录用户路径根目录存储 */
public class FileAccessor {
	public String userPath;
	public String userExportPath;

	public File categoryProfilePath ;
	public File categoryNotePath ;
	public File categoryRemindPath ;
	public File categoryPicturePath ;
	public File categoryFeedbackPath ;
	public File categorySystemPushPath ;
	public File categoryCollectionPath ;
	public File categoryMarkDataPath ;
	public File categoryMemoPath ;
	public File categoryCardStoryPath;
	public File categoryNoteBookPath;
	public File FriendPath;
	public File cacheDir;

	//存储本地背景静态目录
	public String indexBackgroundPath;
	//归档出口目录
	public File noteExportPath;


	private String userName;
	/**
	 * Cache keyed by user name. Entries are never removed, so each name's accessor lasts for the
	 * process.
	 */
	private static Map<String,FileAccessor> userFiles = new HashMap<String,FileAccessor>();

	/**
	 * 初始化用户文件系统
	 * @param userName
	 */

	public static FileAccessor getInstance(String userName) {
		// A null name is a valid HashMap key and would produce a folder named "null".
		FileAccessor fileAccess = userFiles.get(userName);
		if (fileAccess == null) {
			fileAccess = new FileAccessor();
			// Directories are created only here. If one is deleted later on disk, the cached
			// accessor does not recreate it.
			fileAccess.initFileAccess(CommUtils.getContext(), userName);
			userFiles.put(userName, fileAccess);
		}
		return fileAccess;
	}

	private FileAccessor() {

	}

	private void initFileAccess(Context context, String userName) {
		this.userName = userName;
		// For example, appRootPath "/sdcard/weldario" and user "u1" give "/sdcard/weldario/u1".
		this.userPath =  GlobalFileAccessor.getInstance().appRootPath.concat("/") + this.userName;
		// For example, export root "/r/exp" and user "u1" give "/r/exp/u1".
		this.userExportPath = GlobalFileAccessor.getInstance().exportRootPath + File.separator + this.userName;
		// The cache directory is shared by all users, not per user.
		this.cacheDir = GlobalFileAccessor.getInstance().cacheDir;

		File dirRoot = new File(this.userPath);
		if (!dirRoot.exists()) {
			// mkdirs also creates missing parents, unlike the single-level mkdir in
			// GlobalFileAccessor.
			dirRoot.mkdirs();
		}

		// Only a path string. This directory is not created here.
		indexBackgroundPath = userPath.concat("/") + "Background";

		// Each category folder is named by a four-digit code, and convertFilePath must use the
		// same codes.
		categoryProfilePath = new File(userPath.concat("/") + "1000");
		if (!categoryProfilePath.exists()) {
			categoryProfilePath.mkdirs();
		}

		categoryNotePath = new File(userPath.concat("/") + "1001");
		if (!categoryNotePath.exists()) {
			categoryNotePath.mkdirs();
		}

		categoryRemindPath = new File(userPath.concat("/") + "1002");
		if (!categoryRemindPath.exists()) {
			categoryRemindPath.mkdirs();
		}

		categoryPicturePath = new File(userPath.concat("/") + "1003");
		if (!categoryPicturePath.exists()) {
			categoryPicturePath.mkdirs();
		}

		categoryFeedbackPath = new File(userPath.concat("/") + "1004");
		if (!categoryFeedbackPath.exists()) {
			categoryFeedbackPath.mkdirs();
		}

		categorySystemPushPath = new File(userPath.concat("/") + "1005");
		if (!categorySystemPushPath.exists()) {
			categorySystemPushPath.mkdirs();
		}

		categoryCollectionPath = new File(userPath.concat("/") + "1006");
		if (!categoryCollectionPath.exists()) {
			categoryCollectionPath.mkdirs();
		}
		categoryMarkDataPath = new File(userPath.concat("/") + "1007");
		if (!categoryMarkDataPath.exists()) {
			categoryMarkDataPath.mkdirs();
		}

		categoryMemoPath = new File(userPath.concat("/") + "1008");
		if (!categoryMemoPath.exists()) {
			categoryMemoPath.mkdirs();
		}

		categoryCardStoryPath = new File(userPath.concat("/") + "1009");
		if (!categoryCardStoryPath.exists()) {
			categoryCardStoryPath.mkdirs();
		}

		categoryNoteBookPath = new File(userPath.concat("/") + "1010");
		if (!categoryNoteBookPath.exists()) {
			categoryNoteBookPath.mkdirs();
		}

		FriendPath = new File(userPath.concat("/") + "Friend");
		if (!FriendPath.exists()) {
			FriendPath.mkdirs();
		}

		//归档出口目录
		File dirExportRoot = new File(userExportPath);
		if (!dirExportRoot.exists()) {
			dirExportRoot.mkdirs();
		}
		noteExportPath = new File(dirExportRoot, "export_note");
		if (!noteExportPath.exists()) {
			noteExportPath.mkdirs();
		}
	}

	/**
	 * For example, "1003abc" gives prefix "1003" and the picture directory path. An unknown prefix
	 * returns null, and so does a string shorter than four characters, whose substring throws and
	 * is caught.
	 */
	public String convertFilePath(String strDataType) {
		if (strDataType == null || strDataType.equals(""))
			return null;

		try {
			String strPrefix = strDataType.substring(0, 4);
			CommLog.d("convertFilePath category " + strPrefix);
			switch (strPrefix) {
				case "1000":
					return this.categoryProfilePath.getPath();
				case "1001":
					return this.categoryNotePath.getPath();
				case "1002":
					return this.categoryRemindPath.getPath();
				case "1003":
					return this.categoryPicturePath.getPath();
				case "1004":
					return this.categoryFeedbackPath.getPath();
				case "1005":
					return this.categorySystemPushPath.getPath();
				case "1006":
					return this.categoryCollectionPath.getPath();
				case "1007":
					return this.categoryMarkDataPath.getPath();
				case "1008":
					return this.categoryMemoPath.getPath();
				case "1009":
					return this.categoryCardStoryPath.getPath();
				case "1010":
					return this.categoryNoteBookPath.getPath();
				default:
					return null;
			}
		} catch (Exception e) {
			CommLog.d("convertFilePath Exception" + e);
			return null;
		}
	}
}
