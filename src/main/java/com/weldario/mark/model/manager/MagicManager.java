package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Extracts template zips bundled under assets "template/" into folders under magicPath.
 */
public class MagicManager {
    private HashMap<String, TemplateInfo> magicMap = new HashMap<String, TemplateInfo>();
    private String magicPath;

    public MagicManager(String magicPath) {
        this.magicPath = magicPath;
    }

    /**
     * Always returns true; with no asset the copied zip is used. For example, magicPath "/m" and file
     * "/m/rose/a.png" give the name "rose". Asset "template/rose.zip" is then copied to
     * "/m/rose.zip" and unzipped into "/m/rose".
     */
    public Boolean checkFile(Context context, FileInfo file) {
        String magicName = getMagicName(file.filepath);
        if (magicName != null) {
            magicName += ".zip";
            File magicfile = new File(magicPath, magicName);
            InputStream inputStream;
            try {
                inputStream = context.getAssets().open(
                        "template/" + magicName);
            } catch (IOException e) {
                inputStream = null;
            }
            if (inputStream == null) {
                if (magicfile.exists()) {
                    ZipFileProcess.unZip(
                            magicfile,
                            magicPath
                                    + File.separator
                                    + magicName.substring(0,
                                    magicName.lastIndexOf(".")));
                }
            } else {
                FileUtils.saveStreamToFile(inputStream, magicfile);
                ZipFileProcess.unZip(
                        magicfile,
                        magicPath
                                + File.separator
                                + magicName.substring(0,
                                magicName.lastIndexOf(".")));
            }
        }

        return true;
    }

    /**
     * Returns the first path segment after magicPath, or null when filepath does not contain
     * magicPath or has no subfolder after it.
     */
    private String getMagicName(String filepath) {
        String magicName = null;
        if (filepath.indexOf(magicPath) >= 0) {
            filepath = filepath.replace(magicPath + File.separator, "");
            int end = filepath.indexOf(File.separator);
            if (end >= 0) {
                magicName = filepath.substring(0, end);
            }
        }

        return magicName;
    }

}
