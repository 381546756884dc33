/*
 * Hosts the rich-text editor for a web clipping. It finds the views and hides three toolbar
 * buttons by index, wraps the editor view in an EditorMarkManager, then picks an add or edit
 * controller from the "isNew" extra and posts MARK_EDIT_DATA_INIT_OK. Voice setup is delayed until
 * a plugin broadcast arrives if the plugin is still downloading. The back key first closes an open
 * bottom panel, then either finishes or asks whether to save, depending on the save button's
 * visibility. onResume rewrites the clipboard text, and onDestroy tears down the web view, resets
 * LayoutManager's static flags and unregisters receivers.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.controller.WebMarkAddController;
import com.weldario.app.note.controller.WebMarkEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.EditorMarkManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;

public class WebCollectEditorActivity extends BaseActivity {

    /**
     * Posted to the main handler right after a controller is assigned in onCreate.
     */
    public static final int MARK_EDIT_DATA_INIT_OK = 1001;

    public DiaryWriteViewer dwv_diary_view;
    public ImageView iv_back_to_last_operate, iv_go_to_next_operate;
    public TextView tv_note_save, tv_create_time, tv_exit;
    public LinearLayout toolbar_container;
    private HorizontalYJToolbar yj_web_toolbar;

    // 编辑器管理器，用于管理富文本编辑器的所有功能
    public EditorMarkManager editorManager;


    public String originalId;
    public String commentId;

    // 操作的时间戳
    public long createTime = -1;
    public String baseName = "DigestTheme", digestName = "DigestOne";
    public String selectText;

    /**
     * Default entry JSON built in onCreate, with a title, a digest content field, a source field
     * and a "my thoughts" field whose text comes from resources.
     */
    public String mJson = "";


    public String dataTitle;

    private ProgressDialog mTaskDialog;

    private boolean isNew;

    private PluginReceiver receiver;
    /**
     * Lets unRegisterReceiver run once, whether it is first reached from PluginReceiver or from
     * onDestroy.
     */
    private boolean isReceiverRegisted = false;

    private MaterialDialog materialDialog;

    // 记录毛玻璃下面的布局
    private LinearLayout view_bottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collect_webeditor);

        // Defaults to true, so a caller that sends no extra gets a new entry.
        isNew = getIntent().getBooleanExtra("isNew", true);
        //初始默认页面
        mJson = "{\"yinji_title\":\"\",\"yinji_templates_digest_content\":{\"type\":\"text\",\"value\":\"(select)\",\"attachment\":\"false\"},\"yinji_templates_digest_from\":{\"type\":\"text\",\"value\":\"(title)\",\"attachment\":\"true\"},\"yinji_templates_think\":{\"type\":\"text\",\"value\":\"" + getResources().getString(R.string.collect_mark_my_think) + "\",\"attachment\":\"true\"}}";

        // initView must come first: the manager is built from the views it finds, and the toolbar
        // is registered only once the manager exists.
        initView();
        initEditorManager();
        initToolbar();


        // Both branches post the same message; only the controller class differs.
        if (isNew) {
            //创建一条新的收藏控制器
            baseController = new WebMarkAddController(this);
            sendMainHandlerMessage(MARK_EDIT_DATA_INIT_OK, null);
        } else {
            // 编辑状态
            baseController = new WebMarkEditController(this);
            sendMainHandlerMessage(MARK_EDIT_DATA_INIT_OK, null);
        }
        initCollectMark();

        setCreateTime();

        // While the plugin downloads, a progress dialog is shown and initVoice waits for
        // PluginReceiver.
        if (DownLoadPlugin.isDownloading) {//正在下载语音插件
            registerReceiver();
            showLoadPluginDialog();
        } else {
            initVoice();
        }
    }

    private void initCollectMark() {
        tv_create_time.setTextColor(getResources().getColor(R.color.half_black));
    }

    private void registerReceiver() {
        receiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
        registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    public void unRegisterReceiver() {
        if (receiver != null && isReceiverRegisted) {
            unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    private void showLoadPluginDialog() {
        mTaskDialog = new ProgressDialog(this);
        // The dialog can be closed with back but not by touching outside. Closing it leaves the
        // receiver registered until the plugin loads or the activity is destroyed.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(
                R.string.init_voice_plugin));
        mTaskDialog.show();
    }

    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    private void initVoice() {
        editorManager.initVoice();
    }

    private void initToolbar() {
        if (yj_web_toolbar != null) {
            editorManager.registerToolbar(yj_web_toolbar);
        }
    }

    private void initView() {
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        dwv_diary_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);
        yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
        // 隐藏工具栏中不需要的按钮
        View imgView = yj_web_toolbar.getChildAt(1);
        imgView.setVisibility(View.GONE);

        View voiceView = yj_web_toolbar.getChildAt(2);
        voiceView.setVisibility(View.GONE);

        View markImg = yj_web_toolbar.getChildAt(4);
        markImg.setVisibility(View.GONE);
        tv_note_save = (TextView) findViewById(R.id.tv_note_save);
        toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
        iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
    }


    private void setCreateTime() {
        tv_create_time.setText(CommUtils.formatDate(createTime, getResources().getString(R.string.month_day)));
    }


    private void initEditorManager() {
        // The save button is handed to the manager. onKeyDown treats it being INVISIBLE as
        // "nothing to save".
        editorManager = new EditorMarkManager(this, view_bottom, dwv_diary_view, isNew, tv_note_save);
    }


    @Override
    protected void processMainHandleMessage(Message message) {
        super.processMainHandleMessage(message);
        int msgFlag = message.what;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the keyboard closed and a bottom panel open, back only hides the panels and
            // leaves the editor open.
            if (LayoutManager.keyBoardIsOpen == false && LayoutManager.bottomIsShow) {
                editorManager.layoutManager.hideAllLayout();
                return  false;
            }
            if (tv_note_save.getVisibility() == View.INVISIBLE) {
                finish();
            } else {
                // 提醒是否退出保存
                showExitDialog();
            }

            // Returning false after handling back keeps super.onKeyDown from finishing the
            // activity itself.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExitDialog() {
        materialDialog = new MaterialDialog.Builder(this).content(getResources().getString(R.string.exit_is_save)).positiveText(getResources().getString(R.string.save)).negativeText(getResources().getString(R.string.no_save)).onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dismissExitDialog();
                // Saving runs through the editor's HTML export. The activity is not finished here.
                editorManager.getHtmlForEditor();
            }
        }).onNegative(

                new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismissExitDialog();
                        WebCollectEditorActivity.this.finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkHtmlTagContent();
    }

    /**
     * Rewrites plain text on the clipboard so it pastes cleanly into the editor. It stores an MD5
     * of the result so the same clip is not processed again on later resumes. For example, "a\nb"
     * becomes "a\r\nb " and the MD5 of "a\r\nb" is saved. On the next resume the trimmed clip
     * gives the same hash, if the Unicode filter leaves it unchanged, and the clip is left alone.
     */
    private void checkHtmlTagContent() {
        ClipboardManager cmb = (ClipboardManager) this
                .getApplicationContext().getSystemService(this.getApplicationContext().CLIPBOARD_SERVICE);
         String oldMd5 = CommUtils.getPreference(
                "checkHtmlTagContent");
        if (cmb != null) {
            if (cmb.hasPrimaryClip()) {
                ClipData cd = cmb.getPrimaryClip();
                // Only the first clip item is read.
                ClipData.Item item = cd.getItemAt(0);
                CharSequence charSequence = item.getText();
                if (null != item && charSequence != null && charSequence.toString() != null) {
                    String content = CommUtils.filterUnicodeFromUTF8(charSequence.toString());
                    String mdft = CommUtils.md5(content.trim());
                    if (oldMd5 == null || !oldMd5.equals(mdft)) {
                        //替换成可以复制的格式，这里增加换行符，会增加head闭合标签，然后加上空格字符 为了和　html标签分离
                        content = content.replace("\n", "\r\n");
                        // The trailing space keeps the pasted text apart from the HTML tags the
                        // editor adds around it.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, content + " "));
                        CommUtils.savePreference("checkHtmlTagContent",
                                CommUtils.md5(content.trim()));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The LayoutManager flags are static, so they are reset here to keep them from carrying
        // over into the next editor screen.
        clearWebview();
        LayoutManager.bottomIsShow = false;
        LayoutManager.keyBoardIsOpen = false;
        LayoutManager.webIsFocus = false;

        // The font download receiver is shared and static. If it was already unregistered, Android
        // throws IllegalArgumentException, and the flag is cleared to match.
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                WebCollectEditorActivity.this.unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException receiverRegisted) {
                DownLoadFont.receiver.setRegisteFlag(false);
                receiverRegisted.printStackTrace();
            }
            CommLog.e("注销了DownLoadFont");
        }
        // Dialogs are dismissed before the window goes away, and the plugin receiver is released
        // if it is still registered.
        dismissLoadPluginDialog();
        unRegisterReceiver();
        dismissExitDialog();
    }

    private void dismissExitDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    public void clearWebview() {
        try {
            // Any failure while tearing down the web view is ignored so the rest of onDestroy
            // still runs.
            dwv_diary_view.removeAllViews();
            dwv_diary_view.destroy();
        } catch (Exception e) {

        }
    }

    private class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast with isLoaded true acts. Otherwise the dialog stays open and the
            // receiver stays registered.
            boolean isLoaded = intent.getBooleanExtra("isLoaded", false);
            if (isLoaded) {
                // The receiver may run off the UI thread, so voice setup and the dialog dismissal
                // are posted to the UI thread.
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


}
