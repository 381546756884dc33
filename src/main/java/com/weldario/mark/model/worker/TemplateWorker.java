/*
 * Starts this app's download service for templates, themes and theme scripts, and sets up bundled
 * base templates by copying their zips out of assets and unzipping them. The three broadcast
 * methods call startService with a fixed action and setPackage, so only a service in this app's
 * package receives the request. checkThemeTemplate reuses a theme zip already on disk.
 * checkNoteTemplate first overwrites the note zip from assets and falls back to the copy on disk.
 */
package com.weldario.mark.model.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TemplateWorker extends BaseWorker{
	
	public static void broadcastDownloadTemplate(Context mContext, TemplateInfo templateInfo) {
		// A null templateInfo sends nothing; otherwise the info travels as a Serializable extra.
		if(templateInfo == null) return;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("templateInfo",templateInfo);
		intent.putExtras(bundle);
		intent.setAction("com.weldario.mark.app.template.download");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	public static void broadcastDownloadThemeJs(Context mContext, String baseJsName, String themeJsUrl) {
		Intent intent = new Intent();
		intent.putExtra("BaseJsName", baseJsName);
		// The script file name is always theme.js; only the base name and the URL vary.
		intent.putExtra("ThemeJsName", "theme.js");
		intent.putExtra("ThemeJsUrl", themeJsUrl);
		intent.setAction("com.weldario.mark.app.theme_js.download");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	public static void broadcastDownloadTheme(Context mContext, ThemeInfo themeInfo) {
		Intent intent = new Intent();
		intent.putExtra("BaseName",themeInfo.theme_id);
		intent.putExtra("ThemeName",themeInfo.letter_paper);
		intent.putExtra("ThemeUrl",themeInfo.down_url);
		intent.setAction("com.weldario.mark.app.theme.download");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	/**
	 * 检测主题基本模板
	 * @param mContext
	 * @param letterPaper
	 * @param baseTheme
     */
	public static boolean checkThemeTemplate(final Context mContext,String letterPaper,String baseTheme) {
		//本地没有zip时从assets拷贝，再解压
		if((letterPaper==null) || (baseTheme==null) || letterPaper.equals("") || baseTheme.equals("") ){
            return false;
        }
		String zipTmpPath = baseTheme + ".zip";
		// For example, letterPaper a and baseTheme b use THEME_ZIP_PATH/a/b.zip. That zip is
		// copied from assets template/b.zip when absent, and it is unzipped to THEME_PATH/a/b.
		File zipPath = new File(ResourceManager.THEME_ZIP_PATH+File.separator+letterPaper,zipTmpPath);
		if(!zipPath.exists()){
			try {
				InputStream is = mContext.getAssets().open("template/"+zipTmpPath);
				if (is != null) {
					FileUtils.saveStreamToFile(is,zipPath);
					zipPath = new File(ResourceManager.THEME_ZIP_PATH+File.separator+letterPaper,zipTmpPath);
				}
			} catch (IOException e) {
			}
		}
		// A missing asset only skips the copy. The method then returns false unless the zip was
		// already on disk.
		if(zipPath != null && zipPath.exists()){
			String  unZipPath = ResourceManager.THEME_PATH + File.separator+ letterPaper;
			if(ZipFileProcess.unZip(zipPath, unZipPath + File.separator + baseTheme)){
				// True is returned as soon as unzipping succeeds. Fetching the theme info and
				// starting the script download happen later in the callback, and their outcome
				// doesn't change the result.
				TemplateManager.getThemeTemplateInfo(letterPaper, baseTheme, new ICallBack() {
					@Override
					public void onSuccess(Object... objects) {
						TemplateInfo info = (TemplateInfo) objects[0];
						if(TemplateManager.initThemeJsonFile(info)) {
							broadcastDownloadThemeJs(mContext, info.theme_id, info.down_js);
						}
					}

					@Override
					public void onFailed(Object... objects) {

					}
				});
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	 * 检测普笔记基本模板
	 * @param mContext
	 * @param baseTemplate
     * @return
     */
	public static boolean checkNoteTemplate(final Context mContext,String baseTemplate) {
		String zipPath = baseTemplate + ".zip";
		if(baseTemplate != null){
			//先从assets拷贝模板压缩包并解压
			try {
				// The asset copy overwrites any zip already in TEMPLATE_ZIP_PATH, so the bundled
				// version wins whenever it can be read and saved.
				File zipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, zipPath);
				InputStream is = mContext.getAssets().open("template/"+zipPath);
				if (is != null) {
					FileUtils.saveStreamToFile(is, zipFile);
					return ZipFileProcess.unZip(zipFile, ResourceManager.TEMPLATE_PATH + File.separator + baseTemplate);
				} else {
					//assets目录下找不到模板
				}
			} catch (IOException e) {
				//版本没有携带默认模板
			}
			// Reached when the asset couldn't be opened or saved; the zip left on disk is then
			// unzipped instead.
			try{
				File defZipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, zipPath);
				if(defZipFile.exists()){
					return ZipFileProcess.unZip(defZipFile, ResourceManager.TEMPLATE_PATH + File.separator + baseTemplate);
				}else{
					//SD卡不存在模板
				}
			}catch (Exception e){
				//读取SD卡模板错误
			}
		}
		return false;
	}
}
