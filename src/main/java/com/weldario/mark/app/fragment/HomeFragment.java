/*
 * Runs the home screen: a pager of notes, favorites and an optional shortcut page under a spring
 * indicator, with top icons, a theme picker panel, a sync status line and one-time guide bubbles.
 * onCreate binds DataService through a DataCheckConnectionNote and registers the bubble and notice
 * receivers. onViewCreated finds the views, builds the pager, then wires the listeners. onResume
 * reshapes the pager to match the shortcut list and posts PAGE_ON_RESUME. Background work runs
 * through AsyncTaskUtils and reports back with sendMainHandlerMessage codes, which
 * processMainHandleMessage turns into sync tips, red points and shortcut dialogs. onStop and
 * onDestroy unregister receivers, unbind the service and recycle the background bitmap.
 */
package com.weldario.mark.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.compoment.MainSyncTopAnimator;
import com.weldario.app.note.compoment.MainTopNoticeAnimator;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.app.note.view.springindicator.SpringIndicator;
import com.weldario.app.note.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShortcutHelper;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CodeScannerActivity;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.PushManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.multiphoto.imageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页
 */
public class HomeFragment extends MainFragment implements View.OnClickListener, View.OnLongClickListener {
    //拉取数据
    private DoPullDataReceiver doPullDataReceiver;
    //同步数据
    private DoSyncDataReceiver doSyncDataReceiver;

    /**
     * Bound to viewPager in initDatas, and bound again with setViewPager2 whenever getShortCutData
     * changes the number of pages.
     */
    private SpringIndicator springIndicator;
    private ScrollerViewPager viewPager;
    /**
     * The three child pages are made afresh on each initDatas call. Each gets this fragment
     * through setFragment, which lets setMoveDone and setEditingTopUI reach into their adapters
     * and refresh layouts.
     */
    private MemoFragment memoFragment;
    private CollectFragment collectFragment;
    private ShortCutFragment shortCutFragment;
    /**
     * Holds the same list object as mTabContents. Clearing and refilling mTabContents and then
     * calling setFragment is how the pages get swapped.
     */
    private MyFragmentPagerAdapter fragmentAdapter;
    /**
     * The host activity, captured in onCreate before anything else. It supplies the context for
     * receivers, service binding, resources and runOnUiThread.
     */
    private BaseFragmentActivity mainAct;
    private ImageView iv_main_tag;
    private ImageView iv_main_calendar;
    private ImageView iv_main_search;
    private ImageView iv_main_bottle;
    /**
     * Public so other code can show or hide the floating buttons. setEditingTopUI and
     * onPageSelected toggle both of them by page.
     */
    public ImageView iv_template;
    public ImageView multiple_actions;
    private boolean isLogined = false;
    private RelativeLayout main_user;
    private CircleImageView iv_user_head;
    private TextView tv_tag_name;
    /**
     * Drives the theme picker panel (layout_main_theme with its backdrop view_main_theme_bg).
     * iv_template opens it, and onPause closes it if it is open.
     */
    public ValueAnimatorHelper layoutMainTheme;
    private TextView tv_theme_story;
    private TextView tv_theme_diary;
    private TextView tv_theme_to_do_list;
    private TextView tv_theme_card;
    private TextView tv_theme_number;
    private TextView tv_theme_article;
    private TextView iv_favorite;
    private ImageView iv_scan_code;
    private ImageView iv_theme_more;
    private ImageView iv_main_sync;
    /**
     * Registered in onCreate for the SHOW_MIAN_BUBBLE action and unregistered in onDestroy.
     */
    private BubbleReceiver mBubbleReceiver;
    private ImageView iv_feedback_red_point;
    private ImageView iv_notice_red_point;
    private RelativeLayout rl_editing_top;
    private TextView tv_editing_done;
    /**
     * Built in onViewCreated after initListener. startAnim and stopAnim call it to start and close
     * the top countdown that goes with the spinning sync icon.
     */
    private MainSyncTopAnimator mainSyncTopAnimator;
    private MainTopNoticeAnimator mainTopNoticeAnimator;
    private TextView tv_main_sync_tip;
    private TextView tv_chang_bg;
    private RelativeLayout frag_main_bg;
    /**
     * The drawable now behind frag_main_bg. Its bitmap is recycled before a new path image is
     * loaded and again in onDestroy.
     */
    private BitmapDrawable bitmapDrawable;
    //当前页面
    private String currentPage = "";
    //ViewPager界面集合
    private ArrayList<Fragment> mTabContents = new ArrayList<>();
    /**
     * Created in onCreate. Its completion callback, set in initListener, sends the user on to
     * loadThemeSuccess.
     */
    private LoadThemeHelper loadThemeHelper;
    /**
     * Listens for the animal_notice action. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private NoticeAnimalReceiver noticeAnimalReceiver;
    //引导气泡
    private ImageView iv_collect_guide;

    /**
     * Loaded in onViewCreated with a linear interpolator, so the sync icon turns at an even speed
     * with no easing at each cycle.
     */
    private Animation operatingAnim;

    //创建快捷笔记
    private static final int CREATE_SHORTCUT = 10113;
    /**
     * Message codes sent through sendMainHandlerMessage from background runnables and callbacks,
     * and switched on in processMainHandleMessage.
     */
    private static final int CREATE_SHORTCUT_FAILED = 10114;
    private static final int GET_SYNC_COUNT_SUCCESS = 10115;
    private static final int GET_FEEDBACK_COUNT_SUCCESS = 10116;
    private static final int GET_NOTICE_COUNT_SUCCESS = 10117;
    /**
     * Sent after a pull refreshes the pages or a sync succeeds. It recounts unsynced notes,
     * notices and feedback, but does not run checkData.
     */
    private static final int REFRESH_OK = 1047;
    /**
     * Sent from onResume only when a user is stored. Unlike REFRESH_OK, it also runs checkData.
     */
    static final int PAGE_ON_RESUME = 1014;
    /**
     * False while notebooks are being rearranged. onPageSelected then skips every update,
     * including saving current_page.
     */
    private boolean isShowPageChangeIcon = true;
    /**
     * Public view of the editing state, set together with isShowPageChangeIcon in setEditingTopUI.
     */
    public boolean isNotebookMoving = false;
    public static final int REQ_CODE_ADD = 10234;
    /**
     * Kept so the built dialog is reachable after show(). Each long press builds a new one.
     */
    private MaterialDialog shortcutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: mainAct must be set before LoadThemeHelper is built and before the
        // service is bound, since both use it.
        super.onCreate(savedInstanceState);
        mainAct = (BaseFragmentActivity) getActivity();
        loadThemeHelper = new LoadThemeHelper(mainAct);
        // dataConnection is the superclass field. The connection is given the current user and
        // this fragment, and its dataBinder is what later calls use to reach the service.
        dataConnection = new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), this);
        Intent intent = new Intent(mainAct, DataService.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding finishes asynchronously, which is
        // why later code checks dataBinder for null or catches exceptions around it.
        mainAct.bindService(intent, dataConnection, Context.BIND_AUTO_CREATE);
        mBubbleReceiver = new BubbleReceiver();
        // Bubble broadcasts say which guide to show; BubbleReceiver checks the current page before
        // showing any of them.
        mainAct.registerReceiver(mBubbleReceiver, new IntentFilter("com.weldario.app.SHOW_MIAN_BUBBLE"));
        registerNoticeReceiver();
        // Fires a profile refresh for the current user. Both callbacks are empty, so the only
        // effect is whatever UserManager does with the reply.
        updateVip();
    }

    private void updateVip() {
        // With no network the refresh is skipped entirely. Nothing retries it later from here.
        if(!CommUtils.hasInternet()){
            return;
        }
        UserManager.getUserInfo(UserManager.getInstance().getUserInfo(), new ICallBack() {
            @Override
            public void onSuccess(Object... result) {

            }

            @Override
            public void onFailed(Object... result) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //夜间模式切换
        getActivity().setTheme(NightModeToggle.getCurrentSystemTheme());
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rotation used by startAnim for the sync icon. It is loaded once here and restarted
        // on each refresh.
        operatingAnim = AnimationUtils.loadAnimation(mainAct, R.anim.anim_ration_sycn);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // The order is needed: initView must find viewPager and springIndicator before initDatas
        // uses them, and initDatas must create the child fragments before initListener attaches
        // refresh listeners to them.
        initView(view);
        initDatas();
        initListener();

        //主页同步控件操作类
        mainSyncTopAnimator = new MainSyncTopAnimator(mainAct);
        mainTopNoticeAnimator = new MainTopNoticeAnimator(mainAct);
        //设置背景
        setBackground();

        YinjiApplication.bindPush();
    }

    /**
     * Builds the starting two-page layout of memo then collect. The shortcut page is only put in
     * front later by getShortCutData. Clearing first keeps a repeat call from doubling the list.
     */
    private void initDatas() {
        if (mTabContents.size() != 0) {
            mTabContents.clear();
        }
        //初始化主页面
        memoFragment = new MemoFragment();
        collectFragment = new CollectFragment();
        shortCutFragment = new ShortCutFragment();
        memoFragment.setFragment(this);
        collectFragment.setFragment(this);
        shortCutFragment.setFragment(this);
        mTabContents.add(memoFragment);
        mTabContents.add(collectFragment);
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        fragmentAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // The adapter is attached to the pager before setFragment, so the notifyDataSetChanged
        // inside setFragment reaches a pager that is already bound.
        fragmentAdapter.setFragment(mTabContents);
        viewPager.fixScrollSpeed();
        // A limit of 2 keeps up to two pages on each side of the current one, so with three pages
        // none of them is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
        // The page listener is given to the indicator rather than to the pager directly, and it is
        // set before setViewPager binds them.
        springIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
        springIndicator.setViewPager(viewPager);
    }

    /**
     * Only looks up views and builds the theme panel animator; listeners are attached later in
     * initListener. Note that tv_tag_name is the tv_user_name view, iv_favorite is a TextView, and
     * iv_scan_code is the iv_favorite_scan_code view.
     */
    private void initView(View view) {
        tv_main_sync_tip = (TextView) view.findViewById(R.id.tv_main_sync_tip);
        main_user = (RelativeLayout) view.findViewById(R.id.main_user);
        iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
        tv_tag_name = (TextView) view.findViewById(R.id.tv_user_name);
        iv_main_tag = (ImageView) view.findViewById(R.id.iv_main_tag);
        iv_main_calendar = (ImageView) view.findViewById(R.id.iv_main_calendar);
        iv_main_search = (ImageView) view.findViewById(R.id.iv_main_search);
        iv_main_bottle = (ImageView) view.findViewById(R.id.iv_main_bottle);
        multiple_actions = (ImageView) view.findViewById(R.id.multiple_actions);
        iv_template = (ImageView) view.findViewById(R.id.iv_template);
        iv_main_sync = (ImageView) view.findViewById(R.id.iv_main_sync);
        iv_feedback_red_point = (ImageView) view.findViewById(R.id.iv_feedback_red_point);
        iv_notice_red_point = (ImageView) view.findViewById(R.id.iv_notice_red_point);
        viewPager = (ScrollerViewPager) view.findViewById(R.id.view_pager);
        iv_collect_guide = (ImageView) view.findViewById(R.id.iv_collect_guide);
        springIndicator = (SpringIndicator) view.findViewById(R.id.indicator);
        rl_editing_top = (RelativeLayout) view.findViewById(R.id.rl_editing_top);
        tv_editing_done = (TextView) view.findViewById(R.id.tv_editing_done);
        tv_chang_bg = (TextView) view.findViewById(R.id.tv_chang_bg);
        frag_main_bg = (RelativeLayout) view.findViewById(R.id.frag_main_bg);
        LinearLayout layout_main_theme = (LinearLayout) view.findViewById(R.id.layout_main_theme);
        View view_main_theme_bg = view.findViewById(R.id.view_main_theme_bg);
        iv_theme_more = (ImageView) view.findViewById(R.id.iv_theme_more);
        tv_theme_story = (TextView) view.findViewById(R.id.tv_theme_story);
        tv_theme_diary = (TextView) view.findViewById(R.id.tv_theme_diary);
        tv_theme_to_do_list = (TextView) view.findViewById(R.id.tv_theme_to_do_list);
        tv_theme_card = (TextView) view.findViewById(R.id.tv_theme_card);
        tv_theme_number = (TextView) view.findViewById(R.id.tv_theme_number);
        tv_theme_article = (TextView) view.findViewById(R.id.tv_theme_article);
        iv_favorite = (TextView) view.findViewById(R.id.iv_favorite);
        iv_scan_code = (ImageView) view.findViewById(R.id.iv_favorite_scan_code);
        // Pairs the theme panel with its backdrop view so the two can be opened and closed
        // together.
        layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_main_theme_bg);
    }

    /**
     * Clearing first makes a repeat refresh restart the rotation from the start, rather than
     * leaving the earlier animation attached.
     */
    private void startAnim() {
        iv_main_sync.clearAnimation();
        iv_main_sync.startAnimation(operatingAnim);
        mainSyncTopAnimator.startTimeDown();
    }

    /**
     * Hides the icon after stopping it. refreshListener makes it visible again when the next
     * logged-in, online refresh begins.
     */
    private void stopAnim() {
        CommLog.e("lange", "结束转圈了");
        iv_main_sync.clearAnimation();
        iv_main_sync.setVisibility(View.GONE);
        mainSyncTopAnimator.closeTimeDown();
    }


    /**
     * Routes clicks and long clicks on the header, floating buttons and theme entries to this
     * fragment. Each of the three pages' pull-to-refresh runs the same two steps: hook up the pull
     * and sync callbacks, then ask the bound service to pull and sync for the current user.
     */
    private void initListener() {
        iv_main_calendar.setOnClickListener(this);
        iv_main_search.setOnClickListener(this);
        iv_main_bottle.setOnClickListener(this);
        iv_main_tag.setOnClickListener(this);
        main_user.setOnClickListener(this);
        multiple_actions.setOnClickListener(this);
        iv_template.setOnClickListener(this);
        iv_theme_more.setOnClickListener(this);
        tv_theme_story.setOnClickListener(this);
        tv_theme_diary.setOnClickListener(this);
        tv_theme_to_do_list.setOnClickListener(this);
        tv_theme_card.setOnClickListener(this);
        tv_theme_number.setOnClickListener(this);
        tv_theme_article.setOnClickListener(this);
        shortCutFragment.setOnRefreshListener(new ShortCutFragment.OnRefreshListener() {
            @Override
            public void onRefreshShortCut() {
                // The callbacks are set before the service call so that the completion broadcasts
                // from the pull and sync already have listeners.
                initRefreshListener();
                // The try block catches failures while dataBinder is still null before binding
                // finishes, or when no user is stored; the spinner may already be running when
                // that happens.
                try {
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        memoFragment.setOnRefreshListener(new MemoFragment.OnRefreshListener() {
            @Override
            public void onRefreshStart() {
                initRefreshListener();
                try {
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        collectFragment.setOnRefreshListener(new CollectFragment.OnRefreshListener() {
            @Override
            public void onRefreshStart() {
                initRefreshListener();
                try {
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // An empty listener makes the editing bar clickable, so taps on it are used up there
        // instead of reaching the views beneath.
        rl_editing_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_editing_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoveDone();
            }
        });
        tv_chang_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMainBg();
            }
        });
        // Long presses create home screen shortcuts (see onLongClick); plain clicks on the same
        // views open the editors.
        multiple_actions.setOnLongClickListener(this);
        tv_theme_story.setOnLongClickListener(this);
        tv_theme_diary.setOnLongClickListener(this);
        tv_theme_to_do_list.setOnLongClickListener(this);
        tv_theme_card.setOnLongClickListener(this);
        tv_theme_number.setOnLongClickListener(this);
        tv_theme_article.setOnLongClickListener(this);
        iv_favorite.setOnClickListener(this);
        iv_scan_code.setOnClickListener(this);
        // When a theme has finished loading, loadThemeSuccess picks the editor to open.
        loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String baseThemeName, String themeName) {
                loadThemeSuccess(baseThemeName,themeName);
            }
        });
    }
    //设置主页背景
    private void selectMainBg() {
        // Opens the wallpaper picker. Any change in background is applied when
        // YinjiApplication.should_change_background is checked in onResume.
        Intent intent = new Intent(mainAct, WallPagerActivity.class);
        mainAct.startActivity(intent);
    }
    @Override
    public void setMoveDone() {
        setEditingTopUI(false);
        if (memoFragment != null && memoFragment.mAdapter != null) {
            memoFragment.initData();
            memoFragment.mAdapter.setToggleChangeUI(true);
            memoFragment.mAdapter.initFakeAddItemDataInfo();
            memoFragment.mAdapter.notifyDataSetChanged();
        }
        if (collectFragment != null && collectFragment.mAdapter != null) {
            collectFragment.initData();
            collectFragment.mAdapter.setToggleChangeUI(true);
            collectFragment.mAdapter.initFakeAddItemDataInfo();
            collectFragment.mAdapter.notifyDataSetChanged();
        }
        if (shortCutFragment != null && shortCutFragment.mainShortCutAdapter != null) {
            shortCutFragment.mainShortCutAdapter.isDragModel = false;
            shortCutFragment.mainShortCutAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Moved onto the UI thread because some callers, such as the runnable in doData, run in the
     * background while refreshListener touches views.
     */
    private void initRefreshListener() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshListener();
            }
        });
    }

    /**
     * The spinner only starts for accounts that are logged in and not device-only, and only when
     * online. The pull and sync callbacks are hooked up on every call, whatever the login state.
     */
    private void refreshListener() {
        if (isLogin()) {
            if (CommUtils.hasInternet()) {
                //有，显示转圈圈，
                startAnim();
                if (isLogin()) {
                    if (iv_main_sync.getVisibility() == View.GONE) {
                        iv_main_sync.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Each receiver is made lazily once and reused; each refresh passes a new callback object
        // to the receiver.
        if (doPullDataReceiver == null) {
            doPullDataReceiver = new DoPullDataReceiver(mainAct);
        }
        // The pull callback reloads the favorites and memo pages on a background thread, then
        // posts REFRESH_OK so the counters are refreshed. A failed pull only stops the spinner.
        doPullDataReceiver.doPullData(new DoPullDataReceiver.OnPullCompleteListener() {
            @Override
            public void onPullNotify() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (collectFragment != null) {
                            collectFragment.onRefreshCollectListener();
                        }
                        if (memoFragment != null) {
                            memoFragment.onRefreshMemoListener();
                        }
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onPullFinished() {

            }

            @Override
            public void onPullFailed() {
                //拉取失败，结束动画
                stopAnim();
            }
        });

        if (doSyncDataReceiver == null) {
            doSyncDataReceiver = new DoSyncDataReceiver(mainAct);
        }
        // On sync success the UI update is posted back to the UI thread. If a pull is still
        // downloading, the spinner keeps turning and a wait message is shown; otherwise the
        // spinner stops and a success toast appears. When offline, it just stops.
        doSyncDataReceiver.doSyncData(new DoSyncDataReceiver.OnSyncCompleteListener() {
            @Override
            public void onSyncOK() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        mainAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //有网
                                if (CommUtils.hasInternet()) {
                                    //正在下载
                                    if (doPullDataReceiver.isDownloading) {
                                        ToastUtil.makeText(mainAct, getResources().getString(R.string.home_page_syncing_waiting));
                                    } else {
                                        //结束动画
                                        stopAnim();
                                        //提示同步成功
                                        ToastUtil.makeText(mainAct, getResources().getString(R.string.home_page_sync_success));
                                    }
                                } else {
                                    stopAnim();

                                }
                            }
                        });
                        // REFRESH_OK is posted from the background runnable whatever branch the UI
                        // runnable took, so the tip and counters are always recounted after a
                        // sync.
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onSyncFailed() {
                //如果动画正在转动，取消
                stopAnim();
            }
        });

    }
    //移动笔记本气泡
    public void setBubble() {
        // The preference is cleared as soon as the bubble is shown, so the bubble is never shown
        // again even if it is not tapped.
        boolean isShowBubble = CommUtils.getPreferenceBoolean("notebookBubble_v2", true);
        if (isShowBubble) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_note_move_operate);
            CommUtils.savePreference("notebookBubble_v2", false);
            // The first tap hides the bubble. count keeps growing after that, but later taps have
            // no effect.
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                private int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });

        }
    }
    //主题气泡
    public void setThemeIconBubble() {
        // A two-step guide: the first tap swaps in the slide-left-to-favorite image, the second
        // tap hides it, and taps after that do nothing.
        if (CommUtils.getPreferenceBoolean("themeBubble_v1", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_theme_icon);
            CommUtils.savePreference("themeBubble_v1", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setImageResource(R.mipmap.pic_bubble_slide_left_to_favorite);
                    } else if (count == 1) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });

        }
    }
    //快捷笔记本气泡
    public void setShortcutBubble() {
        // Shown the first time the theme panel is opened from iv_template. A single tap hides it.
        if (CommUtils.getPreferenceBoolean("shortcutBubble_v1", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_shortcut);
            CommUtils.savePreference("shortcutBubble_v1", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }

    }
    //设置主页背景图片
    public void setMainBgImage(String backgroundPath) {
        // The old bitmap is recycled before the new one is loaded, so only one decoded background
        // is held at a time.
        if (bitmapDrawable != null) {
            if (!bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
                bitmapDrawable = null;
            }
        }
        // createFromPath returns null when the path is null or the file can't be decoded.
        // setBackground(null) then leaves the background empty.
        bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(backgroundPath);
        frag_main_bg.setBackground(bitmapDrawable);
    }

    //收藏气泡
    private void setCollectBubble() {
        // Unlike the other bubbles, this one does not read its preference first. It marks the flag
        // and always shows; BubbleReceiver only checks that the favorites page is current.
        CommUtils.savePreference("collectBubble_v2", false);
        iv_collect_guide.setImageResource(R.mipmap.pic_bubble_favorite_book);
        iv_collect_guide.setVisibility(View.VISIBLE);
        iv_collect_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_collect_guide.setVisibility(View.GONE);
            }
        });

    }
    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            //创建快捷笔记
            case CREATE_SHORTCUT:
                //创建快捷主题桌面图标
                ThemeInfo themeInfo = (ThemeInfo) msg.obj;
                String intent = null;
                int icon = R.mipmap.launcher_diary;
                int content=R.string.shortcut_name_add_theme_diary;
                if (themeInfo.letter_paper.equals("DiaryOne")) {
                    intent = "shortcut_theme_diary";
                }
                if (themeInfo.letter_paper.equals("TodoOne")) {
                    icon = R.mipmap.launcher_todolist;
                    content=R.string.shortcut_name_add_theme_todo_list;
                    intent = "shortcut_theme_todo_list";
                }
                if (themeInfo.letter_paper.equals("CartOne")) {
                    icon = R.mipmap.launcher_card;
                    content=R.string.shortcut_name_add_theme_card;
                    intent = "shortcut_theme_card";
                }
                if (themeInfo.letter_paper.equals("CountDownOne")) {
                    icon = R.mipmap.launcher_count;
                    content=R.string.shortcut_name_add_theme_number;
                    intent = "shortcut_theme_number";
                }
                if (themeInfo.letter_paper.equals("IndesignOne")) {
                    icon = R.mipmap.launcher_article;
                    content=R.string.shortcut_name_add_theme_article;
                    intent = "shortcut_theme_article";
                }
                // Every theme opens the edit-theme action except picture stories, which go to the
                // multi-photo picker.
                String actionsIn="com.weldario.app.EDITTHEME";
                if (themeInfo.letter_paper.equals("PictureStoryOne")) {
                    actionsIn="com.weldario.app.PhotoMutiSelect";
                    intent = "shortcut_theme_story";
                    content=R.string.shortcut_name_add_theme_story;
                    icon = R.mipmap.launcher_story;
                }
                showShortcutDialog(content, actionsIn, icon, true, (ThemeInfo) msg.obj, R.string.shortcut_theme_add_content, intent);
                break;
            case CREATE_SHORTCUT_FAILED:
                ToastUtil.makeText(getActivity(),R.string.shortcut_not_allow_create);
                break;
            case GET_SYNC_COUNT_SUCCESS:
                showNoteSyncCount((Integer) msg.obj);
                break;
            case GET_FEEDBACK_COUNT_SUCCESS:
                disPlayFeedBackCount((Integer) msg.obj);
                break;
            case GET_NOTICE_COUNT_SUCCESS:
                // The count was boxed as an Integer by sendMainHandlerMessage, and the cast
                // unboxes it. Zero or less hides the notice dot.
                int count = (int) msg.obj;
                if (count > 0) {
                    iv_notice_red_point.setVisibility(View.VISIBLE);
                } else {
                    iv_notice_red_point.setVisibility(View.GONE);
                }
                break;
            // checkData only runs on resume. A refresh that finishes with REFRESH_OK does not
            // start another check for pending data.
            case PAGE_ON_RESUME:
                checkNoteSync();
                displayUserName();
                displayNotice();
                checkData();
                break;
            case REFRESH_OK:
                checkNoteSync();
                displayNotice();
                displayUserName();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the bound service in again with the stored user id and password on each resume. Then,
     * when online, it asks doData to check for remote changes. With no stored user nothing
     * happens.
     */
    private void checkData() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if(userInfo == null){
            return;
        }
        if(dataConnection != null && dataConnection.dataBinder != null){
            dataConnection.dataBinder.userLogin(userInfo.userid, userInfo.password);
        }
        if(CommUtils.hasInternet()){
            if(getMyUserInfo() != null){
                doData(dataConnection);
            }
        }
    }

    @Override
    public void doData(ServiceConnection dataCheckConnection) {
        if(dataCheckConnection == null){
            return;
        }
        // Binding is asynchronous, so on an early resume dataBinder can still be null. The check
        // is skipped until a later resume or refresh.
        if(dataConnection.dataBinder == null){
            return;
        }
        try{
            if(!(dataCheckConnection instanceof DataCheckConnectionNote)){
                return;
            }
        }catch (NullPointerException e){
            return;
        }

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo == null) {
                        return;
                    }
                    // This is a blocking call to the service, which is why it runs inside the
                    // background runnable.
                    int pullNum = ((DataCheckConnectionNote)dataCheckConnection).dataBinder.checkPullDataNum(userInfo.userid);
                    if (pullNum > 0) {
                        CommLog.e("检测到有数据了：" + pullNum);
                        initRefreshListener();
                        ((DataCheckConnectionNote)dataCheckConnection).dataBinder.doAutoPullAndSyncData(userInfo.userid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts the local notes not yet synced, off the UI thread. The count comes back as
     * GET_SYNC_COUNT_SUCCESS for showNoteSyncCount.
     */
    private void checkNoteSync() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                int syncCount = UserManager.getInstance().getUnSyncCount();
                sendMainHandlerMessage(GET_SYNC_COUNT_SUCCESS, syncCount);
            }
        });

    }

    /**
     * 是否已登录（非设备号账户）
     */
    private boolean isLogin() {
        // An account whose id equals the device id counts as a guest, so only a real, signed-in
        // account passes.
        return UserManager.getInstance().getUserInfo() != null && !UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId());
    }

    /**
     * 显示笔记同步条数
     *
     * @param syncCount
     */
    private void showNoteSyncCount(int syncCount) {

        // Guests always have the spinner stopped. The tip line then shows only when notes are
        // waiting: for example, a guest with 4 unsynced notes sees the not-logged-in text with 4.
        // Logged-in users get the pending text when online and the no-network text when offline,
        // and the tip is hidden when the count is 0.
        if (!isLogin()) {
            stopAnim();
            tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login));
            if (syncCount > 0) {
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login_and_not_sync, syncCount));
            } else {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
        } else {
            if (CommUtils.hasInternet()) {
                if (syncCount > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_sync_and_pull, syncCount));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            } else {
                if (syncCount > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_net_and_not_sync, syncCount));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Despite its name, this fetches the unread feedback count in the background. The avatar is
     * loaded when GET_FEEDBACK_COUNT_SUCCESS reaches disPlayFeedBackCount.
     */
    private void displayUserName() {

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {

                int count = HintManager.getFeedBackUnreadCount();
                sendMainHandlerMessage(GET_FEEDBACK_COUNT_SUCCESS, count);
            }
        });
    }


    /**
     * Adds up the unread counts under keys "1" and "2", treating a missing or empty value as 0.
     * For example, {"1":"2"} gives 0 + 2 = 2, and the red point shows. On failure the dot stays as
     * it was.
     */
    private void displayNotice() {
        PushManager.asyncGetAllUnreadCount(new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                HashMap<String, String> hashMap = (HashMap<String, String>) result[0];
                String countSub = hashMap.get("1");
                String countPriv = hashMap.get("2");
                if (TextUtils.isEmpty(countPriv)) {
                    countPriv = "0";
                }
                if (TextUtils.isEmpty(countSub)) {
                    countSub = "0";
                }
                sendMainHandlerMessage(GET_NOTICE_COUNT_SUCCESS, Integer.parseInt(countPriv) + Integer.parseInt(countSub));
            }

            @Override
            public void onFailed(Object... result) {

            }
        });
    }

    private void disPlayFeedBackCount(int msg) {
        //有未读反馈时显示小红点，并加载用户头像
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (msg > 0) {
            iv_feedback_red_point.setVisibility(View.VISIBLE);
        } else {
            iv_feedback_red_point.setVisibility(View.GONE);
        }
        if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
            ProfileInfo profileInfo = ProfileManager.getProfile(userInfo.userid);
            if (profileInfo.headImg != null) {
                File file = new File(profileInfo.headImg);
                if (file.isFile()) {
                    GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_head);
                } else {
                    if (ValidatorUtil.isUrl(profileInfo.headImg)) {
                        GlideImageLoader.displayImage(profileInfo.headImg, iv_user_head);
                    } else {
                        iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
                    }
                }
            } else {
                iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
            }
        } else {
            iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (YinjiApplication.should_change_background) {
            setBackground();
            YinjiApplication.should_change_background = false;
        }
        getShortCutData();
        if (getMyUserInfo() == null) {
            Intent it = new Intent(mainAct, LoginRegisterActivity.class);
            it.putExtra("NoHaveDed", false);
            mainAct.startActivity(it);
            mainAct.finish();
        } else {
            sendMainHandlerMessage(PAGE_ON_RESUME, null);
        }
        // isFirstIn is cleared before the check, so the gesture lock is asked for only on the
        // first resume after the flag is set.
        if (YinjiApplication.isFirstIn) {
            YinjiApplication.isFirstIn = false;
            checkGesture();
        }
    }

    /**
     * Switches between the two-page layout (memo, collect) and the three-page layout (shortcut,
     * memo, collect) only when the page count doesn't match the shortcut list, then restores the
     * saved page. For example, with 1 shortcut and 2 pages the list becomes three pages, the top
     * icons are hidden, and a saved "diary" selects item 1.
     */
    private void getShortCutData() {
        ArrayList<NoteDataInfo> shortcutList = NoteManager.getShortcutList();
        // The saved page defaults to "short". In the two-page layout "short" matches no branch, so
        // the pager keeps its current item.
        String page = CommUtils.getPreference("current_page", "short");
        //有快捷笔记本
        if (shortcutList.size() > 0 && mTabContents.size() == 2) {
            mTabContents.clear();
            mTabContents.add(shortCutFragment);
            mTabContents.add(memoFragment);
            mTabContents.add(collectFragment);
            fragmentAdapter.setFragment(mTabContents);
            springIndicator.setViewPager2(viewPager);
            hideIcon();
            if (page.equals("short")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("diary")) {
                viewPager.setCurrentItem(1);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(2);
            }
        }
        //没有快捷笔记本
        if (shortcutList.size() == 0 && mTabContents.size() == 3) {
            mTabContents.clear();
            mTabContents.add(memoFragment);
            mTabContents.add(collectFragment);
            fragmentAdapter.setFragment(mTabContents);
            springIndicator.setViewPager2(viewPager);
            showIcon();
            if (page.equals("diary")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(1);
            }
        }
        //没有快捷笔记本且页面未变化
        if (shortcutList.size() == 0 && mTabContents.size() == 2) {
            showIcon();
            if (page.equals("diary")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * The tag, calendar, search and bottle icons apply only to the memo and favorites pages, so
     * hideIcon runs whenever the shortcut page is first.
     */
    private void showIcon() {
        iv_main_tag.setVisibility(View.VISIBLE);
        iv_main_calendar.setVisibility(View.VISIBLE);
        iv_main_search.setVisibility(View.VISIBLE);
        iv_main_bottle.setVisibility(View.VISIBLE);
    }

    private void hideIcon() {
        iv_main_tag.setVisibility(View.GONE);
        iv_main_calendar.setVisibility(View.GONE);
        iv_main_search.setVisibility(View.GONE);
        iv_main_bottle.setVisibility(View.GONE);
    }


    @Override
    public void clearFragment() {
        setEditingTopUI(false);
        getShortCutData();
    }

    /**
     * A background stored for the user takes priority. With none stored, the bundled asset is
     * decoded instead.
     */
    private void setBackground() {
        //有已设置的背景图则使用，否则使用默认背景
        FileInfo cloudBackground = UserManager.getInstance().getBackground();
        if (cloudBackground != null) {
            setMainBgImage(cloudBackground.getPathFilename());

        } else {
            setAssetsBgImage();
        }

    }

    /**
     * Decodes the bundled default background and sets it behind the main layout. The stream is
     * closed after the try whether or not decoding worked; an open failure is only printed.
     */
    private void setAssetsBgImage() {
        AssetManager assets = mainAct.getAssets();
        InputStream is = null;
        try {
            is = assets.open("background/background_default.jpg");
            if (is != null) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                bitmapDrawable = new BitmapDrawable(null, bm);
                frag_main_bg.setBackground(bitmapDrawable);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a saved, non-empty gesture opens verification. YinjiApplication.isGesture is set first
     * so other code can tell a verification is under way.
     */
    private void checkGesture() {
        String usergesture = UserManager.getGesture();
        if (usergesture != null && !usergesture.equals("")) {
            CommLog.e("MainActivity", "前端跳转了");
            //检查手势
            Intent it = new Intent(mainAct, GestureVerifyActivity.class);
            YinjiApplication.isGesture = true;
            mainAct.startActivity(it);
        }
    }


    /**
     * A thin wrapper; a null result means no user is stored, which onResume treats as needing
     * login.
     */
    private UserInfo getMyUserInfo() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        return userInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //标签
            case R.id.iv_main_tag:
                MobclickAgent.onEvent(mainAct, "点击标签按钮");
                Intent intent = new Intent(mainAct, InfoTagActivity.class);
                // The tag screen gets a data category and list action that match the current page.
                // On the shortcut page no extras are added, but the tag icon is hidden there
                // anyway.
                if ("diary".equals(currentPage)) {
                    intent.putExtra("data_category", "1001");
                    intent.putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST");
                } else if ("collect".equals(currentPage)) {
                    intent.putExtra("data_category", "1006");
                    intent.putExtra("tag_click_intent_action", "com.weldario.app.CollectionList");
                }
                startActivity(intent);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            //日历
            case R.id.iv_main_calendar:
                MobclickAgent.onEvent(mainAct, "点击日历按钮");
                Intent calendar = new Intent(mainAct, CalendarListViewActivity.class);
                if ("diary".equals(currentPage)) {
                    calendar.putExtra("from", "diary");
                } else if ("collect".equals(currentPage)) {
                    calendar.putExtra("from", "collect");
                }
                startActivity(calendar);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            //搜索
            case R.id.iv_main_search:
                MobclickAgent.onEvent(mainAct, "点击搜索按钮");
                Intent search = new Intent(mainAct, SearchActivity.class);
                startActivity(search);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            //个人中心
            case R.id.main_user:
                MobclickAgent.onEvent(mainAct, "点击会员LOGO");
                // AccountActivity gets the host activity through a static field before it is
                // started. Opening the account screen also hides the top notice tip.
                AccountActivity.activity = mainAct;
                mainTopNoticeAnimator.showTopTip(false);
                Intent it2 = new Intent(mainAct, AccountActivity.class);
                startActivity(it2);
                mainAct.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_not_change);
                break;

            //编辑-- 切换
            case R.id.multiple_actions:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                HashMap<String, String> editMap = new HashMap<>();
                editMap.put("type", "首页");
                MobclickAgent.onEvent(mainAct, "点击浮纽记事", editMap);
                Intent editNote = new Intent(mainAct, WebEditorActivity.class);
                editNote.putExtra("isNew", true);
                startActivity(editNote);
                break;
            //主题 -- 模板
            case R.id.iv_template:
                HashMap<String, String> themeMap = new HashMap<>();
                themeMap.put("type", "首页");
                MobclickAgent.onEvent(mainAct, "点击浮纽新建", themeMap);
                // Opens the theme panel, and the first time it is opened also shows the shortcut
                // guide bubble.
                layoutMainTheme.showChangeLayout(true);
                setShortcutBubble();
                break;
            //主题 -- 更多（查看全部主题）
            case R.id.iv_theme_more:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                Intent intent_more = new Intent(mainAct, ThemeSelectActivity.class);
                startActivity(intent_more);
                break;
            //主题 -- 图片故事
            case R.id.tv_theme_story:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                // Each theme entry passes a base theme name and the string held in its view's tag.
                // The same tag is used by onLongClick to find the theme for a shortcut.
                loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) tv_theme_story.getTag());
                break;
            //主题 -- 日记
            case R.id.tv_theme_diary:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                loadThemeHelper.goToEditTheme("DiaryTheme", (String) tv_theme_diary.getTag());
                break;
            //主题 -- 待办
            case R.id.tv_theme_to_do_list:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                loadThemeHelper.goToEditTheme("TodoTheme", (String) tv_theme_to_do_list.getTag());
                break;
            //主题 -- 卡片
            case R.id.tv_theme_card:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                loadThemeHelper.goToEditTheme("CardTheme", (String) tv_theme_card.getTag());
                break;
            //主题 -- 倒数日
            case R.id.tv_theme_number:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                loadThemeHelper.goToEditTheme("CountDownTheme", (String) tv_theme_number.getTag());
                break;
            //主题 -- 美文
            case R.id.tv_theme_article:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                loadThemeHelper.goToEditTheme("IndesignTheme", (String) tv_theme_article.getTag());
                break;
            //漂流瓶
            case R.id.iv_main_bottle:
                if (!CommUtils.isCheckClickTime()) {
                    return;
                }
                MobclickAgent.onEvent(mainAct, "点击漂流瓶按钮");
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // The bottle page needs a real account and a network, and shows a toast explaining
                // which one is missing.
                if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
                    ToastUtil.makeText(mainAct, R.string.used_it_after_login);
                    return;
                }
                if (!CommUtils.hasInternet()) {
                    ToastUtil.makeText(mainAct, R.string.used_it_after_have_net);
                    return;
                } else {
                    Intent intent1 = new Intent(mainAct, WebViewActivity.class);
                    intent1.putExtra("dataUrl", NetManager.pageUrl("bottle_share/index.php"));
                    intent1.putExtra("dataTitle", getResources().getString(R.string.title_scoop_bottle));
                    // Setting the package keeps the intent inside this app.
                    intent1.setPackage(mainAct.getPackageName());
                    startActivity(intent1);
                    mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
                break;

            //点击扫描二维码
            case R.id.iv_favorite_scan_code:
                Intent code = new Intent(mainAct, CodeScannerActivity.class);
                // Started from the activity, so the scan result comes back to the activity's
                // onActivityResult with request code 10005, not to this fragment.
                mainAct.startActivityForResult(code, 10005);
                break;
            //点击添加到收藏
            case R.id.iv_favorite:
                UserInfo info = UserManager.getInstance().getUserInfo();
                // Guests are ignored without a message. onPageSelected also hides this entry for
                // them.
                if (info == null || info.userid.equals(CommUtils.getDeviceId())) {
                    return;
                }
                Intent favorite = new Intent(getActivity(), CollectionAssistantActivity.class);
                getActivity().startActivity(favorite);
                break;
            default:
                break;
        }
    }

    /**
     * Picture story themes go to the multi-photo picker with story and multi-select flags and the
     * current system theme. Every other theme opens the template editor as a new note. Both use
     * empty notebook and tag names.
     */
    private void loadThemeSuccess(String baseThemeName, String themeName) {
        //美图故事
        if ("PictureStoryOne".equals(themeName)) {
            Intent it = new Intent(mainAct, PhotoMutiSelectActivity.class);
            it.putExtra("baseThemeName", baseThemeName);
            it.putExtra("themeName", themeName);
            it.putExtra("editorNewAddForNotebookList", "");
            it.putExtra("tagName", "");
            it.putExtra("isStory", true);
            it.putExtra("moreSelect", true);
            it.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
            it.setPackage(mainAct.getPackageName());
            startActivity(it);
        } else {
            Intent it = new Intent(mainAct, WebTemplateEditActivity.class);
            it.putExtra("isNew", true);
            it.putExtra("baseThemeName", baseThemeName);
            it.putExtra("themeName", themeName);
            it.putExtra("editorNewAddForNotebookList", "");
            it.putExtra("tagName", "");
            it.setPackage(mainAct.getPackageName());
            startActivity(it);
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The theme panel is closed when leaving, so it is not still open when the user comes
        // back.
        if (layoutMainTheme.getIsOpenChangeLayout()) {
            layoutMainTheme.showChangeLayout(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pull and sync receivers are released every time the fragment stops. The next refresh
        // passes new callbacks to them through refreshListener.
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapDrawable != null) {
            if (!bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
                bitmapDrawable = null;
            }
        }
        try {
            if (dataConnection != null) {
                mainAct.unbindService(dataConnection);
                if (dataConnection.dataBinder != null) {
                    dataConnection.dataBinder.stopLocation();
                }
            }
        } catch (Exception e) {
            mainAct.finish();
        }
        if (mBubbleReceiver != null) {
            try {
                mainAct.unregisterReceiver(mBubbleReceiver);
            } catch (Exception e) {
                mainAct.finish();
                mBubbleReceiver = null;
            }
        }
        unregisterReceiver();
        unRegisterNoticeReceiver();
    }

    /**
     * Stops the spinner on the UI thread. It then unregisters the shared static pull and sync
     * receivers only while their register flags are set, clearing each flag after. If the pull
     * receiver throws IllegalArgumentException, the method returns without touching the sync
     * receiver.
     */
    private void unregisterReceiver() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        });
        if (DoPullDataReceiver.receiver != null && DoPullDataReceiver.receiver.getRegisteFlag()) {
            try {
                mainAct.unregisterReceiver(DoPullDataReceiver.receiver);
                DoPullDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");
        }
        if (DoSyncDataReceiver.receiver != null && DoSyncDataReceiver.receiver.getRegisteFlag()) {
            try {
                mainAct.unregisterReceiver(DoSyncDataReceiver.receiver);
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }
    }

    @Override
    protected void setEditingTopUI(Boolean editing) {
        super.setEditingTopUI(editing);
        if (editing) {
            if (tv_main_sync_tip.getVisibility() == View.VISIBLE) {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
            rl_editing_top.setVisibility(View.VISIBLE);
            viewPager.setScanScroll(false);
            isShowPageChangeIcon = false;
            isNotebookMoving = true;

            //编辑-- 切换
            multiple_actions.setVisibility(View.GONE);
            //主题 -- 模板
            iv_template.setVisibility(View.GONE);
            iv_scan_code.setVisibility(View.GONE);
            iv_favorite.setVisibility(View.GONE);
            if (memoFragment != null && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(false);
            }
            if (collectFragment != null && collectFragment.mSwipeRefresh != null) {
                collectFragment.mSwipeRefresh.setEnabled(false);
            }
            if(shortCutFragment != null && shortCutFragment.swipeRefreshLayout != null){
                shortCutFragment.swipeRefreshLayout.setEnabled(false);
            }
        } else {
            rl_editing_top.setVisibility(View.GONE);
            viewPager.setScanScroll(true);
            isShowPageChangeIcon = true;
            isNotebookMoving = false;
            viewPager.setCurrentItem(viewPager.getCurrentItem());
            // getItem returns the exact instance in the list, so the identity checks below show
            // whether favorites is the page now shown.
            Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
            if (collectFragment != null && collectFragment != fragment) {
                multiple_actions.setVisibility(View.VISIBLE);
                iv_template.setVisibility(View.VISIBLE);
            } else if (collectFragment != null && collectFragment == fragment) {
                iv_scan_code.setVisibility(View.VISIBLE);
                if (FavoriteManager.getTotalNum() == 0) {
                    iv_favorite.setVisibility(View.VISIBLE);
                }
            }
            if (memoFragment != null && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(true);
            }
            if (collectFragment != null && collectFragment.mSwipeRefresh != null) {
                collectFragment.mSwipeRefresh.setEnabled(true);
            }
            if(shortCutFragment != null && shortCutFragment.swipeRefreshLayout != null){
                shortCutFragment.swipeRefreshLayout.setEnabled(true);
            }
            checkNoteSync();
        }
    }

    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.multiple_actions) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "笔记");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            showShortcutDialog(R.string.shortcut_name_add_note, "com.weldario.app.EDITNOTE",
                    R.mipmap.launcher_add_note, false, null, R.string.shortcut_notebook_add, "shortcut_notebook");
        }
        if (v.getId() == R.id.tv_theme_story) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "图片故事");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_story.getTag());
        }
        if (v.getId() == R.id.tv_theme_diary) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "日记");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_diary.getTag());
        }
        if (v.getId() == R.id.tv_theme_to_do_list) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "Todo");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_to_do_list.getTag());
        }
        if (v.getId() == R.id.tv_theme_card) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "卡片");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_card.getTag());
        }
        if (v.getId() == R.id.tv_theme_number) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "倒数日");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_number.getTag());
        }
        if (v.getId() == R.id.tv_theme_article) {
            HashMap<String, String> editMap = new HashMap<>();
            editMap.put("type", "美文");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", editMap);
            themeShortcut((String) tv_theme_article.getTag());
        }
        return true;
    }

    /**
     * Asks for confirmation and then sends the launcher INSTALL_SHORTCUT broadcast, with the label
     * from name, the icon resource and duplicate set to false. The inner intent targets this
     * package with the given action and an init flag. Theme shortcuts also carry the theme id,
     * letter paper, new-note and story extras so the editor opens on that theme.
     */
    private void showShortcutDialog(final int name, final String action, final int icon, final boolean isTheme, final ThemeInfo themeInfo, int content, final String shortCutTag) {
        final Resources resources = getActivity().getResources();
        ShortcutHelper.add2OppoWhiteList(getActivity(), 5201314);
        MaterialDialog.Builder mdialog = new MaterialDialog.Builder(getActivity());
        mdialog.title(resources.getString(R.string.shortcut_add_to_desktop))
                .content(resources.getString(content))
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.light_blue))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.light_grey_white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        // 快捷方式的标题
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, resources.getString(name));
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), icon));
                        intent.putExtra("duplicate", false);
                        Intent intentShortCut = new Intent();
                        intentShortCut.setPackage(getActivity().getPackageName());
                        intentShortCut.setAction(action);
                        intentShortCut.putExtra("init", true);
                        if (isTheme && themeInfo != null) {
                            intentShortCut.putExtra("isNew", true);
                            intentShortCut.putExtra("baseThemeName", themeInfo.theme_id);
                            intentShortCut.putExtra("themeName", themeInfo.letter_paper);
                            intentShortCut.putExtra("editorNewAddForNotebookList", "");
                            intentShortCut.putExtra("tagName", "");
                            intentShortCut.putExtra("isStory", true);
                        }
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentShortCut);
                        mainAct.sendBroadcast(intent);
                        Log.d("shortcut_create", "SHORTCUT_CREATED_SUCCESS, IS_THEME:" + isTheme);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        // The dialog is built and shown at once. Its buttons dismiss it, and only the positive
        // button sends the broadcast.
        shortcutDialog = mdialog.build();
        shortcutDialog.show();
    }


    /**
     * Loads the theme list in the background and posts CREATE_SHORTCUT for each theme whose
     * letter_paper equals the tag value. Two matching themes would open two dialogs; an empty or
     * null list does nothing.
     */
    private void themeShortcut(final String letter_paper) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ThemeInfo> themeInfoList = TemplateManager.getThemeList(getContext());
                if (themeInfoList == null || themeInfoList.size() <= 0) {
                    return;
                }
                for (ThemeInfo info : themeInfoList) {
                    if (info.letter_paper.equals(letter_paper)) {
                        sendMainHandlerMessage(CREATE_SHORTCUT, info);
                    }
                }

            }
        });
    }

    /**
     * Each boolean extra asks for one guide bubble, but it is shown only when the named page is
     * current: notebook and theme on the memo page, collect on favorites. All the bubbles share
     * iv_collect_guide, so if one intent asks for several, the last one shown replaces the image
     * and click handler of the others.
     */
    public class BubbleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bubble = intent.getBooleanExtra("notebook", false);
            if (bubble) {
                if (currentPage.equals("diary")) {
                    setBubble();
                }
            }
            boolean collect = intent.getBooleanExtra("collect", false);
            if (collect) {
                if (currentPage.equals("collect")) {
                    setCollectBubble();
                }
            }
            boolean theme = intent.getBooleanExtra("theme", false);
            if (theme) {
                if (currentPage.equals("diary")) {
                    setThemeIconBubble();
                }
            }

        }
    }

    /**
     * Listens for the animal_notice action. The receiver is kept in a field so
     * unRegisterNoticeReceiver can release it.
     */
    private void registerNoticeReceiver() {
        noticeAnimalReceiver = new NoticeAnimalReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weldario.mark.app.animal_notice");
        mainAct.registerReceiver(noticeAnimalReceiver, intentFilter);
    }

    /**
     * Unregisters the notice receiver if one was made. Any exception from unregistering is caught
     * and ignored.
     */
    public void unRegisterNoticeReceiver() {
        if (noticeAnimalReceiver != null) {
            try {
                mainAct.unregisterReceiver(noticeAnimalReceiver);
                mBubbleReceiver = null;
            } catch (Exception e) {
                mBubbleReceiver = null;
            }
        }
    }

    /**
     * Only a "notice" type shows the top tip and the notice red point. It does nothing before
     * onViewCreated has built the animator.
     */
    public class NoticeAnimalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notice = intent.getStringExtra("type");
            if ("notice".equals(notice)) {
                if (mainTopNoticeAnimator != null) {
                    mainTopNoticeAnimator.showTopTip(true);
                    mainTopNoticeAnimator.showRedPoint(iv_notice_red_point);
                }

            }
        }
    }

    /**
     * Updates the title, floating buttons, top icons and favorites entries for the selected page,
     * and saves the page name to current_page for getShortCutData. With three pages, positions 0,
     * 1 and 2 are shortcut, diary and collect; with two, 0 and 1 are diary and collect. In editing
     * mode nothing runs.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (isShowPageChangeIcon) {
                if (fragmentAdapter.getCount() > 2) {
                    if (position == 0) {
                        tv_tag_name.setText(getResources().getString(R.string.my_shortcut));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        //右边不显示图标按钮
                        hideIcon();
                        currentPage = "short";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);
                    } else if (position == 1) {
                        tv_tag_name.setText(getResources().getString(R.string.title_note2));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        showIcon();
                        currentPage = "diary";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);
                    } else {
                        tv_tag_name.setText(getResources().getString(R.string.title_collect2));
                        multiple_actions.setVisibility(View.GONE);
                        iv_template.setVisibility(View.GONE);
                        showIcon();
                        currentPage = "collect";
                        // Scanning and adding favorites need a real account. The add entry also
                        // shows only while FavoriteManager reports no favorites.
                        UserInfo info = UserManager.getInstance().getUserInfo();
                        if (info != null && !info.userid.equals(CommUtils.getDeviceId())) {
                            iv_scan_code.setVisibility(View.VISIBLE);
                            if (FavoriteManager.getTotalNum() == 0) {
                                iv_favorite.setVisibility(View.VISIBLE);
                            } else {
                                iv_favorite.setVisibility(View.GONE);
                            }
                        } else {
                            iv_favorite.setVisibility(View.GONE);
                            iv_scan_code.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //日记
                    if (position == 0) {
                        tv_tag_name.setText(getResources().getString(R.string.title_note));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        currentPage = "diary";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);
                    } else if (position == 1) {
                        tv_tag_name.setText(getResources().getString(R.string.title_collect));
                        multiple_actions.setVisibility(View.GONE);
                        iv_template.setVisibility(View.GONE);
                        currentPage = "collect";
                        UserInfo info = UserManager.getInstance().getUserInfo();
                        if (info != null && !info.userid.equals(CommUtils.getDeviceId())) {
                            iv_scan_code.setVisibility(View.VISIBLE);
                            if (FavoriteManager.getTotalNum() == 0) {
                                iv_favorite.setVisibility(View.VISIBLE);
                            } else {
                                iv_favorite.setVisibility(View.GONE);
                            }
                        } else {
                            iv_favorite.setVisibility(View.GONE);
                            iv_scan_code.setVisibility(View.GONE);
                        }
                    }

                }
                CommUtils.savePreference("current_page", currentPage);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Holds the caller's list by reference, so later changes to mTabContents change what the pager
     * sees, up to the next notifyDataSetChanged.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> list = new ArrayList<>();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Besides swapping the list, it sets the header title from the list size: the shortcut
         * title for three pages and the note title for two. It then tells the pager to reload.
         */
        public void setFragment(ArrayList<Fragment> list) {
            this.list = list;
            if (list.size() > 2) {
                tv_tag_name.setText(getResources().getString(R.string.my_shortcut));
            } else {
                tv_tag_name.setText(getResources().getString(R.string.title_note));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on each
            // notifyDataSetChanged. This is needed because the same fragment instances move to new
            // positions when the shortcut page is added or removed.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
