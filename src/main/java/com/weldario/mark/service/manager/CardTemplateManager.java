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
	 * into a folder with the template's name. A zip already present is skipped. Returns false
	 * if a template could not be copied or unzipped.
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
					if (!ZipFileProcess.unZip(temFile, templatePath + File.separator + tname)) {
						temFile.delete();
						return false;
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
