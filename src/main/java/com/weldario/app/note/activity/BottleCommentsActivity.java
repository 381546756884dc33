/*
 * Shows push messages as a paged list with pull-to-refresh and load-more on scroll. initData
 * queries one page of PushManager rows on a background thread, copies each row's description from
 * its DataManager record when it has a data id, and posts the rows with their load type to the
 * main handler. processMainHandleMessage passes them to getPushInfoSuccess, which replaces or
 * appends to mPushInfoList, updates pageCount and nextPage, and refreshes the empty-state image,
 * the footer and the adapter. Tapping an item that has a URL opens it in WebViewActivity.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.adapter.PushInformationAdapter;
import com.weldario.app.note.listener.EndLessOnScrollListener;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.PushInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.PushManager;

import java.util.ArrayList;

/**
 * @Desc：漂流瓶评论
 */
public class BottleCommentsActivity extends BaseActivity {
    private ImageView iv_bg_tip;
    private RecyclerView recycle_comment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PushInformationAdapter logListAdapter;
    private View footView;
    private ProgressBar progressBar;
    private TextView tv_load;

    /**
     * LOAD_MORE and LOAD_ALL travel through initData and back in the handler message, so the main
     * thread knows whether to append rows or replace the list.
     */
    public final String LOAD_MORE = "load_more";
    public final String LOAD_ALL = "load_all";
    /**
     * Message code that processMainHandleMessage routes to getPushInfoSuccess.
     */
    private static final int GET_PUSH_INFORMATION_SUCCESS = 10151;

    /**
     * Rows asked for per query; only a page of exactly this size marks more data as available.
     */
    private static int page_size = 30;
    /**
     * Counts the pages already received. A delivered LOAD_ALL result resets it, and only a
     * delivered result increments it, both on the main thread.
     */
    private volatile int pageCount = 0;
    /**
     * 1 when the last page came back full, otherwise 0; the scroll listener loads more only while
     * it is 1, and the footer text follows it.
     */
    private int nextPage = 0;
    /**
     * Accumulated rows, changed only in getPushInfoSuccess on the main thread; the same instance
     * goes to the adapter and is indexed by item clicks.
     */
    private ArrayList<PushInfo> mPushInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面主题样式
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_bottle_comment);
        // initView must find the views first, because initRecycleView uses recycle_comment and
        // initListener uses swipeRefreshLayout; loadData runs last, once the adapter exists.
        initView();
        initRecycleView();
        initListener();
        loadData();
    }

    private void initView() {
        // The footer is built before initRecycleView because the adapter takes footView in its
        // constructor.
        initFootView();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycle_comment = (RecyclerView) findViewById(R.id.recycle_comment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        iv_bg_tip = (ImageView) findViewById(R.id.iv_bg_tip);
    }

    private void initFootView() {
        // Inflated without a parent, so the layout params are set by hand to span the full width.
        footView = LayoutInflater.from(BottleCommentsActivity.this).inflate(R.layout.item_list_footer, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
        tv_load = (TextView) footView.findViewById(R.id.tv_load);
        // Both footer views stay hidden until the first result decides what to show.
        progressBar.setVisibility(View.GONE);
        tv_load.setVisibility(View.GONE);
    }

    private void initRecycleView() {
        recycle_comment.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycle_comment.setLayoutManager(linearLayoutManager);
        recycle_comment.setItemAnimator(new DefaultItemAnimator());
        logListAdapter = new PushInformationAdapter(this, footView);
        recycle_comment.setAdapter(logListAdapter);
        logListAdapter.setOnItemClickListener(onItemClickListener);
    }

    private PushInformationAdapter.OnItemClickListener onItemClickListener = new PushInformationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Position indexes mPushInfoList, the same list last passed to the adapter. Items without
            // a URL ignore taps.
            PushInfo pushInfo = mPushInfoList.get(position);
            if (TextUtils.isEmpty(pushInfo.push_msg_url)) {
                return;
            }
            startCommentDetailActivity(pushInfo);
        }
    };

    private void initListener() {
        //设置SwipeRefreshLayout的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.note_main_title_bg);
        //给SwipeRefreshLayout设置监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        initData(LOAD_ALL);
                    }
                });
            }
        });
        recycle_comment.addOnScrollListener(new EndLessOnScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onLoadMore() {
                // 加载更多操作
                if (nextPage == 1) {
                    loadMoreData();
                }
            }
        });
    }

    public void loadData() {
        // Nothing can be shown until initView has run, so the call is skipped.
        if (swipeRefreshLayout == null) {
            return;
        }
        // The spinner shows at once and is cleared when the result arrives in getPushInfoSuccess.
        swipeRefreshLayout.setRefreshing(true);
        initData(LOAD_ALL);
    }

    private void loadMoreData() {
        initData(LOAD_MORE);
    }

    /**
     * 加载推送消息数据
     */
    public void initData(final String type) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the page counter when the task runs; LOAD_ALL ignores it and always starts
                // from the first page.
                int page = pageCount;
                if (type.equals(LOAD_ALL)) {
                    page = 0;
                } else {
                    // A load-more query waits 500 ms first, which keeps the footer's loading state
                    // visible for that long.
                    SystemClock.sleep(500);
                }
                // Example: after two delivered pages pageCount is 2, so start = 2 * 30 = 60 and
                // the query asks for rows 60 to 89.
                int start = page * page_size;
                ArrayList<PushInfo> pushInfoList = PushManager.getPushInfoList(start, page_size);
                for (PushInfo pushInfo : pushInfoList) {
                    // Rows with a data id take their description from that data record; when no
                    // record is found, the row keeps its own description.
                    if (!TextUtils.isEmpty(pushInfo.push_dataid)) {
                        BaseDataInfo dataInfo = DataManager.getDataInfoById(pushInfo.push_dataid);
                        if (dataInfo == null) {
                            continue;
                        }
                        pushInfo.push_msg_des = dataInfo.dataDescribe;
                    }
                }
                // The list goes in slot 0 and the type in slot 1; getPushInfoSuccess reads them in
                // that order.
                Object[] objects = new Object[2];
                objects[0] = pushInfoList;
                objects[1] = type;
                sendMainHandlerMessage(GET_PUSH_INFORMATION_SUCCESS, objects);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_PUSH_INFORMATION_SUCCESS:
                getPushInfoSuccess((Object[]) msg.obj);
                break;
        }
    }

    public void getPushInfoSuccess(Object[] objects) {
        // Every result, including a null list, stops the refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
        ArrayList<PushInfo> pushInfoList = (ArrayList<PushInfo>) objects[0];

        // A null list leaves the shown rows, pageCount and nextPage unchanged and only updates the
        // empty-state image.
        if (pushInfoList == null) {
            setNoDataTip(mPushInfoList);
            return;
        }
        // A full reload drops the old rows and resets the counter, so the increment below makes it
        // 1.
        if (((String) objects[1]).equals(LOAD_ALL)) {
            mPushInfoList.clear();
            pageCount = 0;
        }
        pageCount++;
        // Example: 30 rows returned sets nextPage to 1, 12 rows sets it to 0; when the total is an
        // exact multiple of 30, one more query runs and comes back empty.
        if (pushInfoList.size() == page_size) {
            nextPage = 1;
        } else {
            nextPage = 0;
        }

        mPushInfoList.addAll(pushInfoList);
        setNoDataTip(mPushInfoList);
        setFootViewIsShow(nextPage, mPushInfoList);
        logListAdapter.setData(mPushInfoList);
    }

    /**
     * The background image is shown only when the list is null or empty.
     */
    private void setNoDataTip(ArrayList arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            iv_bg_tip.setVisibility(View.GONE);
        } else {
            iv_bg_tip.setVisibility(View.VISIBLE);
        }
    }

    private void setFootViewIsShow(int nextPage, ArrayList arrayList) {
        // The footer appears only after more than 5 rows. nextPage is 1 only after a full page, so
        // the list then holds at least 30 rows and the footer is already visible when the loading
        // text is set.
        if (arrayList.size() > 5) {
            progressBar.setVisibility(View.VISIBLE);
            tv_load.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            tv_load.setVisibility(View.GONE);
        }
        if (nextPage == 1) {
            progressBar.setVisibility(View.VISIBLE);
            tv_load.setText(getResources().getString(R.string.loading_data));
        } else {
            progressBar.setVisibility(View.GONE);
            tv_load.setText(getResources().getString(R.string.no_more_data));
        }
    }

    /**
     * Opens the item's URL in WebViewActivity under a fixed title.
     */
    private void startCommentDetailActivity(PushInfo pushInfo) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("dataUrl", pushInfo.push_msg_url);
        intent.putExtra("dataTitle", "漂流瓶");
        startActivity(intent);
    }
}
