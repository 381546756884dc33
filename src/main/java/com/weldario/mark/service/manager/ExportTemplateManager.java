package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *@ClassName: ExportTemplateManager
 *@Description: 导出模版管理                                         
 *
 */
public class ExportTemplateManager {


	private static String[] templateList = new String[] { "One" };

	private String templatePath = null;

	public ExportTemplateManager(String tpath) {
		this.templatePath = tpath;
	}

	/**
	 * Copies each bundled template zip from assets into templatePath and unzips it into a folder
	 * named after the template. Returns false when a template could not be copied or unzipped.
	 */
	public Boolean loadDefaultTemplate(Context ctx) {
		try {
			/*
			 * 创建目录
			 */
			File fpath = new File(templatePath);
			if (!fpath.exists()) {
				fpath.mkdir();
			}

			/*
			 * 文件解压：默认模板存放在assets/export_template目录下
			 */
			for (int i = 0; i < templateList.length; i++) {
				String templateFileName = templateList[i] + ".zip";
				File temFile = new File(templatePath, templateFileName);

				// An existing zip counts as installed, so both the copy and the unzip are skipped.
				if (temFile.exists()) {
					continue;
				}

				InputStream temFileStream = ctx.getAssets().open("export_template/" + templateFileName);

				FileUtils.saveStreamToFile(temFileStream, temFile);

				if (!ZipFileProcess.unZip(temFile, templatePath + File.separator + templateList[i])) {
					temFile.delete();
					return false;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
