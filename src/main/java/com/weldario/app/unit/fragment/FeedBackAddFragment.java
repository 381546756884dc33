/*
 * Runs the screen for writing and submitting one feedback entry in a web-based editor. Tapping
 * save asks the editor for its HTML, and the page hands it back through the object registered as
 * getHtml. The text is checked, a contact number is asked for when UserManager reports isDidUser,
 * and the HTML reaches the main-thread handler as GET_HTML_FINSH. The handler builds a
 * NoteDataInfo with content, font and image and audio paths, stores it through FeedbackManager and
 * shows a thank-you dialog that closes the activity. Voice input is set up at once, or only after
 * a broadcast says the voice plugin has finished downloading.
 */
package com.weldario.app.unit.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.FeedBackAddFragmentController;
import com.weldario.app.unit.view.MyDialog;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.manager.EditorManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FeedBackAddFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Codes carried in Message.what and matched in processMainHandleMessage.
     */
    private static final int SUBMIT_FAILED = 88;
    private static final int SUBMIT_SUCCESS = 89;
    private static final int GET_HTML_FINSH = 10012;
    /**
     * Reused across submissions: checkHtml writes its dataDescribe, and saveFeedback overwrites
     * its content and rebuilds its filelist each time.
     */
    private NoteDataInfo dataInfo = new NoteDataInfo();
    private ImageView iv_back;
    private TextView tv_save;
    private FeedBackAddActivity activity;
    private MaterialDialog mDialog;
    /**
     * Read only when initEditorManager passes it to the builder, so it must be set before
     * onViewCreated runs to have any effect.
     */
    public boolean isOnlySaveRecord;
    /**
     * Contact text from the dialog in showAddPhoneDialog; when it is non-empty, saveFeedback
     * appends it to the submitted HTML.
     */
    private String contact;

    public DiaryWriteViewer dwv_diary_view;
    private HorizontalYJToolbar yj_web_toolbar;

    public EditorManager editorManager;
    private LinearLayout view_bottom;
    private LinearLayout toolbar_container;
    private ProgressDialog mTaskDialog;
    private PluginReceiver receiver;
    /**
     * Keeps unRegisterReceiver from unregistering twice, which Context.unregisterReceiver rejects
     * with an IllegalArgumentException.
     */
    private boolean isReceiverRegisted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to FeedBackAddActivity; under any other host activity it
        // throws ClassCastException here.
        activity = (FeedBackAddActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        view_bottom = (LinearLayout) view.findViewById(R.id.view_bottom);
        toolbar_container = (LinearLayout) view.findViewById(R.id.toolbar_container);
        dwv_diary_view = (DiaryWriteViewer) view.findViewById(R.id.dwv_diary_view);
        yj_web_toolbar = (HorizontalYJToolbar) view.findViewById(R.id.yj_web_toolbar);

        // Page script reaches InJavaScriptLocalObj.showSource through the name getHtml.
        dwv_diary_view.addJavascriptInterface(new InJavaScriptLocalObj(), "getHtml");

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        BaseController commonController = new FeedBackAddFragmentController(this);
        baseController = commonController;

        //控制类的子类
        String rootPath = activity.getPackageName();
        // Looks up a controller class named after the running package and builds it with this
        // fragment as the constructor argument. For example, package a.b gives
        // a.b.controller.FeedBackAddFragmentController. If that class is absent or fails to build,
        // the exception is printed and no extra controller is added.
        if (!rootPath.equals("")) {
            try {
                Object feedBackAddFragmentController = (Class.forName(rootPath + ".controller.FeedBackAddFragmentController"))
                        .getConstructor(FeedBackAddFragment.class).newInstance(new Object[]{this});
                otherControllers.add((BaseController) feedBackAddFragmentController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initEditorManager();
        // While the voice plugin is still downloading, voice setup waits for the PluginReceiver
        // broadcast behind a progress dialog; otherwise it starts now. initEditorManager has to
        // run first because initVoice needs editorManager.
        if (DownLoadPlugin.isDownloading) {
            registerReceiver();
            showLoadPluginDialog();
        } else {
            initVoice();
        }
    }

    private void initEditorManager() {
        editorManager = new EditorManager.Builder(activity, dwv_diary_view)
                .registerToolbar(yj_web_toolbar)
                .setToolbarContainer(toolbar_container)
                .withBottomView(view_bottom)
                .setOnlySaveRecord(isOnlySaveRecord)
                .setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                .build();
        // Same template name that FeedBackViewFragment uses when it displays a stored entry.
        editorManager.initLoadTemplate("TheClassic");
    }

    private void registerReceiver() {
        receiver = new PluginReceiver();
        // Only broadcasts with this action reach PluginReceiver. It stays registered until one
        // reports isLoaded true or until unRegisterReceiver is called.
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
        activity.registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    /**
     * Does nothing when no receiver was registered or it is already unregistered, so repeated
     * calls do no harm.
     */
    public void unRegisterReceiver() {
        if (receiver != null && isReceiverRegisted) {
            activity.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }


    private void showLoadPluginDialog() {
        mTaskDialog = new ProgressDialog(activity);
        // The user can close it with back but not by touching outside. Closing it does not stop
        // the receiver from waiting for the plugin.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(activity.getString(R.string.feedback_plugin_voice_init));
        mTaskDialog.show();
    }

    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    private void initVoice() {
        if (editorManager != null) {
            editorManager.initVoice();
        }
    }


    /**
     * Back goes to the activity's own back handling. Save only asks the editor for its HTML, and
     * submission continues when showSource is called back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            activity.onBackPressed();
        } else if (id == R.id.tv_save) {
            //获取内容
            editorManager.getHtml();
        }
    }

    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // On failure, checkHtml has already shown a toast and sent SUBMIT_FAILED where needed.
            if (!checkHtml(html)) {
                return;
            }
            // For these users the contact dialog comes first, and its confirm button sends
            // GET_HTML_FINSH instead of this branch.
            if (UserManager.getInstance().isDidUser()) {
                final String source = html;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddPhoneDialog(source);
                    }
                });
            } else {
                sendMainHandlerMessage(GET_HTML_FINSH, html);
            }
        }
    }

    /**
     * 用户提交反馈
     *
     * @param html
     */
    private void saveFeedback(String html) {
        // Runs on the main thread when GET_HTML_FINSH is handled. The loading dialog shown next
        // stays up until SUBMIT_SUCCESS is handled.
        String m_content = CommUtils.filterUnicodeFromUTF8(html);
        showLoadingDialog();

        if (dataInfo == null) {
            return;
        }
        // A font name is written only when the editor reports a non-empty one; otherwise any
        // earlier value on dataInfo is kept.
        if (editorManager.getTypeFaceName() != null && !editorManager.getTypeFaceName().isEmpty()) {
            dataInfo.fontName = editorManager.getTypeFaceName();
        }
        dataInfo.dataContent = m_content;
        if (contact != null && contact.length() > 0) {
            // The contact becomes a right-aligned grey block after the user's HTML, so it is part
            // of dataContent and of the text that getPicSrc and getAudioSrc scan.
            dataInfo.dataContent += "\n<div style='float:right;padding-top:20dp;font-size:10pt;line-height:25pt;color:#98A8AA'><br/><br/>" + activity.getString(R.string.feedback_contact) + contact + "</div>";
        }
        ArrayList<String> imae = CommUtils.getPicSrc(dataInfo.dataContent);
        ArrayList<String> audios = CommUtils.getAudioSrc(dataInfo.dataContent);
        //清空之前的filelist
        dataInfo.filelist.clear();
        // Each image src and then each audio src becomes one FileInfo, so filelist holds all
        // images first and then all audios.
        if (imae.size() > 0) {
            FileInfo imageinfo = null;
            for (String img : imae) {
                imageinfo = new FileInfo();
                imageinfo.setFile(img);
                dataInfo.filelist.add(imageinfo);
            }
        }
        if (audios.size() > 0) {
            FileInfo audioinfo = null;
            for (String audio : audios) {
                audioinfo = new FileInfo();
                audioinfo.setFile(audio);
                dataInfo.filelist.add(audioinfo);
            }
        }

        // Once the entry is stored, SUBMIT_SUCCESS closes the loading dialog and opens the
        // thank-you dialog.
        FeedbackManager.addFeedbackNew(dataInfo);
        sendMainHandlerMessage(SUBMIT_SUCCESS, null);
    }

    /**
     * Must run on the UI thread, which is why showSource posts it. Back and outside touches cannot
     * close the dialog, so only its two buttons do.
     */
    private void showAddPhoneDialog(final String html) {
        final MyDialog myDialog = new MyDialog(activity);
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        //获取布局文件
        myDialog.showDialog(R.layout.layout_feedback_dialog, 0, 0);
        TextView on = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        final EditText et_contact = (EditText) myDialog.findViewById(R.id.et_contact);
        final TextView tv_tip = (TextView) myDialog.findViewById(R.id.tv_tip);
        // Closing with this button drops the HTML without saving; no loading dialog has been shown
        // at this point.
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact = et_contact.getText().toString().trim();
                // Trimmed input needs at least 8 characters. "12345" shows tv_tip and keeps the
                // dialog open, while "12345678901" (11 characters) closes it and sends
                // GET_HTML_FINSH. Empty input also shows tv_tip.
                if (contact.length() > 0) {
                    if (contact.length() < 8) {
                        //显示提示框
                        tv_tip.setVisibility(View.VISIBLE);
                    } else {
                        //提交
                        myDialog.dismiss();
                        sendMainHandlerMessage(GET_HTML_FINSH, html);
                    }
                } else {
                    tv_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 校验html
     *
     * @param html
     * @return true 校验通过  false 未通过
     */
    private boolean checkHtml(String html) {
        // Only visible text counts: body().text() drops tags, so content made only of images or
        // audio gives an empty string and is rejected.
        Document document = Jsoup.parse(html);
        String substring = document.body().text();
        if (substring.isEmpty()) {
            ToastUtil.makeText(activity, R.string.feedback_not_null);
            sendMainHandlerMessage(SUBMIT_FAILED, null);
            return false;
        }
        // Text under 5 characters is rejected; for example, "abcd" shows feedback_write_more.
        if (substring.length() < 5) {
            sendMainHandlerMessage(SUBMIT_FAILED, null);
            ToastUtil.makeText(activity, R.string.feedback_write_more);
            return false;
        }
        if (dataInfo == null) {
            return false;
        }
        // The summary keeps at most 32 characters plus "...". A 40-character text becomes its
        // first 32 characters followed by "...", 35 characters in all.
        if (substring.length() > 32) {
            dataInfo.dataDescribe = substring.substring(0, 32) + "...";
        } else {
            dataInfo.dataDescribe = substring;
        }

        return true;

    }

    /**
     * The dialog is held in mDialog so that dismissLoadingDialog can close it from the handler.
     */
    private void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_please_wait)
                .content(R.string.feedback_dialog_dealing_with)
                .progress(true, 0)
                .show();
    }

    /**
     * Clearing the reference leaves mDialog free for openTipDialog and showUnLoginDialog to reuse.
     */
    private void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // The progress dialog is closed before the thank-you dialog takes over mDialog.
            case SUBMIT_SUCCESS:
                dismissLoadingDialog();
                openTipDialog();
                break;

            case SUBMIT_FAILED:
                dismissLoadingDialog();
                break;

            // The HTML arrives from either showSource or the contact dialog, so saving runs on the
            // main thread in both cases.
            case GET_HTML_FINSH:
                saveFeedback((String) msg.obj);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK finishes the hosting
     * activity.
     */
    private void openTipDialog() {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_tks)
                .iconRes(R.mipmap.ico_feedback_ok)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .content(getResources().getString(R.string.feedback_submit_ok_dialog))
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.finish();
                    }
                })
                .show();

    }

    /**
     * Unlike openTipDialog, this dialog can be cancelled. Only its OK button finishes the
     * activity.
     */
    private void showUnLoginDialog() {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_tks)
                .iconRes(R.mipmap.ico_feedback_ok)
                .content(R.string.feedback_dialog_your_opinion)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.finish();
                    }
                })
                .show();

    }


    @Override
    public void onSelected() {

    }


    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // The editor handles the result first. Only results it does not consume reach the
        // superclass.
        if (null != editorManager && editorManager.onActivityResult(requestCode, result, data)) {
            return;
        }
        super.onActivityResult(requestCode, result, data);
    }

    private class PluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with isLoaded missing or false is ignored, and both the dialog and the
            // registration stay in place.
            boolean isLoaded = intent.getBooleanExtra("isLoaded", false);
            if (isLoaded) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Voice is set up before the dialog closes, and unregistering stops later
                        // broadcasts from running the setup again.
                        initVoice();
                        dismissLoadPluginDialog();
                        unRegisterReceiver();
                    }
                });
            }
        }
    }
}
