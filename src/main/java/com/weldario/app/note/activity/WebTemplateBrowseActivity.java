/*
 * Shows a read-only preview of a note template and lets the user go on to create a note from it.
 * onCreate reads the notebook id, tag, create time and theme names from the intent, builds the
 * template folder path, and loads its index.html into a DiaryWriteViewer after Jsoup injects
 * jQuery, the base theme script and a browse-page script. When the page finishes loading,
 * JavaScript calls initialize the editor and set the current date. Tapping Use forwards the same
 * extras to photo selection for the "PictureStoryOne" theme or to WebTemplateEditActivity for any
 * other, then finishes this screen and the stored activity.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.note.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebTemplateBrowseActivity extends BaseActivity {


    private DiaryWriteViewer dwv_template_view; //编辑器视图
    /**
     * Another screen is stored here and finished when a template is used. It may be null when Use
     * is tapped, e.g. after the process was restored.
     */
    public static Activity activity; // 模板浏览页面
    private String mBookId; // 笔记本ID
    private long createTime;
    private String mTagName;

    /**
     * A script tag for a local file under ResourceManager.SCRIPT_PATH; it is prepended to the body
     * so jQuery loads before the scripts appended after it.
     */
    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n";
    /**
     * Ends with a separator, so "index.html" and "js" are appended directly.
     */
    private String baseTemplatePath; // 模板文件夹基本路径 /theme/baseTheme/currTheme
    private String jsBasePath;// js执行文件夹路径
    private String themeScript; // 主题js
    private String jsbrowsedPagePath; // 浏览页面js
    Document loadDoc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_web_template_browse);

        Intent intent = getIntent();
        mBookId = intent.getStringExtra("editorNewAddForNotebookList");
        mTagName = intent.getStringExtra("tagName");
        createTime = intent.getLongExtra("createTime", System.currentTimeMillis());

        String mBaseTheme = intent.getStringExtra("baseThemeName");
        String mThemeName = intent.getStringExtra("themeName");

        initView(mBaseTheme, mThemeName);
        loadBrowseTemplate(mBaseTheme,mThemeName);
        initListener();
    }

    /**
     * init Listener
     */
    private void initListener() {


        //init webview client
        dwv_template_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //init editor and set current date
                dwv_template_view.loadUrl("javascript:cj_editor.init('','android')");
                dwv_template_view.loadUrl("javascript:cj_editor.setDate("+System.currentTimeMillis()+")");
            }
        });
    }

    /**
     * init layout
     */
    private void initView(final String mBaseTheme, final String mThemeName) {
        dwv_template_view = (DiaryWriteViewer) findViewById(R.id.dwv_template_view);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_template_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isCheckClickTime returns false, the tap does nothing.
                if (!CommUtils.isCheckClickTime())
                    return;
                // Only this theme name goes to multi-photo selection, with isStory, moreSelect and
                // the current system theme added; the other themes open the template editor as a
                // new note.
                if ("PictureStoryOne".equals(mThemeName)) {
                    Intent intent = new Intent(WebTemplateBrowseActivity.this, PhotoMutiSelectActivity.class);
                    intent.putExtra("baseThemeName", mBaseTheme);
                    intent.putExtra("themeName", mThemeName);
                    intent.putExtra("editorNewAddForNotebookList", mBookId);
                    intent.putExtra("tagName", mTagName);
                    intent.putExtra("createTime", createTime);
                    intent.putExtra("isStory", true);
                    intent.putExtra("moreSelect", true);
                    intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WebTemplateBrowseActivity.this, WebTemplateEditActivity.class);
                    intent.putExtra("isNew", true);
                    intent.putExtra("editorNewAddForNotebookList", mBookId);
                    intent.putExtra("tagName", mTagName);
                    intent.putExtra("createTime", createTime);
                    intent.putExtra("baseThemeName", mBaseTheme);
                    intent.putExtra("themeName", mThemeName);
                    startActivity(intent);
                }
                // The stored screen, if set, is finished and the static reference cleared before
                // this screen closes.
                if (activity != null) {
                    activity.finish();
                    activity = null;
                }
                finish();
            }
        });
    }

    /**
     * load browse template
     */
    public void loadBrowseTemplate(String baseThemeName, String themeName) {
        // For base "A" and theme "B", this yields THEME_PATH/A/B/ with index.html and
        // js/browsedPage.js under it, while theme.js comes from THEME_PATH/A/.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseThemeName + File.separator + themeName + File.separator;
        jsBasePath = baseTemplatePath + "js";
        File templateFile = null;
        jsbrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseThemeName + "/theme.js\"></script>\n";
        // When index.html does not exist, nothing is loaded and the view stays blank.
        if ((templateFile = new File(baseTemplatePath + "index.html")).exists())
            initloadUrl(templateFile);
    }

    /**
     * init load url
     */
    private void initloadUrl(File templateFile) {
        try {
            // A parse failure is printed and leaves loadDoc null, so nothing is loaded.
            loadDoc = Jsoup.parse(templateFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsbrowsedPagePath);
            // The base URL is the template folder, so relative paths inside the template resolve
            // against it.
            dwv_template_view.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }




}
