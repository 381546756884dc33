/*
 * Installs the bundled note, collection, export and theme templates onto local storage and keeps
 * installed templates in step with their recorded versions. loadDefaultTemplate creates the zip
 * folders, copies bundled zips out of the app assets into folders that are empty, unzips them,
 * unpacks any further theme zips, and then runs the two update checks. Each template folder's
 * info.json holds an "update" string that is compared with the update field of its TemplateInfo.
 * On a mismatch the info.json is deleted and one of the static broadcast methods starts the app's
 * own download service with an explicit-package Intent.
 */
package com.weldario.mark.service.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.TemplateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWorker extends BaseWorker {

    /**
     * Starts a service rather than sending a broadcast, passing the whole TemplateInfo as a
     * Serializable extra under "templateInfo". setPackage limits the action to this app, and newer
     * Android versions reject startService with an implicit Intent.
     */
    public static void broadcastDownloadTemplate(Context context, TemplateInfo templateInfo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("templateInfo", templateInfo);
        intent.putExtras(bundle);
        intent.setAction("com.weldario.mark.app.template.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Asks the download service for a theme's script, with the theme_id as the base name, the
     * fixed file name "theme.js" and the down_js URL.
     */
    public static void broadcastDownloadThemeJs(Context context, ThemeInfo themeInfo) {
        Intent intent = new Intent();
        intent.putExtra("BaseJsName", themeInfo.theme_id);
        intent.putExtra("ThemeJsName", "theme.js");
        intent.putExtra("ThemeJsUrl", themeInfo.down_js);
        intent.setAction("com.weldario.mark.app.theme_js.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Asks for a whole theme, with the theme_id as the base name, letter_paper as the item name
     * and down_url as the source. checkThemeTemplateUpdate reuses this after building a ThemeInfo
     * from a TemplateInfo.
     */
    public static void broadcastDownloadTheme(Context context, ThemeInfo themeInfo) {
        Intent intent = new Intent();
        intent.putExtra("BaseName", themeInfo.theme_id);
        intent.putExtra("ThemeName", themeInfo.letter_paper);
        intent.putExtra("ThemeUrl", themeInfo.down_url);
        intent.setAction("com.weldario.mark.app.theme.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * The file name is derived from the id, so template_id "abc" gives the name "abc" and the file
     * "abc.zip", fetched from down_url.
     */
    public static void broadcastDownloadFavoriteTemplate(Context context, FavoriteTemplateInfo collectionTemplateInfo) {
        Intent intent = new Intent();
        intent.putExtra("FavoriteTemplateName", collectionTemplateInfo.template_id);
        intent.putExtra("FavoriteTemplateFile", collectionTemplateInfo.template_id + ".zip");
        intent.putExtra("FavoriteTemplateUrl", collectionTemplateInfo.down_url);
        intent.setAction("com.weldario.mark.app.favtemplate.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * The order matters: folders first, then the bundled themes, then the extra theme zips, then
     * the other bundled templates, and the update checks last so that they see everything already
     * unpacked. Failures inside each step are swallowed or only printed, so the method returns
     * true in every case.
     */
    public static Boolean loadDefaultTemplate(Context context) {

        // 建立模板目录
        try {
            // The result of mkdirs is ignored and any exception is dropped, so later steps may
            // still find the folder missing.
            File template_dir_file = new File(ResourceManager.TEMPLATE_ZIP_PATH);
            if (!template_dir_file.exists()) {
                template_dir_file.mkdirs();
            }
        } catch (Exception e) {
        }

        // 建立主题目录
        try {
            File theme_dir_file = new File(ResourceManager.THEME_ZIP_PATH);
            if (!theme_dir_file.exists()) {
                theme_dir_file.mkdirs();
            }
        } catch (Exception e) {
        }

        // 默认主题
        loadDefaultTheme(context);

        // 扫描主题目录 , 并解压
        loadThemeTemplate(context);

        // 默认模版
        loadNoteTemplate(context);

        // 默认灵感模板
        loadCollectionTemplate(context);

        // 默认导出模板
        loadExportTemplate(context);

        // 检查主题模版更新
        checkThemeTemplateUpdate(context);

        // 检查普通模板更新
        checkNoteTemplateUpdate(context);

        return true;
    }

    /**
     * Example: themeName "DiaryTheme" and templateName "t1" unzip THEME_ZIP_PATH/DiaryTheme/t1.zip
     * into THEME_PATH/DiaryTheme/t1. The template's json is initialised only when the zip exists
     * and unZip reports success, and every exception is swallowed.
     */
    public static void installThemeTemplate(String themeName, String templateName) {
        File file = new File(ResourceManager.THEME_ZIP_PATH + File.separator + themeName, templateName + ".zip");
        String bathPath = ResourceManager.THEME_PATH + File.separator + themeName + File.separator + templateName;

        try {
            if (file.exists() && ZipFileProcess.unZip(file, bathPath)) {
                TemplateInfo templateInfo = TemplateManager.getThemeTemplateInfo(themeName, templateName);
                TemplateManager.initTemplateJsonFile(templateInfo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 恢复普通模板
     */
    public static void installNoteTemplate(TemplateInfo templateInfo) {
        // Same pattern for a note template keyed by protocol_name, such as
        // TEMPLATE_ZIP_PATH/TheOne.zip into TEMPLATE_PATH/TheOne. Unlike the theme version there
        // is no try/catch here, so exceptions reach the caller.
        File file = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateInfo.protocol_name + ".zip");
        String bathPath = ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name;
        if (file.exists() && ZipFileProcess.unZip(file, bathPath)) {
            TemplateManager.initTemplateJsonFile(templateInfo);
        }
    }

    /**
     * 检查模版更新
     */
    public static void checkThemeTemplateUpdate(Context context) {
        String json, update;
        JSONObject jsonObj;

        // Walks every installed theme and each of its templates and reads
        // THEME_PATH/theme/protocol_name/info.json. A missing file, a missing "update" key or
        // malformed JSON all leave the template untouched; only a differing "update" value
        // triggers a re-download.
        ArrayList<String> localThemes = TemplateManager.getLocalInstalledTheme();
        if (localThemes != null) {
            for (String themeName : localThemes) {
                List<TemplateInfo> localTemplates = TemplateManager.getThemeTemplateList(themeName);
                for (TemplateInfo localTemplate : localTemplates) {
                    String jsonPath = ResourceManager.THEME_PATH + File.separator + themeName + File.separator + localTemplate.protocol_name;
                    File jsonFile = new File(jsonPath, "info.json");
                    if (jsonFile.exists()) {
                        json = FileUtils.getJsonFromSD(jsonFile);
                        try {
                            jsonObj = new JSONObject(json);
                            if (jsonObj.has("update")) {
                                update = jsonObj.getString("update");
                                if (!update.equals(localTemplate.update)) {
                                    // Deleting info.json first also removes the marker that
                                    // loadThemeTemplate uses to skip an already unpacked template,
                                    // so that template's zip gets reinstalled on the next pass.
                                    FileUtils.deleteFile(jsonFile);
                                    ThemeInfo info = new ThemeInfo();
                                    info.initFromTemplateInfo(localTemplate);
                                    broadcastDownloadTheme(context, info);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only these four bundled themes; each one is copied and unzipped only when its folder
     * under THEME_PATH is empty.
     */
    public static void loadDefaultTheme(Context context) {
        String[] themes = new String[]{"DiaryTheme", "PictureStoryTheme", "DigestTheme", "IndesignTheme"};
        for (String themeName : themes) {

            File theme_dir_file = new File(ResourceManager.THEME_PATH + File.separator + themeName);
            // mkdirs creates any missing parents, so THEME_PATH need not exist beforehand.
            if (!theme_dir_file.exists()) {
                theme_dir_file.mkdirs();
            }

            // 如果该主题目录是空的, 则需要解压
            if (theme_dir_file.list() == null || theme_dir_file.list().length == 0) {

                // The bundled copy is kept at THEME_ZIP_PATH/<theme>/<theme>.zip, and
                // loadThemeTemplate skips exactly this name because its file name equals its
                // folder name.
                File theme_zip_dir_file = new File(ResourceManager.THEME_ZIP_PATH, themeName);
                if (!theme_zip_dir_file.exists()) {
                    theme_zip_dir_file.mkdirs();
                }
                String zipFileName = themeName + ".zip";
                File f = new File(theme_zip_dir_file, zipFileName);
                // An existing zip is reused instead of being copied from the assets again. If the
                // copy fails, the error is printed and the unzip step below still runs.
                if (!f.exists()) {
                    InputStream input = null;
                    try {
                        input = context.getAssets().open("template/" + zipFileName);
                        FileUtils.saveStreamToFile(input, f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The asset stream is closed whether or not the save succeeded.
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 解压
                ZipFileProcess.unZip(f, ResourceManager.THEME_PATH);
            }
        }

    }

    /**
     * 加载普通模板
     */
    public static void loadNoteTemplate(Context context) {
        // Note templates keep their zips flat in TEMPLATE_ZIP_PATH, named like installNoteTemplate
        // expects, so a bundled zip can later be reused for a restore when protocol_name matches.
        String[] templates = new String[]{"TheWhite", "TheOne", "TheClassic"};
        for (String template : templates) {

            File file_dir_file = new File(ResourceManager.TEMPLATE_PATH + File.separator + template);

            if (!file_dir_file.exists()) {
                file_dir_file.mkdirs();
            }

            // 如果该模板目录是空的, 则需要解压
            if (file_dir_file.list() == null || file_dir_file.list().length == 0) {
                String zipFileName = template + ".zip";
                File f = new File(ResourceManager.TEMPLATE_ZIP_PATH, zipFileName);
                if (!f.exists()) {
                    InputStream input = null;
                    try {
                        input = context.getAssets().open("template/" + zipFileName);
                        FileUtils.saveStreamToFile(input, f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 解压
                ZipFileProcess.unZip(f, ResourceManager.TEMPLATE_PATH + File.separator + template);
            }
        }

    }

    /**
     * 加载灵感模板
     */
    public static void loadCollectionTemplate(Context context) {
        // The zip is stored in TEMPLATE_ZIP_PATH but extracted under COLLECTION_TEMPLATE_PATH, so
        // the copy sits beside the note-template zips.
        String bathPath = ResourceManager.COLLECTION_TEMPLATE_PATH;
        String[] templates = new String[]{"TheFavorite"};
        for (String template : templates) {
            File file_dir_file = new File(bathPath + File.separator + template);
            if (!file_dir_file.exists()) {
                file_dir_file.mkdirs();
            }

            // 如果该模板目录是空的, 则需要解压
            if (file_dir_file.list() == null || file_dir_file.list().length == 0) {
                String zipFileName = template + ".zip";
                File f = new File(ResourceManager.TEMPLATE_ZIP_PATH, zipFileName);
                if (!f.exists()) {
                    InputStream input = null;
                    try {
                        input = context.getAssets().open("template/" + zipFileName);
                        FileUtils.saveStreamToFile(input, f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 解压
                ZipFileProcess.unZip(f, bathPath + File.separator + template);
            }
        }
    }

    /**
     * 加载导出模板
     */
    public static void loadExportTemplate(Context context) {
        // Same copy-and-unzip pattern for the single export template, extracted under
        // EXPORT_TEMPLATE_PATH.
        String bathPath = ResourceManager.EXPORT_TEMPLATE_PATH;
        String[] templates = new String[]{"ExportOne"};
        for (String template : templates) {
            File file_dir_file = new File(bathPath + File.separator + template);
            if (!file_dir_file.exists()) {
                file_dir_file.mkdirs();
            }

            // 如果该模板目录是空的, 则需要解压
            if (file_dir_file.list() == null || file_dir_file.list().length == 0) {
                String zipFileName = template + ".zip";
                File f = new File(ResourceManager.TEMPLATE_ZIP_PATH, zipFileName);
                if (!f.exists()) {
                    InputStream input = null;
                    try {
                        input = context.getAssets().open("template/" + zipFileName);
                        FileUtils.saveStreamToFile(input, f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 解压
                ZipFileProcess.unZip(f, bathPath + File.separator + template);
            }
        }
    }

    /**
     * 按照主题名称下的每一个模版解压到相对应的文件名称下
     */
    public static void loadThemeTemplate(Context context) {
        // Scans each subfolder of THEME_ZIP_PATH and installs every zip in it that is not yet
        // unpacked, including zips placed there by downloads. Any exception ends the whole scan
        // silently.
        try {
            File themes_dir_file = new File(ResourceManager.THEME_ZIP_PATH);
            File[] themes = themes_dir_file.listFiles();
            if (themes != null) {

                for (File theme_dir_file : themes) {

                    // Paths containing "/." are skipped, which excludes dot-named folders such as
                    // ".cache".
                    if (theme_dir_file.isDirectory()
                            && !theme_dir_file.getPath().contains("/.")) {


                        String theme_name = theme_dir_file.getName();

                        List<String> zip_files = FileUtils.GetFiles(theme_dir_file.getAbsolutePath(), "zip", false);
                        if (!zip_files.isEmpty()) {
                            for (String zip_file : zip_files) {

                                // Strips ".zip" from the name that getFileName returns to get the
                                // template folder name, so ".../DiaryTheme/t1.zip" gives "t1",
                                // installed into THEME_PATH/DiaryTheme/t1.
                                String zipFileName = FileUtils.getFileName(zip_file).replace(".zip", "");

                                String bathPath = ResourceManager.THEME_PATH + File.separator + theme_name + File.separator + zipFileName;

                                // 如果已经解压过, 则跳过
                                if (zipFileName.equals(theme_name) || new File(bathPath, "info.json").exists()) {
                                    continue;
                                }

                                installThemeTemplate(theme_name, zipFileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static Boolean checkLocalFavoriteTemplate(FavoriteTemplateInfo collectionTemplateInfo) {
        // Returns true only when info.json exists under COLLECTION_TEMPLATE_PATH/template_id and
        // either lacks an "update" key or holds the same value as the given info. A missing file,
        // a mismatch or any exception returns false.
        boolean is_update = true;
        String json, update;
        JSONObject jsonObj;

        String bathPath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + collectionTemplateInfo.template_id;
        File jsonFile = new File(bathPath, "info.json");
        try {
            // The folder is created as a side effect even when the method then returns false.
            File dir_file = new File(bathPath);
            if (!dir_file.exists()) {
                dir_file.mkdirs();
            }

            if (jsonFile.exists()) {
                json = FileUtils.getJsonFromSD(jsonFile);
                jsonObj = new JSONObject(json);
                // A missing "update" key counts as current here, whereas checkNoteTemplateUpdate
                // treats it as outdated.
                if (jsonObj.has("update")) {
                    update = jsonObj.getString("update");
                    if (!update.equals(collectionTemplateInfo.update))
                        is_update = false;
                }
            } else {
                is_update = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            is_update = false;
        }
        return is_update;
    }

    /**
     * 检查模版更新
     */
    public static void checkNoteTemplateUpdate(Context context) {
        boolean is_update;
        String json, update;
        JSONObject jsonObj;

        // getLocalInstalledTemplate is used only as a null guard; the templates checked come from
        // getTemplateList.
        if (TemplateManager.getLocalInstalledTemplate() != null) {
            List<TemplateInfo> templates = TemplateManager.getTemplateList();
            for (TemplateInfo localTemplate : templates) {
                String jsonPath = ResourceManager.TEMPLATE_PATH + File.separator + localTemplate.protocol_name;
                File jsonFile = new File(jsonPath, "info.json");
                // Templates without an info.json are skipped, so a template whose file was already
                // deleted is not requested again until a new info.json appears.
                if (jsonFile.exists()) {
                    json = FileUtils.getJsonFromSD(jsonFile);
                    try {
                        // Malformed JSON throws before the comparison, so such a file is kept and
                        // no download is started.
                        jsonObj = new JSONObject(json);
                        if (jsonObj.has("update")) {
                            update = jsonObj.getString("update");
                            // Example: a stored "update" of "v2" against a TemplateInfo update of
                            // "v3" gives false, which deletes the file and requests a new
                            // download.
                            is_update = update.equals(localTemplate.update);
                        } else {
                            is_update = false;
                        }

                        if(!is_update) {
                            FileUtils.deleteFile(jsonFile);
                            // is_update = false 删除旧的 info.json 然后发送广播 重新下载
                            broadcastDownloadTemplate(context, localTemplate);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }
}
