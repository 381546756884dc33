/*
 * Classifies image files by extension, pixel dimensions and byte size, and copies or re-encodes
 * them as JPEG so large ones shrink. The copy methods call isBigFileImg on the source to choose
 * between a plain channel copy through FileUtils and compressImgToFile. They then call it again on
 * the destination to decide whether to re-encode at a lower quality. The compress and save methods
 * open their output stream themselves, close it in finally, and report caught failures through a
 * false or null result.
 */
package com.weldario.mark.common.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageProcessor {

	/**
	 * Divided by the maxSize argument in isBigFileImg(String,int) to get a lower byte bound;
	 * 2000*1024 is 2,048,000.
	 */
	private static final long MAX_FILE_SIZE = 2000*1024;
	
	/**
	 * Only the keys matter: the values are empty and lookups use containsKey, so adding an
	 * extension here is enough for isImg to accept it.
	 */
	public static final HashMap<String, String> typeMap = new HashMap<String, String>();
	static{
    	typeMap.put("jpg", "");
    	typeMap.put("jpeg", "");
    	typeMap.put("png", "");
	}
	
	
	public static Boolean isImg(String filePath)
	{
		// Checks the extension string returned by FileType.getFileSub against typeMap with an
		// exact key match; the file contents are not read.
		String ftype = FileType.getFileSub(filePath);
		if(typeMap.containsKey(ftype))
			return true;
		return false;
	}
	
	public static Boolean isImg(FileInfo fileInfo)
	{
		// Uses the filetype already stored on the FileInfo, so the result is only as current as
		// that field.
		String ftype = fileInfo.filetype;
		if(typeMap.containsKey(ftype))
			return true;
		return false;
	}
	
	public static Boolean isBigSizeImg(String filePath){
	    BitmapFactory.Options options = new BitmapFactory.Options();   
        // Reads only the header dimensions without allocating pixels; if decoding fails the out
        // fields are -1, so the method returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Either limit alone is enough: a 1200-wide, 600-tall image is big by width, and a
        // 500-wide, 900-tall one is big by height.
        if(height > 800)
        	return true;
        else if(width > 1024)
        	return true;
        else
        	return false;
	}
	
	
	/**
	 * 判断文件是否过大,利用文件流的方式
	 * @return
	 */
	public static Boolean isBigFileImg(String filePath){
		File file = new File(filePath);
		// A missing file counts as not big, so the copy methods fall back to the plain channel
		// copy for it.
		if(!file.exists())
			return false;
		
		FileInputStream fis = null;
		try{		
			fis = new FileInputStream(file);		
			// available() on a newly opened file stream serves as the file size; the threshold is
			// 204,800 bytes, and any exception falls through to false.
			if(fis.available() > 200*1024)   //200KB
			{
				return true;
			}else{
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{		
			if(fis!=null){
				try {fis.close();}	catch (IOException e) {e.printStackTrace();}
			}
		}
		
		return false;
	}
	
	/**
	 * 判断文件是否过大,利用文件流的方式
	 * @return
	 */
	public static Boolean isBigFileImg(String filePath,int maxSize){
		File file = new File(filePath);
		if(!file.exists())
			return false;
		
		FileInputStream fis = null;
		try{		
			fis = new FileInputStream(file);
			long size = fis.available();
			// With maxSize 10 the bound is 204,800 bytes, the same as the fixed threshold; with
			// maxSize 5 it is 409,600, so a 300 KB file returns false here; maxSize 0 or less
			// skips this check.
			if(maxSize>0 && size<MAX_FILE_SIZE/maxSize)
			    return false;
			if(size > 200*1024)   //200KB
			{
				return true;
			}else{
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{		
			if(fis!=null){
				try {fis.close();}	catch (Exception e) {e.printStackTrace();}
			}
		}
		
		return false;
	}	
	
	public static Boolean isGIF(String filePath){
		try{
			// Any exception from FileType.getFileType is caught and reported as false.
			String t = FileType.getFileType(filePath);
			if("gif".equals(t))
				return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否是正确的图片类型
	 * @param filePath
	 * @return
	 */
	public static Boolean isTrueType(String filePath){
		String sub = FileType.getFileSub(filePath);
		String t = FileType.getFileType(filePath);
		// True only when the extension string equals the string FileType.getFileType returns for
		// the same path.
		if(sub.equals(t))
			return true;
		else
			return false;
	}	
	
	 /**
     * 从src文件复制到dest文件
     */
	public static Boolean copyFileToFileNew(File src,File dest){
		if(isBigFileImg(src.getAbsolutePath()))
		{
			// Quality starts at 90 and drops by 10 per pass until dest is no longer big, stopping
			// after the quality-10 pass, so there are at most nine encodes; the method returns
			// true whatever happens.
			int i=1;
		    while(true){
		    	compressImgToFile(src, dest,100-i*10);//压缩
		    	if(!isBigFileImg(dest.getAbsolutePath()))
		    		break;
		    	if(i>=9)
		    		break;
		    	i++;
		    	
		    }
		}
		else
			FileUtils.fileChannelCopy(src, dest);	
		
		return true;
	}

	/**
     * 从src文件复制到dest文件
     */
	public static Boolean copyFileToFile(File src,File dest){
		// Never more than two tries: quality 70, then 50. Returns false if compression fails or dest is still big.
		if(isBigFileImg(src.getAbsolutePath()))
		{
			boolean ok = compressImgToFile(src, dest,70);//压缩
		    // The second pass re-encodes from src rather than from the quality-70 dest, so losses
		    // do not stack.
		    if(isBigFileImg(dest.getAbsolutePath()))
		    	ok = compressImgToFile(src, dest,50) && !isBigFileImg(dest.getAbsolutePath());//压缩
		    return ok;
		}
		else
			FileUtils.fileChannelCopy(src, dest);	
		
		return true;
	}
	
	
	/**
     * 从src文件复制到dest文件
     */
	public static Boolean copyFileToFile(File src,File dest,int maxsize){
		// Runs the same two passes as copyFileToFile(File,File) but with the maxsize-adjusted size
		// test, and returns true even if compression failed.
		if(isBigFileImg(src.getAbsolutePath(),maxsize))
		{
			compressImgToFile(src, dest,70);//压缩
		    if(isBigFileImg(dest.getAbsolutePath(),maxsize))
		    	compressImgToFile(src, dest,50);
		}
		else
			FileUtils.fileChannelCopy(src, dest);	
		
		return true;
	}
	
	/**
     * 将src图片压缩后保存到dest文件
     */
	public static Boolean compressImgToFile(File src,File dest,int quality){

		boolean ret = false;
		FileOutputStream fos = null;
		try{
			// A missing dest is created first; FileOutputStream then truncates any existing
			// contents.
			if(!dest.exists())
				dest.createNewFile();
			fos = new FileOutputStream(dest);
			// The source is decoded through BitmapUtils.getSampledBitmap with 720 and 1280 passed
			// as bounds, and the output is always JPEG whatever the source format.
			Bitmap  bit = BitmapUtils.getSampledBitmap(src.getAbsolutePath(), 720, 1280);
	
			bit.compress(Bitmap.CompressFormat.JPEG,quality,fos);
			fos.flush();
			fos.close();
			
			if(bit!=null && !bit.isRecycled())
				bit.recycle();
			// ret becomes true only after the stream is closed, so any exception along the way,
			// including one from a null bitmap, leaves it false.
			ret = true;		
		}
		catch(Exception e){
		}
		finally{
			if(fos!=null){
				try {fos.close();} catch (IOException e) {e.printStackTrace();}
			}	
		}
		
		return ret;		
	}
	
	/**
     * 将src图片压缩后保存到dest文件
     */
	public static Boolean compressImgToFile(String srcPath,String destPath,int quality){

		boolean ret = false;
		FileOutputStream fos = null;
		try{
			File dest = new File(destPath);
			if(!dest.exists())
				dest.createNewFile();
			fos = new FileOutputStream(dest);
			// Decodes at full size, unlike the File overload, which goes through getSampledBitmap;
			// the output is again JPEG.
			Bitmap  bit = BitmapFactory.decodeFile(srcPath);		
			bit.compress(Bitmap.CompressFormat.JPEG,quality,fos);
			fos.flush();
			fos.close();
			ret = true;		
		}
		catch(FileNotFoundException e){
		}
		catch(IOException e){
		}		
		finally{
			if(fos!=null){
				try {fos.close();} catch (IOException e) {e.printStackTrace();}
			}	
		}
		
		return ret;		
	}
	
	
	public static Boolean compressImgToFile(String srcPath,String srcName,String destPath,String destName,int quality){
		// Paths and names are joined by plain concatenation, so srcPath and destPath must already
		// end with a separator.
		return compressImgToFile(srcPath+srcName,destPath+destName,quality);
	}
	
	public static Boolean compressImgToFile(String srcFullName,String destPathName,String destName,int quality){
		// Only the destination directory and name are concatenated; the source is already a full
		// path.
		return compressImgToFile(srcFullName,destPathName+destName,quality);
	}
	
	public static File saveBitmapToFile(Bitmap bitmap,File destDir,String destFilename,int quality){
		File file = null;
		FileOutputStream fos = null;
		try{
			file = new File(destDir,destFilename);
			// createNewFile leaves an existing file in place, and the stream then overwrites it.
			file.createNewFile();
			fos = new FileOutputStream(file);	
			// A false compress result clears file, but the stream is still flushed and closed.
			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos))
				file = null;
			fos.flush();
			fos.close();
		}
		catch(Exception e){
			// Errors go to CommLog rather than to the stack-trace printing used elsewhere in this
			// class.
			CommLog.d(e.toString());
			file = null;
		}
		finally{
			if(fos!=null){
				try {fos.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
		// Returns null when writing failed, so callers can tell success from its being
		// non-null.
		return file;
	}
	
}
