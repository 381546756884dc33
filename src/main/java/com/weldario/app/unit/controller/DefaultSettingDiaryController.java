/*
 * Diary version of the default-format screen. It loads the saved settings for the "DiaryTheme"
 * base theme and builds a template chooser that can switch both the base theme and the template.
 * It renders the chosen theme's index.html through Jsoup with the shared and diary-specific
 * scripts injected. When the page finishes, it starts the page's editor with sample entry data.
 * Saving stores font size, colour, family and template name under the current base theme name.
 */
package com.weldario.app.unit.controller;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DefaultSettingDiaryController extends DefaultSettingBaseController {

    /**
     * Template page parsed on the latest load; replaced on every load.
     */
    private Document loadDoc;
    /**
     * Sample entry data for the page's editor init. The {0$} token in the content value is
     * replaced with localized sample text before use.
     */
    private String json = "{\"yinji_templates_diary_wether\":{\"type\":\"image\",\"value\":\"images/litter_icon/wether/edit/edit_icon_wether_sunny.png\",\"attachment\":\"false\"},\"yinji_templates_diary_mood\":{\"type\":\"image\",\"value\":\"images/litter_icon/mood/edit/edit_icon_mood_sleep.png\",\"attachment\":\"false\"},\"yinji_templates_card_time\":{\"type\":\"date\",\"value\":\"1479052800000\",\"attachment\":\"false\"},\"yinji_templates_card_content\":{\"type\":\"text\",\"value\":\"<font id=\\\\\"show_demo\\\\\">{0$}</font>\",\"attachment\":\"true\"}}";
    /**
     * Folder of the current template, ending with a separator. It also serves as the WebView base
     * URL so the page's relative paths resolve against it.
     */
    private String baseTemplatePath;
    public String jsBasePath = "";
    public String themeScript = "";
    public String jsBrowsedPagePath = "";
    private String newBrowsterScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH
            + "/new_browster.js\"></script>\n";

    /**
     * Both calls read mActivity, so it must already be assigned when this constructor runs.
     */
    public DefaultSettingDiaryController(BaseActivity activity) {
        super(activity);
        initData();
        initTemplateLayout();
    }

    @Override
    protected void initData() {
        // The base theme name is set before settings are read, because SettingManager is keyed by
        // it. "DiaryOne" stays the template unless a non-empty saved name replaces it.
        mActivity.tv_top_tip.setText(mActivity.getResources().getString(R.string.new_next_save_user_diary));
        mActivity.mBaseThemeName = "DiaryTheme";
        mActivity.mThemeName = "DiaryOne";
        settingInfo = SettingManager.getInstance(mActivity.mBaseThemeName).getAllSetting();
        mActivity.fontSize = settingInfo.fontSize;
        mActivity.fontColor = settingInfo.fontColor;
        mActivity.typeFaceName = settingInfo.fontFamily;
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mActivity.mThemeName = settingInfo.templateName;
        }

    }

    private void initTemplateLayout() {
        // The true flag and the base theme name configure a chooser that covers base themes. Only
        // the two-argument callback acts: it takes whichever names are non-null and reloads the
        // page.
        mActivity.templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity, true)
                .setBaseThemeName(mActivity.mBaseThemeName)
                .setTemplateName(mActivity.mThemeName)
                .setTemplateLayout(mActivity.layout_template)
                .setSystemThemeValue(mActivity.mCurrTheme).build();
        mActivity.templateSelectLayout.initTemplateFragment();

        mActivity.templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String baseThemeName, String themeName) {
                if (baseThemeName != null) {
                    mActivity.mBaseThemeName = baseThemeName;
                }
                if (themeName != null) {
                    mActivity.mThemeName = themeName;
                }
                loadTemplate();
            }

            @Override
            public void changeTemplate(String themeName) {
            }
        });

    }

    @Override
    protected void diaryViewLoadComplete() {
        // The result is written back into the field, so later loads find no token and reuse the
        // same sample text.
        json = json.replace("{0$}", mActivity.getResources().getString(R.string.diary_def_format_poetry));
        // The JSON is wrapped in single quotes inside the JavaScript call.
        mActivity.diary_view_setting.loadUrl("javascript:cj_editor.init('" + json + "','android')");
        mActivity.resetHtml();
    }

    protected void loadTemplate() {
        loadWriteTheme(mActivity.mBaseThemeName, mActivity.mThemeName);
    }

    /**
     * Example: "DiaryTheme" and "DiaryOne" give THEME_PATH/DiaryTheme/DiaryOne/ as the template
     * folder, its index.html as the page, its js/browsedPage.js, and
     * THEME_PATH/DiaryTheme/theme.js.
     */
    public void loadWriteTheme(String baseThemeName, String themeName) {
        mActivity.mBaseThemeName = baseThemeName;
        mActivity.mThemeName = themeName;
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseThemeName + File.separator + themeName + File.separator;
        jsBasePath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseThemeName + "/theme.js\"></script>\n";

        final File file = new File(baseTemplatePath + "index.html");
        // The WebView load is posted to the UI thread. If index.html is missing, the error is
        // logged and the screen closes.
        if (file.exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(file);
                }
            });
        } else {
            CommLog.e("tem", "加载error");
            mActivity.finish();
        }
    }

    private void initloadUrl(File file) {
        try {
            // prettyPrint(false) keeps the template's original whitespace when the document is
            // written back out.
            loadDoc = Jsoup.parse(file, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
            loadDoc = null;
        }
        if (loadDoc != null) {
            // Each prepend goes before the earlier ones, so the body starts with the font styles,
            // then the stylesheet, then jQuery. The appends follow in order: new_browster,
            // theme.js, browsedPage.js, editor_look.js. If parsing failed, nothing is loaded.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(newBrowsterScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsBrowsedPagePath);
            loadDoc.body().append(whiteJsScript);
            mActivity.diary_view_setting.loadDataWithBaseURL(
                    "file://" + baseTemplatePath, loadDoc.toString(),
                    "text/html", "utf-8", null);
        }
    }

    protected void saveSetting() {
        // Stored under the current base theme name, which the chooser may have changed since
        // initData read the settings.
        settingInfo.fontSize = mActivity.fontSize;
        settingInfo.fontColor = mActivity.fontColor;
        settingInfo.templateName = mActivity.mThemeName;
        settingInfo.fontFamily = mActivity.typeFaceName;
        SettingManager.getInstance(mActivity.mBaseThemeName).setEditorDefaultSetting(settingInfo);

        showSaveFontSettingDialog();
    }
}
