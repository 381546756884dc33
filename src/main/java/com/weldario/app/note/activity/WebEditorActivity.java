/*
 * Hosts the rich-text note editor screen for creating or editing a note. It picks an add or edit
 * controller from the "isNew" intent extra and builds an EditorManager over the DiaryWriteViewer
 * and the toolbar, bottom and save views found in initView. onCreate runs in a fixed order:
 * optional shortcut setup, intent reading, view lookup, controller creation, create-time display,
 * editor construction, a data-ready message to the main handler, voice setup and share-intent
 * flags. The static flags isAutoSaved, isCanAutoSave and isAutoSavedDraft are shared beyond one
 * instance and are reset together by closeTask. A back press closes open panels first, then either
 * exits directly or asks whether to save.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.controller.WebEditorAddController;
import com.weldario.app.note.controller.WebEditorBaseController;
import com.weldario.app.note.controller.WebEditorEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataServiceConnection;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.EditorManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WebEditorActivity extends BaseActivity {

    /**
     * Posted to the main handler at the end of onCreate, after the controller and editorManager
     * both exist.
     */
    public static final int NOTE_EDIT_DATA_INIT_OK = 21001;//数据初始化完毕

    /**
     * Static, so these values outlive any one editor instance; closeTask puts them back to true,
     * true and false, and onSaveInstanceState sets isAutoSavedDraft to true.
     */
    public static boolean isAutoSaved = true;
    public static boolean isCanAutoSave = true;
    public static boolean isAutoSavedDraft = false;
    public TextView info_text_count;
    /**
     * This class never assigns it, so initEditorManager passes the builder whatever it holds at
     * that moment, false by default.
     */
    public boolean isOnlySaveRecord;

    //新建笔记本
    public LinearLayout ll_edit_notebook, ll_edit_tags;
    public ImageView iv_edit_add_notebook;
    public RelativeLayout iv_edit_add_tag; // 添加标签
    public TextView my_notebook_name; // 我的笔记本名称
    public TextView my_tags; // 添加标签
    public TextView tv_create_time;
    public TextView tv_tag_num;
    public ImageView iv_change_template; // 更换模板
    public LinearLayout layout_edit_template;// 模板修改
    public TextView details_panel_cancel; // 编辑模板

    // 给编辑器主页面
    private LinearLayout ll_edit_top;
    public TextView tv_note_save; // 保存
    public TextView tv_exit; // 退出编辑界面
    public ImageView iv_back_to_last_operate; // 返回
    public ImageView iv_go_to_next_operate; // 前进
    public ImageView iv_other_detail; // 其他详情
    private LinearLayout view_bottom;

    /**
     * Seeded with the incoming tag name by initGetIntentData and replaced wholesale when the tag
     * picker returns with request code 1002.
     */
    public ArrayList<String> tagList = new ArrayList<>();
    /**
     * Starts from the "editorNewAddForNotebookList" extra and is overwritten by the notebook
     * picker result (request code 1001), even when that result carries no id.
     */
    public String mBookId;
    /**
     * The initializer is replaced in initGetIntentData, which falls back to the current time only
     * when the "createTime" extra is absent.
     */
    public long createTime = System.currentTimeMillis();
    public ValueAnimatorHelper layoutOtherDetails; //其余详情
    public ValueAnimatorHelper layoutEditTemplate; //模板修改
    public DiaryWriteViewer dwv_diary_view; //编辑器
    private HorizontalYJToolbar yj_web_toolbar; //工具栏
    private LinearLayout toolbar_container; //工具栏容器

    public EditorManager editorManager;

    public ArrayList<String> dataInfoIds;

    public boolean isCopy; // 是否是复制
    public String tagName;
    /**
     * Replaced by the "dataInfoId" extra in initGetIntentData, so it becomes null rather than ""
     * when the extra is missing.
     */
    public String mDataId = "";
    private boolean isNew; // 是否是新建数据

    public View timeView;
    public TextView tv_calendar_china;

    private ProgressDialog mTaskDialog; // 对话框
    private ProgressDialog mTaskSaveDialog; // 保存对话框
    private PluginReceiver receiver; // 广播接收者
    /**
     * Lets unRegisterReceiver run more than once, from the receiver itself and from onDestroy,
     * while calling unregisterReceiver only for a live registration.
     */
    private boolean isReceiverRegisted = false; // 广播是否注册


    private MaterialDialog materialDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // If inflation fails, the screen shows a toast and finishes; the return keeps the rest of
        // onCreate from touching views that were never found.
        try {
            setContentView(R.layout.act_webeditor);
        } catch (Exception e) {
            CommUtils.showToast("当前功能不支持");
            finish();
            return;
        }
        // The "init" extra triggers plugin resource loading, starting and binding DataService and
        // an analytics event before any editor setup.
        if (getIntent().getBooleanExtra("init", false)) {
            initFromLauncher();
        }
        initGetIntentData();

        initView();
        // isNew defaults to true in initGetIntentData, so an intent without the extra gets the add
        // controller.
        if (isNew) {
            baseController = new WebEditorAddController(this);
        } else {
            baseController = new WebEditorEditController(this);
        }
        // Looks up an extra controller by name in the app package; if that class is absent or
        // cannot be built, the exception is printed and editing continues without it.
        initControllerReflect();
        setCreateTime();

        // saveFromShare and initVoice both dereference editorManager, so they have to run after
        // this call.
        initEditorManager();
        sendMainHandlerMessage(NOTE_EDIT_DATA_INIT_OK, null);

        //Inital voice plugin
        if (DownLoadPlugin.isDownloading) {
            registerReceiver();
            showLoadPluginDialog();
        } else {
            initVoice();
        }
        saveFromShare();
    }

    private void initFromLauncher() {
        PluginResource.getInstance().initPluginResource(this);
        startService(new Intent(this, DataService.class));
        DataServiceConnection serviceConn = new DataServiceConnection(UserManager.getInstance().getUserInfo());
        bindService(new Intent(this, DataService.class), serviceConn, BIND_AUTO_CREATE);
        MobclickAgent.onEvent(this, "点击快捷方式新增笔记");
    }

    /**
     * 获取intent过来的数据
     */
    private void initGetIntentData() {
        isNew = getIntent().getBooleanExtra("isNew", true);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");//笔记本ID
        tagName = getIntent().getStringExtra("tagName");//上一个页面过来的标签名
        createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
        dataInfoIds = getIntent().getStringArrayListExtra("dataInfoIds");
        mDataId = getIntent().getStringExtra("dataInfoId");
        // An absent or empty tag name adds nothing, leaving tagList empty.
        if (tagName != null && !tagName.isEmpty()) {
            tagList.add(tagName);
        }
    }

    /**
     * 反射Controller
     */
    private void initControllerReflect() {
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            Object object = null;
            try {
                object = Class.forName(packageName + ".controller.WebEditorGoneCalendarController").getConstructor(WebEditorActivity.class).newInstance(this);
                otherControllers.add((BaseController) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setCreateTime() {
        // Formats createTime with the pattern held in the month_day string resource.
        tv_create_time.setText(CommUtils.formatDate(createTime, getResources().getString(R.string.month_day)));

    }

    /**
     * Sets at most one share flag on editorManager from the action and MIME type: ACTION_SEND with
     * "image/png" sets isSaveImageFromShare, and ACTION_SEND_MULTIPLE with a text type sets
     * nothing.
     */
    private void saveFromShare() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                editorManager.isSaveTextFromShare = true;
            } else if (type.startsWith("image/")) {
                editorManager.isSaveImageFromShare = true;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                editorManager.isSaveMoreImageFromShare = true;
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
        registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    /**
     * 注销广播
     */
    private void unRegisterReceiver() {
        if (receiver != null && isReceiverRegisted) {
            unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    /**
     * Only a broadcast whose "isLoaded" extra is true has any effect; the work is posted to the UI
     * thread because it touches the editor and a dialog, and the receiver then unregisters so
     * later broadcasts are ignored.
     */
    private class PluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isLoaded", false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initVoice();
                        dismissLoadPluginDialog();
                        unRegisterReceiver();
                    }
                });
            }
        }
    }

    /**
     * 显示下载插件的对话框
     */
    private void showLoadPluginDialog() {
        // Can be dismissed with back but not by tapping outside; the field keeps only the most
        // recent dialog.
        mTaskDialog = new ProgressDialog(this);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(R.string.init_voice_plugin));
        mTaskDialog.show();
    }

    /**
     * 隐藏下载插件的对话框
     */
    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    /**
     * 显示保存、更新数据dialog
     */
    public void showSaveDialog() {
        // A new dialog is created on each call, and dismissSaveDialog acts on whichever one the
        // field last received.
        mTaskSaveDialog = new ProgressDialog(this);
        mTaskSaveDialog.setCancelable(true);
        mTaskSaveDialog.setCanceledOnTouchOutside(false);
        mTaskSaveDialog.setMessage(getResources().getString(R.string.saving));
        mTaskSaveDialog.show();
    }

    /**
     * 隐藏保存、更新数据dialog
     */
    public void dismissSaveDialog() {
        if (mTaskSaveDialog != null && mTaskSaveDialog.isShowing()) {
            mTaskSaveDialog.dismiss();
        }
    }

    private void initVoice() {
        editorManager.initVoice();
    }

    private void initView() {
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        dwv_diary_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);
        yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
        toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);

        tv_note_save = (TextView) findViewById(R.id.tv_note_save);
        ll_edit_top = (LinearLayout) findViewById(R.id.ll_edit_top);
        iv_edit_add_notebook = (ImageView) findViewById(R.id.iv_edit_add_notebook);
        iv_edit_add_tag = (RelativeLayout) findViewById(R.id.iv_edit_add_tag);
        tv_tag_num = (TextView) findViewById(R.id.tv_tag_num);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        View view_edit_bg = findViewById(R.id.view_edit_bg);
        View view_template_bg = findViewById(R.id.view_template_bg);
        iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
        iv_change_template.setVisibility(View.VISIBLE);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
        iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
        iv_other_detail = (ImageView) findViewById(R.id.iv_other_detail);
        ViewGroup layout_diary_other_details = (ViewGroup) findViewById(R.id.layout_diary_other_details);
        layout_edit_template = (LinearLayout) findViewById(R.id.layout_edit_template);
        details_panel_cancel = (TextView) findViewById(R.id.details_panel_cancel);
        info_text_count = (TextView) findViewById(R.id.info_text_count);
        my_notebook_name = (TextView) findViewById(R.id.my_notebook_name);
        my_tags = (TextView) findViewById(R.id.my_tags);
        ll_edit_notebook = (LinearLayout) findViewById(R.id.ll_edit_notebook);
        ll_edit_tags = (LinearLayout) findViewById(R.id.ll_edit_tags);
        // Inflated with no parent, so it is not attached to this screen here; tv_calendar_china is
        // found inside it.
        timeView = LayoutInflater.from(this).inflate(R.layout.layout_modify_create_time_edit, null);
        tv_calendar_china = (TextView) timeView.findViewById(R.id.tv_calendar_china);

        // Each helper pairs a panel with its background view; onKeyDown and onResume ask
        // getIsOpenChangeLayout and close panels with showChangeLayout(false).
        layoutEditTemplate = new ValueAnimatorHelper(layout_edit_template, view_template_bg);
        layoutOtherDetails = new ValueAnimatorHelper(layout_diary_other_details, view_edit_bg);
    }

    private void initEditorManager() {
        editorManager = new EditorManager.Builder(this, dwv_diary_view)
                .registerToolbar(yj_web_toolbar)
                .setToolbarContainer(toolbar_container)
                .withBottomView(view_bottom)
                .isNew(isNew)
                .withTemplateChangeButton(iv_change_template)
                .setNoteSave(tv_note_save)
                .setOnlySaveRecord(isOnlySaveRecord)
                .setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                .setCreatTime(createTime)
                .build();
        // A new note gets an empty title, "1", and the measured top-bar height as text, so a
        // height of 120 is passed as "120".
        if (isNew) {
            int height = CommUtils.getMeasureHeight(ll_edit_top);
            String heightStr = height + "";
            editorManager.setDataTitle("", "1", heightStr);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1002 is the tag picker: the list is cleared first, so a result without
        // "tagNames" empties it without updating the count or text views.
        if (requestCode == 1002 && data != null) {
            tagList.clear();
            ArrayList<String> tagNames = (ArrayList<String>) data.getSerializableExtra("tagNames");
            if (tagNames != null) {
                tagList.addAll(tagNames);
                tv_tag_num.setText(tagList.size() + "");
                String tagContent = "";
                // Names are joined with a leading space and a comma after all but the last, so
                // ["a", "b"] becomes " a," and then " a, b".
                for (int i = 0; i < tagList.size(); i++) {
                    String tagName = tagList.get(i);
                    if (i == tagList.size() - 1) {
                        tagContent = tagContent + " " + tagName;
                    } else {
                        tagContent = tagContent + " " + tagName + ",";
                    }
                }
                my_tags.setText(tagContent);
            }
        } else if (requestCode == 1001 && data != null) {
            // Request 1001 is the notebook picker; the id is stored even when no notebook is
            // found, but the name view changes only for a found notebook with a non-null name.
            mBookId = data.getStringExtra("bookId");
            NoteBookInfo noteBookInfo = NotebookManager.getNoteBookInfo(mBookId);
            if (noteBookInfo != null) {
                if (noteBookInfo.bookname != null) {
                    my_notebook_name.setText(noteBookInfo.bookname);
                }
            }
        } else if (editorManager != null && editorManager.onActivityResult(requestCode, resultCode, data)) {//被处理返回true,没被处理返回false
            return;
        }
		/* Let the Base Activity handle it */
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: the bottom panel when the keyboard is closed, then
        // the details panel, then the template panel, then the unsaved-changes check; every branch
        // returns without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
                editorManager.layoutManager.hideAllLayout();
                return false;
            } else if (layoutOtherDetails.getIsOpenChangeLayout()) {
                layoutOtherDetails.showChangeLayout(false);
                return false;
            } else if (layoutEditTemplate.getIsOpenChangeLayout()) {
                layoutEditTemplate.showChangeLayout(false);
                return false;
            } else if (tv_note_save.getVisibility() == View.INVISIBLE) {//没有编辑过直接关闭
                closeTask();
                finish();
                return false;
            } else {//返回是否保存
                showExitDialog();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExitDialog() {

        // Save resets the flags, shows the saving dialog and asks the editor for its HTML without
        // finishing here; Don't save releases the current draft and then finishes.
        materialDialog = new MaterialDialog.Builder(this)
                .content(getResources().getString(R.string.exit_is_save))
                .positiveText(getResources().getString(R.string.save))
                .negativeText(getResources().getString(R.string.no_save))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismissExitDialog();
                        showSaveDialog();
                        closeTask();
                        editorManager.getHtmlForEditor();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteData();
                        dismissExitDialog();
                        finish();
                    }
                })
                .show();


    }

    public void deleteData() {
        // currentDataInfo is static on WebEditorBaseController, so the draft is released only when
        // one has been set.
        if (WebEditorBaseController.currentDataInfo != null) {
            DraftManager.releaseDraftNote(WebEditorBaseController.currentDataInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommUtils.checkHtmlTagContent();
        // A template panel left open when the screen was hidden is closed on return.
        if (layoutEditTemplate.getIsOpenChangeLayout())
            layoutEditTemplate.showChangeLayout(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the coming HTML request as a draft auto-save, since the activity may be hidden or
        // killed after this point.
        isAutoSavedDraft = true;
        editorManager.getHtmlForEditor();
        CommLog.e("webEditor", "界面隐藏，需要保存");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending main-handler messages, including the data-ready message if it has not yet
        // run, so none arrive after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        closeTask();
        clearWebview();

        // These LayoutManager flags are static, so they are reset here so that the next editor
        // starts with the keyboard and bottom panel treated as closed.
        LayoutManager.bottomIsShow = false;
        LayoutManager.keyBoardIsOpen = false;
        LayoutManager.webIsFocus = false;
        // The font-download receiver is unregistered from this context; if it was not registered
        // with it, IllegalArgumentException is caught and the receiver's flag is cleared.
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                this.unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException e) {
                DownLoadFont.receiver.setRegisteFlag(false);
                e.printStackTrace();
            }
            CommLog.e("注销了DownLoadFont");
        }
        // Open dialogs are dismissed and the plugin receiver is unregistered so nothing stays
        // attached to the destroyed activity's window or context.
        dismissLoadPluginDialog();
        unRegisterReceiver();
        dismissExitDialog();
        dismissSaveDialog();
    }

    private void dismissExitDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }


    public void closeTask() {
        isAutoSaved = true;
        isCanAutoSave = true;
        isAutoSavedDraft = false;
    }

    private void clearWebview() {
        try {
            // Child views are removed before the WebView is destroyed, and any exception is
            // ignored so the rest of onDestroy still runs.
            dwv_diary_view.removeAllViews();
            dwv_diary_view.destroy();
        } catch (Exception e) {

        }
    }
}
