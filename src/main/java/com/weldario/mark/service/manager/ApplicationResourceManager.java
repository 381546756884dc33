/*
 * Copies bundled asset folders into the app's resource directories and loads the default
 * templates. It then walks the stored theme and favorite-template lists and broadcasts download
 * requests for any entry whose local files are missing or not installed. A lazily created
 * singleton keeps the context it took from CommUtils on first access. loadDefaultResource runs the
 * steps in a fixed order, so the theme and favorite checks see the files that the copies and the
 * default-template load have just put in place.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.service.worker.TemplateWorker;

import java.util.ArrayList;

public class ApplicationResourceManager {
    private static ApplicationResourceManager instance = null;
    private Context context;

    private ApplicationResourceManager(){
        context = CommUtils.getContext();
    }

    /**
     * The instance is created on the first call only, so every later caller shares it and the
     * context captured at that moment.
     */
    public static ApplicationResourceManager getInstance() {
        if (instance == null) {
            instance = new ApplicationResourceManager();
        }
        return instance;
    }

    public Boolean loadDefaultResource() {
        CommUtils.copyFiles2Assets(context, "img", ResourceManager.IMAGE_PATH, false);
        CommUtils.copyFiles2Assets(context, "background", ResourceManager.INDEX_BACKGROUND_PATH, false);
        CommUtils.copyFiles2Assets(context, "notebook", ResourceManager.NOTEBOOK_COVER_PATH, false);
        // The script and style folders both go into SCRIPT_PATH, and only these two copies pass
        // true as the last argument.
        CommUtils.copyFiles2Assets(context, "script", ResourceManager.SCRIPT_PATH, true);
        CommUtils.copyFiles2Assets(context, "style", ResourceManager.SCRIPT_PATH, true);
        CommUtils.copyFiles2Assets(context, "fonts", ResourceManager.FONT_PATH, false);
        TemplateWorker.loadDefaultTemplate(context);
        // 更新主题
        loadTheme();
        loadFavoriteTemplate();
        // Returns true on every path; nothing done by the steps above is reported back to the
        // caller.
        return true;
    }

    private void loadTheme() {
        ArrayList<ThemeInfo> themeInfos = TemplateManager.getThemeList();
        if( !themeInfos.isEmpty() ) {
            for( ThemeInfo themeInfo : themeInfos ) {
                // If initThemeJsonFile returns false, the || skips isThemeInstalled, and both the
                // theme and its JS are requested.
                if( !TemplateManager.initThemeJsonFile(themeInfo) || !TemplateManager.isThemeInstalled(themeInfo) ) {
                    TemplateWorker.broadcastDownloadTheme(context, themeInfo);
                    TemplateWorker.broadcastDownloadThemeJs(context, themeInfo);
                }
                // This check is separate from the one above, so a theme that took the branch above
                // and still lacks its JS gets a second JS broadcast.
                if (!TemplateManager.isThemeJsDownloaded(themeInfo)) {
                    TemplateWorker.broadcastDownloadThemeJs(context, themeInfo);
                }
            }
        }
    }

    private void loadFavoriteTemplate() {
        ArrayList<FavoriteTemplateInfo> templateList = TemplateManager.getFavoriteTemplateList();
        if( !templateList.isEmpty() ) {
            for( FavoriteTemplateInfo info : templateList ) {
                if( !TemplateWorker.checkLocalFavoriteTemplate(info) || !TemplateManager.isFavoriteTemplateInstalled(info) ) {
                    // The local favorite entry is flushed right after the broadcast, without
                    // waiting for the download to finish.
                    TemplateWorker.broadcastDownloadFavoriteTemplate(context, info);
                    TemplateManager.flushLocalFavoriteTemplate(info);
                }
            }
        }
    }

}
