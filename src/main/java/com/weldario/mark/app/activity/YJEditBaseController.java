/*
 * Drives the diary editor screen of a YJEditActivity. It wires the save, back, template and tag
 * controls and the push-to-talk microphone, and copies the editor's content into the shared
 * currentDataInfo before handing it to a subclass to persist. initView must run first: it sets
 * activity, calls the subclass's setCurrentDataInfo and creates the main-thread handler that both
 * template fetches post to. Templates come from a network list cached in templateList or, offline,
 * from folders under the template path. They appear in a fullscreen grid dialog where picking,
 * downloading or deleting one changes the note's template name and, when the checkbox is ticked,
 * the user's profile default.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.TagListAdapter;
import com.weldario.mark.app.adapter.TempalteGridAdapter;
import com.weldario.mark.app.compoment.DownLoadTemplate;
import com.weldario.mark.app.controller.RemindInfoController;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.webeditor.view.WaveView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.VoiceBean;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TagManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.pluginlib.PluginSpeechListener;
import com.weldario.mark.yinjieditor.item.ItemEditText;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the note: setCurrentDataInfo fills the static currentDataInfo, which every
 * instance shares and which is called from initData. submitInfo2NoteManager or
 * submitInfo2NoteManagerEdit is called by saveDiary depending on YJEditActivity.isSaved. The
 * static dialogTemplate field holds the template dialog currently built by selectTemplate.
 */
public abstract class YJEditBaseController extends BaseController {
    /**
     * The last ItemEditText found among the visible list rows on a mic press; onResult inserts
     * recognized text at its cursor and does nothing while it is null.
     */
    private ItemEditText itemEditText;
    private WaveView wave_view;
    private ProgressBar progress;
    /**
     * Set together with wave_view, progress and iv_grid_pic_bg when an undownloaded grid cell is
     * tapped, so the download dialog and its completion callback act on that cell's views.
     */
    private DownLoadTemplate downLoadTemplate;
    /**
     * What value of the startup template fetch's message to the handler.
     */
    private static final int GET_ALL_TEMPLATE_FINSH = 121;
    /**
     * 当前日记的DataInfo
     */
    protected static DataInfo currentDataInfo;
    /**
     * The current activity cast in initView; every other method reads the editor's views and
     * managers through it, so it must be set before they run.
     */
    protected YJEditActivity activity;
    private ValueAnimator animator;
    private TagListAdapter tagListAdapter;
    private EditText et_input_tag;
    //是否已经创建识别器
    private boolean isStartRecognizer = false;
    //是否显示录音状态
    private boolean isShowFlag = true;
    private String voicePathName;
    //声明模板
    public static AlertDialog dialogTemplate;
    /**
     * Template list from the network, stored by the startup fetch or by a fetch on the template
     * button; while it is null, an online click fetches again.
     */
    private ArrayList<TemplateInfo> templateList;
    private ImageView iv_grid_pic_bg;
    /**
     * Reset to false each time selectTemplate builds a dialog and set to true once a delete
     * confirmation has been shown.
     */
    private boolean isShowDel;
    private GridView gridView;
    /**
     * Template used for the set-as-default checkbox; the constructor resolves it to the profile's
     * template or to "TheOne".
     */
    private String DEFAULT_TEMPLATE = "";
    /**
     * The user's profile wrapped as a DataInfo; changes to metaDataProfileInfo.templateId are
     * written back through ProfileManager.editProfile.
     */
    private DataInfo mUserInfo;
    private CheckBox cb_set_default;
    /**
     * Created in onCreate on the main looper; both template fetches deliver their lists through
     * it, so they need initView to have run.
     */
    private Handler handler;
    private TempalteGridAdapter tempalteGridAdapter;
    /**
     * Becomes true when the note's template name matches a grid entry exactly, so that entry is
     * shown as selected.
     */
    private boolean isHasTemplateMark;
    /**
     * Index of the grid cell whose download completion is applied; -1 until a cell is tapped.
     */
    private int checkPosition = -1;
    /**
     * True from the start of a template download until its completion callback, and while true,
     * taps on other cells only show a toast.
     */
    private boolean isDowning = false;
    /**
     * Mic presses are ignored while this is false; onError clears it for one error code and its
     * one-second timer restores it.
     */
    private boolean isDismiss = true;

    /**
     * Picks DEFAULT_TEMPLATE from the logged-in user's profile. The template's folder must exist
     * under the template path, and an empty id or the marker "NO" is not used. For example, an id
     * "Ink" with an existing folder gives "Ink", while "NO" or an id whose folder was deleted
     * gives "TheOne".
     */
    public YJEditBaseController(BaseActivity act) {
        super(act);
        mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getInstance()
                .getUserInfo().userid));
        String default_template = mUserInfo.metaDataProfileInfo.templateId;
        File defaultTemplate = new File(ResourceManager.TEMPLATE_PATH
                + File.separator + default_template);
        if (!default_template.isEmpty() && !default_template.equals("NO")) {
            if (defaultTemplate.exists()) {
                DEFAULT_TEMPLATE = default_template;
            } else {
                DEFAULT_TEMPLATE = "TheOne";
            }
        } else {
            DEFAULT_TEMPLATE = "TheOne";
        }
    }


    /**
     * Called by saveDiary for a note that has not been saved yet, after currentDataInfo has been
     * filled from the editor.
     */
    public abstract void submitInfo2NoteManager();

    /**
     * Called by saveDiary instead of submitInfo2NoteManager when YJEditActivity.isSaved is true.
     */
    public abstract void submitInfo2NoteManagerEdit();

    /**
     * Called from initData during initView; it must leave currentDataInfo ready for the save and
     * template paths.
     */
    public abstract void setCurrentDataInfo();

    /**
     * Hook run when the activity reports that the image view width is known; empty here.
     */
    protected void setDataToView() {
    }

    @Override
    protected void initData() {
        this.setCurrentDataInfo();
    }

    @Override
    public void onClick(View v) {
        // Back first closes whichever popup is showing and stops there, so one press closes a
        // popup and a second press leaves the editor.
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                if (activity.listViewManager.mPopWindow != null && activity.listViewManager.mPopWindow.isShowing()) {
                    activity.listViewManager.mPopWindow.dismiss();
                    break;
                } else if (activity.listViewManager.mSizeColorPopWindow != null && activity.listViewManager.mSizeColorPopWindow.isShowing()) {
                    activity.listViewManager.mSizeColorPopWindow.dismiss();
                    break;
                }
                String content = activity.listViewManager.getSpannableStringContent().toString().trim();
                // Trimmed editor text of length zero means the note is deleted (and the deletion
                // logged) rather than saved before closing.
                if (content.length() == 0) {
                    if (currentDataInfo != null) {
                        NoteManager.deleteNote(currentDataInfo);
                        LocalLogManager.getInstance().doLogDelMail(UserManager.getInstance().getUserInfo().username, currentDataInfo.dataId, "YJEditBaseController.java");
                    }
                    activity.finish();
                } else {
                    // When the activity was opened with a "from" extra, back closes the editor
                    // without saving non-empty content.
                    if (activity.getIntent().getStringExtra("from") != null) {
                        activity.finish();
                    } else {
                        saveDiary();
                    }
                }
                break;
            case R.id.btn_save:
                saveDiary();
                break;
            case R.id.iv_edit_template_select:
                selectTemplateOnClick();
                break;
            default:
                break;
        }
    }

    private void selectTemplateOnClick() {
        // Offline, the grid shows only templates already on storage; online, the cached network
        // list is preferred and fetched only when missing.
        if (!CommUtils.isNetAvailable(activity)) {
            ArrayList<TemplateInfo> arrayTemplate = getAllNativeTemplateList();
            if (arrayTemplate != null) selectTemplate(arrayTemplate);
        } else {
            if (templateList != null) {
                selectTemplate(templateList);
            } else {
                // This fetch stores its result in templateList on the UI thread and opens the
                // dialog once the list arrives.
                AsyncTaskUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Runs on a worker thread; on IOException nothing is posted,
                            // templateList stays null and no dialog opens.
                            final ArrayList<TemplateInfo> templates = NetManager.getTemplate();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    templateList = templates;
                                    // The dialog is skipped if the list is null or the activity is
                                    // closing, but templateList is still updated.
                                    if (templates != null && !activity.isFinishing()) {
                                        selectTemplate(templates);
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each directory directly under the template path counts as a downloaded template; if the path
     * cannot be listed, the result is an empty list.
     */
    private ArrayList<TemplateInfo> getAllNativeTemplateList() {
        ArrayList<String> sdTemplateNameList = new ArrayList<String>();
        File file = new File(ResourceManager.TEMPLATE_PATH);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    sdTemplateNameList.add(f.getName());
                }
            }
        }
        return getAllSDTemplate(sdTemplateNameList);

    }

    /**
     * Builds TemplateInfo objects from each folder's info.json, mapping template_nick_name to
     * templateName and template_name to protocol_name. Folders without info.json, or whose JSON
     * lacks either key, are left out, so the result can be shorter than the folder list.
     */
    private ArrayList<TemplateInfo> getAllSDTemplate(ArrayList<String> sdTemplateNameList) {
        ArrayList<TemplateInfo> nativeTemplateList = new ArrayList<TemplateInfo>();
        for (String temName : sdTemplateNameList) {
            File downTemplated = new File(ResourceManager.TEMPLATE_PATH + File.separator
                    + temName + File.separator + "info.json");
            if (downTemplated.exists()) {
                String info = FileUtils.getJsonFromSD(downTemplated);
                try {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject jsonObject = new JSONObject(info);
                    templateInfo.templateName = jsonObject.getString("template_nick_name");
                    templateInfo.protocol_name = jsonObject.getString("template_name");
                    nativeTemplateList.add(templateInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return nativeTemplateList;
    }

    /**
     * Builds a fresh fullscreen dialog each call and stores it in the static dialogTemplate. The
     * note's template is marked in the grid, and click, long-click and checkbox listeners are
     * attached before the dialog is shown.
     */
    private void selectTemplate(final ArrayList<TemplateInfo> templateInfos) {
        isShowDel = false;
        dialogTemplate = new AlertDialog.Builder(activity, R.style.Dialog_Fullscreen).create();
        //设置模板显示布局
        View templateView = LayoutInflater.from(activity).inflate(R.layout.diary_template_selector, null);

        gridView = (GridView) templateView.findViewById(R.id.gv_template);
        cb_set_default = (CheckBox) templateView.findViewById(R.id.cb_set_default);
        cb_set_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box saves DEFAULT_TEMPLATE as both the profile default and this
                // note's template. Unticking it stores "NO", which the constructor later reads as
                // no default.
                if (isChecked) {
                    if (!DEFAULT_TEMPLATE.isEmpty()) {
                        cb_set_default.setAlpha(1.0f);
                        mUserInfo.metaDataProfileInfo.templateId = DEFAULT_TEMPLATE;
                        currentDataInfo.metaDataNewNoteInfo.templateName = DEFAULT_TEMPLATE;
                        ProfileManager.editProfile(mUserInfo);
                    }
                } else {
                    cb_set_default.setAlpha(0.5f);
                    mUserInfo.metaDataProfileInfo.templateId = "NO";
                    ProfileManager.editProfile(mUserInfo);
                }
            }
        });
        // Names of templates on storage, used only to decide whether the note's template is local
        // before searching the grid list.
        ArrayList<String> list = new ArrayList<String>();

        for (TemplateInfo templateInfo : getAllNativeTemplateList()) {
            list.add(templateInfo.protocol_name);
        }
        isHasTemplateMark = false;
        // This check is a substring test on the list's text form, such as "[Ink, Sky]", and it
        // also requires the grid list to be at least as long as the local one. The exact name
        // match happens in the loop below.
        if (currentDataInfo != null && currentDataInfo.metaDataNewNoteInfo.templateName != null && !currentDataInfo.metaDataNewNoteInfo.templateName.isEmpty() && list.toString().contains(currentDataInfo.metaDataNewNoteInfo.templateName) && list.size() <= templateInfos.size()) {
            // Each entry whose protocol_name equals the note's template replaces the adapter with
            // one that marks that index; with duplicate names, the last match is marked.
            for (int i = 0; i < templateInfos.size(); i++) {
                if (currentDataInfo.metaDataNewNoteInfo.templateName.equals(templateInfos.get(i).protocol_name)) {
                    gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, i, gridView));
                    isHasTemplateMark = true;
                }
            }
            if (!isHasTemplateMark) {
                tempalteGridAdapter = new TempalteGridAdapter(activity, templateInfos, gridView);
                gridView.setAdapter(tempalteGridAdapter);
            }
        } else {
            tempalteGridAdapter = new TempalteGridAdapter(activity, templateInfos, gridView);
            gridView.setAdapter(tempalteGridAdapter);
        }
        // A long press deletes only templates that exist on storage. Returning true consumes the
        // press, so the item click does not also fire.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                TemplateInfo templateInfo = templateInfos.get(position);
                final File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name);
                if (file.exists()) {
                    longPressDel(file);
                }
                return true;
            }
        });
        if (!isShowDel) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // onDownloadComplete reads this index to pick the template to apply, so it is
                    // recorded before the branches below, unless a download is already running.
                    if (!isDowning) checkPosition = position;
                    // A tap on a downloaded template applies it and closes the dialog. A tap on
                    // one that is not downloaded either toasts when offline or keeps that cell's
                    // views and asks whether to download.
                    TemplateInfo templateInfo = templateInfos.get(position);
                    File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name);
                    if (isDowning) {
                        CommUtils.showToast("当前正在下载，请稍后...");
                    } else if (file.exists()) {
                        if (dialogTemplate != null && dialogTemplate.isShowing()) {
                            dialogTemplate.dismiss();
                        }
                        if (cb_set_default.isChecked()) {
                            mUserInfo.metaDataProfileInfo.templateId = templateInfo.protocol_name;
                            ProfileManager.editProfile(mUserInfo);
                        }
                        // Setting the template name on the shared note is what the save path later
                        // persists; the new adapter marks the tapped cell.
                        currentDataInfo.metaDataNewNoteInfo.templateName = templateInfo.protocol_name;
                        gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, position, gridView));
                    } else if (!CommUtils.isNetAvailable(activity)) {
                        CommUtils.showToast("网络君不在,请稍后再试");
                    } else {
                        wave_view = (WaveView) view.findViewById(R.id.wave_view);
                        progress = (ProgressBar) view.findViewById(R.id.progress);
                        iv_grid_pic_bg = (ImageView) view.findViewById(R.id.iv_grid_pic_bg);
                        // A new DownLoadTemplate is bound to the tapped cell's wave and progress
                        // views, so the download animation shows in that cell.
                        downLoadTemplate = new DownLoadTemplate(activity, templateInfo, wave_view, progress);
                        showDownloadTemplateDialog(templateInfos);
                    }
                }
            });

        }
        dialogTemplate.setView(templateView);
        dialogTemplate.show();
    }

    /**
     * After confirmation, the template's folder is deleted. Offline, the dialog is closed, because
     * its grid was built from storage. Online, the background image of the last cell picked for
     * download, if any, is shown again.
     */
    private void longPressDel(final File file) {
        new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        FileUtils.deleteFileDirectory(file);
                        CommUtils.showToast("删除成功");
                        if (!CommUtils.isNetAvailable(activity) && dialogTemplate != null && dialogTemplate.isShowing()) {
                            dialogTemplate.dismiss();
                        } else if (iv_grid_pic_bg != null) {
                            iv_grid_pic_bg.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();
        isShowDel = true;
    }

    /**
     * Asks before downloading the template prepared in downLoadTemplate. Confirming checks the
     * network again, then swaps the cell's background for the wave and progress views until the
     * completion callback.
     */
    private void showDownloadTemplateDialog(final ArrayList<TemplateInfo> templateInfos) {
        new MaterialDialog.Builder(activity)
                .title(R.string.no_template_file_title)
                .content(activity.getResources().getString(R.string.no_template_file_content))
                .positiveText("下载")
                .negativeText("算了")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (!CommUtils.isNetAvailable(activity)) {
                            CommUtils.showToast(R.string.net_unavailable);
                        } else {
                            isDowning = true;
                            wave_view.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.VISIBLE);
                            iv_grid_pic_bg.setVisibility(View.GONE);
                            downLoadTemplate.downloadTemplate(new DownLoadTemplate.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // On completion, the grid is rebuilt with checkPosition
                                    // marked, that template is applied to the note and, if the
                                    // checkbox is ticked, to the profile, and the dialog is
                                    // closed. checkPosition is not changed while isDowning is
                                    // true, so it still points at the cell that started the
                                    // download.
                                    isDowning = false;
                                    wave_view.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);
                                    gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, checkPosition, gridView));
                                    currentDataInfo.metaDataNewNoteInfo.templateName = templateInfos.get(checkPosition).protocol_name;
                                    if (cb_set_default.isChecked()) {
                                        mUserInfo.metaDataProfileInfo.templateId = templateInfos.get(checkPosition).protocol_name;
                                        ProfileManager.editProfile(mUserInfo);
                                    }
                                    if(dialogTemplate!=null&&dialogTemplate.isShowing()) {
                                        dialogTemplate.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                }).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).show();
    }

    /***
     * 滑动效果
     *
     * @param fromY
     * @param toY
     * @param view
     */

    public void slideview(float fromY, float toY, View view) {
        // Moves the view only vertically, from fromY to toY, easing in and out over 300 ms after a
        // 50 ms delay. setFillAfter keeps the view at toY once the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // 控制动画的时间
        animation.setDuration(300);
        animation.setStartOffset(50);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Animates the height of the activity's horizontal_sv between 0 and 120 pixels over 300 ms;
     * true grows it and false shrinks it, with a layout request on each frame.
     */
    private void showTag(boolean flag) {
        if (flag) {
            animator = ValueAnimator.ofInt(0, 120);
        } else {
            animator = ValueAnimator.ofInt(120, 0);
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        //设置监听器，并在监听器中更新ui
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animator.getAnimatedValue();
                activity.horizontal_sv.getLayoutParams().height = value;
                activity.horizontal_sv.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
    }


    @Override
    protected void initView() {
        // The cast comes first because initData and onCreate both use activity; the tag view is
        // switched to edit mode before the subclass loads the note.
        activity = (YJEditActivity) currAct;
        activity.tv_tagView.setCurrType(DiaryTagView.TYPE_EDIT);
        initData();
        onCreate();
    }

    private void onCreate() {
        // Bound to the activity's main looper so templateList is assigned on the UI thread, where
        // selectTemplateOnClick reads it.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_ALL_TEMPLATE_FINSH:
                        templateList = (ArrayList<TemplateInfo>) msg.obj;
                        break;

                }
            }
        };
        // Prefetches the network template list at startup so the first template click can open the
        // grid without waiting.
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArrayList<TemplateInfo> templates = NetManager.getTemplate();
                    Message message = Message.obtain();
                    message.obj = templates;
                    message.what = GET_ALL_TEMPLATE_FINSH;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void initEventListener() {
        // The save, back and template-select buttons share onClick; the tag view's add button
        // opens the tag dialog, and the mic uses a touch listener for press-and-hold.
        activity.btn_save.setOnClickListener(this);
        activity.iv_back.setOnClickListener(this);
        activity.iv_edit_template_select.setOnClickListener(this);
        activity.tv_tagView.setOnAddClickListener(new DiaryTagView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showTagListDialog();
            }
        });
        activity.iv_mic.setOnTouchListener(new MyMicOnTouchListener());
    }

    /**
     * One instance is created per listen call. sb gathers partial recognition results until the
     * final one arrives.
     */
    class MyRecognizerListener implements PluginSpeechListener {
        StringBuilder sb = null;

        @Override
        public void onVolumeChanged(int volumeLevel, byte[] bytes) {
            CommLog.d("abc", volumeLevel + ":音量大小");
            isStartRecognizer = true;
            // Level 0 shows the first image, then each band of six levels steps to the next one,
            // and 24 or more shows the last. For example, a level of 14 falls under 18 and shows
            // pic_record_3.
            if (volumeLevel == 0) {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_0);
            } else if (volumeLevel < 6) {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_1);
            } else if (volumeLevel < 12) {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_2);
            } else if (volumeLevel < 18) {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_3);
            } else if (volumeLevel < 24) {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_4);
            } else {
                activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_5);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            CommLog.d("abc", "开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            CommLog.d("abc", "结束说话");
        }

        @Override
        public void onResult(String recognizerResult, boolean isLast) {
            CommLog.d("onResult", "onResult");
            if (sb == null) {
                sb = new StringBuilder();
            }
            // Partial results are appended in arrival order, and only the final result triggers
            // the insertion into the edit field.
            String word = parseJson(recognizerResult);
            sb.append(word);
            if (isLast && itemEditText != null) {
                // A negative selection (no cursor) is treated as position 0. Text is inserted only
                // when the cursor lies within the current text.
                int nowLocation = itemEditText.getSelectionStart();
                if (nowLocation < 0) {
                    nowLocation = 0;
                }
                if (itemEditText.getText().length() >= nowLocation) {
                    itemEditText.getText().insert(nowLocation, sb.toString());
                    try {
                        // A voice icon for the recorded file voicePathName is added after the
                        // text; an exception here is printed and does not stop the overlay from
                        // hiding.
                        activity.listViewManager.insertVoiceIcon(activity, activity.mediaPlayer, voicePathName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.rl_audio_listener_state.setVisibility(View.GONE);
                    sb = new StringBuilder();
                }

            }

        }

        @Override
        public void onError(int speechError) {
            CommLog.d("onError", "onError");


            // Three error codes get special handling. One shows the no-record image and blocks new
            // mic presses, and the other two show a toast, keep the recording as a voice icon and
            // hide the overlay. Any other code only falls through to the timer.
            switch (speechError) {
                case 10118:
                    activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_norecord);
                    isDismiss = false;
                    break;
                case 20002:

                    onErrorChangeNetStaus("当前网络状态不佳，仅保留录音功能");
                    break;
                case 10114:
                    onErrorChangeNetStaus("当前无网络状态，仅保留录音功能");
                    break;
            }
            // A TimerTask runs off the UI thread, so the reset after one second is posted with
            // runOnUiThread. It hides the overlay, allows mic presses again and restores the first
            // volume image.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.rl_audio_listener_state.setVisibility(View.GONE);
                            isDismiss = true;
                            activity.iv_audio_listener_state.setImageResource(R.mipmap.pic_record_0);
                        }
                    });

                }
            }, 1000);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            CommLog.d("onEvent", "onEvent");
        }

    }

    /**
     * Used when recognition fails but the recording remains: it shows the given message, inserts a
     * voice icon for voicePathName and hides the recording overlay.
     */
    private void onErrorChangeNetStaus(String staus) {
        Toast.makeText(activity, staus, Toast.LENGTH_SHORT).show();
        activity.listViewManager.insertVoiceIcon(activity, activity.mediaPlayer, voicePathName);
        activity.rl_audio_listener_state.setVisibility(View.GONE);
    }

    /**
     * voicePathName must already be set, because the plugin records into that path. Nothing starts
     * when the activity has no speech plugin.
     */
    private void listen() {
        MyRecognizerListener mRecoListener = new MyRecognizerListener();
        if (activity.pluginSpeech != null) {
            activity.pluginSpeech.startListening(activity, mRecoListener, voicePathName, CommUtils.hasInternet());
        }

    }


    /**
     * Reads a recognition result as a VoiceBean and joins the first candidate word of each entry
     * in ws. For example, entries whose first candidates are "hello" and "world" give
     * "helloworld".
     */
    public String parseJson(String resultString) {

        Gson gson = new Gson();
        VoiceBean voiceBean = gson.fromJson(resultString, VoiceBean.class);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < voiceBean.ws.size(); i++) {
            String word = voiceBean.ws.get(i).cw.get(0).w;
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * flag is true between a press and the delayed start of listening, so a release within 250 ms
     * cancels the start. sdCardExist and timer carry the press's state to the release.
     */
    private class MyMicOnTouchListener implements View.OnTouchListener {
        Boolean flag = false;
        boolean sdCardExist;
        Timer timer;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommLog.d("tag", "按下了！！！！！！！！！");
                    // When isDismiss is false the press returns false and is not consumed, so this
                    // listener does not receive the rest of that gesture.
                    if (isDismiss) {
                        // Scans the focusable views of every visible row; the last ItemEditText
                        // found becomes the target for recognized text.
                        for (int i = 0; i < activity.editor_listview.getChildCount(); i++) {
                            ArrayList<View> views = activity.editor_listview.getChildAt(i).getFocusables(View.FOCUS_UP);
                            for (View view : views) {
                                if (view instanceof ItemEditText) {
                                    itemEditText = (ItemEditText) view;
                                }
                            }

                        }

                        flag = true;
                        sdCardExist = CommUtils.hasSDCard();
                        if (!sdCardExist) {
                            Toast.makeText(activity, "请插入SD卡！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Vibrates once: wait 250 ms, buzz for 50 ms, and -1 means the pattern
                            // is not repeated.
                            long[] pattern = {250, 50};
                            activity.vibrator.vibrate(pattern, -1);
                            activity.rl_audio_listener_state.setVisibility(View.VISIBLE);
                            timer = new Timer();
                            // Listening starts 250 ms after the press on the UI thread, and only
                            // if the finger is still down. Each recording gets a timestamped .wav
                            // path under Const.FILE_ABSOLUTE_PATH.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (flag) {
                                                voicePathName = Const.FILE_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + ".wav";
                                                listen();
                                                flag = false;
                                            }
                                        }
                                    });

                                }
                            }, 250);


                        }
                    } else {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    CommLog.d("tag", "抬起了！！！！！！！！！");
                    // The speech plugin is expected in the app's plugin_opt directory, named after
                    // the phone's CPU plus PluginManager.PLUGIN_LAST_NAME. If it is missing, or
                    // PluginResource.plugInfo is null, the release shows a toast and hides the
                    // overlay.
                    String phoneInfo = PluginManager.getPhoneCPU();
                    String apkDexPath = activity.getDir("plugin_opt", 0).getAbsolutePath() + File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
                    File apkFile = new File(apkDexPath);
                    if (!apkFile.exists()) {
                        CommUtils.showToast("请去设置中加载语音插件");
                        activity.rl_audio_listener_state.setVisibility(View.GONE);
                    } else if (PluginResource.plugInfo == null) {
                        CommUtils.showToast("录音权限被禁止,请去设置中打开");
                        activity.rl_audio_listener_state.setVisibility(View.GONE);
                    }
                    // flag is still true only if the release came before listening started, so the
                    // overlay shown on press is hidden here.
                    if (flag) {
                        activity.rl_audio_listener_state.setVisibility(View.GONE);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    flag = false;
                    activity.vibrator.cancel();
                    // stopListening is called only when the press found storage, matching the
                    // condition under which listening could have been scheduled.
                    if (sdCardExist && activity.pluginSpeech != null) {
                        activity.pluginSpeech.stopListening();


                    }
                    break;

            }
            return true;
        }
    }

    /**
     * 主 UI 消息处理
     */
    @Override
    public void processMainHandleMessage(Message msg) {
        // Message 30 comes from the tag list adapter, which receives mainHandler in
        // initDialogTagView, and carries the tapped row's index. It copies that tag name into the
        // input field, so the tag dialog must have been built first.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 30:
                et_input_tag.setText(tagListAdapter.getTagNames().get((Integer) msg.obj));
                break;
            case YJEditActivity.IMAGE_VIEW_WIDTH_INIT_OK:
                setDataToView();
                break;
        }
    }

    /***
     * 编辑完成保存日记
     */
    private void saveDiary() {

        // Both operands are evaluated, and the activity's task and timer are cancelled only when
        // both exist.
        if (activity.task != null & activity.timer != null) {
            activity.task.cancel();
            activity.timer.cancel();
        }
        // The saved note is refreshed from the editor: font, HTML content and tags. Its file list
        // is rebuilt from the image sources, then the audio sources, found in that HTML. Nothing
        // is saved when no note is loaded.
        if (currentDataInfo != null) {  //更新数据
            currentDataInfo.metaDataNewNoteInfo.fontName = activity.listViewManager.currentFontName;
            currentDataInfo.fullContent = activity.listViewManager.getHtmlContent();
            currentDataInfo.dataTags = activity.tv_tagView.getTagNames();
            ArrayList<String> ImgPathLists = CommUtils.getPicSrc(currentDataInfo.fullContent);
            ArrayList<String> voicePathNameList = CommUtils.getAudioSrc(currentDataInfo.fullContent);
            currentDataInfo.metaDataNewNoteInfo.filelist.clear();
            if (ImgPathLists.size() > 0) {
                for (String path : ImgPathLists) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path);
                    currentDataInfo.metaDataNewNoteInfo.filelist.add(fileInfo);
                }
            }
            if (voicePathNameList.size() > 0) {
                for (String path : voicePathNameList) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path);
                    currentDataInfo.metaDataNewNoteInfo.filelist.add(fileInfo);
                }
            }
            String desc = activity.listViewManager.getFirstStringContent();
            String next = activity.listViewManager.getNextStringContent();
            // The summary keeps at most 32 characters of the first text. For example, a
            // 40-character first paragraph becomes its first 32 characters plus "……", a
            // 10-character one followed by more text gets "……" appended, and a lone 10-character
            // one is kept as is.
            if (desc.length() > 32) {
                currentDataInfo.dataContent = desc.substring(0, 32) + "……";
            } else if (!next.isEmpty()) {
                currentDataInfo.dataContent = desc + "……";
            } else {
                currentDataInfo.dataContent = desc;
            }
            if (YJEditActivity.isSaved) {//编辑
                submitInfo2NoteManagerEdit();
            } else {//新建提交
                submitInfo2NoteManager();

            }
        }
    }

    /**
     * 保存后跳转到对应页面
     */
    protected void goToDiaryView() {

        // The "from" extra decides where saving leads. "remindnew" opens the new-reminder screen
        // for a result with this note's id. "remindinfo" returns the note to the caller with
        // EDIT_REMIND_BACK. Otherwise the note viewer opens with a one-item id list. The last two
        // close the editor.
        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("from")) && activity.getIntent().getStringExtra("from").equals("remindnew")) {
            Intent intentRemind = new Intent(activity, RemindInfoNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "customTemplate");
            bundle.putSerializable("dataId", currentDataInfo.dataId);
            intentRemind.putExtra("bundleData", bundle);
            activity.startActivityForResult(intentRemind, 501);
        } else if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("from")) && activity.getIntent().getStringExtra("from").equals("remindinfo")) {
            Intent newIntent = new Intent();
            newIntent.putExtra("dataInfoNew", currentDataInfo);
            activity.setResult(RemindInfoController.EDIT_REMIND_BACK, newIntent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, NoteViewFragmentActivity.class);
            intent.putExtra("dataId", currentDataInfo.dataId);
            intent.putStringArrayListExtra("dataIds", new ArrayList<String>(Collections.singletonList(currentDataInfo.dataId)));
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /***
     * 标签弹出框
     */
    private void showTagListDialog() {
        // The dialog is created with autoDismiss off, so each button closes it itself. A non-empty
        // trimmed input is added to both the editor's tag view and the adapter, then cleared.
        View tagListView = View.inflate(activity, R.layout.dialog_tag_list, null);
        initDialogTagView(tagListView);
        new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .title("添加标签")
                .customView(tagListView, false)
                .positiveText("好了")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        String userInput = et_input_tag.getText().toString().trim();
                        if (userInput.isEmpty()) {
                            dialog.dismiss();
                        } else {
                            activity.tv_tagView.addTagName(userInput);
                            tagListAdapter.addTagName(userInput);
                            et_input_tag.setText("");
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 初始化标签弹出框View
     *
     * @param tagListView
     */
    private void initDialogTagView(View tagListView) {
        // Lists every group tag name from TagManager and gives the adapter mainHandler, through
        // which a tap on a row reaches processMainHandleMessage. The input field is kept for the
        // positive button and for message 30.
        ArrayList<String> arrayTag = new ArrayList<>();
        ArrayList<String> getNames = new ArrayList<>();
        for (DataTagInfo dataTagInfo : TagManager.getAllGroupTag()) {
            getNames.add(dataTagInfo.tag_name);
        }
        tagListAdapter = new TagListAdapter(activity, mainHandler);
        tagListAdapter.setTagNames(getNames);
        ListView lv_tag_list = (ListView) tagListView.findViewById(R.id.lv_tag_list);
        lv_tag_list.setAdapter(tagListAdapter);
        et_input_tag = (EditText) tagListView.findViewById(R.id.et_input_tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 500 from a screen started here is passed up unchanged to this activity's
        // caller, and the editor closes.
        if (resultCode == 500) {
            activity.setResult(500);
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog field is static and outlives the activity, so a showing dialog is closed
        // and the field cleared here.
        if (dialogTemplate != null && dialogTemplate.isShowing())
            dialogTemplate.dismiss();
        // Clearing the static field means a later controller does not see a dialog tied to this
        // activity.
        dialogTemplate = null;
        System.gc();
    }


}
