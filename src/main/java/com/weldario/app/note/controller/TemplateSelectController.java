/*
 * Drives the template picker screen. When the activity posts GET_THEME_LIST_SUCCESS with a
 * ThemeInfo list, the list is copied into themeInfos, and initListener installs the gallery
 * adapter and the click handlers. Selecting a gallery item stores its position in currentTheme.
 * checkisDownloaded then switches the panel between a download button and a use button, depending
 * on whether that template's index.html exists on disk. Tapping the selected item, the download
 * button or the use button each reads themeInfos at currentTheme, so these two fields are the
 * state all handlers share.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebTemplateBrowseActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.adapter.TemplateSelectGalleryAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import java.io.File;
import java.util.ArrayList;

public class TemplateSelectController extends BaseController {


    private static String TAG = TemplateSelectController.class.getSimpleName();

    private ThemeSelectActivity mActivity;
    /**
     * Index into themeInfos of the gallery's selected item. It starts at 0 and is changed only by
     * onItemSelected.
     */
    private int currentTheme = 0;

    /**
     * Filled in place on each success message, never reassigned.
     */
    private ArrayList<ThemeInfo> themeInfos = new ArrayList<>();

    public TemplateSelectController(BaseActivity activity) {
        super(activity);
    }


    @Override
    protected void initView() {
        mActivity = (ThemeSelectActivity) currAct;


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }


    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case ThemeSelectActivity.GET_THEME_LIST_SUCCESS:
                // Clearing before addAll keeps a repeated success message from duplicating
                // entries. The unchecked cast requires msg.obj to be an ArrayList of ThemeInfo.
                themeInfos.clear();
                themeInfos.addAll((ArrayList<ThemeInfo>) msg.obj);
                // Listeners are installed only after data arrives, so until the first success
                // message the gallery and buttons have no handlers from this controller.
                initListener();
                break;
            // A failure only reveals the network error layout; themeInfos and the gallery keep
            // whatever they already held.
            case ThemeSelectActivity.GET_THEME_NATIVE_LIST_FAIL:
                mActivity.rl_net_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListener() {
        // A new adapter is built on every call, over the shared themeInfos list.
        mActivity.gl_wheel_template.setAdapter(new TemplateSelectGalleryAdapter(mActivity, themeInfos));
        // These three views use this controller's onClick, which dispatches by view id.
        mActivity.view_down_bg.setOnClickListener(this);
        mActivity.iv_back.setOnClickListener(this);
        mActivity.view_down_success_bg.setOnClickListener(this);
        mActivity.gl_wheel_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CommLog.e(TAG, "选择了" + position);
                // Selection alone updates currentTheme and the panel; nothing is downloaded or
                // opened.
                currentTheme = position;
                checkisDownloaded();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mActivity.gl_wheel_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when the tapped item is the one already selected; a tap on any other
                // position does nothing in this listener.
                if (currentTheme == position) {
                    ThemeInfo currentThemeInfo = themeInfos.get(currentTheme);
                    CommLog.e(TAG, "点击了" + position);
                    // The path is THEME_PATH/theme_id/letter_paper/index.html. For example,
                    // theme_id a and letter_paper b give THEME_PATH/a/b/index.html, the same rule
                    // that checkisDownloaded uses.
                    String htmlPath = ResourceManager.THEME_PATH + File.separator + currentThemeInfo.theme_id + File.separator + currentThemeInfo.letter_paper + File.separator + "index.html";
                    File fileHtml = new File(htmlPath);
                    if (fileHtml.exists()) {
                        // The static field is set before the browse screen starts, so that screen
                        // can reach this activity through it.
                        WebTemplateBrowseActivity.activity = mActivity;
                        Intent intent = new Intent(mActivity, WebTemplateBrowseActivity.class);
                        intent.putExtra("baseThemeName", currentThemeInfo.theme_id);
                        intent.putExtra("themeName", currentThemeInfo.letter_paper);
                        intent.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                        intent.putExtra("tagName", mActivity.mTagName);
                        intent.putExtra("createTime", mActivity.createTime);
                        mActivity.startActivity(intent);
                    } else {
                        // When the file is missing, a download starts instead, passing true,
                        // whereas the download button passes false.
                        mActivity.downLoadTemplate(currentThemeInfo, true);
                    }
                }
            }
        });

    }

    /**
     * Rechecks the file system on each selection, so the panel reflects downloads finished since
     * the last selection.
     */
    private void checkisDownloaded() {
        ThemeInfo currentThemeInfo = themeInfos.get(currentTheme);
        String htmlPath = ResourceManager.THEME_PATH + File.separator + currentThemeInfo.theme_id + File.separator + currentThemeInfo.letter_paper + File.separator + "index.html";
        File file = new File(htmlPath);
        // If the file is present, the download button and progress are hidden and the use button
        // is shown with its label; if it is absent, the reverse.
        if (file.exists()) {
            mActivity.view_down_bg.setVisibility(View.GONE);
            mActivity.tv_template_down.setText(mActivity.getResources().getString(R.string.template_immediately_use));
            mActivity.theme_progress.setVisibility(View.GONE);
            mActivity.view_down_success_bg.setVisibility(View.VISIBLE);
        } else {
            mActivity.view_down_bg.setVisibility(View.VISIBLE);
            mActivity.tv_template_down.setText(mActivity.getResources().getString(R.string.download));
            mActivity.theme_progress.setVisibility(View.VISIBLE);
            mActivity.view_down_success_bg.setVisibility(View.GONE);
        }

        // Title and description are set in both cases.
        mActivity.tv_template_title.setText(currentThemeInfo.theme_name);
        mActivity.tv_template_des.setText(currentThemeInfo.theme_desc);

    }


    @Override
    public void onClick(View v) {
        // The download and use branches read themeInfos at currentTheme, so the list must hold
        // that index when they are clicked.
        int id = v.getId();
        if (id == R.id.iv_back) {
            mActivity.finish();
        } else if (id == R.id.view_down_bg) {//点击下载模板
            // Without a connection only a toast is shown, and no download starts.
            if (CommUtils.hasInternet()) {
                ThemeInfo currentThemeInfo = themeInfos.get(currentTheme);
                mActivity.downLoadTemplate(currentThemeInfo, false);
            } else {
                CommUtils.showToast(mActivity.getResources().getString(R.string.home_page_not_net));
            }
        } else if (id == R.id.view_down_success_bg) {//下载成功点击 直接使用模板 跳转编辑器
            ThemeInfo temInfo = themeInfos.get(currentTheme);
            // The PictureStoryOne paper goes to the multi photo picker first, flagged as a story
            // with multiple selection and the current system theme. Every other paper opens the
            // web editor as a new note.
            if ("PictureStoryOne".equals(temInfo.letter_paper)) {
                Intent filecheckIntent = new Intent(mActivity, PhotoMutiSelectActivity.class);
                filecheckIntent.putExtra("baseThemeName", temInfo.theme_id);
                filecheckIntent.putExtra("themeName", temInfo.letter_paper);
                filecheckIntent.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                filecheckIntent.putExtra("tagName", mActivity.mTagName);
                filecheckIntent.putExtra("createTime", mActivity.createTime);
                filecheckIntent.putExtra("isStory", true);
                filecheckIntent.putExtra("moreSelect", true);
                filecheckIntent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
                // setPackage limits the intent to this app's own package.
                filecheckIntent.setPackage(mActivity.getPackageName());
                mActivity.startActivity(filecheckIntent);
            } else {
                Intent intent = new Intent(mActivity, WebTemplateEditActivity.class);
                intent.putExtra("isNew", true);
                intent.putExtra("baseThemeName", temInfo.theme_id);
                intent.putExtra("themeName", temInfo.letter_paper);
                intent.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                intent.putExtra("tagName", mActivity.mTagName);
                intent.putExtra("createTime", mActivity.createTime);
                intent.setPackage(mActivity.getPackageName());
                mActivity.startActivity(intent);
            }
            // The picker finishes after either launch, so backing out of the next screen does not
            // return here.
            mActivity.finish();
        }

    }

}
