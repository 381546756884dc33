/*
 * Connects server template and theme metadata fetched through NetManager with the local install
 * folders under ResourceManager paths. The list fetchers catch exceptions and return an empty
 * list, and getTemplateUrlByName returns null instead. The is* checks only test for marker files
 * (theme.js, info.json, index.html or a zip). initThemeJsonFile and initTemplateJsonFile write or
 * check info.json and return false when the local copy was just created, found stale, written
 * empty or failed, which tells the caller to fetch the content. The templatePath field is used
 * only by the private getTemplateName.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.NetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 模板服务类
 */

public class TemplateManager {

    /**
     * Root folder that getTemplateName strips from file paths.
     */
    private String templatePath;

    public TemplateManager(String localPath) {
        templatePath = localPath;
    }

    /**
     * Returns the first folder below templatePath. Example: with root "/a/t", "/a/t/foo/info.json"
     * becomes "foo/info.json" and then "foo". A file directly in the root, or a path that does not
     * contain the root, gives null.
     */
    private String getTemplateName(String filePath) {
        String qualifiedResPath = templatePath + File.separator ;
        if(filePath.contains(templatePath)) {
            String temPath = filePath.replace(qualifiedResPath, "");
            if(temPath.contains(File.separator)) {
                return temPath.substring(0, temPath.indexOf(File.separator));
            }
        }
        return null;
    }

    //获取默认模板和主题模板
    public static ArrayList<TemplateInfo> getTemplateList() {
        ArrayList<TemplateInfo> templateList = new ArrayList<TemplateInfo>();
        // On any exception the empty list created above is returned.
        try {
            templateList = NetManager.getTemplate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateList;
    }

    //获取本机已安装的默认模板文件夹名称
    public static ArrayList<String> getLocalInstalledTemplate(){
        ArrayList<String> localAppList = new ArrayList<String>();
        File[] dir_list = new File(ResourceManager.TEMPLATE_PATH)
                .listFiles();
        if (null == dir_list) {
            return localAppList;
        }
        for (File dir : dir_list) {
            // Skips any folder whose path contains "/.", and counts a folder as installed only if
            // it holds info.json.
            if (dir.isDirectory() && !dir.getPath().contains("/.")) {
                String templateName = dir.getName();
                File jsonFile = new File(dir.getAbsolutePath(), "info.json");
                if (jsonFile.exists()) {
                    localAppList.add(templateName);
                }
            }
        }
        return localAppList;
    }

    public static ArrayList<String> getLocalInstalledTheme(){
        ArrayList<String> localAppList = new ArrayList<String>();
        File[] dir_list = new File(ResourceManager.THEME_PATH).listFiles();
        if (null == dir_list) {
            return localAppList;
        }
        for (File dir : dir_list) {
            if (dir.isDirectory() && !dir.getPath().contains("/.")) {
                String themeId = dir.getName();
                File jsonFile = new File(dir.getAbsolutePath(), "info.json");
                File jsFile =  new File(dir.getAbsolutePath(), "theme.js");
                // A theme is listed only when both info.json and theme.js are present.
                if (jsonFile.exists() && jsFile.exists()) {
                    localAppList.add(themeId);
                }
            }
        }
        return localAppList;
    }

    public static TemplateInfo getTemplateUrlByName(String protocolName) {
        TemplateInfo templateInfo = null;
        try {
            // Null is returned both when the server has no match and when an IOException occurs.
            templateInfo = NetManager.getTemplateByName(protocolName);
            if (templateInfo != null) {
                return templateInfo;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取主题列表
    public static ArrayList<ThemeInfo> getThemeList() {
        ArrayList<ThemeInfo> themeList = new ArrayList<ThemeInfo>();
        try {
            themeList = NetManager.getThemeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeList;
    }

    //获取主题模板列表
    public static synchronized ArrayList<TemplateInfo> getThemeTemplateList(String themeId) {
        ArrayList<TemplateInfo> templateList = new ArrayList<TemplateInfo>();
        try {
            templateList = NetManager.getTemplateListByThemeId(themeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateList;
    }

    public static TemplateInfo getThemeTemplateInfo(String themeId, String protocolName) {
        // There is no try here, unlike getThemeTemplateList, so unchecked exceptions from the
        // fetch reach the caller.
        ArrayList<TemplateInfo> templateList = NetManager.getTemplateListByThemeId(themeId);
        if(templateList == null || templateList.isEmpty()) {
            return null;
        }
        for(TemplateInfo tempInfo : templateList) {
            // Returns the first template whose protocol_name matches, or null if none does.
            if(tempInfo.protocol_name.equals(protocolName)) {
                return tempInfo;
            }
        }
        return null;
    }

    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() {
        ArrayList<FavoriteTemplateInfo> templateList = new ArrayList<FavoriteTemplateInfo>();
        try {
            templateList = NetManager.getFavoriteTemplateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateList;
    }

    public static Boolean isThemeJsDownloaded(ThemeInfo themeInfo) {
        // theme.js sits directly in the theme folder, while installed and downloaded states are
        // checked under the letter_paper subfolder and as the letter_paper zip.
        String libPath = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id;
        File js = new File(libPath, "theme.js");
        if(js.exists()) {
            return true;
        }
        return false;
    }

    public static Boolean isThemeInstalled(ThemeInfo themeInfo) {
        String selfPath = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator + themeInfo.letter_paper;
        File self = new File(selfPath, "info.json");
        if(self.exists()) {
            return true;
        }
        return false;
    }

    public static Boolean isFavoriteTemplateInstalled(FavoriteTemplateInfo templateInfo) {
        String selfPath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templateInfo.template_id;
        File self = new File(selfPath, "index.html");
        if(self.exists()) {
            return true;
        }
        return false;
    }

    public static Boolean isThemeDownloaded(ThemeInfo themeInfo) {
        String selfPath = ResourceManager.THEME_ZIP_PATH + File.separator + themeInfo.theme_id;
        File self = new File(selfPath, themeInfo.letter_paper + ".zip");
        if(self.exists()) {
            return true;
        }
        return false;
    }

    public static Boolean initThemeJsonFile(ThemeInfo themeInfo) {
        // True only when info.json already exists and its "update" value matches the server's or
        // is absent. Creation, a stale file or an exception give false.
        Boolean syncFlag = true;
        String jsonPath = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id;
        File jsonFile = new File(jsonPath, "info.json");
        try {
            File path = new File(jsonPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!jsonFile.exists()) {
                syncFlag = false;
                String picname = FileUtils.getFileName(themeInfo.thumbnail_url);
                // Rewrites thumbnail_url to the local file under the letter_paper folder before
                // serializing, so the stored JSON points locally; the passed themeInfo is changed
                // too.
                themeInfo.thumbnail_url = jsonPath + File.separator + themeInfo.letter_paper + File.separator + picname;
                FileUtils.saveContentToFile(themeInfo.buildJSONString(), jsonFile);
            } else {   //如果存在则檢查update的值，與服務器返回的指是否一致，不一致則說明json需要更新
                String perInfo = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(perInfo);
                if (jsonObject.has("update")) {
                    if(!jsonObject.getString("update").equals(themeInfo.update)) {
                        // A stale file is deleted but not rewritten here, so the next call
                        // recreates it and returns false again.
                        FileUtils.deleteFile(jsonFile);
                        syncFlag = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting a file that cannot be read or parsed lets the next call recreate it.
            FileUtils.deleteFile(jsonFile);
            syncFlag = false;
        }
        return syncFlag;
    }

    public static Boolean initTemplateJsonFile(TemplateInfo templateInfo){
        if(templateInfo == null) {
            return false;
        }
        Boolean syncFlag = true;
        String jsonPath = null;
        // An empty theme_id selects the default template folder; otherwise the template lives
        // inside its theme's folder.
        if(!templateInfo.theme_id.equals("")) {
            jsonPath = ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name;
        } else {
            jsonPath = ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name;
        }
        File jsonFile = new File(jsonPath, "info.json");
        try {
            File path = new File(jsonPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Unlike the theme version, info.json is always rewritten below; the stale check only
            // affects the return value. Example: stored update "3" and server "4" deletes the
            // file, writes a new one and returns false.
            if (jsonFile.exists()) {
                String perInfo = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(perInfo);
                if (jsonObject.has("update")) {
                    if (!jsonObject.getString("update").equals(templateInfo.update)) {
                        FileUtils.deleteFile(jsonFile);
                        syncFlag = false;
                    }
                }
            }
            String picname = FileUtils.getFileName(templateInfo.thumbnail_url);
            // Points the thumbnail at the local folder before serializing, which also changes the
            // passed templateInfo.
            templateInfo.thumbnail_url = jsonPath + File.separator + picname;
            String jsonStr = templateInfo.buildJSONString();
            // An empty JSON string writes nothing and returns false.
            if (!jsonStr.equals("")) {
                FileUtils.saveContentToFile(jsonStr, jsonFile);
            } else {
                syncFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(jsonFile);
            syncFlag = false;
        }
        return syncFlag;
    }

    public static Boolean flushLocalFavoriteTemplate(FavoriteTemplateInfo templateInfo) {
        String jsonPath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templateInfo.template_id;
        File jsonFile = new File(jsonPath, "info.json");
        try {
            File path = new File(jsonPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Always replaces info.json with fresh server data, returning false only when an
            // exception occurs.
            if (jsonFile.exists()) {
                FileUtils.deleteFile(jsonFile);
            }
            FileUtils.saveContentToFile(templateInfo.buildJSONString(), jsonFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
