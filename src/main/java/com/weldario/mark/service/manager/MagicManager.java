package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MagicManager {
	/**
	 * Empty, so loadDefaultMagic only creates the directory.
	 */
	private static String[] magicList = new String[]{};
	private String magicPath;
	
	public MagicManager(String mpath) {
		magicPath = mpath;
	}
	
	public Boolean loadDefaultMagic(Context ctx) {
		try {
			File fpath = new File(magicPath);
			if(!fpath.exists()) {
				fpath.mkdir();
			}
			for(String mname : magicList) {
				String magicFileName = mname + ".zip";
				File mFile = new File(magicPath, magicFileName);
				if(!mFile.exists()) {
					InputStream mFileStream = ctx.getAssets().open("magic/"+magicFileName);
					FileUtils.saveStreamToFile(mFileStream, mFile);
					ZipFileProcess.unZip(mFile, magicPath + File.separator + mname);
				}
			}
		} catch (IOException e) {
			return true;
		}		
		return true;
	}
	
	//no cache: the package is unzipped on every call
	public Boolean checkFile(Context ctx, FileInfo fileInfo) {
		// Reads the package from assets template/ and overwrites the zip under magicPath before
		// unzipping. An existing zip is used when the asset is missing. Always returns true.
		String tname  = getMagicName(fileInfo.filepath);
		if(tname != null) {
			String magicFileName = tname + ".zip";
			File mFile = new File(magicPath , magicFileName);
			InputStream mFileStream = null;
			try {
				mFileStream = ctx.getAssets().open("template/"+magicFileName);
			} catch (IOException e) {
			}
			if(mFileStream == null) {
				if(mFile.exists()) {
					ZipFileProcess.unZip(mFile, magicPath + File.separator + tname);
				}
			} else {
				FileUtils.saveStreamToFile(mFileStream, mFile);
				ZipFileProcess.unZip(mFile, magicPath + File.separator + tname);
			}
		}
		return true;
	}
	
	/**
	 * Returns the first folder below magicPath, for example "star" for magicPath "/m" and fpath
	 * "/m/star/a.png". Returns null when fpath does not contain magicPath.
	 */
	private String getMagicName(String fpath) {
		String tname = null;
		//file is in the path or not? 
		if(fpath.indexOf(magicPath) >= 0) {
			String s = fpath.replace(magicPath + File.separator, "");
			int end = s.indexOf(File.separator);
			if(end >= 0) {
				tname = s.substring(0, end);
			}
		}
		return tname;
	}
}
