/*
 * Hosts the web-based note template editor, whose page runs in a DiaryWriteViewer and is driven
 * through JavaScript calls. onCreate binds the views, reads the launch extras and, where
 * supported, starts a periodic autosave timer; any picked images are converted in the background
 * before postExecute runs. postExecute picks the add or edit controller, adds one more controller
 * by reflection, builds the EditorThemeManager and then either starts voice input or waits for the
 * voice-plugin broadcast. Autosave, leaving the screen and the exit dialog all ask the page for
 * its HTML. The static isAutoSaved flag and the timer fields are shared by these paths.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.weldario.app.note.controller.WebTemplateEditorAddController;
import com.weldario.app.note.controller.WebTemplateEditorBaseController;
import com.weldario.app.note.controller.WebTemplateEditorEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataServiceConnection;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.compoment.MyAsyncTask;
import com.weldario.webeditor.manager.EditorThemeManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class WebTemplateEditActivity extends BaseActivity {

    /**
     * Main-handler message code posted by the timer task on each autosave tick.
     */
    private static final int TIME_DOWN = 3;
    /**
     * Posted to the main handler once the controllers and the editor manager have been built.
     */
    public static final int NOTE_EDIT_DATA_INIT_OK = 10021;
    private static final String TAG = "WebTemplateEditActivity";
    public DiaryWriteViewer dwv_template_view;
    private LinearLayout toolbar_container;
    private LinearLayout view_bottom;
    public TextView tv_note_save;
    public LinearLayout ll_edit_top;
    public RelativeLayout iv_edit_add_tag;
    public LinearLayout ll_edit_notebook;
    public LinearLayout ll_edit_tags;
    public TextView tv_tag_num;
    public ImageView iv_back_to_last_operate;
    public ImageView iv_go_to_next_operate;
    public TextView tv_create_time;
    /**
     * Starts as the current time but is overwritten from the "createTime" extra, which also
     * defaults to the current time.
     */
    public long createTime = System.currentTimeMillis();
    private HorizontalYJToolbar yj_web_toolbar;
    public TextView tv_back;
    private boolean isReceiverRegisted = false;
    private MaterialDialog materialDialog;
    public TextView tv_calendar_china;
    public ImageView iv_change_template;
    public ImageView iv_other_detail;
    public LinearLayout layout_edit_template;
    public ValueAnimatorHelper layoutEditTemplate;
    public ValueAnimatorHelper layoutOtherDetails;
    public LinearLayout ll_picker_time;
    /**
     * Seeded with the "tagName" extra and replaced as a whole when a tag selection result arrives.
     */
    public ArrayList<String> tagList = new ArrayList<>();
    public String tagName;
    public boolean isNew;
    public String mBookId;
    public boolean isCopy;
    public TextView details_panel_cancel;
    public TextView info_text_count;
    public TextView my_notebook_name;
    public TextView my_tags;
    public EditorThemeManager editorManager;
    public ArrayList<String> dataInfoIds;
    public View timeView;

    private ProgressDialog mTaskDialog;
    private ProgressDialog mTaskSaveDialog;
    private PluginReceiver receiver;

    public boolean isOnlySaveRecord;
    public Timer timer;
    public TimerTask task;
    /**
     * Static, so it is shared by every instance. It is set true before each HTML request that does
     * not come from the exit dialog, and set false by closeTask.
     */
    public static boolean isAutoSaved = false;
    public String asynTag = "";
    public String mBaseThemeName = "";
    public String mThemeName = "";
    public String mDataId = "";
    /**
     * Image path string produced by MyAsyncTask from the selected images. It stays empty when no
     * images were passed in.
     */
    private String imgs = "";// 多图排版

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webeditor);
        initView();
        // The "init" extra asks this screen to start and bind the data service itself before
        // editing begins.
        if (getIntent().getBooleanExtra("init", false)) {
            initFromLauncher();

        }
        initTimerTask();
        initGetIntentData();
        // The images are converted off the UI thread first, because initEditorManager reads imgs
        // and therefore has to wait for postExecute.
        ArrayList<ImageItem> mSelectedList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_result_items");
        if (mSelectedList != null) {
            MyAsyncTask mTask = new MyAsyncTask(this);
            mTask.executeOnExecutor(Executors.newCachedThreadPool(), mSelectedList);
            mTask.setListener(new MyAsyncTask.PostExecuteListener() {
                @Override
                public void postExecuteExe(String imagePathString) {
                    imgs = imagePathString;
                    postExecute();
                }
            });
        } else {
            postExecute();
        }
    }

    /**
     * Copies the launch extras into fields. It must run before postExecute, which picks the
     * controller from isNew and passes isNew and createTime to the editor manager.
     */
    private void initGetIntentData() {
        isNew = getIntent().getBooleanExtra("isNew", true);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
        tagName = getIntent().getStringExtra("tagName");
        createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
        mBaseThemeName = getIntent().getStringExtra("baseThemeName");
        mThemeName = getIntent().getStringExtra("themeName");
        dataInfoIds = getIntent().getStringArrayListExtra("dataInfoIds");
        mDataId = getIntent().getStringExtra("dataInfoId");
        if (tagName != null && !tagName.isEmpty()) {
            tagList.add(tagName);
        }
        // The template-change button is made visible only when the base theme name equals an entry
        // of EditorConst.THEME_NAME. A null name never matches, so the button keeps its layout
        // default.
        for (String tmp : EditorConst.THEME_NAME) {
            if (tmp.equals(mBaseThemeName))
                iv_change_template.setVisibility(View.VISIBLE);
        }

    }

    private void initTimerTask() {
        // Periodic autosave only runs above KitKat (API 19). On older versions timer and task stay
        // null, which is why closeTask checks both.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            CommLog.e("web", "手机版本大于");
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    timeDown();
                    // The first run comes 10 000 ms after scheduling, and later runs follow every
                    // 10 000 ms.
                    timer.schedule(task, 10000, 10000);
                }
            });
        }
    }

    /**
     * Loads the plugin resources, then starts the data service and binds to it with the current
     * user info, and logs an analytics event.
     */
    private void initFromLauncher() {
        PluginResource.getInstance().initPluginResource(this);
        Intent intent = new Intent(this, DataService.class);
        startService(intent);
        DataServiceConnection connection = new DataServiceConnection(UserManager.getInstance().getUserInfo());
        bindService(intent, connection, BIND_AUTO_CREATE);
        MobclickAgent.onEvent(this, "点击快捷方式新增主题");
    }


    /**
     * The order of steps here matters. The controller has to exist before the init message is
     * sent, and editorManager has to be built before initVoice or the plugin receiver use it.
     */
    private void postExecute() {
        if (isNew) {
            baseController = new WebTemplateEditorAddController(this);
        } else {
            baseController = new WebTemplateEditorEditController(this);
        }
        initControllerReflect();
        initEditorManager();
        sendMainHandlerMessage(NOTE_EDIT_DATA_INIT_OK, null);
        setCreateTime();
        // While the voice plugin is still downloading, initVoice is postponed until PluginReceiver
        // gets a broadcast with isLoaded true.
        if (DownLoadPlugin.isDownloading) {
            registerReceiver();
            showLoadPluginDialog();
        } else {
            initVoice();
        }
    }

    /**
     * Looks up "<package>.controller.WebEditorGoneCalendarController" and creates it through a
     * public constructor that takes this activity. If the class or constructor is absent, the
     * exception is only printed and no extra controller is added.
     */
    private void initControllerReflect() {
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                String goneCalendarController = ".controller.WebEditorGoneCalendarController";
                String cName = packageName + goneCalendarController;
                Class<?> cls;
                cls = Class.forName(cName);
                Constructor<?> cstor = cls.getConstructor(WebTemplateEditActivity.class);

                Object obj = null;
                obj = cstor.newInstance(this);
                BaseController controller = (BaseController) obj;
                otherControllers.add(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 动态注册广播接收语音功能的插件是否下载好
     */
    private void registerReceiver() {
        // Listens for the voice plugin broadcast. The flag lets unRegisterReceiver unregister at
        // most once, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        receiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
        registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    /**
     * Called from both PluginReceiver and onDestroy, so the flag keeps the second call from doing
     * anything.
     */
    public void unRegisterReceiver() {
        if (receiver != null && isReceiverRegisted) {
            unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    private void showLoadPluginDialog() {
        mTaskDialog = new ProgressDialog(this);
        // The user can cancel the dialog with back but not by touching outside it. Cancelling does
        // not unregister the receiver.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(R.string.init_voice_plugin));
        mTaskDialog.show();
    }

    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    /**
     * Shown while the exit dialog's save runs. The dialog is dismissed through dismissSaveDialog,
     * which onDestroy also calls.
     */
    public void showSaveDialog() {
        mTaskSaveDialog = new ProgressDialog(this);
        mTaskSaveDialog.setCancelable(true);
        mTaskSaveDialog.setCanceledOnTouchOutside(false);
        mTaskSaveDialog.setMessage(getResources().getString(R.string.saving));
        mTaskSaveDialog.show();
    }

    public void dismissSaveDialog() {
        if (mTaskSaveDialog != null && mTaskSaveDialog.isShowing()) {
            mTaskSaveDialog.dismiss();
        }
    }

    private void initVoice() {
        editorManager.initVoice();
    }

    /**
     * Timer callbacks run on the timer's own thread, so the task only posts TIME_DOWN, and the
     * WebView call happens in processMainHandleMessage on the main thread.
     */
    private void timeDown() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                sendMainHandlerMessage(TIME_DOWN, 0);
            }
        };
    }

    /**
     * Each sliding panel is wrapped in a ValueAnimatorHelper together with its background view.
     * The local layoutOtherDetails is the raw panel, and the field of the same name is its helper.
     */
    private void initView() {
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        dwv_template_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);
        toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);
        yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
        tv_note_save = (TextView) findViewById(R.id.tv_note_save);
        ll_edit_top = (LinearLayout) findViewById(R.id.ll_edit_top);
        iv_edit_add_tag = (RelativeLayout) findViewById(R.id.iv_edit_add_tag);
        tv_tag_num = (TextView) findViewById(R.id.tv_tag_num);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        View background_edit = findViewById(R.id.view_edit_bg);
        View background_template = findViewById(R.id.view_template_bg);
        tv_back = (TextView) findViewById(R.id.tv_exit);
        iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
        layout_edit_template = (LinearLayout) findViewById(R.id.layout_edit_template);
        ViewGroup layoutOtherDetails = (ViewGroup) findViewById(R.id.layout_diary_other_details);
        iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
        iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
        iv_other_detail = (ImageView) findViewById(R.id.iv_other_detail);
        details_panel_cancel = (TextView) findViewById(R.id.details_panel_cancel);
        info_text_count = (TextView) findViewById(R.id.info_text_count);
        my_notebook_name = (TextView) findViewById(R.id.my_notebook_name);
        my_tags = (TextView) findViewById(R.id.my_tags);
        ll_edit_notebook = (LinearLayout) findViewById(R.id.ll_edit_notebook);
        ll_edit_tags = (LinearLayout) findViewById(R.id.ll_edit_tags);
        // The create-time view is inflated without a parent and is not attached here.
        // tv_calendar_china lives inside it, not in the activity layout.
        timeView = LayoutInflater.from(this).inflate(R.layout.layout_modify_create_time_edit, null);
        tv_calendar_china = (TextView) timeView.findViewById(R.id.tv_calendar_china);
        this.layoutEditTemplate = new ValueAnimatorHelper(layout_edit_template, background_template);
        this.layoutOtherDetails = new ValueAnimatorHelper(layoutOtherDetails, background_edit);

    }

    private void setCreateTime() {
        // The date is formatted with the pattern from the month_day string resource.
        String time = CommUtils.formatDate(createTime, getResources().getString(R.string.month_day));
        tv_create_time.setText(time);
    }

    /**
     * The builder receives imgs, so this must run after MyAsyncTask has finished when images were
     * passed in.
     */
    private void initEditorManager() {
        editorManager = new EditorThemeManager.Builder(this, dwv_template_view)
                .registerToolbar(yj_web_toolbar)
                .setToolbarContainer(toolbar_container)
                .withBottomView(view_bottom)
                .isNew(isNew)
                .setImagePathString(imgs)
                .withTemplateChangeButton(iv_change_template)
                .setNoteSave(tv_note_save)
                .setOnlySaveRecord(isOnlySaveRecord).setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                .setCreatTime(createTime)
                .build();
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Each autosave tick sets the static flag and then asks the page's cj_editor for its HTML
        // with the argument 'asyn'.
        if (msg.what == TIME_DOWN) {
            CommLog.e("web", "自动保存");
            isAutoSaved = true;
            dwv_template_view.loadUrl("javascript:cj_editor.getHTML('asyn')");
        }
    }

    /**
     * 处理标签、笔记本选择的结果，其余交给编辑器处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1002 carries "tagNames". The list is cleared even when that extra is missing.
        // Two tags "a" and "b" give a count of "2" and the label " a, b": each tag gets a leading
        // space, and a comma follows every tag except the last.
        if (requestCode == 1002 && data != null) {
            tagList.clear();
            ArrayList<String> tagNames = (ArrayList<String>) data.getSerializableExtra("tagNames");
            if (tagNames != null) {
                tagList.addAll(tagNames);
                tv_tag_num.setText(tagList.size() + "");
                String myTags = "";
                for (int i = 0; i < tagList.size(); i++) {
                    String tag = tagList.get(i);
                    if (i == tagList.size() - 1) {
                        myTags += " " + tag;
                    } else {
                        myTags += " " + tag + ",";
                    }
                }
                my_tags.setText(myTags);
            }
        } else if (requestCode == 1001 && data != null) {
            mBookId = data.getStringExtra("bookId");
            NoteBookInfo info = NotebookManager.getNoteBookInfo(mBookId);
            if (info != null && info.bookname != null) {
                my_notebook_name.setText(info.bookname);
            }
        } else if (editorManager != null && editorManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the crop flag on every return to this screen, and closes the template panel if it
        // was left open.
        CropImageActivity.crop_need_back = false;
        CommUtils.checkHtmlTagContent();
        if (layoutEditTemplate.getIsOpenChangeLayout()) {
            layoutEditTemplate.showChangeLayout(false);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isAutoSaved = true;
        dwv_template_view.loadUrl("javascript:cj_editor.getHTML('asyn')");
        CommLog.e("webEditor", "主题界面隐藏，需要保存");
    }

    /**
     * 重写activity中系统键的监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes things in a fixed order: the editor's bottom layouts when the keyboard is
        // closed, then the details panel, then the template panel. Only after that does it leave
        // the screen, without a prompt when the save button is invisible, otherwise through the
        // exit dialog. For the back key super is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
                editorManager.layoutManager.hideAllLayout();
                return false;
            }
            if (layoutOtherDetails.getIsOpenChangeLayout()) {
                layoutOtherDetails.showChangeLayout(false);
                return false;
            } else if (layoutEditTemplate.getIsOpenChangeLayout()) {
                layoutEditTemplate.showChangeLayout(false);
                return false;
            }
            if (tv_note_save.getVisibility() == View.INVISIBLE) {
                closeTask();
                finish();
                return false;
            }
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Save stops the autosave timer before asking the editor for HTML, and it does not call finish
     * here. Don't save releases the current draft and finishes right away.
     */
    public void showExitDialog() {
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
                }).show();

    }

    /**
     * Releases the draft held in the controllers' static currentJsonInfo, if there is one.
     */
    public void deleteData() {
        if (WebTemplateEditorBaseController.currentJsonInfo != null) {
            DraftManager.releaseDraftNote(WebTemplateEditorBaseController.currentJsonInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that no queued TIME_DOWN reaches the WebView after
        // destruction, and resets the static layout config shared through LayoutManager.
        mainHandler.removeCallbacksAndMessages(null);
        CropImageActivity.crop_need_back = false;
        LayoutManager.mConfig = null;
        closeTask();
        // The font receiver is static and may not be registered with this context. The
        // IllegalArgumentException thrown in that case is caught, and its flag is cleared.
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException e) {
                DownLoadFont.receiver.setRegisteFlag(false);
                e.printStackTrace();
            }
            CommLog.e("注销了DownLoadFont");
        }
        // Open dialogs are dismissed before the activity window goes away, and the plugin receiver
        // is unregistered if it is still registered.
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

    /**
     * Also clears isAutoSaved. A cancelled Timer cannot be scheduled again, so autosave stays off
     * for this activity from then on.
     */
    public void closeTask() {
        isAutoSaved = false;
        if (task != null & timer != null) {
            task.cancel();
            timer.cancel();
        }

    }

    /**
     * 接收下载语音插件完成的广播
     */
    private class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLoaded = intent.getBooleanExtra("isLoaded", false);
            if (isLoaded) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Starts voice first, then closes the waiting dialog and stops listening,
                        // because the broadcast is needed only once.
                        initVoice();
                        dismissLoadPluginDialog();
                        unRegisterReceiver();
                    }
                });
            }
        }
    }

}
