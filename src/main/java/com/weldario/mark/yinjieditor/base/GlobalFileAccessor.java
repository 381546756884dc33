/*
 * Lazily creates one shared instance that picks cache and file directories: the app's external
 * ones when external storage is mounted, the internal ones otherwise. The Context of the first
 * getInstance call decides this, and later calls ignore their argument.
 */
package com.weldario.mark.yinjieditor.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class GlobalFileAccessor {
	
	public File cacheDir;
	
	public File fileDir;
	
	private static GlobalFileAccessor _p = null;
	
	private GlobalFileAccessor(Context context) {
		initFileAccess(context);
	}
	
	public static GlobalFileAccessor getInstance(Context context) {
		if (_p == null) _p = new GlobalFileAccessor(context);
		return _p;
	}
	
	public void initFileAccess(Context ctx) {
		if (isExistExternalStore()) {
			cacheDir = ctx.getExternalCacheDir();
			fileDir = ctx.getExternalFilesDir(null);
		} else {
			cacheDir = ctx.getCacheDir();
			fileDir = ctx.getFilesDir();
		}
	}
	
	public static boolean isExistExternalStore()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
