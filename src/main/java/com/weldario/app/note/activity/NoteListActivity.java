/*
 * Hosts a note list that shows the same notes either as a plain ListView or as a two-column
 * staggered RecyclerView, and lets the user open a theme editor to create a new note. onCreate
 * reads optional calendar, tag and notebook extras, finds all views, sets up both lists, then
 * creates a NoteListController and, by reflection, a second controller class named after the app
 * package. Many public fields hold paging, selection and filter state that these controllers and
 * the adapters work with. A long press enters selection mode, which swaps the toolbar for a
 * selection bar. Back, onResume and the back text leave selection mode and clear the chosen items.
 */
package com.weldario.app.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.adapter.MainNoteListViewAdapter;
import com.weldario.app.note.adapter.MainRecycleViewAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.controller.NoteListController;
import com.weldario.app.note.listener.OnRecyclerViewScrollListener;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import java.util.ArrayList;

public class NoteListActivity extends BaseActivity {

    /**
     * Message codes. REFRESH_OK is passed to sendMainHandlerMessage in onResume; the others are
     * fixed values for the same kind of dispatch.
     */
    public static final int INIT_DATA_FROM_MORE = 1002;
    public static final int INIT_DATA_FROM_RESUME = 1001;
    public static final int GET_DATA_OK = 1102;
    public static final int NO_MORE_DATA = 1103;// 没有更多数据了
    public static final int REFRESH_OK = 1104;// 更新数据了
    public static final int RECYLER_LONG_CLICK = 1105;//长按select
    public static final int LIST_LONG_CLICK = 1106;//长按select
    public static final int REPLACE_DATA = 1107;//替换数据
    public static final int DELETE_SUCCESS = 1108;//删除成功
    public static final int PAGE_SIZE = 1140;

    /**
     * Paging and position state, together with the data list below, is public and is not updated
     * anywhere in this class.
     */
    public int current_page_number = 0;
    public int last_page_number = 0;
    public int lastItem = 0;
    public int currentPosition = 0;
    public ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();
    public boolean isGetData = false;
    /**
     * Filter flags are not set in this class; loadThemeSuccess reads them to decide which creation
     * extras to forward.
     */
    public boolean isDataRequestable = false;//another page may follow
    public boolean isSelectModel = false;
    public boolean isFromTime = false;//来自日历
    public boolean isFromTag = false;//来自标签
    public boolean isFromNotebook = false;//来自笔记本
    /**
     * Stays -1 when the launching intent carries no "timeMillisFromCalendar" extra.
     */
    public long mTimeFromCalendar = -1;//来自日历选择的日期
    public String mTagName;//来自标签的标签名
    /**
     * loadThemeSuccess casts this to NoteBookInfo when isFromNotebook is true, so in that case it
     * must hold a NoteBookInfo.
     */
    public BaseDataInfo mDataInfo; //从笔记本或者点击新增进来的数据

    public ListView main_listview;
    public RecyclerView main_recycler_view;
    public TextView tv_main_title;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView multiple_actions;
    public View mLoadMoreView;
    public LinearLayout footer_list_more;
    public TextView tv_load_more;
    public ProgressBar pb_load_progress;
    public StaggeredGridLayoutManager layoutManager;
    public MainRecycleViewAdapter mainRecycleViewAdapter;
    public MainNoteListViewAdapter mainNoteListViewAdapter;
    public CheckBox main_change_list;
    public TextView tv_selectAll;
    public ImageView iv_template;
    public ImageView iv_main_sort;
    public TextView tv_note_sync_tip;
    public LinearLayout tv_no_data_tip;
    public TextView tv_tip_content;
    public TextView tv_tip_type_name;
    public TextView tv_select_count;
    /**
     * Set to 1 when selection mode starts, because a long press has already selected one item.
     */
    public int selectCount = 0;
    public OnRecyclerViewScrollListener onRecyclerViewScrollListener;

    public LinearLayout ll_tag_and_delete;
    public RelativeLayout rl_select_bar;
    public ImageView iv_main_all_delete;
    public ImageView iv_main_all_tag;
    public ImageView iv_main_all_book;
    public ImageView iv_main_all_shortcut;
    public LoadThemeHelper loadThemeHelper;
    /**
     * Holds the scroll listener's loading flag while selection mode forces it to true. It starts
     * as true, so exiting selection mode when no listener was present on entry restores true.
     */
    private boolean isLoadingMore = true;

    public TextView tv_theme_story;
    public TextView tv_theme_diary;
    public TextView tv_theme_to_do_list;
    public TextView tv_theme_card;
    public TextView tv_theme_number;
    public TextView tv_theme_article;
    public TextView tv_sort_create_time;
    public TextView tv_sort_modify_time;
    public TextView tv_sort_title;
    public ImageView iv_bubble;
    public ValueAnimatorHelper layoutMainTheme;
    public ValueAnimatorHelper layoutMainSort;
    public ImageView iv_theme_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated views pick it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // Cleared on creation; onResume triggers a refresh only if something sets this flag again
        // later.
        YinjiApplication.should_load_note_again = false;
        setContentView(R.layout.act_note_list);
        loadThemeHelper = new LoadThemeHelper(this);
        mTimeFromCalendar = getIntent().getLongExtra("timeMillisFromCalendar", -1);
        mTagName = getIntent().getStringExtra("tag");
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");
        // initView must run first, because the list setup methods use views it finds. initListView
        // runs before initAddMoreView, so the footer is added after the adapter is set.
        initView();
        initRecycleView();
        initListView();
        initAddMoreView();
        baseController = new NoteListController(this);
        // The second controller is loaded from the app package name plus
        // ".controller.NoteListController" and needs a constructor taking this activity. If the
        // class or constructor is missing, the exception is printed and only baseController is
        // used.
        String pkgName = getPackageName();
        if (!pkgName.equals("")) {
            try {
                Class clazz = Class.forName(pkgName.concat(".controller.NoteListController"));
                Object objClass = clazz.getConstructor(NoteListActivity.class).newInstance(this);
                otherControllers.add((BaseController) objClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The back icon closes the activity. The back text only leaves selection mode.
     */
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRecyleSelectModel();
            }
        });
        main_recycler_view = (RecyclerView) findViewById(R.id.main_recycler_view);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        main_change_list = (CheckBox) findViewById(R.id.main_change_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        main_listview = (ListView) findViewById(R.id.main_listview);
        tv_selectAll = (TextView) findViewById(R.id.tv_selectAll);
        multiple_actions = (ImageView) findViewById(R.id.multiple_actions);
        iv_template = (ImageView) findViewById(R.id.iv_template);
        iv_main_sort = (ImageView) findViewById(R.id.iv_main_sort);
        tv_note_sync_tip = (TextView) findViewById(R.id.tv_note_sync_tip);
        tv_no_data_tip = (LinearLayout) findViewById(R.id.tv_no_data_tip);
        tv_tip_content = (TextView) findViewById(R.id.tv_tip_content);
        tv_tip_type_name = (TextView) findViewById(R.id.tv_tip_type_name);
        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        rl_select_bar = (RelativeLayout) findViewById(R.id.rl_select_bar);
        iv_main_all_delete = (ImageView) findViewById(R.id.iv_main_all_delete);
        iv_main_all_tag = (ImageView) findViewById(R.id.iv_main_all_tag);
        iv_main_all_book = (ImageView) findViewById(R.id.iv_main_all_book);
        iv_main_all_shortcut = (ImageView) findViewById(R.id.iv_main_all_shortcut);
        ll_tag_and_delete = (LinearLayout) findViewById(R.id.ll_tag_and_delete);

        LinearLayout layout_main_theme = (LinearLayout) findViewById(R.id.layout_main_theme);
        LinearLayout layout_main_sort = (LinearLayout) findViewById(R.id.layout_main_sort);
        View view_main_theme_bg = findViewById(R.id.view_main_theme_bg);
        View view_main_sort_bg = findViewById(R.id.view_main_sort_bg);

        iv_theme_more = (ImageView) findViewById(R.id.iv_theme_more);
        tv_theme_story = (TextView) findViewById(R.id.tv_theme_story);
        tv_theme_diary = (TextView) findViewById(R.id.tv_theme_diary);
        tv_theme_to_do_list = (TextView) findViewById(R.id.tv_theme_to_do_list);
        tv_theme_card = (TextView) findViewById(R.id.tv_theme_card);
        tv_theme_number = (TextView) findViewById(R.id.tv_theme_number);
        tv_theme_article = (TextView) findViewById(R.id.tv_theme_article);

        iv_bubble = (ImageView) findViewById(R.id.iv_bubble);

        tv_sort_create_time = (TextView) findViewById(R.id.tv_sort_create_time);
        tv_sort_modify_time = (TextView) findViewById(R.id.tv_sort_modify_time);
        tv_sort_title = (TextView) findViewById(R.id.tv_sort_title);
        // Each helper pairs a panel with its background view. onPause and onKeyDown query and
        // close them through getIsOpenChangeLayout and showChangeLayout.
        layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_main_theme_bg);
        layoutMainSort = new ValueAnimatorHelper(layout_main_sort, view_main_sort_bg);
    }

    private void initListView() {
        mainNoteListViewAdapter = new MainNoteListViewAdapter(this);
        main_listview.setAdapter(mainNoteListViewAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_top_color, R.color.main_top_color,
                R.color.main_top_color, R.color.main_top_color);
    }

    private void initRecycleView() {
        mainRecycleViewAdapter = new MainRecycleViewAdapter(this);
        main_recycler_view.setHasFixedSize(true);
        // Two columns, laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        main_recycler_view.setLayoutManager(layoutManager);
        main_recycler_view.setAdapter(mainRecycleViewAdapter);
        //解决当item刷新的时候闪一下的问题
        ((SimpleItemAnimator) main_recycler_view.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }

    private void initAddMoreView() {
        // Inflated with no parent. It serves as the ListView footer, whose text and progress bar
        // are kept in fields.
        mLoadMoreView = LayoutInflater.from(this).inflate(
                R.layout.footer_list_more, null);
        footer_list_more = (LinearLayout) mLoadMoreView
                .findViewById(R.id.footer_list_more);
        tv_load_more = (TextView) mLoadMoreView.findViewById(R.id.tv_load_more);
        pb_load_progress = (ProgressBar) mLoadMoreView
                .findViewById(R.id.pb_load_progress);
        main_listview.addFooterView(mLoadMoreView);
    }

    /**
     * These three shortcuts pass a base theme and a concrete theme name to LoadThemeHelper, which
     * presumably reports back through loadThemeSuccess.
     */
    public void goToPicStoryTheme() {
        loadThemeHelper.goToEditTheme("PictureStoryTheme", "PictureStoryOne");
    }

    public void goToDiaryTheme() {
        loadThemeHelper.goToEditTheme("DiaryTheme", "DiaryOne");
    }

    public void goToArticleTheme() {
        loadThemeHelper.goToEditTheme("IndesignTheme", "IndesignOne");
    }

    /**
     * "PictureStoryOne" starts with the multi-photo picker in story mode, carrying the current
     * system theme. Every other theme opens WebTemplateEditActivity as a new note. Both receive
     * the theme names, and each filter flag that is set adds its own creation extra.
     */
    public void loadThemeSuccess(String baseThemeName, String themeName) {
        Intent intent;
        if ("PictureStoryOne".equals(themeName)) {
            intent = new Intent(this, PhotoMutiSelectActivity.class);
            intent.putExtra("isStory", true);
            intent.putExtra("moreSelect", true);
            intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
        } else {
            intent = new Intent(this, WebTemplateEditActivity.class);
            intent.putExtra("isNew", true);
        }
        intent.putExtra("baseThemeName", baseThemeName);
        intent.putExtra("themeName", themeName);
        if (isFromNotebook) {
            // Throws ClassCastException if mDataInfo is not a NoteBookInfo.
            intent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo) mDataInfo).dataId);
        }
        if (isFromTag) {
            intent.putExtra("tagName", mTagName);
        }
        if (isFromTime) {
            intent.putExtra("createTime", mTimeFromCalendar);
        }
        startActivity(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Collapses any open theme or sort panel so it is not left open when the user returns.
        if (layoutMainTheme.getIsOpenChangeLayout()) {
            layoutMainTheme.showChangeLayout(false);
        }
        if (layoutMainSort.getIsOpenChangeLayout()) {
            layoutMainSort.showChangeLayout(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer per press, in this order: bubble, theme panel, sort panel,
        // selection mode. Returning without calling super keeps the activity open. Only when none
        // of these is showing does super handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iv_bubble.getVisibility() == View.VISIBLE) {
                iv_bubble.setVisibility(View.GONE);
                return false;
            } else if (layoutMainTheme.getIsOpenChangeLayout()) {
                layoutMainTheme.showChangeLayout(false);
                return false;
            } else if (layoutMainSort.getIsOpenChangeLayout()) {
                layoutMainSort.showChangeLayout(false);
                return false;
            } else if (isSelectModel) {
                exitRecyleSelectModel();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setTipContent() {
        // Both arrays are indexed with the same position, so the "from" array must have at least
        // as many entries as the content array.
        String[] tipsFromStrings = getResources().getStringArray(R.array.tips_page_no_data_from);
        String[] tipsContentStrings = getResources().getStringArray(R.array.tips_page_no_data_content);
        // Picks an index in 0..length-1. For example, with 5 tips and random 0.73, 0.73 × 5 × 100
        // is 365, and 365 / 100 in integer math gives 3.
        int position = (int) (Math.random() * tipsContentStrings.length * 100) / 100;
        tv_tip_content.setText(tipsContentStrings[position]);
        tv_tip_type_name.setText(tipsFromStrings[position]);
    }

    /**
     * Entered from a grid long press. The pressed position is marked selected before the bar
     * shows, so the count of 1 matches. Only that item is redrawn.
     */
    public void showLongClickRecylerAdapter(int position) {
        tv_selectAll.setText(getResources().getString(R.string.all_select));
        mainRecycleViewAdapter.isSelected.put(position, true);
        showSelectModel();
        showSelectTitleCount();
        mainRecycleViewAdapter.notifyItemChanged(position);
        setBubble();
    }

    /**
     * Same flow for the list view. The list adapter has no per-item notify here, so the whole list
     * is redrawn.
     */
    public void showLongClickListAdapter(int position) {
        tv_selectAll.setText(getResources().getString(R.string.all_select));
        mainNoteListViewAdapter.getIsSelected().put(position, true);
        showSelectModel();
        showSelectTitleCount();
        mainNoteListViewAdapter.notifyDataSetChanged();
        setBubble();
    }

    /**
     * The "singleShow" preference decides which adapter holds the selection. Only that adapter's
     * selection map, selected ids and select-all flag are reset.
     */
    public void exitRecyleSelectModel() {
        exitSelectModel();
        if (CommUtils.getPreferenceBoolean("singleShow")) {
            mainNoteListViewAdapter.initDataSelect();
            mainNoteListViewAdapter.getSelectDataIds().clear();
            mainNoteListViewAdapter.notifyDataSetChanged();
            mainNoteListViewAdapter.isAllSelect = false;
        } else {
            // The grid redraws its items before its selection state is reset.
            mainRecycleViewAdapter.refreshItemChanged();
            mainRecycleViewAdapter.initDataSelect();
            mainRecycleViewAdapter.isSelectedDataIds.clear();
            mainRecycleViewAdapter.isAllSelect = false;
        }
    }

    /**
     * Undoes showSelectModel step by step: it restores the saved loading flag, hides the selection
     * bar, re-enables swipe refresh and shows the action icons. checkNoteSync then decides again
     * whether the sync tip, hidden on entry, should reappear.
     */
    private void exitSelectModel() {
        checkNoteSync();
        if (onRecyclerViewScrollListener != null) {
            onRecyclerViewScrollListener.setLoadingMore(isLoadingMore);
        }
        ll_tag_and_delete.setVisibility(View.GONE);
        rl_select_bar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        isSelectModel = false;
        multiple_actions.setVisibility(View.VISIBLE);
        iv_template.setVisibility(View.VISIBLE);
        setTempalteIconGone();
    }

    private void showSelectModel() {
        if (onRecyclerViewScrollListener != null) {
            // The listener's current value is saved before it is forced to true, so
            // exitSelectModel can put it back.
            isLoadingMore = onRecyclerViewScrollListener.isLoadingMore();
            onRecyclerViewScrollListener.setLoadingMore(true);
        }
        isSelectModel = true;
        selectCount = 1;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern means no delay, one 50 ms pulse, and -1 means it does not repeat.
        vibrator.vibrate(new long[]{0, 50}, -1);//进入多选状态
        rl_select_bar.setVisibility(View.VISIBLE);
        multiple_actions.setVisibility(View.GONE);
        tv_note_sync_tip.setVisibility(View.GONE);
        iv_template.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);//不允许刷新界面
        ll_tag_and_delete.setVisibility(View.VISIBLE);
    }

    public void showSelectTitleCount() {
        // Shows selectCount through a format string. Callers must update selectCount first.
        tv_select_count.setText(getResources().getString(R.string.selected_count, selectCount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible, so the sync tip reflects changes made in
        // other screens.
        checkNoteSync();
        if (YinjiApplication.should_load_note_again) {
            // The flag is cleared after sending, so one request produces exactly one refresh.
            sendMainHandlerMessage(REFRESH_OK, null);
            YinjiApplication.should_load_note_again = false;
        }
        // Selection mode is also left when the static flag of CollectListViewAdapter is set, so a
        // selection started through that adapter is cleared as well.
        if (isSelectModel || CollectListViewAdapter.isSelectModel) {
            exitRecyleSelectModel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases Glide's in-memory images and requests a garbage collection once this screen is
        // gone.
        GlideImageLoader.clearMemoryCache();
        System.gc();
    }

    // 检查未同步笔记条数
    public void checkNoteSync() {
        // Logged out: shows the not-logged-in count text, or hides the tip when nothing is
        // unsynced. Logged in: the network state picks between the pull text and the offline text,
        // and a count of 0 hides the tip. For example, logged in, offline and 3 unsynced notes
        // gives the offline text with 3.
        int NoteNotSync = UserManager.getInstance().getUnSyncCount();
        if (!UserManager.getInstance().isLogin()) {
            // This text is overwritten or hidden just below, depending on whether any notes are
            // unsynced.
            tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_login));
            if (NoteNotSync > 0) {
                tv_note_sync_tip.setVisibility(View.VISIBLE);
                tv_note_sync_tip.setText(getResources().getString(
                        R.string.home_page_not_login_and_not_sync, NoteNotSync));
            } else {
                tv_note_sync_tip.setVisibility(View.GONE);
            }
        } else {
            if (CommUtils.hasInternet()) {
                if (NoteNotSync > 0) {
                    tv_note_sync_tip.setVisibility(View.VISIBLE);
                    tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_sync_and_pull,
                            NoteNotSync));
                } else {
                    tv_note_sync_tip.setVisibility(View.GONE);
                }
            } else {
                if (NoteNotSync > 0) {
                    tv_note_sync_tip.setVisibility(View.VISIBLE);
                    tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_net_and_not_sync,
                            NoteNotSync));
                } else {
                    tv_note_sync_tip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A one-time hint. The preference defaults to true and is written false right after the bubble
     * is shown, so later long presses skip it.
     */
    public void setBubble() {
        if (CommUtils.getPreferenceBoolean("addIntoCustomDesktopBubble_v1", true)) {
            iv_bubble.setVisibility(View.VISIBLE);
            iv_bubble.setImageResource(R.mipmap.pic_bubble_add_note_into_custom_desktop);
            setShortCutBubbleGone();
            CommUtils.savePreference("addIntoCustomDesktopBubble_v1", Boolean.valueOf(false));
            iv_bubble.setOnClickListener(new View.OnClickListener() {
                // This counter belongs to the listener instance, so only the first tap hides the
                // bubble; later taps only increment it.
                int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_bubble.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }
    }

    /**
     * Builds a new instance of the package controller on each call and invokes its no-argument
     * setShortCutBubble. Any missing class or method is printed and ignored.
     */
    private void setShortCutBubbleGone() {
        String pkgName = getPackageName();
        if (!pkgName.equals("")) {
            try {
                Class clazz = Class.forName(pkgName.concat(".controller.NoteListController"));
                Object objClass = clazz.getConstructor(NoteListActivity.class).newInstance(this);
                clazz.getMethod("setShortCutBubble").invoke(objClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reflective pattern as above, calling setIconVisible. It runs on every exit from
     * selection mode, after iv_template has been made visible.
     */
    private void setTempalteIconGone() {
        String pkgName = getPackageName();
        if (!pkgName.equals("")) {
            try {
                Class<?> clazz = Class.forName(pkgName.concat(".controller.NoteListController"));
                Object objClass = clazz.getConstructor(NoteListActivity.class).newInstance(this);
                clazz.getMethod("setIconVisible").invoke(objClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
