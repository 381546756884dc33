/*
 * Note version of the default-format screen. It reads the note settings kept under an empty key,
 * and its template chooser picks a template by name only. It renders
 * TEMPLATE_PATH/<name>/index.html, falling back to "TheWhite" with a toast when that file is
 * missing. Before injecting the shared snippets and a timestamped footer script, it puts localized
 * sample text into the page's template_content element. Saving writes font and template choices
 * back under the same empty key.
 */
package com.weldario.app.unit.controller;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DefaultSettingNoteController extends DefaultSettingBaseController {

    private Document loadDoc;
    private String baseTemplatePath;
    private String templatePath;
    /**
     * Footer markup rebuilt on each load with a fresh timestamp, followed by the
     * share_common_v1.js script tag.
     */
    private String footerNewTemplateVersionScript;

    public DefaultSettingNoteController(BaseActivity activity) {
        super(activity);
        initData();
        initTemplateLayout();

    }

    @Override
    protected void initData() {
        mActivity.tv_top_tip.setText(mActivity.getResources().getString(R.string.new_next_save_user_note));
        // "TheClassic" stays the template unless the saved template name is non-empty.
        mActivity.mThemeName = "TheClassic";
        settingInfo = SettingManager.getInstance("").getAllSetting();
        mActivity.fontSize = settingInfo.fontSize;
        mActivity.fontColor = settingInfo.fontColor;
        mActivity.typeFaceName = settingInfo.fontFamily;
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mActivity.mThemeName = settingInfo.templateName;
        }
    }

    private void initTemplateLayout() {
        // The false flag and the missing base theme name give a template-only chooser. Only the
        // one-argument callback acts: it takes a non-null name and reloads.
        mActivity.templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity, false)
                .setTemplateName(mActivity.mThemeName)
                .setTemplateLayout(mActivity.layout_template)
                .setSystemThemeValue(mActivity.mCurrTheme).build();
        mActivity.templateSelectLayout.initTemplateFragment();
        mActivity.templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String BaseThemeName, String themeName) {
            }

            @Override
            public void changeTemplate(String themeName) {
                if (themeName != null) {
                    mActivity.mThemeName = themeName;
                }
                loadTemplate();
            }
        });

    }

    @Override
    protected void diaryViewLoadComplete() {
        mActivity.resetHtml();
    }

    protected void loadTemplate() {
        loadWriteTemplate(mActivity.mThemeName);
    }

    public void loadWriteTemplate(String themeName) {
        // Example: "TheClassic" gives TEMPLATE_PATH/TheClassic/index.html.
        baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + themeName + File.separator;

        templatePath = baseTemplatePath + "index.html";

        new File(ResourceManager.TEMPLATE_PATH + File.separator + themeName + File.separator + "info.json");
        long timeStamp = System.currentTimeMillis();
        // Defines yinji_js_timestamp as the current time in milliseconds, written as a quoted
        // string.
        footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\nvar yinji_js_timestamp = " + "\""
                + timeStamp + "\"" + ";\n" +
                "</script>\n" +
                "<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";

        final File file = new File(templatePath);
        if (file.exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(file);
                }
            });
        } else {
            // The fallback folder also becomes the base URL for the page.
            baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + "TheWhite" + File.separator;
            String defaultPath = baseTemplatePath + "index.html";
            final File defaultFile = new File(defaultPath);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(defaultFile);
                }
            });
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
        }
    }

    private void initloadUrl(File file) {
        try {
            // An IOException shows the missing-template toast and loads nothing.
            loadDoc = Jsoup.parse(file, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
            loadDoc = null;
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
        }
        if (loadDoc != null) {
            // Only the inner HTML of template_content is replaced with sample text; pages without
            // that id load unchanged.
            Element element = loadDoc.getElementById("template_content");
            if (element != null) {
                String newhtml = "<font id=\"show_demo\">" + mActivity.getResources().getString(R.string.note_def_format_poetry) + "</font>";
                element.html(newhtml);
            }
            // Same prepend order as the diary page, so the font styles come first; editor_look.js
            // is appended before the footer script.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(whiteJsScript);
            if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
                loadDoc.body().append(footerNewTemplateVersionScript);
            }

            mActivity.diary_view_setting.loadDataWithBaseURL(
                    "file://" + baseTemplatePath, loadDoc.toString(),
                    "text/html", "utf-8", null);
        }
    }

    protected void saveSetting() {
        settingInfo.fontSize = mActivity.fontSize;
        settingInfo.fontColor = mActivity.fontColor;
        settingInfo.templateName = mActivity.mThemeName;
        settingInfo.fontFamily = mActivity.typeFaceName;
        // Uses the same empty key that initData read from.
        SettingManager.getInstance("").setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }
}
