/*
 * Drives a screen that shows one reminder note and its reminder times. The note comes either from
 * data passed in by a market entry or from storage by id, and its content is rendered into a
 * DiaryViewer once the note info has loaded asynchronously. initView must run first: it calls
 * initData, binds the views, starts a one-minute countdown timer and builds the reminder list,
 * while initEventListener wires the buttons to onClick. Background work (note loading and timer
 * ticks) reaches the UI only through main-handler messages handled in processMainHandleMessage.
 * The layout adapts to the entry source, and from the market view the reminder can be saved
 * locally, downloading its template first when the template folder is missing.
 */
package com.weldario.mark.app.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.ChooseFriendsActivity;
import com.weldario.mark.app.activity.RemindInfoActivity;
import com.weldario.mark.app.adapter.RemindInfoAdapter;
import com.weldario.mark.app.compoment.DownLoadRemindTemplate;
import com.weldario.mark.app.compoment.DownLoadTemplate;
import com.weldario.mark.app.compoment.RemindInfoShowUtils;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.imageeditor.utils.DensityUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindMarketInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.worker.RemindWorker;
import com.weldario.mark.service.common.ReminderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RemindInfoNewController extends BaseController{

    private ImageView remind_info_img_add, expandButton;
    private LinearLayout layout_times;
    private TextView remind_info_tv_edit, remind_info_tv_repost, remind_info_tv_nexttime,
            btn_close;
    private ImageView iv_back;
    private RemindMarketInfo remindMarketInfo;
    private Bundle bundleData;
    /**
     * mUserInfo holds the logged-in user's profile wrapped as a DataInfo for the renderer;
     * dataInfo is the note shown and edited throughout, and stays null when the stored note cannot
     * be found.
     */
    private DataInfo mUserInfo, dataInfo;

    private RelativeLayout layout_toolbar, layout_market, layout_list, layout_notification;

    /**
     * Message code posted once the asynchronous note load reports OK; it triggers rendering of the
     * note body on the main thread.
     */
    private final static int NOTE_INIT_OK = 31;

    /**
     * Message code posted by each countdown tick; the handler recomputes the remaining-time text.
     */
    private final static int TIMER_START = 32;

    /**
     * Set once the reminder has been saved from the market view, so that going back returns result
     * code 502 instead of 500.
     */
    private boolean isTemplateAddSucc = false;

    private DiaryViewer diary_container;
    /**
     * Timer and task driving the countdown; both are dropped by cancelTimer or when the countdown
     * reaches expiry.
     */
    public java.util.Timer timer;// 计时器
    public TimerTask timerTask;
    /**
     * The countdown parts are static, so they are shared by every instance of this controller;
     * each TIMER_START recomputes them from the current time before they are read.
     */
    static int days = 0;
    static int hours = 0;
    static int minutes = 0;
    static int second = 0;
    static int minutesDiff = 0;

    private RemindInfoAdapter mAdatpter;
    private ListView mRemindTimeListView;
    /**
     * Toggle state read by the expand button and list clicks: setListViewHeightBasedOnChildrenOne
     * sets it to true after collapsing and setListViewHeightBasedOnChildren sets it to false after
     * expanding, so it tells whether the next tap should expand.
     */
    private boolean isExpand;

    public RemindInfoNewController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initData() {
        // Precondition: the launching intent must carry a bundleData extra, since its "from" value
        // is read right away.
        bundleData = currAct.getIntent().getBundleExtra("bundleData");
        // From the market, the note and its market entry arrive serialized in the bundle; any
        // other source loads the note from storage by its id.
        if (bundleData.getString("from", "").equals("market")) {
            dataInfo = (DataInfo) bundleData.getSerializable("dataInfo");
            remindMarketInfo = (RemindMarketInfo) bundleData
                    .getSerializable("remindMarketInfo");
            // When the market entry carries reminder times they replace the note's own: each gets
            // its next fire time computed, the list is sorted by time, and the first entry after
            // sorting becomes the note's active remindInfo.
            if (!remindMarketInfo.remind_info.isEmpty()) {
                dataInfo.metaDataNewRemindInfo = remindMarketInfo.remind_info;
                for (int i = 0; i < dataInfo.metaDataNewRemindInfo.size(); i++) {
                    RemindWorker.calculateNextRemindTime(dataInfo.metaDataNewRemindInfo.get(i));
                }
                RemindManager.sortRemindInfoByTime(dataInfo);
                dataInfo.metaDataNewNoteInfo.remindInfo = dataInfo.metaDataNewRemindInfo.get(0);
            }
        } else {
            // A missing dataId yields an empty id list; if no note comes back the activity
            // finishes and dataInfo stays null, which initView checks before using it.
            String dataId = bundleData.getString("dataId");
            ArrayList<String> dataIdList = new ArrayList<String>();
            if (dataId != null)
                dataIdList.add(dataId);
            ArrayList<DataInfo> dataInfos = DataManager
                    .getDataById(dataIdList);
            if (dataInfos != null && dataInfos.size() > 0) {
                dataInfo = dataInfos.get(0);
            } else {
                currAct.finish();
                return;
            }
            // Refreshes the stored note's next reminder time before the countdown reads it.
            RemindManager.updateRemindNexttime(dataInfo);
        }
        UserManager.getInstance();
        // The profile is looked up by the logged-in user's id and wrapped as a DataInfo for
        // RemindInfoShowUtils.
        mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getUserInfo().userid));
        // Success with an "OK" status only posts NOTE_INIT_OK, so rendering happens on the main
        // thread; any other status shows a retry toast and nothing is rendered.
        NoteManager.asyncGetNoteInfo(new NoteManager.ICallBackManager() {

            @Override
            public void onSuccess(Object... msg) {
                if ("OK".equals(msg[0])) {
                    sendMainHandlerMessage(NOTE_INIT_OK, null);
                } else {
                    CommUtils.showToast("提醒加载失败，请重试");
                }
            }
        }, dataInfo);
    }

    @Override
    public void initView() {
        // initData runs before the views are bound, so dataInfo and bundleData are ready for the
        // checks below.
        initData();
        iv_back = (ImageView) currAct.findViewById(R.id.iv_back);
        btn_close = (TextView) currAct.findViewById(R.id.remind_btn_close);
        remind_info_tv_nexttime = (TextView) currAct.findViewById(R.id.remind_info_tv_nexttime);
        remind_info_tv_repost = (TextView) currAct.findViewById(R.id.remind_info_tv_repost);
        remind_info_tv_edit = (TextView) currAct.findViewById(R.id.remind_info_tv_edit);
        remind_info_img_add = (ImageView) currAct.findViewById(R.id.remind_info_tv_add);
        layout_times = (LinearLayout) currAct.findViewById(R.id.remind_info_layout_times);
        layout_toolbar = (RelativeLayout) currAct.findViewById(R.id.remind_info_layout_toolbar);
        layout_market = (RelativeLayout) currAct.findViewById(R.id.remind_info_layout_market);
        layout_list = (RelativeLayout) currAct.findViewById(R.id.remind_info_layout_list);
        layout_notification = (RelativeLayout) currAct.findViewById(R.id.remind_layout_notification);
        // Stops here when initData found no note, because the timer, layout and list setup all
        // dereference dataInfo.
        if (dataInfo == null) {
            return;
        }
        String from = bundleData.getString("from", "");
        // The live countdown is shown only for notes opened outside the market whose active
        // reminder has isAddSystemAlarm equal to 0.
        if (!from.equals("market") && dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) {
            remind_info_tv_nexttime.setVisibility(View.VISIBLE);
            //设置timer
            cancelTimer();
            // Any earlier timer is cancelled just above, so repeated initView calls do not stack
            // ticks. The task only posts TIMER_START because it runs on the Timer's own thread,
            // not the UI thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendMainHandlerMessage(TIMER_START, null);
                }
            };
            timer = new java.util.Timer();
            // The first tick fires immediately, then one every 60,000 ms, matching the
            // whole-minute granularity of the countdown text.
            timer.schedule(timerTask, 0, 1 * 60 * 1000);
        }
        diary_container = (DiaryViewer) currAct.findViewById(R.id.remind_webview);
        diary_container.setDrawingCacheEnabled(false);
        // The layout is chosen from the entry source before the reminder list is built.
        initLayout(from);
        initListView();
    }

    /**
     * 根据来源更改布局变化
     *
     * @param from
     */
    private void initLayout(String from) {
        // list and customTemplate show the saved-note controls and market shows the add controls;
        // noteservice hides the toolbar and time list and shows the notification bar instead. Any
        // other source leaves the layout as inflated.
        if (from.equals("list") || from.equals("customTemplate")) {
            layout_list.setVisibility(View.VISIBLE);
            layout_market.setVisibility(View.GONE);
        } else if (from.equals("market")) {
            layout_list.setVisibility(View.GONE);
            layout_market.setVisibility(View.VISIBLE);
        } else if (from.equals("noteservice")) {
            layout_toolbar.setVisibility(View.GONE);
            layout_times.setVisibility(View.GONE);
            layout_notification.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEventListener() {
        // All buttons share onClick, which dispatches by view id.
        iv_back.setOnClickListener(this);
        remind_info_tv_edit.setOnClickListener(this);
        remind_info_tv_repost.setOnClickListener(this);
        remind_info_img_add.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Result 502 tells the caller a reminder was added from this screen, 500 that it
                // was not.
                if (isTemplateAddSucc) {
                    currAct.setResult(502);
                } else {
                    currAct.setResult(500);
                }
                currAct.finish();
                break;
            case R.id.remind_btn_close:
                // Stops the active reminder through ReminderUtils before leaving the screen.
                ReminderUtils.stopReminder();
                currAct.finish();
                break;
            case R.id.remind_info_tv_edit:
                // Opens the editor with from=list, the note id and the note itself, using request
                // code 32; onActivityResult here only delegates to the base class.
                Intent it = new Intent(currAct, RemindInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "list");
                bundle.putString("dataId", dataInfo.dataId);
                bundle.putSerializable("dataInfo", dataInfo);
                it.putExtra("bundleData", bundle);
                currAct.startActivityForResult(it, 32);
                break;
            case R.id.remind_info_tv_repost:
                // Users for whom isDidUser is true for the stored username are sent to login
                // instead of reposting.
                boolean isDevUser2 = UserManager
                        .isDidUser(CommUtils.getPreference("username"));
                if (isDevUser2) {
                    currAct.startActivity(new Intent(currAct, LoginRegisterActivity.class));
                    return;
                }
                if (CommUtils.isNetAvailable(currAct)) {
                    Intent repost_it = new Intent(currAct, ChooseFriendsActivity.class);
                    // The note is handed to ChooseFriendsActivity through the static
                    // Storage.sharedinfo field, not through the intent.
                    Storage.sharedinfo = dataInfo;
                    currAct.startActivity(repost_it);
                } else {
                    // Without a network, a one-button dialog reports it and no screen is started.
                    new MaterialDialog.Builder(currAct)
                            .content("当前网络不可用")
                            .positiveText("确定")
                            .callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                break;

            case R.id.remind_info_tv_add:
                String fullContent;
                // Strips wrapper HTML before saving: if the body holds an element with id
                // template_content only its inner HTML is kept, otherwise the whole body's inner
                // HTML. dataInfo.fullContent is overwritten in place, so a second tap parses the
                // already stripped content.
                Document bodyFragment = Jsoup.parseBodyFragment(dataInfo.fullContent);
                Element template_content = bodyFragment.getElementById("template_content");
                if (template_content == null) {
                    fullContent = bodyFragment.body().html().toString();
                } else {
                    fullContent = template_content.html();
                }
                dataInfo.fullContent = fullContent;
                ResourceManager.getInstance();
                // The template folder under REMIND_TEMPLATE_PATH is named by the note's
                // templateName; if it is missing and the market entry has a link, the template is
                // downloaded first.
                File file = new File(ResourceManager.REMIND_TEMPLATE_PATH
                        + File.separator
                        + dataInfo.metaDataNewNoteInfo.templateName);
                if (!file.exists() && remindMarketInfo.templateLink != null) {
                    TemplateInfo templateInfo = new TemplateInfo();
                    templateInfo.protocol_name = remindMarketInfo.templateid;
                    templateInfo.templateUrl = remindMarketInfo.templateLink;
                    // The market templateid and templateLink become the TemplateInfo's protocol
                    // name and download URL.
                    DownLoadRemindTemplate downLoadTemplate = new DownLoadRemindTemplate(
                            currAct, templateInfo);
                    downLoadTemplate
                            .downloadTemplate(new DownLoadTemplate.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // Saving happens only in the completion callback, so on this
                                    // path the note is stored after its template arrives, and no
                                    // success toast is shown.
                                    RemindManager.addRemind(dataInfo);
                                    initLayout("list");
                                    isTemplateAddSucc = true;
                                }
                            });
                    // Returning here keeps the code below from saving the reminder a second time
                    // before the download finishes.
                    return;
                }

                ResourceManager.getInstance();
                // info.json inside the template folder holds the market data bundled with the
                // template.
                File downTemplated = new File(ResourceManager.REMIND_TEMPLATE_PATH
                        + File.separator + dataInfo.metaDataNewNoteInfo.templateName + File.separator + "info.json");
                //如果提醒源数据不存在，但模版文件已经存在，以文件为准
                if (remindMarketInfo.remind_info == null && downTemplated.exists()) {
                    // When the market entry lacks reminder times but info.json exists, they are
                    // parsed from the file into a local RemindMarketInfo that shadows the field
                    // and assigned to the note. A JSON error is only printed, and the note is then
                    // saved with the times it already has.
                    String info = FileUtils.getJsonFromSD(downTemplated);
                    try {
                        RemindMarketInfo remindMarketInfo = new RemindMarketInfo();
                        JSONObject jsonObject = new JSONObject(info);
                        remindMarketInfo.parseJSONObject(jsonObject);
                        dataInfo.metaDataNewRemindInfo = remindMarketInfo.remind_info;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Saves the note, switches the view to the saved-note layout, and marks success
                // for the back result.
                RemindManager.addRemind(dataInfo);
                initLayout("list");
                isTemplateAddSucc = true;
                ToastUtil.makeText(currAct, "添加成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing to a null timer, so it can run before any timer exists; the task reference is
     * always cleared.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case NOTE_INIT_OK:
                // Skips rendering when there is no note to show.
                if (dataInfo != null) {
                    // Renders the note into the DiaryViewer together with the user profile; a
                    // non-empty market templateIndex makes the renderer use that remote template
                    // URL.
                    RemindInfoShowUtils remindInfoShowUtils = new RemindInfoShowUtils(currAct, dataInfo, diary_container, mUserInfo);
                    if (remindMarketInfo != null && remindMarketInfo.templateIndex != null && !remindMarketInfo.templateIndex.isEmpty()) {
                        remindInfoShowUtils.setRemoteTemplateUrl(remindMarketInfo.templateIndex);
                    }
                    remindInfoShowUtils.showInfo();
                }
                break;
            case TIMER_START:
                // minutesDiff is the time left, rounded up to whole minutes. Example: 90,000 ms
                // left gives 1.5, ceil 2, so 2 minutes; a reminder time already past gives zero or
                // less.
                long currentTimeMillis = System.currentTimeMillis();
                minutesDiff = Math.round((float) Math.ceil((dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime - currentTimeMillis) / (float) (1000 * 60)));
                // minutesDiff is an int, so these use integer division and Math.floor changes
                // nothing. Example: 1,530 minutes gives minutes 1530 % 60 = 30, hours 25 % 24 = 1
                // and days 1.
                minutes = (int) Math.floor(minutesDiff % 60);
                hours = (int) Math.floor(minutesDiff / 60 % 24);
                days = (int) Math.floor(minutesDiff / (60 * 24));
                SpannableString spannableString;
                // Under one minute the reminder shows as expired and the timer is stopped, so no
                // further ticks arrive.
                if (minutesDiff < 1) {
                    spannableString = new SpannableString("已过期");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                } else if (minutesDiff < 60) {
                    // The prefix 距下次提醒： plus its trailing space is 7 characters, so the number
                    // starts at index 7; spans 7 to 9 draw it in #e54f60 at 18dp. Below 60
                    // minutes, minutes equals minutesDiff itself.
                    spannableString = new SpannableString("距下次提醒： " + minutes + " 分");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                            7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(18, true), 7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (minutesDiff < 60 * 24) {//小于一天
                    if (minutes == 0) {
                        spannableString = new SpannableString("距下次提醒： " + hours + " 小时");
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        // The minutes number follows the hour digits and " 小时 " (4 characters), so
                        // it starts at 12 for a one-digit hour, as in "5 小时 30 分", and at 13 for a
                        // two-digit hour; the two branches differ only in the second span.
                        if (hours < 10) {
                            spannableString = new SpannableString("距下次提醒： " + hours + " 小时 " + minutes + " 分");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    12, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 12, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spannableString = new SpannableString("距下次提醒： " + hours + " 小时 " + minutes + " 分");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    13, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 13, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (minutesDiff < 60 * 24 * 30) {//小于一个月
                    if (hours == 0) {
                        spannableString = new SpannableString("距下次提醒： " + days + " 天");
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 6, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        // The hours number follows the day digits and " 天 " (3 characters): it
                        // starts at index 11 for one-digit days and at 12 for two-digit days.
                        if (days < 10) {
                            spannableString = new SpannableString("距下次提醒： " + days + " 天 " + hours + " 小时");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    11, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 6, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 11, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spannableString = new SpannableString("距下次提醒： " + days + " 天 " + hours + " 小时");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    7, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                                    12, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 6, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(18, true), 12, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // From 30 days on only days are shown; days is then at least 30, and the span
                    // 7 to 10 covers up to three digits.
                    spannableString = new SpannableString("距下次提醒： " + days + " 天");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e54f60")),
                            7, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(18, true), 7, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // The countdown text is replaced on every tick.
                remind_info_tv_nexttime.setText(spannableString);
                break;
        }
    }

    /**
     * 展开ListView, 显示多个提醒
     */
    private void initListView() {
        expandButton = (ImageView) currAct.findViewById(R.id.expand_list);
        mRemindTimeListView = (ListView) currAct.findViewById(R.id.remind_info_listview);
        // Consuming every touch keeps the list from scrolling itself; its height is set explicitly
        // by the two height methods instead.
        mRemindTimeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A note with an empty reminder list gets its active remindInfo added, so the adapter has
        // at least one row; this changes dataInfo's own list.
        if (dataInfo.metaDataNewRemindInfo.size() == 0) {
            dataInfo.metaDataNewRemindInfo.add(dataInfo.metaDataNewNoteInfo.remindInfo);
        }
        mAdatpter = new RemindInfoAdapter(currAct, dataInfo.metaDataNewRemindInfo);
        mRemindTimeListView.setAdapter(mAdatpter);
        // The list starts collapsed to the height of a single row.
        setListViewHeightBasedOnChildrenOne(mRemindTimeListView);
        // The toggle appears only when there is more than one reminder; INVISIBLE still keeps its
        // space in the layout.
        if (mRemindTimeListView.getCount() > 1) {
            expandButton.setVisibility(View.VISIBLE);
        } else {
            expandButton.setVisibility(View.INVISIBLE);
        }
        // Each tap reads isExpand, which the height methods flip: after a collapse it is true, so
        // the tap expands to full height with the drop-up icon; after an expand it is false, so
        // the tap collapses again with the drop-down icon.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpand) {
                    expandButton.setImageDrawable(currAct.getResources().getDrawable(R.mipmap.btn_dropup));
                    setListViewHeightBasedOnChildren(mRemindTimeListView);
                } else {
                    expandButton.setImageDrawable(currAct.getResources().getDrawable(R.mipmap.btn_dropdown));
                    setListViewHeightBasedOnChildrenOne(mRemindTimeListView);
                }
            }
        });

        // Item clicks toggle the list in the same way as the expand button.
        mRemindTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isExpand) {
                    expandButton.setImageDrawable(currAct.getResources().getDrawable(R.mipmap.btn_dropup));
                    setListViewHeightBasedOnChildren(mRemindTimeListView);
                } else {
                    expandButton.setImageDrawable(currAct.getResources().getDrawable(R.mipmap.btn_dropdown));
                    setListViewHeightBasedOnChildrenOne(mRemindTimeListView);
                }
            }
        });
    }

    /**
     * 只显示一个提醒
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildrenOne(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Collapses the list to a fixed 28dp row plus every divider, whatever the rows contain,
        // and sets isExpand so the next toggle expands. Example: 3 rows with 2px dividers on a 2x
        // density screen give 56 + 2 × 2 = 60px.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        isExpand = true;
        totalHeight = DensityUtils.dp2px(currAct, 28);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Expands the list to show every row: each row view is built fresh without a recycled view
        // and measured unconstrained through measure(0, 0), the heights are summed and the
        // dividers between rows added, then isExpand is cleared so the next toggle collapses.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        isExpand = false;
        for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
