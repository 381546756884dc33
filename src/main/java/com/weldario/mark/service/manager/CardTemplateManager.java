package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CardTemplateManager {
	private static String[] templateList = new String[]{"Default"};
	private String templatePath;
	
	public CardTemplateManager(String tpath) {
		templatePath = tpath;
	}
	
	/**
	 * Copies each listed template zip from assets card_template/ into templatePath and unzips it
	 * into a folder with the template's name. A zip already present is skipped. Always returns
	 * true.
	 */
	public Boolean loadDefaultTemplate(Context ctx) {
		try {
			File fpath = new File(templatePath);
			if(!fpath.exists()) {
				fpath.mkdir();
			}
			for(String tname : templateList) {
				String templateFileName = tname + ".zip";
				File temFile = new File(templatePath, templateFileName);
				if(!temFile.exists()) {
					InputStream temFileStream = ctx.getAssets().open("card_template/"+templateFileName);
					FileUtils.saveStreamToFile(temFileStream, temFile);
					ZipFileProcess.unZip(temFile, templatePath + File.separator + tname);
				}
			}
		} catch (IOException e) {
			return true;
		}
		return true;
	}
}
