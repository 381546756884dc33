/*
 * Lists collected items in a ListView with pull-to-refresh and a load-more footer. A long press
 * switches to multi-select mode with a bar of delete, tag and notebook actions. Intent extras are
 * stored in public fields before CollectController is built. Select mode is held in the static
 * CollectListViewAdapter.isSelectModel flag. showLongClickListAdapter turns it on, and
 * exitSelectModel turns it off and resets the adapter's selection. checkNoteSync runs on resume
 * and when select mode ends, and sets a tip line from login state, network state and the unsynced
 * count.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.CollectController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.UserManager;

public class CollectActivity extends BaseActivity {
    // 标签名
    public String mTagName;
    // 笔记Data
    public BaseDataInfo mDataInfo;
    // 是否为从日历列表进入
    public boolean isFromTime = false;
    public boolean isFromTag = false;
    public boolean isFromNotebook = false;
    /**
     * Stays at -1 when the "timeMillisFromCalendar" extra is absent.
     */
    public long mTimeFromCalendar = -1;
    /**
     * Number of selected items shown in the select bar title. It is set to 1 when select mode
     * starts.
     */
    public int selectCount = 0;

    private static String TAG = CollectActivity.class.getSimpleName();

    public LinearLayout footer_list_more;
    // 加载更多控件
    public View mLoadMoreView;
    public TextView tv_load_more;
    public ProgressBar pb_load_progress;

    public RelativeLayout rl_no_data_tip;
    public TextView tv_collect_no_tip_login;
    public TextView tv_collect_no_tip;
    public TextView tv_main_title;

    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView main_listview;
    public TextView tv_note_sync_tip;
    public TextView tv_select_count;
    public RelativeLayout rl_select_bar;
    public ImageView iv_main_all_delete;
    public ImageView iv_main_all_tag;
    public ImageView iv_main_all_book;
    public LinearLayout ll_tag_and_delete;
    public ImageView pic_bubble;
    public CollectListViewAdapter collectListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collect);
        // The refresh flag is cleared on creation, so a request left over from before does not
        // trigger a second refresh in the first onResume.
        YinjiApplication.should_load_collect_again = false;
        mTimeFromCalendar = getIntent().getLongExtra("timeMillisFromCalendar", -1);
        mTagName = getIntent().getStringExtra("tag");
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");
        initView();
        initListView();
        initAddMoreView();
        baseController = new CollectController(CollectActivity.this);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The top back arrow closes the screen, while this back text only leaves select mode.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectModel();
            }
        });
        rl_no_data_tip = (RelativeLayout) findViewById(R.id.rl_no_data_tip);
        tv_collect_no_tip_login = (TextView) findViewById(R.id.tv_collect_no_tip_login);
        tv_collect_no_tip = (TextView) findViewById(R.id.tv_collect_no_tip);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        main_listview = (ListView) findViewById(R.id.main_listview);
        tv_note_sync_tip = (TextView) findViewById(R.id.tv_note_sync_tip);
        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        rl_select_bar = (RelativeLayout) findViewById(R.id.rl_select_bar);
        iv_main_all_delete = (ImageView) findViewById(R.id.iv_main_all_delete);
        iv_main_all_tag = (ImageView) findViewById(R.id.iv_main_all_tag);
        iv_main_all_book = (ImageView) findViewById(R.id.iv_main_all_book);
        ll_tag_and_delete = (LinearLayout) findViewById(R.id.ll_tag_and_delete);
        pic_bubble = (ImageView) findViewById(R.id.pic_bubble);
    }

    private void initListView() {
        collectListViewAdapter = new CollectListViewAdapter(CollectActivity.this);
        main_listview.setAdapter(collectListViewAdapter);
        // The same grey is passed for every spinner colour, so the refresh indicator never changes
        // colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.deep_grey, R.color.deep_grey, R.color.deep_grey, R.color.deep_grey);
    }

    private void initAddMoreView() {
        // Inflated with no parent because the ListView takes it as a footer and supplies its
        // layout params.
        mLoadMoreView = LayoutInflater.from(this).inflate(R.layout.footer_list_more, null);
        footer_list_more = (LinearLayout) mLoadMoreView.findViewById(R.id.footer_list_more);
        //处理加载更多布局
        tv_load_more = (TextView) mLoadMoreView.findViewById(R.id.tv_load_more);
        pb_load_progress = (ProgressBar) mLoadMoreView.findViewById(R.id.pb_load_progress);
        main_listview.addFooterView(mLoadMoreView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While selecting, Back leaves select mode and skips super, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && CollectListViewAdapter.isSelectModel) {
            exitSelectModel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showLongClickListAdapter(int position) {
        // The long-pressed position is the first selection, which is why selectCount starts at 1.
        collectListViewAdapter.getIsSelected().put(position, true);
        CollectListViewAdapter.isSelectModel = true;
        selectCount = 1;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 100} means no delay, then a 100 ms buzz. Repeat -1 means it plays once.
        vibrator.vibrate(new long[]{0, 100}, -1);
        rl_select_bar.setVisibility(View.VISIBLE);
        // Pull-to-refresh is disabled and the sync tip is hidden, so the select bar replaces them
        // while selecting.
        swipeRefreshLayout.setEnabled(false);
        tv_note_sync_tip.setVisibility(View.GONE);
        ll_tag_and_delete.setVisibility(View.VISIBLE);
        showSelectTitleCount();
        collectListViewAdapter.notifyDataSetChanged();
    }

    public void exitSelectModel() {
        // checkNoteSync runs first to bring back the sync tip that select mode hid.
        checkNoteSync();
        ll_tag_and_delete.setVisibility(View.GONE);
        rl_select_bar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        CollectListViewAdapter.isSelectModel = false;
        // The adapter resets its selection data before it is redrawn in normal mode.
        collectListViewAdapter.initDataSelect();
        collectListViewAdapter.notifyDataSetChanged();
    }

    public void showSelectTitleCount() {
        // selected_count is formatted with selectCount; for example, 3 selected items fills the
        // string with 3.
        tv_select_count.setText(getResources().getString(R.string.selected_count, selectCount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNoteSync();
        // The flag is consumed only once. A refresh is posted as a REFRESH_OK message, then the
        // flag is cleared.
        if (YinjiApplication.should_load_collect_again) {
            sendMainHandlerMessage(CollectController.REFRESH_OK, null);
            YinjiApplication.should_load_collect_again = false;
        }
        // Coming back to this screen always drops an active selection.
        if (CollectListViewAdapter.isSelectModel) {
            exitSelectModel();
        }
    }

    public boolean isLogin() {
        // A user counts as logged in only if user info exists and its userid differs from the
        // device ID, so an account keyed by the device ID counts as logged out.
        return UserManager.getInstance().getUserInfo() != null && !UserManager.getInstance().getUserInfo().userid
                .equals(CommUtils.getDeviceId());
    }

    /**
     * Picks the tip from login state, network state and the unsynced count. For example, 3
     * unsynced items while logged out shows the logged-out text with 3. Logged in and offline
     * shows the no-network text. Logged in and online shows the sync-and-pull text. A count of 0
     * hides the tip in every case.
     */
    public void checkNoteSync() {
        int count = UserManager.getInstance().getUnSyncCount();
        if (!isLogin()) {
            tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_login));
            if (count > 0) {
                tv_note_sync_tip.setVisibility(View.VISIBLE);
                tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_login_and_not_sync, count));
            } else {
                tv_note_sync_tip.setVisibility(View.GONE);
            }
        } else {
            if (!CommUtils.hasInternet()) {
                if (count > 0) {
                    tv_note_sync_tip.setVisibility(View.VISIBLE);
                    tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_net_and_not_sync, count));
                } else {
                    tv_note_sync_tip.setVisibility(View.GONE);
                }
            } else {
                if (count > 0) {
                    tv_note_sync_tip.setVisibility(View.VISIBLE);
                    tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_sync_and_pull, count));
                } else {
                    tv_note_sync_tip.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setBubble() {
        // The guide bubble appears only once: the preference defaults to true and is saved as
        // false right away, so later calls skip it.
        if (CommUtils.getPreferenceBoolean("notebookBubble_favorite_operate_guide", true)) {
            pic_bubble.setVisibility(View.VISIBLE);
            pic_bubble.setImageResource(R.mipmap.pic_bubble_favorite_list_operate);
            CommUtils.savePreference("notebookBubble_favorite_operate_guide", false);
            pic_bubble.setOnClickListener(new View.OnClickListener() {
                private int count = 0;

                @Override
                public void onClick(View v) {
                    // Only the first tap hides the bubble. Later taps just increase count.
                    if (count == 0) {
                        pic_bubble.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }
    }
}
