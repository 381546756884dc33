/*
 * Installs, finds, describes and restores note templates and theme templates kept under the app's
 * resource directories. The check methods copy a bundled zip from the assets into a zip cache and
 * unzip it into a per-template folder, or unzip a zip that is already cached when the asset is
 * missing. The list loaders ask NetManager for templates and group the returned items by the
 * categories in the response's "configuer" array, keeping the parsed configs in static lists that
 * getTemplateConfig and getThemeConfig expose. The recover methods look on disk first, then ask
 * TemplateWorker, and only then request a download while still reporting failure. Other helpers
 * scan local folders, write info.json files and delete folder trees.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateConfigInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.TemplateWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板管理类
 */
public class TemplateManager {
    /**
     * Root folder for this instance: templates are unzipped beneath it, and getTemplateName strips
     * it from paths to find a template's folder name.
     */
    private String templatePath;
    /**
     * Shared by every instance. asyncGetTemplateList appends each parsed item to it, and nothing
     * in this class clears it.
     */
    private static ArrayList<TemplateInfo> templatesList = new ArrayList<TemplateInfo>();
    /**
     * Shared by every instance. Holds the configs from the latest asyncGetTemplateList response
     * that contained "configuer".
     */
    private static ArrayList<TemplateConfigInfo> configList = new ArrayList<TemplateConfigInfo>();
    /**
     * Shared by every instance. Holds the configs from the latest asyncGetTemplateListByThemeId
     * response that contained "configuer".
     */
    private static ArrayList<TemplateConfigInfo> themeTemplateCategory = new ArrayList<TemplateConfigInfo>();

    /**
     * The same path serves as the extraction root for checkFile, checkRemindFile and
     * checkCardStoryFile, and as the first prefix getTemplateName tries.
     */
    public TemplateManager(String templatePath){
        this.templatePath = templatePath;
    }

    /**
     * 检测模板是否存在
     * @param context
     * @param fic
     * @return
     */
    public Boolean checkFile(Context context, FileInfo fic){
        // Copies the zip named after the template's folder from the assets' "template/" directory
        // into ResourceManager.TEMPLATE_ZIP_PATH and unzips it under templatePath. If that fails,
        // it unzips a zip already cached there. Returns true only when one of the two unzips
        // finishes without throwing.
        Boolean isSuccess = false;
        String zipTemplateName = getTemplateName(fic.getPathFilename());
        String templateName = zipTemplateName + ".zip";
        if(null != zipTemplateName){
            try {
                // The asset copy lands in the shared zip cache, which lets the fallback below and
                // checkCollectionFile reuse it later without the asset.
                File desZipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateName);
                InputStream srcInputStream = context.getAssets().open("template/"+templateName);
                if (null != srcInputStream) {
                    FileUtils.saveStreamToFile(srcInputStream,desZipFile);
                    // For a template folder "foo", the zip "foo.zip" is extracted into
                    // templatePath/foo.
                    ZipFileProcess.unZip(desZipFile,templatePath + File.separator + zipTemplateName);
                    isSuccess = true;
                }
            } catch (IOException e) {
            }
            // This is reached when the asset is absent (AssetManager.open throws an IOException),
            // when the copy or unzip throws an IOException, or when the name was null.
            if (!isSuccess) {
                // 资源包中没有时，尝试解压已存在的zip
                try {
                    File desZipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateName);
                    if (desZipFile.exists()) {
                        ZipFileProcess.unZip(desZipFile, templatePath + File.separator + zipTemplateName);
                        isSuccess = true;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return isSuccess;
    }

    /**
     * 提醒的本地模板处理，基本同上，只是指向的目录不相同
     */
    public Boolean checkRemindFile(Context context, FileInfo fic) {
        // Works like checkFile, but reads assets from "template_remind/" and keeps the zip inside
        // templatePath rather than in the shared zip cache.
        Boolean isSuccess = false;
        String zipTemplateName = getTemplateName(fic.getPathFilename());
        String templateName = zipTemplateName + ".zip";
        if (null != zipTemplateName) {
            try {
                // The zip sits next to its extracted folder, so the fallback below looks for it in
                // templatePath as well.
                File desZipFile = new File(templatePath, templateName);
                InputStream srcInputStream = context.getAssets().open("template_remind/" + templateName);
                if (null != srcInputStream) {
                    FileUtils.saveStreamToFile(srcInputStream, desZipFile);
                    ZipFileProcess.unZip(desZipFile, templatePath + File.separator + zipTemplateName);
                    isSuccess = true;
                }
            } catch (IOException e) {
            }
            if (!isSuccess) {
                try {
                    File desZipFile = new File(templatePath, templateName);
                    if (desZipFile.exists()) {
                        ZipFileProcess.unZip(desZipFile, templatePath + File.separator + zipTemplateName);
                        isSuccess = true;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return isSuccess;
    }


    /**
     * Works like checkRemindFile for assets under "story_template/". It first creates
     * templatePath, because the zip is saved directly into it.
     */
    public Boolean checkCardStoryFile(Context context, FileInfo fic) {
        Boolean isSuccess = false;
        String zipTemplateName = getTemplateName(fic.getPathFilename());
        String templateName = zipTemplateName + ".zip";
        if (null != zipTemplateName) {
            try {
                File destDir = new File(templatePath);
                // Without this, saveStreamToFile would have no parent folder to write into on a
                // first install.
                if(!destDir.exists()){
                    destDir.mkdirs();
                }
                File desZipFile = new File(templatePath, templateName);
                InputStream srcInputStream = context.getAssets().open("story_template/" + templateName);
                if (null != srcInputStream) {
                    FileUtils.saveStreamToFile(srcInputStream, desZipFile);
                    ZipFileProcess.unZip(desZipFile, templatePath + File.separator + zipTemplateName);
                    isSuccess = true;
                }
            } catch (IOException e) {
            }
            if (!isSuccess) {
                try {
                    File desZipFile = new File(templatePath, templateName);
                    if (desZipFile.exists()) {
                        ZipFileProcess.unZip(desZipFile, templatePath + File.separator + zipTemplateName);
                        isSuccess = true;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return isSuccess;
    }

    /**
     * 检测是否存在收藏模板
     * @param context
     * @param fic
     * @return
     */
    public Boolean checkCollectionFile(Context context, FileInfo fic){
        // Unlike checkFile, it tries the cached zip in TEMPLATE_ZIP_PATH first and falls back to
        // the "template/" asset. It always extracts into ResourceManager.COLLECTION_TEMPLATE_PATH
        // instead of templatePath.
        Boolean isSuccess = false;
        String templateName = getTemplateName(fic.getPathFilename()) + ".zip";
        String zipTemplateName = null;
        try {
            zipTemplateName = getTemplateName(fic.getPathFilename());
            File destDir = new File(ResourceManager.COLLECTION_TEMPLATE_PATH);
            if(!destDir.exists()){
                destDir.mkdirs();
            }
            File desZipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateName);
            if (desZipFile.exists()) {
                // For template "foo", this extracts to COLLECTION_TEMPLATE_PATH/foo. The
                // collection root was created just above so the unzip has a parent folder.
                ZipFileProcess.unZip(desZipFile, ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + zipTemplateName);
                isSuccess = true;
            }
        } catch (Exception e) {
        }
        // Only reached when no cached zip existed or the unzip threw. This block catches only
        // IOException, so other exceptions escape the method.
        if(!isSuccess){
            try{
                File desZipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateName);
                InputStream srcInputStream = context.getAssets().open("template/"+templateName);
                if (null != srcInputStream) {
                    FileUtils.saveStreamToFile(srcInputStream,desZipFile);
                    ZipFileProcess.unZip(desZipFile, ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + zipTemplateName);
                    isSuccess = true;
                }
            }catch (IOException e) {
            }
        }
        return isSuccess;
    }

    /**
     * Returns the first path segment after the matched root, or null. Example: with templatePath
     * "/t", "/t/foo/index.html" becomes "foo/index.html" and yields "foo". A path "/t/foo" has no
     * further separator and yields null, as does a path under neither root.
     */
    private String getTemplateName(String fullName) {
        String templateName = null;
        // A contains test, not a prefix test, decides the match. templatePath wins over the
        // collection root when a path contains both.
        if(fullName.contains(templatePath)){
            String temp = fullName.replace(templatePath + File.separator, "");
            if(temp.contains(File.separator)){
                templateName = temp.substring(0,temp.indexOf(File.separator));
            }
        }else if(fullName.contains(ResourceManager.COLLECTION_TEMPLATE_PATH)){
            String temp = fullName.replace(ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator, "");
            if(temp.contains(File.separator)){
                templateName = temp.substring(0,temp.indexOf(File.separator));
            }
        }
        return templateName;
    }

    /**
     * Parses the response to NetManager.getTemplate in two passes. First it groups "items" by
     * their "template_id", then it walks "configuer" in order and emits one group per config whose
     * type has items. The result goes to iCallBack.onSuccess as a single list argument.
     */
    public static void asyncGetTemplateList(UserInfo userInfo, final ICallBack iCallBack) {
        NetManager.getTemplate(userInfo, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                // Each element is a one-entry map from a config's display name to its templates,
                // so the list keeps the config order.
                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList = new ArrayList<HashMap<String, ArrayList<TemplateInfo>>>();
                JSONObject templateJsonObject = new JSONObject();
                JSONObject json = (JSONObject) result[0];
                try {
                    if (json.has("items")) {
                        JSONArray templatesInfos = json.getJSONArray("items");
                        // Builds a JSON object that maps each template_id to an array of raw item
                        // objects, keeping the item order.
                        for (int index = 0; index < templatesInfos.length(); index++) {
                            JSONObject jsonObject = templatesInfos.getJSONObject(index);
                            TemplateInfo ti = new TemplateInfo();
                            ti.parseJSONObject(jsonObject);
                            templatesList.add(ti);
                            // An item without "template_id" makes getString throw a JSONException,
                            // which fails the whole load through onFailed.
                            String category = jsonObject.getString("template_id");
                            if (templateJsonObject.has(category)) {
                                JSONArray jsonArray = templateJsonObject.getJSONArray(category);
                                jsonArray.put(jsonObject);
                                templateJsonObject.put(category, jsonArray);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(jsonObject);
                                templateJsonObject.put(category, jsonArray);
                            }
                        }
                    }
                    if (json.has("configuer")) {
                        // The shared config list is replaced only when the response carries
                        // "configuer". Otherwise the previous configs stay.
                        configList.clear();
                        JSONArray configArray = json.getJSONArray("configuer");
                        for (int index = 0; index < configArray.length(); index++) {
                            JSONObject jsonObject = configArray.getJSONObject(index);
                            TemplateConfigInfo tci = new TemplateConfigInfo();
                            tci.parseJSONObject(jsonObject);
                            configList.add(tci);
                            String category = tci.type;
                            // Example: items with template_id "a", "b", "a" and configs [type "a"
                            // name "X", type "c"] give [{X: [item0, item2]}]. Items whose id
                            // matches no config type are left out, and a config whose virtual
                            // equals 1 emits nothing.
                            if (templateJsonObject.has(category) && !tci.virtual.equals(1)) {
                                ArrayList<TemplateInfo> templatCategoryList = new ArrayList<TemplateInfo>();
                                JSONArray jsonArray = templateJsonObject.getJSONArray(category);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    TemplateInfo ti = new TemplateInfo();
                                    // Each grouped item is parsed again into a fresh TemplateInfo,
                                    // so the objects appended to templatesList are not the ones
                                    // returned here.
                                    ti.parseJSONObject(jo);
                                    templatCategoryList.add(ti);
                                }
                                String name = tci.name;
                                HashMap<String, ArrayList<TemplateInfo>> categoryMap = new HashMap<String, ArrayList<TemplateInfo>>();
                                categoryMap.put(name, templatCategoryList);
                                templateList.add(categoryMap);
                            }
                        }
                    }
                    // A response with neither key still succeeds, with an empty list.
                    iCallBack.onSuccess(templateList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    iCallBack.onFailed("加载失败");
                }
            }

            @Override
            public void onFailed(Object... result) {
                iCallBack.onFailed("加载失败");
            }
        });
    }

    /**
     * Same grouping as asyncGetTemplateList for one theme, using the current user. Its configs go
     * to themeTemplateCategory, and items are not added to templatesList.
     */
    public static void asyncGetTemplateListByThemeId(String themeId,final ICallBack iCallBack){
        NetManager.getTemplateListByThemeId(UserManager.getInstance().getUserInfo(), themeId, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList = new ArrayList<HashMap<String, ArrayList<TemplateInfo>>>();
                JSONObject templateJsonObject = new JSONObject();
                JSONObject json = (JSONObject) result[0];
                try {
                    if (json.has("items")) {
                        JSONArray templatesInfos = json.getJSONArray("items");
                        for (int index = 0; index < templatesInfos.length(); index++) {
                            JSONObject jsonObject = templatesInfos.getJSONObject(index);
                            TemplateInfo ti = new TemplateInfo();
                            ti.parseJSONObject(jsonObject);
                            String category = jsonObject.getString("template_id");
                            if(templateJsonObject.has(category)){
                                JSONArray jsonArray = templateJsonObject.getJSONArray(category);
                                jsonArray.put(jsonObject);
                                templateJsonObject.put(category,jsonArray);
                            }else{
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(jsonObject);
                                templateJsonObject.put(category,jsonArray);
                            }
                        }
                    }
                    if(json.has("configuer")){
                        themeTemplateCategory.clear();
                        JSONArray configArray = json.getJSONArray("configuer");
                        for(int index=0; index<configArray.length(); index++) {
                            JSONObject jsonObject = configArray.getJSONObject(index);
                            TemplateConfigInfo tci = new TemplateConfigInfo();
                            tci.parseJSONObject(jsonObject);
                            themeTemplateCategory.add(tci);
                            String category = tci.type;
                            if(templateJsonObject.has(category) && !tci.virtual.equals(1)){
                                ArrayList<TemplateInfo> templatCategoryList = new ArrayList<TemplateInfo>();
                                JSONArray jsonArray = templateJsonObject.getJSONArray(category);
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    TemplateInfo ti = new TemplateInfo();
                                    ti.parseJSONObject(jo);
                                    templatCategoryList.add(ti);
                                }
                                String name = tci.name;
                                HashMap<String,ArrayList<TemplateInfo>> categoryMap = new HashMap<String,ArrayList<TemplateInfo>>();
                                categoryMap.put(name, templatCategoryList);
                                templateList.add(categoryMap);
                            }
                        }
                    }
                    iCallBack.onSuccess(templateList);
                }catch (Exception e){
                    iCallBack.onFailed("加载失败");
                }
            }

            @Override
            public void onFailed(Object... result) {
                iCallBack.onFailed("加载失败");
            }
        });
    }

    /**
     * Hands out the shared list itself, so a later response clears and refills what the caller
     * holds.
     */
    public static ArrayList getTemplateConfig(){
        return configList;
    }

    public static ArrayList getThemeConfig(){
        return  themeTemplateCategory;
    }


    /**
     * Makes a synchronous NetManager lookup, so it belongs on a background thread. Returns null
     * when nothing is found or an IOException occurs.
     */
    public static TemplateInfo getTemplateUrlByName(String protocol_name){
        try{
            TemplateInfo ti = NetManager.getTemplateByName(protocol_name);
            if (null != ti) {
                return ti;
            }
        }catch (IOException e) {

        }
        return null;
    }

    /**
     * 恢复普通信纸
     * @param noteTemplateName
     * @param iCallBack
     */
    public static void tryToRecoverNoteTemplate(final String noteTemplateName, final ICallBack iCallBack){
        // Checks the local files, then TemplateWorker.checkNoteTemplate, then network
        // availability. Only after all three does it ask the server for the template and broadcast
        // a download.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if(null == noteTemplateName){
                    iCallBack.onFailed("模板名称获取失败");
                    return;
                }
                String path = ResourceManager.TEMPLATE_PATH;
                File templateInfoFile = new File(path + File.separator + noteTemplateName, "info.json");
                File tempateIndexFile = new File(path + File.separator + noteTemplateName, "index.html");
                // A template counts as present only when both info.json and index.html exist in
                // TEMPLATE_PATH/<name>.
                if(templateInfoFile.exists() && tempateIndexFile.exists()){
                    iCallBack.onSuccess("加载成功");
                    return;
                }else{
                    Boolean isNoteTemplateInstalled = TemplateWorker.checkNoteTemplate(CommUtils.getContext(),noteTemplateName);
                    if(isNoteTemplateInstalled){
                        iCallBack.onSuccess("加载成功");
                        return;
                    }else{
                        if(!CommUtils.hasInternet()){
                            iCallBack.onFailed("恢复数据需要联网");
                            return;
                        }
                        // The download is only requested. The caller still gets onFailed and is
                        // expected to try again once the broadcast download finishes. The info
                        // passed on may be null when the lookup found nothing.
                        TemplateInfo info = TemplateManager.getTemplateUrlByName(noteTemplateName);
                        TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(), info);
                        iCallBack.onFailed("信纸加载失败，稍后再试");
                        return;
                    }
                }
            }
        });
    }

    /**
     * 恢复专题信纸
     * @param themeId
     * @param noteTemplateName
     * @param iCallBack
     */
    public static void tryToRecoverThemeTemplate(final String themeId,final String noteTemplateName, final ICallBack iCallBack){
        // Same flow as tryToRecoverNoteTemplate for a template inside theme themeId. Both names
        // are required.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if(themeId == null || noteTemplateName == null){
                    iCallBack.onFailed("参数错误");
                    return;
                }

                // Needs the theme's theme.js as well as the template's info.json and index.html
                // before reporting success.
                if(isThemeJsDownloaded(themeId) && isThemeInstalled(themeId,noteTemplateName)){
                    iCallBack.onSuccess("加载成功");
                }else{
                    Boolean isThemeTempalteInstalled = TemplateWorker.checkThemeTemplate(CommUtils.getContext(),themeId,noteTemplateName);
                    if(isThemeTempalteInstalled){
                        iCallBack.onSuccess("加载成功");
                        return;
                    }else{
                        if(!CommUtils.hasInternet()){
                            iCallBack.onFailed("恢复数据需要联网");
                            return;
                        }

                        // The lookup is asynchronous, so the onFailed just below is sent without
                        // waiting for it. Downloads start only if the lookup later finds a
                        // matching template, and its failure is ignored.
                        getThemeTemplateInfo(themeId, noteTemplateName, new ICallBack() {
                            @Override
                            public void onSuccess(Object... result) {
                                TemplateInfo ti = (TemplateInfo)result[0];
                                if(ti != null){
                                    ThemeInfo info = new ThemeInfo();
                                    info.initFromTemplateInfo(ti);
                                    // Requests both the theme template and its theme.js, matching
                                    // the two checks at the top of this method.
                                    TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), info);
                                    TemplateWorker.broadcastDownloadThemeJs(CommUtils.getContext(),info.theme_id, info.down_js);
                                }
                            }

                            @Override
                            public void onFailed(Object... result) {

                            }
                        });
                        iCallBack.onFailed("信纸加载失败，稍后再试");
                        return;
                    }
                }
            }
        });
    }

    /**
     * 主题列表获取 - 本地和网络
     * @param context
     * @return
     */
    public static ArrayList<ThemeInfo> getThemeList(Context context) {
        // Fetches themes from NetManager when the network is available, otherwise reads them from
        // disk, then sorts them by descending order. A thrown exception leaves whatever list was
        // assigned last, possibly the empty one. Offline, the result is null when the theme folder
        // cannot be listed.
        Boolean isNetAvailable;
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        try {
            isNetAvailable = CommUtils.isNetAvailable(context);
            if(isNetAvailable){
                themes = NetManager.getThemeList();
            }else{
                themes = getAllNativeTheme();
            }
            SortThemeByOrder(themes);
        }catch (Exception e) {

        }
        return themes;
    }

    /**
     * 获取本地主题列表
     * @return
     */
    private static ArrayList<ThemeInfo> getAllNativeTheme() {
        // Reads info.json from each subfolder of THEME_PATH into a ThemeInfo. Folders without that
        // file, or whose JSON fails to parse, are skipped.
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        File themeFile = new File(ResourceManager.THEME_PATH);
        File files[] = themeFile.listFiles();
        // listFiles returns null when THEME_PATH is missing or is not a folder, and this passes
        // that on as a null result rather than an empty list.
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Any path containing "/." is skipped, which covers hidden folders whose names start
            // with a dot.
            if (file.isDirectory()&& !file.getPath().contains("/.")) {
                File templateFile = new File(file.getAbsolutePath(), "info.json");
                if (!templateFile.exists())
                    continue;
                String json = FileUtils.getJsonFromSD(templateFile);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    ThemeInfo ti = new ThemeInfo();
                    ti.parseJSONObject(jsonObj);
                    themes.add(ti);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return themes;
    }

    /**
     * 按order字段进行主题信息集合的逆序排序
     * @param tList
     */
    private static void SortThemeByOrder(ArrayList<ThemeInfo> tList){
        // Sorts in place, highest order first. Example: orders 1, 5, 3 become 5, 3, 1.
        // Collections.sort is stable, so equal orders keep their incoming sequence.
        if(null == tList || tList.isEmpty()){
            return;
        }
        Collections.sort(tList, new Comparator<ThemeInfo>() {
            @Override
            public int compare(ThemeInfo lhs, ThemeInfo rhs) {
                return lhs.order > rhs.order? -1:(lhs.order < rhs.order? 1:0);
            }
        });
    }

    /**
     * Collects the folder names under TEMPLATE_PATH, minus hidden ones and any in exceptListId,
     * and loads their info.json through getAllSDTemplate. Returns null if TEMPLATE_PATH cannot be
     * listed.
     */
    public static ArrayList<TemplateInfo> getAllNativeTemplateList(ArrayList<String> exceptListId) {
        ArrayList<String> templateLists = new ArrayList<String>();
        File file=new File(ResourceManager.TEMPLATE_PATH);
        File files[] = file.listFiles();
        if(files==null){
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file1 = files[i];
            // Exclusion compares the bare folder name with the ids, and it runs before the
            // directory test.
            if(exceptListId != null && exceptListId.contains(file1.getName())){
                continue;
            }
            if(file1.isDirectory()&& !file1.getPath().contains("/.")){
                templateLists.add(file1.getName());
            }
        }
        return getAllSDTemplate(templateLists);
    }

    /**
     * Loads every template's info.json under THEME_PATH/theme_id into TemplateInfo. Returns null
     * when that folder cannot be listed, and an empty list when no template has an info.json.
     */
    public static ArrayList<TemplateInfo> getAllNativeThemeTemplates(String theme_id){
        ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
        ArrayList<String> templateLists = new ArrayList<String>();
        String path = ResourceManager.THEME_PATH + File.separator + theme_id;
        File file = new File(path);
        File files[] = file.listFiles();
        if(files==null){
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file1 = files[i];
            if(file1.isDirectory() && !file1.getPath().contains("/.")){
                templateLists.add(file1.getName());
            }
        }
        for(String tempname : templateLists){
            String infoPath = ResourceManager.THEME_PATH + File.separator + theme_id + File.separator + tempname;
            File templateFile = new File(infoPath,"info.json");
            if(!templateFile.exists())
                continue;
            String json = FileUtils.getJsonFromSD(templateFile);
            try{
                JSONObject jsonObject = new JSONObject(json);
                TemplateInfo ti = new TemplateInfo();
                ti.parseJSONObject(jsonObject);
                templates.add(ti);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return templates;
    }

    /**
     * 仅获取本地文件夹中的模板信息
     * @param list
     * @return
     */
    private static ArrayList<TemplateInfo> getAllSDTemplate(ArrayList<String> list) {
        // Maps info.json onto TemplateInfo by field name with Gson, unlike the other loaders that
        // use parseJSONObject. Missing files and unparseable JSON are skipped.
        Gson gson = new Gson();
        ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
        for (String name : list) {
            File templateFile = new File(ResourceManager.TEMPLATE_PATH + File.separator + name +File.separator+"info.json");
            if(!templateFile.exists())
                continue;
            String json = FileUtils.getJsonFromSD(templateFile);
            try {
                templates.add(gson.fromJson(json, TemplateInfo.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return templates;
    }

    /**
     * 删除指定资源
     * @param filePath
     */
    public static void deleteResource(String filePath){
        // Deletes a folder tree depth first: each child folder is emptied by recursion before the
        // child is deleted, and the folder itself goes last.
        File file=new File(filePath);
        if(file.exists()==false)
            return;
        // A path to a plain file is left alone, so only folders are ever removed.
        if(file.isDirectory()==false)
            return;
        if(file.listFiles().length>0){
            File[] files=file.listFiles();
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    deleteResource(files[i].getAbsolutePath());
                }
                files[i].delete();
            }
        }
        file.delete();
    }
    /**
     * 判断模板是否绑定成功了。
     * @param callBack
     */
    public static void checkTemplateBindStatus(final ICallBack callBack){
        // Runs the blocking bind-status query inside the Runnable given to AsyncTaskUtils.execute.
        // It reports the boolean as onSuccess or onFailed, both with no arguments.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {

                boolean bl = NetManager.checkTemplateBindStatus(UserManager.getInstance().getUserInfo());
                if(bl){
                    callBack.onSuccess();
                }else{
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * 通过后台获取专题模板列表，查找指定名称的模板信息 - 网络
     * @param themeId
     * @param noteTemplateName
     * @param iCallBack
     */
    public static void getThemeTemplateInfo(String themeId, final String noteTemplateName, final ICallBack iCallBack){
        // Used by tryToRecoverThemeTemplate to find one template by name in the theme's server
        // list.
        NetManager.getTemplateListByThemeId(UserManager.getInstance().getUserInfo(), themeId, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    TemplateInfo info = null;
                    JSONObject json = (JSONObject) result[0];
                    if(json.has("items")){
                        JSONArray templatesInfos = json.getJSONArray("items");
                        for (int index = 0; index < templatesInfos.length(); index++) {
                            JSONObject jsonObject = templatesInfos.getJSONObject(index);
                            TemplateInfo ti = new TemplateInfo();
                            ti.parseJSONObject(jsonObject);
                            // The first item whose protocol_name equals the name wins. Items
                            // without a protocol_name never match.
                            if(ti.protocol_name != null && ti.protocol_name.equals(noteTemplateName)){
                                info = ti;
                                break;
                            }
                        }
                        // info stays null when no item's protocol_name equals noteTemplateName, so
                        // onSuccess may carry null. onFailed is reported when the response has no
                        // "items" or parsing throws.
                        iCallBack.onSuccess(info);
                    }else{
                        iCallBack.onFailed("加载失败");
                    }
                } catch (Exception e) {
                    iCallBack.onFailed("加载失败");
                }
            }
            @Override
            public void onFailed(Object... result) {
                iCallBack.onFailed("加载失败");
            }
        });
    }

    /**
     * 创建或更新专题模板的info.json文件
     * @param info
     * @return
     */
    public static Boolean initThemeJsonFile(TemplateInfo info){
        // Writes THEME_PATH/theme_id/protocol_name/info.json when it is missing or when its stored
        // "update" differs from info.update. An existing file with the same or no "update" is kept
        // and the method still returns true. Returns false for null info, empty JSON or any
        // exception.
        Boolean result = false;
        if(info == null) return result;
        Boolean mResult = true;
        String themeFolderPath = ResourceManager.THEME_PATH + File.separator + info.theme_id;
        String templateFolderPath = themeFolderPath + File.separator + info.protocol_name;
        File jsonFile = new File(templateFolderPath, "info.json");
        try {
            File templateFolder = new File(templateFolderPath);
            if(!templateFolder.exists()){
                templateFolder.mkdirs();
            }
            if(jsonFile.exists()){
                String json = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(json);
                // When the stored and incoming values match, or the stored file has no "update"
                // key, nothing is written and the earlier rewrite of thumbnail_url is skipped as
                // well.
                if(jsonObject.has("update") && !jsonObject.getString("update").equals(info.update)){
                    FileUtils.deleteFile(jsonFile);
                    String fileName = FileUtils.getFileName(info.thumbnail_url);
                    // Rewrites the caller's object in place. A thumbnail_url ending in "thumb.png"
                    // becomes "<templateFolderPath>/thumb.png", so the saved JSON points at the
                    // local copy.
                    info.thumbnail_url = templateFolderPath + File.separator + fileName;
                    String content = info.buildJSONString();
                    // Here the old info.json has already been deleted, so an empty build leaves
                    // the template with no info.json and returns false.
                    if(content.equals("")){
                        return result;
                    }
                    FileUtils.saveContentToFile(content,jsonFile);
                }
            }else{
                String fileName = FileUtils.getFileName(info.thumbnail_url);
                info.thumbnail_url = templateFolderPath + File.separator + fileName;
                String content = info.buildJSONString();
                if(content.equals("")){
                    return result;
                }
                FileUtils.saveContentToFile(content,jsonFile);
            }
            result = mResult;
        }catch (Exception e){
            e.printStackTrace();
            // After any exception it deletes a possibly half-written info.json, so the folder is
            // never left with a partial file.
            FileUtils.deleteFile(jsonFile);
            result = false;
        }
        return result;
    }

    /**
     * 创建模板的info.json文件
     * @param info
     */
    public static Boolean initWriteTemplateJsonFile(TemplateInfo info){
        // Always rewrites info.json, under THEME_PATH/theme_id/protocol_name for theme templates
        // or TEMPLATE_PATH/protocol_name otherwise. Returns false when the stored "update"
        // differed, even though the new file is still written. This tells the caller that the
        // version changed.
        Boolean result = false;
        if(info == null) return result;
        Boolean mResult = true;
        String folderPath;
        // theme_id is dereferenced outside the try, so it must not be null. An empty string
        // selects the plain template folder.
        if(!info.theme_id.equals("")){
            folderPath = ResourceManager.THEME_PATH + File.separator + info.theme_id + File.separator + info.protocol_name;
        }else{
            folderPath = ResourceManager.TEMPLATE_PATH + File.separator + info.protocol_name;
        }
        File jsonFile = new File(folderPath, "info.json");
        try {
            File templateFolder = new File(folderPath);
            if(!templateFolder.exists()){
                templateFolder.mkdirs();
            }
            if(jsonFile.exists()){
                String json = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(json);
                // Example: stored "update" "2" and info.update "3" delete the file and set the
                // result to false. Equal values, or no "update" key, keep the result true.
                if(jsonObject.has("update") && !jsonObject.getString("update").equals(info.update)){
                    FileUtils.deleteFile(jsonFile);
                    mResult = false;
                }
            }
            String fileName = FileUtils.getFileName(info.thumbnail_url);
            // Changes the caller's thumbnail_url to the local file in folderPath before
            // serialising, as initThemeJsonFile does.
            info.thumbnail_url = folderPath + File.separator + fileName;

            String content = info.buildJSONString();
            if(content.equals("")){
                return result;
            }
            FileUtils.saveContentToFile(content,jsonFile);
            result = mResult;
        }catch (Exception e){
            e.printStackTrace();
            FileUtils.deleteFile(jsonFile);
            result = false;
        }
        return result;
    }

    /**
     * 判断专题模板是否下载成功
     * @param themeId
     * @return
     */
    private static Boolean isThemeJsDownloaded(String themeId){
        // A theme counts as downloaded once THEME_PATH/themeId/theme.js exists. Its contents are
        // not checked.
        String folderPath = ResourceManager.THEME_PATH + File.separator + themeId;
        File jsFile = new File(folderPath, "theme.js");
        return jsFile.exists();
    }

    /**
     * 判断专题模板是否安装成功
     * @param themeId
     * @param noteTemplateName
     * @return
     */
    private static Boolean isThemeInstalled(String themeId,String noteTemplateName){
        // A theme template counts as installed only when both info.json and index.html exist in
        // its folder.
        String folderPath = ResourceManager.THEME_PATH + File.separator + themeId + File.separator + noteTemplateName;
        File jsonFile = new File(folderPath, "info.json");
        File htmlFile = new File(folderPath, "index.html");
        return jsonFile.exists() && htmlFile.exists();
    }
}
