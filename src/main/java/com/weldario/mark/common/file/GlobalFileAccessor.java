/*
 * Lazily created process-wide singleton that resolves the app's storage locations once from the
 * application context. When external storage exists, the cache, files, app root and export root
 * live there. Otherwise they fall back to the app context path and internal directories, and
 * sdPath stays empty. It then creates the app root and a resource folder, and adds a .nomedia file
 * so media scanners skip the resource folder.
 */
package com.weldario.mark.common.file;

import android.content.Context;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class GlobalFileAccessor {
	public String appPath;
	public String appRootPath;
	public String resourcePath;
	public File internalFileDir;
	public File cacheDir;
	public File internalCacheDir;
	public File fileDir;
	public File dataCacheDir;
	//归档出口目录
	public String exportRootPath;
	public String sdPath = "";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object.
	 */
	private static volatile GlobalFileAccessor instance = null;

	public static GlobalFileAccessor getInstance() {
		if (instance == null) {
			synchronized (GlobalFileAccessor.class){
				if(instance ==null)
					instance = new GlobalFileAccessor();
			}
		}
		return instance;
	}

	private GlobalFileAccessor() {
		initFileAccess(CommUtils.getContext());
	}

	private void initFileAccess(Context context) {
		this.appPath = "weldario";

		internalFileDir = context.getFilesDir();
		internalCacheDir = context.getCacheDir();
		dataCacheDir = context.getDir("data_extract",Context.MODE_PRIVATE);
				if (FileUtils.isExistExternalStore()) {
					cacheDir = context.getExternalCacheDir();
					fileDir = context.getExternalFilesDir(null);
					appRootPath = FileUtils.getExternalStorePath().concat("/") + this.appPath;
					//将所有数据导出到 YinJiNote 目录下
					exportRootPath = FileUtils.getExternalStorePath() + File.separator + "YinJiNote";
					sdPath = FileUtils.getExternalStorePath().concat("/");
				} else {
					cacheDir = internalCacheDir;
					fileDir = internalFileDir;
					appRootPath = FileUtils.getAppContextPath(context).concat("/") + this.appPath;
					exportRootPath = FileUtils.getAppContextPath(context) + File.separator + "YinJiNote";
					sdPath = "";
		}

		File dirRoot = new File(appRootPath);
		if (!dirRoot.exists()) {
			// mkdir creates only the last level, so the parent of appRootPath must already exist.
			dirRoot.mkdir();
		}

		resourcePath = appRootPath.concat("/") + "resource";
		File dirResource = new File(resourcePath);
		if (!dirResource.exists()) {
			dirResource.mkdir();
		}
		try {
			File noMediaFile = new File(resourcePath,".nomedia");
			if (!noMediaFile.exists())
			{
				noMediaFile.createNewFile();
			}
		} catch (IOException e) {

		}

	}

}
