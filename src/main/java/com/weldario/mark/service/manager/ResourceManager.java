/*
 * Holds the fixed directory paths for themes, templates, fonts, images and other bundled
 * resources, plus two file operations on them. The paths are built once when the class is first
 * loaded, from the resource, internal and file directories of GlobalFileAccessor, so they keep the
 * values those directories had at that moment. getInstance creates one shared instance on first
 * use.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceManager {

    /**
     * Archive folders (theme, template, font) sit under resourcePath, unpacked folders under
     * internalFileDir, and card_template under fileDir.
     */
    public static String THEME_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "theme";
    public static String TEMPLATE_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "template";
    public static String FONT_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";
    public static String IMAGE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "img";
    public static String SCRIPT_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "script";
    public static String MAGIC_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "magic";
    public static String THEME_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "theme";
    public static String TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "template";
    public static String REMIND_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "remind";
    public static String EXPORT_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "export_template";
    public static String CARDSTORY_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "story_template";
    public static String COLLECTION_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "collection_template";
    public static String NOTEBOOK_COVER_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "notebook";
    public static String INDEX_BACKGROUND_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "background";
    public static String CARD_TEMPLATE_PATH = GlobalFileAccessor.getInstance().fileDir + File.separator + "card_template";

    private ResourceManager() {
    }

    private static ResourceManager _p = null;
    private static int counter = 0;

    public static ResourceManager getInstance() {
        if (_p == null) {
            _p = new ResourceManager();
        }
        return _p;
    }

    /**
     * 清除资源文件（wav、jpg、png）
     *
     * @return
     */
    public Boolean clearResourceFile() {
        List<String> fileList = new ArrayList<String>();
        fileList.addAll(FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "wav", false));
        fileList.addAll(FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "jpg", false));
        fileList.addAll(FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "png", false));
        for (String filepath : fileList) {
            FileUtils.deleteFile(new File(filepath));
        }
        return true;
    }

    /**
     * 保存欢迎页图片
     *
     * @param fileInfo
     * @return
     */
    public Boolean saveStartImg(FileInfo fileInfo) {
        // A missing source file is skipped without error, and the method still returns true; an
        // existing one is copied into IMAGE_PATH under the same file name.
        File tmpFile = new File(fileInfo.filepath, fileInfo.filename);
        if (tmpFile.exists()) {
            FileUtils.fileChannelCopy(tmpFile, new File(IMAGE_PATH, fileInfo.filename));
        }
        return true;
    }

}
