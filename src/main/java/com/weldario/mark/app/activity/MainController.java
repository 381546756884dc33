/*
 * Drives the main note list screen: it pages DataInfo records from DataManager five at a time,
 * merges them into dataInfos on the main handler and hands them, with the newest photos, to
 * MainListAdapter. Scroll callbacks decide when to request the next page, toggle the footer and
 * pull-to-refresh, and slide the title bar away. Pull-to-refresh and sync broadcasts reach the
 * page through the static handler copied from mainHandler in the constructor. It also fills the
 * reminder bar, the user name and avatar and the feedback red point, and forwards clicks to the
 * handler as numeric types. Picker and crop results launch the photo and card editors, and
 * should_load_data_again decides whether a resume reloads page zero.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.MainListAdapter;
import com.weldario.mark.app.compoment.DoPullDataReceiver;
import com.weldario.mark.app.compoment.DoSyncDataReceiver;
import com.weldario.mark.app.connection.NoteServiceConnection;
import com.weldario.mark.app.view.MyListView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.imageeditor.crop.CropImageActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.multiphoto.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Works for MainActivity; mainAct is the same activity, cast once in initView and read by nearly
 * every method below.
 */
public class MainController extends BaseController {
    private MainActivity mainAct;
    /**
     * Rows currently shown, in request order: a resume reload clears it, a load-more appends to
     * it, and changeStatus searches it by dataId.
     */
    public ArrayList<DataInfo> dataInfos = new ArrayList<>();
    /**
     * Replaced with DataManager.getNewestPhoto() each time a page arrives, and passed to the
     * adapter alongside dataInfos.
     */
    public ArrayList<PhotoInfo> photoInfos;

    //从那个时间点开始分页
    public static long mFromTimeLong = -1;

    //当前页面和上次请求到的分页
    public int current_page_number = 0;
    /**
     * Page count after the last full page; a short page sets current_page_number to one past this
     * value.
     */
    public int last_page_number = 0;

    private MainListAdapter mainListAdapter; //用于主页面的adapter
    public UserInfo userInfo;
    public NoteServiceConnection remindConnection;
    Dialog dialog = null;

    // 标志
    static final int GET_DATA_OK = 125; // 拿到本地数据
    static final int NO_MORE_DATA = 136; //没有更多数据啦
    private static final int CROP_IMAGE = 110;
    static final int PAGE_ON_RESUME = 114; //在OnResmue生命周期调用时,刷新一次当前页面数据
    static final int SYNC_START = 138; //同步开始
    static final int SYNC_END = 139; //同步结束
    static final int FRESH_DATA_IN_SYNC = 140; //同步过程中刷新

    /**
     * Used both as the query limit and as the test for a full page: exactly five rows means
     * another page may follow.
     */
    public static final int PAGE_SIZE = 5;  //每页多少数据
    /**
     * Set true when a non-empty page arrives and cleared by the scroll listener before each
     * load-more, so repeated idle events cannot start a second request while one is pending; an
     * empty page leaves it unchanged.
     */
    private boolean isDataRequestable; // 当前也是否可以进行数据请求

    /**
     * Set in onScroll as firstVisibleItem + visibleItemCount - 4, and compared with the adapter
     * count in onScrollStateChanged to detect the end of the list.
     */
    public int lastItem;

    // 分页进行上拉加载更多的必要字段
    private static int INIT_DATA_FROM_RESUME = 38; // 重新刷新本页面
    /**
     * Passed through getDataSourceByLimit into Message.arg1, so GET_DATA_OK knows whether to
     * append (this value) or replace (INIT_DATA_FROM_RESUME).
     */
    private static int INIT_DATA_FROM_MORE = 39; // 加载更多
    private ProgressBar pb_load_progress;
    private TextView tv_load_more;
    private LinearLayout footer_list_more;
    private View footer_list_line;
    /**
     * Sync progress window shown on SYNC_START and dismissed on SYNC_END or in onStop.
     */
    private PopupWindow mSyncPop;
    /**
     * First visible position seen by the previous onScroll, used to tell the scroll direction when
     * the first item changes.
     */
    private int mListViewFirstItem = 0;
    /**
     * Natural height of the title bar, which is the distance it is translated up when hidden.
     */
    private int measuredHeight;
    /**
     * Screen Y of the first child at the previous onScroll, compared when the first visible item
     * has not changed.
     */
    private int mScreenY = 0;
    private boolean mIsScrollToUp = false;
    private int footerHeight;
    private View moreView;
    private boolean isExtendAppSafeDes = true;
    /**
     * When true, the next PAGE_ON_RESUME reloads page zero and then resets it; it is set by the
     * constructor, by a date pick and by the refresh listener's noNotify.
     */
    public static boolean should_load_data_again;

    public MainController(BaseActivity act) {
        super(act);
        should_load_data_again = true;
        // Publishes mainHandler as static_handler so PageFreshReceiver, which holds no controller
        // reference, can post sync messages; a controller must exist before those broadcasts
        // arrive.
        static_handler = mainHandler;
        if (getMyUserInfo() != null) {
            displayFeedbackPoint();
        }
        showBgPage();
        //输出测试机机型
        StringBuilder phoneInfo = new StringBuilder("Product: " + Build.PRODUCT);
        // Appends the remaining Build fields, one per line, to form a single debug log entry.
        phoneInfo.append("\n, CPU_ABI: " + Build.CPU_ABI);
        phoneInfo.append("\n, TAGS: " + Build.TAGS);
        phoneInfo.append("\n, VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
        phoneInfo.append("\n, MODEL: " + Build.MODEL);
        phoneInfo.append("\n, SDK: " + Build.VERSION.SDK);
        phoneInfo.append("\n, VERSION.RELEASE: " + Build.VERSION.RELEASE);
        phoneInfo.append("\n, DEVICE: " + Build.DEVICE);
        phoneInfo.append("\n, DISPLAY: " + Build.DISPLAY);
        phoneInfo.append("\n, BRAND: " + Build.BRAND);
        phoneInfo.append("\n, BOARD: " + Build.BOARD);
        phoneInfo.append("\n, FINGERPRINT: " + Build.FINGERPRINT);
        phoneInfo.append("\n, ID: " + Build.ID);
        phoneInfo.append("\n, MANUFACTURER: " + Build.MANUFACTURER);
        phoneInfo.append("\n, USER: " + Build.USER);
        CommLog.d("当前手机信息：" + phoneInfo.toString());
    }

    // 背景页面相关
    private void showBgPage() {
    }

    @Override
    protected void initData() {

    }

    // 加载页面数据,带查询条件
    protected void loadPageData(int initFromWhere) {
        displayUserName();
        getDataSourceByLimit(initFromWhere);//加载数据
        if (getMyUserInfo() != null) {
            // 显示意见反馈的红点
            displayFeedbackPoint();
        }
    }

    // 分页加载数据
    public void getDataSourceByLimit(final int initFromWhere) {
        // Only a resume reload restarts at offset zero; a load-more keeps the page counter that
        // the previous callback advanced.
        if (initFromWhere == INIT_DATA_FROM_RESUME) {
            current_page_number = 0;
        }
        // Time bound for the query: now by default, or the end of the day picked in the date
        // dialog when mFromTimeLong is positive.
        long currentTime = System.currentTimeMillis();
        if (mFromTimeLong > 0) {
            currentTime = mFromTimeLong;
        }

        // 调用获取数据接口
        DataManager.asyncGetData(new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... message) {
                // message[0] holds the page; a null page is treated as empty so the size checks
                // below still apply.
                ArrayList<DataInfo> dataInfo = (ArrayList<DataInfo>) message[0];
                if (dataInfo == null) {
                    dataInfo = new ArrayList<DataInfo>();
                }
                // Example: a request at offset 0 returns five rows, so current_page_number and
                // last_page_number become 1 and the next load-more asks for offset 5.
                if (dataInfo.size() == PAGE_SIZE) {
                    isDataRequestable = true;
                    current_page_number++;
                    last_page_number = current_page_number;

                } else if (dataInfo.size() == 0) {
                    // An empty page only shows the no-more text in the footer; the page counters
                    // stay where they were.
                    sendMainHandlerMessage(NO_MORE_DATA, null);

                } else {
                    isDataRequestable = true;
                    // A short page, for example three rows after last_page_number 1, sets the
                    // counter to 2 and shows the no-more footer in the same pass.
                    current_page_number = last_page_number + 1;
                    sendMainHandlerMessage(NO_MORE_DATA, null);
                }
                CommLog.e(current_page_number + "页数");

                // The list update is posted to mainHandler rather than applied here, so all
                // adapter changes happen in processMainHandleMessage; arg1 carries the caller's
                // mode.
                Message msg = mainHandler.obtainMessage();
                msg.what = GET_DATA_OK;
                msg.obj = dataInfo;
                msg.arg1 = initFromWhere;
                mainHandler.sendMessage(msg);
            }
        }, current_page_number * PAGE_SIZE, PAGE_SIZE, currentTime);
    }

    //作为handler的callback函数,处理handler中传递过来的参数
    @Override
    public void processMainHandleMessage(Message msg) {
        // The base class sees every message first; the cases below add the list, footer, resume
        // and sync handling.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_DATA_OK: // 本地获取数据完成
                // A resume reload replaces the list, while a load-more (arg1 INIT_DATA_FROM_MORE)
                // appends to it.
                if(msg.arg1 == INIT_DATA_FROM_RESUME && dataInfos != null){
                    dataInfos.clear();
                }
                dataInfos.addAll((ArrayList<DataInfo>) msg.obj);
                // Once any row exists, the guide background is hidden, its preference is turned
                // off and the delete-tip preference is cleared; the prompt picture appears only
                // while tipGuide2 is still set.
                if (dataInfos.size() != 0) {
                    // 关闭指引页面
                    mainAct.page_sph.putBoolean("pageGuide", false);
                    mainAct.iv_bg_page.setVisibility(View.GONE);

                    mainAct.sp_delTip.putBoolean("tipGuide", false);

                    if (mainAct.sp_delTip2.getBoolean("tipGuide2")) {
                        mainAct.pic_main_prompt.setVisibility(View.VISIBLE);
                    }
                }
                photoInfos = DataManager.getNewestPhoto();
                CommLog.e("刷新了");
                // The adapter receives the whole accumulated list each time, not just the new
                // page.
                mainListAdapter.setDataInfo(dataInfos,photoInfos);
                break;
            case NO_MORE_DATA: // 没有更多数据
                tv_load_more.setText(R.string.no_more_data);
                pb_load_progress.setVisibility(View.GONE);
                break;
            case PAGE_ON_RESUME:
                // Reloads page zero only when a reload was requested; the reminder bar and user
                // name refresh on every resume regardless.
                if(should_load_data_again){
                    loadPageData(INIT_DATA_FROM_RESUME);
                    should_load_data_again = false;
                }
                // The pager page tagged 0 is the one refreshed; if no view has that tag,
                // initRemindBarViewPager gets null and does nothing.
                initRemindBarViewPager(mainAct.mRemindAdViewPager.findViewWithTag(0));
                displayUserName();
                break;
            case SYNC_START: //开始同步

                CommLog.d("收到同步开始广播，开始同步");
                // Keeps the window returned by the activity so that SYNC_END and onStop can
                // dismiss it.
                mSyncPop = mainAct.showSyncWindow();

                break;
            case SYNC_END: //同步结束
                CommLog.d("收到同步结束广播，结束同步");
                if(mSyncPop != null && mSyncPop.isShowing()){
                    mSyncPop.dismiss();
                }
                // After a sync finishes, the page reloads from offset zero so that synced rows
                // appear.
                loadPageData(INIT_DATA_FROM_RESUME);
                break;
            case FRESH_DATA_IN_SYNC: //同步过程中
                CommLog.d("同步过程中刷新页面");
                // Reloads from offset zero each time the service reports new data mid-sync, so the
                // list may refresh several times during one sync.
                loadPageData(INIT_DATA_FROM_RESUME);
                break;
            default:
                break;
        }
    }

    private UserInfo getMyUserInfo() {
        return UserManager.getInstance().getUserInfo();
    }

    // 初始化RemindBar
    public void initRemindBar() {
        // 修改提醒内容
        DataInfo dataInfo = RemindManager.getNewestRemind();
        // 如果没有最近的提醒
        if (dataInfo == null) {
            // With no pending reminder, the date block is hidden and the placeholder text shows at
            // 15sp.
            mainAct.rl_date.setVisibility(View.GONE);
            mainAct.tv_remind_no_content.setVisibility(View.VISIBLE);
            mainAct.tv_remind_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mainAct.tv_remind_no_content.setText(R.string.no_recent_remind);
        } else {
            // The next reminder time and the current time are both formatted as a date and a time
            // separated by one space; index 0 is the date and index 1 is the clock time.
            String nextRemindTime = CommUtils.paserTimeToYMD(
                    dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime, "yyyy-MM-dd HH:mm");
            String nowTime = CommUtils.paserTimeToYMD(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
            String[] timeStrArr = nextRemindTime.split(" ");
            // On the same calendar day as now, only the clock time shows and the date label is
            // blanked; otherwise both are shown.
            if (timeStrArr[0].equals(nowTime.split(" ")[0])) {
                mainAct.tv_remind_time.setText(timeStrArr[1]);
                mainAct.tv_current_time_ymd.setText("");
            } else {
                mainAct.tv_current_time_ymd.setText(timeStrArr[0]);
                mainAct.tv_remind_time.setText(timeStrArr[1]);
            }
            mainAct.rl_date.setVisibility(View.VISIBLE);
            mainAct.tv_remind_no_content.setVisibility(View.GONE);
            mainAct.tv_remind_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mainAct.tv_remind_content.setText(dataInfo.dataContent);
            // Each refresh of the bar also passes the reminder's time, text and id to
            // ReminderUtils.showNotification.
            ReminderUtils.showNotification(dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
                    dataInfo.dataContent, dataInfo.dataId);
        }
    }

    // 初始化RemindBarForViewPager
    public void initRemindBarViewPager(View view) {
        // 修改提醒内容
        DataInfo dataInfo = RemindManager.getNewestRemind();
        // Applies the same layout logic as initRemindBar to the pager page's own views; a null
        // page is skipped entirely, including the notification call.
        if(view != null){
            RelativeLayout rl_date_vp = (RelativeLayout) view.findViewById(R.id.rl_date_vp);
            TextView tv_remind_no_content_vp = (TextView) view.findViewById(R.id.tv_remind_no_content_vp);
            TextView tv_remind_content_vp = (TextView) view.findViewById(R.id.tv_remind_content_vp);
            TextView tv_remind_time_vp = (TextView) view.findViewById(R.id.tv_remind_time_vp);
            TextView tv_current_time_ymd_vp = (TextView) view.findViewById(R.id.tv_current_time_ymd_vp);
            // 如果没有最近的提醒
            if (dataInfo == null) {
                rl_date_vp.setVisibility(View.GONE);
                tv_remind_no_content_vp.setVisibility(View.VISIBLE);
                tv_remind_content_vp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_remind_no_content_vp.setText(R.string.no_recent_remind);
            } else {
                String nextRemindTime = CommUtils.paserTimeToYMD(
                        dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime, "yyyy-MM-dd HH:mm");
                String nowTime = CommUtils.paserTimeToYMD(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                String[] timeStrArr = nextRemindTime.split(" ");
                if (timeStrArr[0].equals(nowTime.split(" ")[0])) {
                    tv_remind_time_vp.setText(timeStrArr[1]);
                    tv_current_time_ymd_vp.setText("");
                } else {
                    tv_current_time_ymd_vp.setText(timeStrArr[0]);
                    tv_remind_time_vp.setText(timeStrArr[1]);
                }
                rl_date_vp.setVisibility(View.VISIBLE);
                tv_remind_no_content_vp.setVisibility(View.GONE);
                tv_remind_content_vp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv_remind_content_vp.setText(dataInfo.dataContent);
                ReminderUtils.showNotification(dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
                        dataInfo.dataContent, dataInfo.dataId);
            }
        }
    }

    private void displayUserName() {
        UserInfo mUserInfo = UserManager.getInstance().getUserInfo();
        if (mUserInfo != null) {
            // A user whose name equals the device id is shown as not logged in, by falling through
            // to the defaults below.
            if (!(UserManager.getInstance().getUserInfo().username.equals(CommUtils.getDeviceId()))) {
                // 登录账号
                mainAct.tv_menu_user_name.setText(UserManager.getInstance().getUserInfo().username);
                // The avatar comes from the profile's headImg path and is loaded by ImageLoader as
                // a file URI only when that path is an existing regular file; otherwise the
                // default face is used.
                DataInfo mDataInfo = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().username);
                if (mDataInfo.metaDataProfileInfo.headImg != null) {
                    File file = new File(mDataInfo.metaDataProfileInfo.headImg);
                    if (file.isFile()) {
                        ImageLoader.getInstance().displayImage("file://" + mDataInfo.metaDataProfileInfo.headImg,
                                mainAct.iv_login, AppApplication.getInstance().getHeadOptions());
                    } else {
                        mainAct.iv_login.setImageResource(R.mipmap.pic_faces_normal);
                    }
                } else {
                    mainAct.iv_login.setImageResource(R.mipmap.pic_faces_normal);
                }
                // Returns here so the not-logged-in defaults below apply only to a missing user or
                // a device-id user.
                return;
            }
        }
        mainAct.tv_menu_user_name.setText(mainAct.getResources().getString(R.string.no_login));
        mainAct.iv_login.setImageResource(R.mipmap.pic_faces_normal);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a user, the login screen is started with NoHaveDed false and this activity
        // finishes, so no list loading happens.
        if ((getMyUserInfo() == null)) {
            Intent intent = new Intent(mainAct,LoginRegistActivity.class);
            intent.putExtra("NoHaveDed",false);
            mainAct.startActivity(intent);
            mainAct.finish();
        } else {
            displayFeedbackPoint();// 意见反馈中的红点
            // The refresh goes through the handler so that PAGE_ON_RESUME decides whether to
            // reload.
            sendMainHandlerMessage(PAGE_ON_RESUME, null);// 刷新当前页面
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        // mainAct is assigned here from currAct; the listeners and handlers set up below all read
        // it.
        mainAct = (MainActivity) currAct;

        // 初始化脚底listview
        moreView = LayoutInflater.from(mainAct).inflate(R.layout.footer_list_more, null);
        footer_list_more = (LinearLayout) moreView.findViewById(R.id.footer_list_more);
        tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
        footer_list_line = moreView.findViewById(R.id.footer_list_line);
        pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);

        // 中间的listView适配
        mainListAdapter = new MainListAdapter(mainAct, mainHandler);

        // The footer is added before setAdapter, an order that older Android versions require for
        // footers to show.
        mainAct.lv_main_list.addFooterView(moreView);// 在listView添加footer视图
        mainAct.lv_main_list.setAdapter(mainListAdapter);
        CommLog.e(mainListAdapter.getCount() + "::djsfih");
        // measure(0, 0) uses an unspecified spec of size zero, which gives each view its natural
        // height before layout; the title bar's height sets how far it slides up.
        moreView.measure(0, 0); // 计算自己
        footerHeight = moreView.getMeasuredHeight();
        mainAct.title_bar.measure(0, 0); // 计算自己
        measuredHeight = mainAct.title_bar.getMeasuredHeight();

        // 初始化监听器
        initListener();

        // 注册listView的滚动事件
        mainAct.lv_main_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires only when scrolling stops with lastItem equal to the adapter count; the
                // flag is cleared before the request so that repeated idle events cannot queue
                // duplicate loads.
                if (lastItem == mainListAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    if (isDataRequestable) {
                        isDataRequestable = false;
                        tv_load_more.setText(R.string.loading_data);
                        pb_load_progress.setVisibility(View.VISIBLE);
                        getDataSourceByLimit(INIT_DATA_FROM_MORE);
                    } else {
                        // When no further page is allowed, stopping at the end just redisplays the
                        // no-more footer.
                        sendMainHandlerMessage(NO_MORE_DATA, null);
                    }
                }
            }

            // 滚动时一直回调的方法
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                //从底部显示
                if (firstVisibleItem < 5) {
                    // While the first visible position is below five, the load-more footer is
                    // hidden and only its divider line shows.
                    footer_list_more.setVisibility(View.GONE);
                    footer_list_line.setVisibility(View.VISIBLE);
                } else {
                    footer_list_more.setVisibility(View.VISIBLE);
                    footer_list_line.setVisibility(View.GONE);
                }
                //当取到列表头部的时候，将刷新控件设置可刷新拖拽
                if (firstVisibleItem < 2) {
                    // Pull-to-refresh is enabled only while position 0 or 1 is the first visible
                    // item.
                    mainAct.lv_main_list.setIsRefreshable(true);
                } else {
                    mainAct.lv_main_list.setIsRefreshable(false);
                }
                //取到底部控件
                lastItem = firstVisibleItem + visibleItemCount - 4;

                boolean isScrollToUp = false;
                // Direction is judged by the first visible position when it changes; otherwise it
                // is judged by whether the top child's screen Y moved up or down since the last
                // call.
                if (mainAct.lv_main_list.getChildCount() > 0) {
                    View childAt = mainAct.lv_main_list.getChildAt(0);
                    int[] location = new int[2];
                    if (childAt != null) {
                        childAt.getLocationOnScreen(location);
                    }
                    if (firstVisibleItem != mListViewFirstItem) {
                        if (firstVisibleItem > mListViewFirstItem) {
                            isScrollToUp = true;
                            // The title bar slides up by measuredHeight and fades out when
                            // position 3 becomes first while scrolling toward later items, and it
                            // returns once position 2 or earlier is first while scrolling back.
                            if (firstVisibleItem == 3) {
                                mainAct.title_bar.animate().translationX(0).translationY(-measuredHeight);
                                mainAct.title_bar.animate().alpha(0);
                            }
                        } else {
                            if (firstVisibleItem <=2) {
                                mainAct.title_bar.animate().translationX(0).translationY(0);
                                mainAct.title_bar.animate().alpha(1);
                            }
                            isScrollToUp = false;
                        }
                        mListViewFirstItem = firstVisibleItem;
                        // The new first item's screen Y becomes the baseline for the next
                        // same-item comparison.
                        mScreenY = location[1];
                    } else {
                        // 向上滚动
                        if (mScreenY > location[1]) {
                            if (firstVisibleItem == 3){
                                mainAct.title_bar.animate().translationX(0).translationY(-measuredHeight);
                                mainAct.title_bar.animate().alpha(0);
                            }
                            isScrollToUp = true;
                        // 向下滚动
                        } else if (mScreenY < location[1]) {
                            if (firstVisibleItem <= 2){
                                mainAct.title_bar.animate().translationX(0).translationY(0);
                                mainAct.title_bar.animate().alpha(1);
                            }
                            isScrollToUp = false;
                        }
                        // The baseline is updated on every call, so the next comparison measures
                        // only the latest movement.
                        mScreenY = location[1];
                    }
                    if (mIsScrollToUp != isScrollToUp) {
                    }
                }

            }
        });

        // 供应用层回调的handler,用于更新提醒状态
        Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The application posts what 1 with a dataId string; returning false lets
                // Handler.handleMessage run as well, as Handler.Callback defines.
                if (msg.what == 1) {
                    String dataid = (String) msg.obj;
                    changeStatus(dataid);
                }
                return false;
            }
        });
        AppApplication app = (AppApplication) mainAct.getApplication();
        // Registered on the application so that code outside this screen can reach changeStatus.
        app.setHandler(h);
    }

    // 下拉刷新的监听器
    private void initListener(){
        // Pull-to-refresh only triggers the service calls; the list itself is not reloaded in this
        // listener.
        mainAct.lv_main_list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 后台拉取并同步数据
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Runs both binder calls off the main thread in
                            // AsyncTask.doInBackground; a RemoteException from the first call
                            // skips the second.
                            mainAct.dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance()
                                    .getUserInfo().username);
                            mainAct.dataConnection.dataBinder.doPullPublish(UserManager.getInstance()
                                    .getUserInfo().username);
                        } catch (RemoteException e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Void result) {
                    }
                }.execute();
            }

            @Override
            public void noNotify() {
                // noNotify requests a reload and posts PAGE_ON_RESUME, so page zero is fetched
                // again.
                should_load_data_again = true;
                sendMainHandlerMessage(PAGE_ON_RESUME, null);
            }
        });
    }

    /**
     * Finds the first row whose dataId matches, marks its reminder's isAddSystemAlarm as -1, then
     * redraws the list; an unknown id still triggers the redraw.
     */
    private void changeStatus(String id) {
        DataInfo di = null;
        for (int i = 0; i < dataInfos.size(); i++) {
            if (dataInfos.get(i).dataId.equals(id)) {
                di = dataInfos.get(i);
                break;
            }
        }
        if (di != null) {
            di.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
        }
        mainListAdapter.notifyDataSetChanged();
    }

    // 将当前时间格式化为yy-MM-dd HH:mm:ss
    private String formatCurrentTime() {
        // Two-digit year pattern in the default locale.
        SimpleDateFormat s = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        return s.format(new Date());
    }

    @Override
    protected void initEventListener() {
        //公用事件初始化
        mainAct.tv_go_syn.setOnClickListener(this);
        // The drawer and reminder-list views all route to onClick below, which shares one handler
        // path.
        mainAct.tv_go_diary.setOnClickListener(this);
        mainAct.tv_go_remind.setOnClickListener(this);
        mainAct.tv_go_invite_friend.setOnClickListener(this);
        mainAct.tv_go_cloud_tag.setOnClickListener(this);
        mainAct.iv_main_go_remind_list.setOnClickListener(this);
        mainAct.rl_main_go_remind_list.setOnClickListener(this);
    }

    //个性点击
    @Override
    public void onViewClick(View v) { //主页面
        // Ids not listed keep type -1, which is still sent to the handler.
        int type = -1;
        switch (v.getId()) {
            case R.id.iv_main_show_slide:
                type = 0;
                break;
            case R.id.iv_main_setting:
                type = 1;
                break;
            case R.id.iv_main_calendar:
                type = 11;
                break;
            case R.id.iv_main_account:
                type = 12;
                break;
            case R.id.iv_main_suggest:
                type = 13;
                break;
        }

        sendMainHandlerMessage(type, null);
    }

    //公有点击
    @Override
    public void onClick(View v) {
        int type = -1;
        // Every shared click carries the string drawer as message data, and both reminder-list
        // views map to the same type 9.
        Object data = "drawer";
        switch (v.getId()) {
            case R.id.tv_go_syn:
                type = 7;
                break;
            case R.id.tv_go_diary:
                type = 6;
                break;
            case R.id.tv_go_remind:
                type = 5;
                break;
            case R.id.tv_go_invite_friend:
                type = 17;
                break;
            case R.id.tv_go_cloud_tag:
                type = 14;
                break;
            case R.id.iv_main_go_remind_list:
                type = 9;
                break;
            case R.id.rl_main_go_remind_list:
                type = 9;
                break;

        }
        sendMainHandlerMessage(type, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before every result so that only a fresh date pick sets a time bound; after any
        // other result, queries start from now.
        mFromTimeLong = -1;
        // 选择日期的返回
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The returned yyyy-MM-dd string is parsed with Locale.CHINESE; an unparseable string
            // falls back to the current time.
            String dateStr = data.getStringExtra("date");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            Date date;
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                date = new Date();
            }
            // The bound is the last millisecond of the chosen day: its local midnight plus
            // 86,400,000 minus 1 ms, so the first page includes notes from that whole day.
            mFromTimeLong = date.getTime() + 24 * 60 * 60 * 1000 - 1;
            should_load_data_again = true;
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = sdf.format(curDate);

            // An analytics event is recorded only when the picked day differs from today's
            // formatted date.
            if (!dateStr.equals(str)) {
                MobclickAgent.onEvent(mainAct,"当日外日期");
            }
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The gallery Uri is resolved to a file path through the MediaStore DATA column; a
            // null cursor means the Uri is not in the media store, so the Uri's own path is used.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor c = mainAct.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (c == null) { // 返回为空表示不在媒体库中,是从原图中选择的.
                mainAct.picturePath = selectedImage.getPath();
            } else {//来自媒体库,进行相关的查询
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                mainAct.picturePath = c.getString(columnIndex);
            }
            // The picture is copied into Const.FILE_ABSOLUTE_PATH, named with the current
            // millisecond plus .png, and all later editing works on that copy.
            long copyPicTime = System.currentTimeMillis();
            String copyPicSrc = Const.FILE_ABSOLUTE_PATH + File.separator + copyPicTime + ".png";
            File copy_pic = new File(copyPicSrc);

            if (!copy_pic.exists()) {
                try {
                    copy_pic.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 将原图拷贝到新路径
            FileUtils.fileChannelCopy(new File(mainAct.picturePath), copy_pic);

            // The cursor is closed only after the copy, once picturePath has been read from it.
            if (c != null) {
                c.close();
            }

            // 读取拷贝后的图片
            mainAct.bitmap = CommUtils.getBitmap(copyPicSrc);

            int width = mainAct.bitmap.getWidth();
            int height = mainAct.bitmap.getHeight();
            // Both sides under 300 px skip cropping: for example, 250×280 goes straight to
            // PhotoEditActivity, while 250×400 goes to CropImageActivity.
            if (width < 300 && height < 300) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.path = copyPicSrc;
                photoInfo.createTime = CommUtils.getLongTime();

                Intent intent = new Intent(mainAct, PhotoEditActivity.class);
                intent.putExtra("isNew", true);
                intent.putExtra("photoInfo", (PhotoInfo) photoInfo);
                intent.putExtra("SDPath", mainAct.picturePath);
                SystemClock.sleep(100);
                mainAct.startActivity(intent);
            } else {
                // Source and destination are the same copy, so cropping overwrites it; the crop
                // screen's result returns here as CROP_IMAGE.
                Intent intent =
                        new Intent(mainAct, CropImageActivity.class).putExtra("image-source-file", copyPicSrc)
                                .putExtra("image-dest-file", copyPicSrc).putExtra("scale", true)
                                .putExtra("scaleUpIfNeeded", false).putExtra("aspectX", 0).putExtra("aspectY", 0);
                // 裁剪图片结果
                mainAct.startActivityForResult(intent, CROP_IMAGE);
            }
        }

        // Request 15 sends the single resolved path, not a copy, to ImageCardActivity as a
        // one-item list.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            // 取出路径
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = mainAct.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) { // 返回为空表示不在媒体库中,是从原图中选择的.
                mainAct.picturePath = selectedImage.getPath();
            } else {// 来自媒体库,进行相关的查询
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mainAct.picturePath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            // 将图片路径传递到编辑界面
            ArrayList<String> list = new ArrayList<>();
            list.add(mainAct.picturePath);
            Intent intent = new Intent(mainAct, ImageCardActivity.class);
            intent.putStringArrayListExtra("pics_list", list);
            intent.putExtra("imageEditType", "cardImageForNewAdd");
            mainAct.startActivity(intent);

        } else if (requestCode == CROP_IMAGE && data != null) {
            // The crop screen's image-dest-file becomes a new PhotoInfo for the editor, with the
            // gallery path as SDPath; a missing path launches nothing.
            String path = data.getStringExtra("image-dest-file");
            if (path != null) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.path = path;
                photoInfo.createTime = CommUtils.getLongTime();
                Intent intent = new Intent(mainAct, PhotoEditActivity.class);
                intent.putExtra("isNew", true);
                intent.putExtra("SDPath", mainAct.picturePath);
                intent.putExtra("photoInfo", (PhotoInfo) photoInfo);
                SystemClock.sleep(100);
                mainAct.startActivity(intent);
            }
        }

        // 获取图片地址的返回
        if (resultCode == 1004 && data != null) {
            // Multi-select results are recognised by resultCode 1004 whatever the request code,
            // and the items are reversed before their paths go to ImageCardActivity.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items"); // 源数据
            ArrayList<String> mediaList = new ArrayList<>();
            if (mediaList != null) {
                mediaList.clear();
                Collections.reverse(images);//逆序显示上传的图片
                for (ImageItem imageItem : images) {
                    String path = imageItem.path;
                    mediaList.add(path);
                }
                // 将图片路径传递到编辑界面
                Intent intent = new Intent(mainAct, ImageCardActivity.class);
                intent.putStringArrayListExtra("pics_list", mediaList);
                intent.putExtra("imageEditType", "cardImageForNewAdd");
                mainAct.startActivity(intent);
            }
        }
    }

    // 显示用户意见反馈点
    private void displayFeedbackPoint() {
        // Counts the new hints of three system types; the title bar red point shows when their
        // total is above zero, and other hint types are ignored.
        int hintInfoFeedBack = 0;
        int hintInfoBusiness = 0;
        int hintInfoInformation = 0;
        ArrayList<HintInfo> hintInfos = HintManager.getInstance().getNewHint(UserManager.getInstance().getUserInfo());

        for (HintInfo hintInfo : hintInfos) {
            if ("NewSystemFeedback".equals(hintInfo.hintType)) {
                hintInfoFeedBack++;
            } else if ("NewSystemBusiness".equals(hintInfo.hintType)) {
                hintInfoBusiness++;
            } else if ("NewSystemInformation".equals(hintInfo.hintType)) {
                hintInfoInformation++;
            }
        }
        mainAct.iv_title_bar_feedback_red_point.setVisibility(hintInfoBusiness + hintInfoFeedBack + hintInfoInformation > 0 ? View.VISIBLE : View.GONE);

    }

    private static void sendMsg(int what) {
        // Posts to the handler that the constructor published.
        static_handler.sendEmptyMessage(what);
    }
    //广播接收者,刷新本页面
    private static android.os.Handler static_handler;
    /**
     * Maps three broadcast actions to sync messages: PULL_START to SYNC_START, PULL_END to
     * SYNC_END and REFRESH_DATA to FRESH_DATA_IN_SYNC; any other action is ignored.
     */
    public static class PageFreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.weldario.mark.app.PULL_START": // 同步开始
                    sendMsg(SYNC_START);
                    break;
                case "com.weldario.mark.app.PULL_END": // 同步结束
                    sendMsg(SYNC_END);
                    break;
                case "com.weldario.mark.app.REFRESH_DATA": // 同步过程中
                    sendMsg(FRESH_DATA_IN_SYNC);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The sync window is dismissed and dropped when the screen stops, so a later SYNC_END
        // finds nothing to close.
        if(mSyncPop != null && mSyncPop.isShowing()){
            mSyncPop.dismiss();
            mSyncPop = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static time bound so the next main screen queries from now.
        mFromTimeLong = -1;
        // Each receiver is unregistered only when its flag says it is registered; an
        // IllegalArgumentException returns at once, skipping the remaining steps, including the
        // bitmap recycle.
        if(DoPullDataReceiver.receiver != null && DoPullDataReceiver.receiver.getRegisteFlag()){
            try {
                mainAct.unregisterReceiver(DoPullDataReceiver.receiver);
                DoPullDataReceiver.receiver.setRegisteFlag(false);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");
        }
        if(DoSyncDataReceiver.receiver != null && DoSyncDataReceiver.receiver.getRegisteFlag()){
            try {
                mainAct.unregisterReceiver(DoSyncDataReceiver.receiver);
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
            }catch (IllegalArgumentException e){
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }
        // The picked bitmap is recycled once the screen is destroyed, if it exists and is not
        // already recycled.
        if (mainAct.bitmap != null && !mainAct.bitmap.isRecycled()) {
            mainAct.bitmap.recycle();
            System.gc();
        }

    }
}
