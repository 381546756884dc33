/*
 * Shows a list of saved entries filtered by calendar day, tag or notebook, where the filter is
 * taken from fields on the hosting CollectActivity. The constructor binds click, scroll and
 * refresh listeners, then getData picks one filter and starts an asynchronous paged query through
 * FavoriteManager. Each query callback posts GET_DATA_OK to the main handler, and
 * processMainHandleMessage merges the page into dataInfos and decides whether another page may be
 * requested. Scrolling to the end while idle fetches the next page through loadMoreData, and
 * pull-to-refresh syncs in the background, then reloads from page zero. The tag, notebook and
 * delete actions act on the ids currently selected in the adapter; deletion runs off the UI thread
 * and reloads the list when it finishes.
 */
package com.weldario.mark.app.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CollectActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：收集箱相关
 */

public class CollectController extends BaseController {

    /**
     * Message code posted by the delete background task; the handler then marks collection data
     * for reload, reloads this list and leaves selection mode.
     */
    public static final int DELETE_SUCCESS = 1105;
    /**
     * Passed as arg1 so the handler clears dataInfos before adding the page, and so the load
     * methods reset current_page_number to 0.
     */
    private static int INIT_DATA_FROM_RESUME = 1001; //resume初始化标志
    /**
     * Marks an appended page; onLoadFailed restores isDataRequestable only for this marker, so a
     * failed load-more can be retried by scrolling again.
     */
    private static int INIT_DATA_FROM_MORE = 1002; //上拉加载更多标志


    /**
     * Each request starts at offset current_page_number * PAGE_SIZE, so page 2 starts at 2280. A
     * result of exactly this size is the only case treated as "more may follow".
     */
    private static final int PAGE_SIZE = 1140;   //每页请求数量
    /**
     * Posted by all three load callbacks with the list in obj and the init marker in arg1.
     */
    private static final int GET_DATA_OK = 1102;//请求数据成功
    private static final int NO_MORE_DATA = 1103;//无更多数据
    public static final int REFRESH_OK = 1104;//更新完成

    /**
     * Advanced by the handler only after a full page arrives.
     */
    private int current_page_number = 0;  //当前数据页数 从0开始
    /**
     * Set to the page index reached after the last full page; a partial page sets
     * current_page_number to this value plus one.
     */
    private int last_page_number = 0;     //最后一个数据页数
    /**
     * Becomes true only after a full page arrives. It is cleared before each load-more request, so
     * a further scroll cannot start a second request while the first is pending. A failed
     * load-more request sets it back to true.
     */
    private boolean isDataRequestable; //是否还能请求更多数据
    /**
     * The same list object is handed to the adapter on every page, so it is cleared for a fresh
     * load and appended to for load-more.
     */
    private ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();  //数据集

    private CollectActivity mActivity;
    /**
     * Index of the last visible row, updated in onScroll and compared with the adapter count when
     * scrolling stops.
     */
    private int lastItem;
    private boolean isGetData = false;

    /**
     * Created anew for each deletion and dismissed when DELETE_SUCCESS is handled.
     */
    private ProgressDialog mTaskDialog;

    /**
     * The activity must be a CollectActivity. Listeners are bound before getData starts the first
     * asynchronous load.
     */
    public CollectController(BaseActivity activity) {
        super(activity);
        mActivity = (CollectActivity) activity;
        initListener(); //初始化绑定事件
        getData(); //加载数据
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }


    /**
     * Wires the toolbar actions, the empty-state links and the list's click, long-click, scroll
     * and pull-to-refresh events.
     */
    private void initListener() {
        mActivity.iv_main_all_tag.setOnClickListener(this);
        mActivity.iv_main_all_book.setOnClickListener(this);
        mActivity.iv_main_all_delete.setOnClickListener(this);
        mActivity.tv_collect_no_tip.setOnClickListener(this);
        mActivity.tv_collect_no_tip_login.setOnClickListener(this);

        mActivity.main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Selection mode is a static flag on the adapter class, not per instance.
                if (CollectListViewAdapter.isSelectModel) {//说明是选择模式
                    HashMap<Integer, Boolean> isSelected = mActivity.collectListViewAdapter
                            .getIsSelected();
                    // Expects the adapter's map to hold an entry for this position, because the
                    // Boolean is unboxed directly.
                    if (isSelected.get(position)) {
                        isSelected.put(position, false);
                        // selectCount is kept in step with the map so the title count shown next
                        // stays correct.
                        mActivity.selectCount--;
                    } else {
                        isSelected.put(position, true);
                        mActivity.selectCount++;
                    }
                    mActivity.showSelectTitleCount();
                    mActivity.collectListViewAdapter.notifyDataSetChanged();
                } else {
                    clickItem(position);
                }
            }
        });

        mActivity.main_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Returning false in selection mode leaves the long press unconsumed, so it falls
                // through to normal click handling.
                if (!CollectListViewAdapter.isSelectModel) {//非选择模式
                    mActivity.showLongClickListAdapter(position);
                    return true;
                } else {
                    return false;
                }
            }
        });


        mActivity.main_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the last visible index equals the adapter count, the list
                // has stopped scrolling, and selection mode is off.
                if (lastItem == mActivity.collectListViewAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !CollectListViewAdapter.isSelectModel) {
                    //加载更多数据
                    if (isDataRequestable) {
                        mActivity.tv_load_more.setText(R.string.loading_data);
                        mActivity.pb_load_progress.setVisibility(View.VISIBLE);
                        isDataRequestable = false;
                        loadMoreData();
                    } else {
                        // Nothing more can be requested, so the footer is switched to the "no more
                        // data" text.
                        sendMainHandlerMessage(NO_MORE_DATA, null);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The footer stays hidden until the first visible row is at index 3 or later.
                if (firstVisibleItem < 3) {
                    mActivity.footer_list_more.setVisibility(View.GONE);
                } else {
                    mActivity.footer_list_more.setVisibility(View.VISIBLE);
                }
                // Example: first visible row 10 with 8 rows on screen gives lastItem 17.
                lastItem = firstVisibleItem + visibleItemCount - 1;
                // In calendar mode the title follows the creation date of the first visible row.
                if (firstVisibleItem > 0 && mActivity.isFromTime && mActivity.collectListViewAdapter
                        != null && mActivity.tv_main_title != null) {
                    BaseDataInfo dataInfo = (BaseDataInfo) mActivity.collectListViewAdapter
                            .getDataInfo(firstVisibleItem);
                    if (dataInfo != null) {
                        String dateText = CommUtils.formatDate(dataInfo.createTime,
                                mActivity.getResources().getString(R.string.year_month_day));
                        mActivity.tv_main_title.setText(dateText);
                    }
                }
            }
        });


        mActivity.swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Runs on a background thread. An exception from the sync is ignored so
                        // that REFRESH_OK is always sent, and the 1500 ms sleep keeps the spinner
                        // visible at least that long.
                        AsyncTaskUtils.execute(
                                new java.lang.Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MainFragment.dataConnection.dataBinder.doPullAndSyncData(
                                                    UserManager.getInstance().getUserInfo().userid);
                                        } catch (Exception e) {

                                        }
                                        SystemClock.sleep(1500);
                                        // The handler stops the spinner, checks sync state and
                                        // reloads from page zero.
                                        sendMainHandlerMessage(REFRESH_OK, null);
                                    }
                                }
                        );
                    }
                }
        );

    }


    /**
     * Opens the viewer on the clicked entry and passes along the ids of the same filter, so the
     * viewer can move between neighbouring entries.
     */
    private void clickItem(int position) {
        // Ignores rows past the loaded data, such as a footer position.
        if (position >= dataInfos.size())
            return;
        BaseDataInfo info = dataInfos.get(position);
        ArrayList<String> list = null;
        if (mActivity.isFromNotebook) {
            list = DataManager.getDataIdsByNoteBook(((NoteBookInfo) mActivity.mDataInfo).bookId);
        } else if (mActivity.isFromTag) {
            ArrayList<String> tagIds = new ArrayList<>();
            // The tag query is given a one-element id list holding this fixed value; the calendar
            // branch passes the same value.
            tagIds.add("1006");
            list = DataManager.getDataIdsByTag(mActivity.mTagName, tagIds);
        } else if (mActivity.isFromTime) {
            ArrayList<String> tagIds = new ArrayList<>();
            tagIds.add("1006");
            list = DataManager.getDataIdsByCalendar(mActivity.mTimeFromCalendar, tagIds);
        }
        Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
        // A list longer than 50 is cut to a window around the clicked id. It is refilled in place,
        // so the same list object goes into the intent.
        if (list.size() > 50) {
            int index = list.indexOf(info.dataId);
            ArrayList<String> list2 = getFiftyIdList(index, list);
            list.clear();
            list.addAll(list2);

        }
        intent.putExtra("dataId", info.dataId);
        intent.putStringArrayListExtra("dataIds", list);
        mActivity.startActivity(intent);
    }

    /**
     * Collects up to 24 ids before index and index plus the 24 after it, at most 49 in all,
     * skipping out-of-range positions. Example: index 10 in 100 ids keeps positions 0..34, 35 ids.
     */
    private ArrayList<String> getFiftyIdList(int index, ArrayList<String> list) {
        ArrayList<String> list1 = new ArrayList<String>();
        for (int i = 24; i > 0; i--) {
            int position = index - i;
            if (position > -1)
                list1.add(list.get(position));
        }
        for (int i = 0; i < 25; i++) {
            int position = index + i;
            if (position < list.size())
                list1.add(list.get(position));
        }
        return list1;
    }

    /**
     * Only the first matching source is used: a positive calendar time, then a non-empty tag name,
     * then a notebook with both name and id. It sets the matching isFrom flag that clickItem,
     * loadMoreData and the scroll listener read.
     */
    private void getData() {
        isGetData = true;
        if (mActivity.mTimeFromCalendar > 0) {
            mActivity.isFromTime = true;
            String dateText = CommUtils.formatDate(mActivity.mTimeFromCalendar,
                    mActivity.getResources().getString(R.string.year_month_day));
            mActivity.tv_main_title.setText(dateText);
            loadCalendarData(INIT_DATA_FROM_RESUME);
        } else if (mActivity.mTagName != null && mActivity.mTagName.length() > 0) {
            mActivity.isFromTag = true;
            mActivity.tv_main_title.setText(mActivity.mTagName);
            loadTagData(INIT_DATA_FROM_RESUME, mActivity.mTagName);
        } else if (mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo)
                .bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null) {
            mActivity.isFromNotebook = true;
            mActivity.tv_main_title.setText(((NoteBookInfo) mActivity.mDataInfo).bookname);
            loadNoteBookData(INIT_DATA_FROM_RESUME, ((NoteBookInfo) mActivity.mDataInfo).dataId);
        }
    }

    private void loadCalendarData(final int initFromWhere) {
        //初始化 从resume初始化则当前页为0
        if (initFromWhere == INIT_DATA_FROM_RESUME)
            current_page_number = 0;

        // Passes mTimeFromCalendar when it is positive and 0 otherwise.
        long year = 0;

        if (mActivity.mTimeFromCalendar > 0)
            year = mActivity.mTimeFromCalendar;
        // The first argument is true only when no notebook password is set.
        FavoriteManager.asyncGetDataByCalendar(!NotebookManager.isPasswordSet(),
                current_page_number * PAGE_SIZE, PAGE_SIZE, 0, year, new ICallBack() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // Returns without posting anything when there is no handler to receive the
                        // result.
                        if (mainHandler == null)
                            return;
                        // A null result is replaced by an empty list, so the handler always gets a
                        // non-null list and takes the empty-state branch.
                        ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) (objects[0]);
                        if (list == null) {
                            list = new ArrayList<BaseDataInfo>();
                        }
                        CommLog.e(current_page_number + "页数");
                        Message message = mainHandler.obtainMessage();
                        message.what = GET_DATA_OK;
                        message.obj = list;
                        message.arg1 = initFromWhere;
                        // The list is merged on the main thread in processMainHandleMessage.
                        mainHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailed(Object... objects) {
                        onLoadFailed(initFromWhere);
                    }
                });
    }

    /**
     * Same flow as loadCalendarData, but filtered by tag name.
     */
    public void loadTagData(final int initFromWhere, final String tagName) {
        if (initFromWhere == INIT_DATA_FROM_RESUME)
            current_page_number = 0;
        FavoriteManager.asyncGetDataByTag(!NotebookManager.isPasswordSet(),
                tagName, current_page_number * PAGE_SIZE, PAGE_SIZE, new ICallBack() {
                    @Override
                    public void onSuccess(Object... objects) {
                        ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) objects[0];
                        if (list == null) {
                            list = new ArrayList<BaseDataInfo>();
                        }
                        CommLog.e(current_page_number + "页数");

                        // Here the handler check follows the list setup; this changes nothing,
                        // because the list is only used for the message.
                        if (mainHandler == null)
                            return;

                        Message message = mainHandler.obtainMessage();
                        message.what = GET_DATA_OK;
                        message.obj = list;
                        message.arg1 = initFromWhere;
                        mainHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailed(Object... objects) {
                        onLoadFailed(initFromWhere);
                    }
                });
    }


    /**
     * Same flow for a notebook; this call takes the callback first, then the notebook id, offset
     * and page size.
     */
    public void loadNoteBookData(final int initFromWhere, final String dataId) {
        if (initFromWhere == INIT_DATA_FROM_RESUME)
            current_page_number = 0;

        FavoriteManager.asyncGetDataByNoteBook(new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) objects[0];
                if (list == null) {
                    list = new ArrayList<BaseDataInfo>();
                }
                CommLog.e(current_page_number + "页数");

                if (mainHandler == null)
                    return;

                Message message = mainHandler.obtainMessage();
                message.what = GET_DATA_OK;
                message.obj = list;
                message.arg1 = initFromWhere;
                mainHandler.sendMessage(message);

            }

            @Override
            public void onFailed(Object... objects) {
                onLoadFailed(initFromWhere);
            }
        }, dataId, current_page_number * PAGE_SIZE, PAGE_SIZE);
    }


    /**
     * Dispatches by view id; the two empty-state links open login or the collection assistant.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_main_all_delete) {
            showDeleteDialog();
        } else if (id == R.id.iv_main_all_tag) {
            goToAddTag();
        } else if (id == R.id.iv_main_all_book) {
            goToAddBook();
        } else if (id == R.id.tv_collect_no_tip_login) {
            Intent login = new Intent(mActivity, LoginRegisterActivity.class);
            mActivity.startActivity(login);
        } else if (id == R.id.tv_collect_no_tip) {
            Intent intent = new Intent(mActivity, CollectionAssistantActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * One selected entry is passed whole for editing; none shows a toast and stops; several pass a
     * "more" flag with the id list.
     */
    private void goToAddTag() {
        Intent intent = new Intent(mActivity, InfoAddTagActivity.class);
        ArrayList<String> selectDataIds = mActivity.collectListViewAdapter.getSelectDataIds();
        if (selectDataIds.size() == 1) {//跳转至修改
            intent.putExtra("basedatainfo", DataManager.getDataInfoById(selectDataIds.get(0)));
        } else if (selectDataIds.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string
                    .list_select_one));
            return;
        } else {
            intent.putExtra("more", true);
            intent.putStringArrayListExtra("ids", selectDataIds);
        }
        intent.putExtra("from", "collect");
        mActivity.startActivity(intent);
    }

    private void goToAddBook() {
        Intent intent = new Intent(mActivity, InfoAddNoteBookActivity.class);
        ArrayList<String> selectDataIds = mActivity.collectListViewAdapter.getSelectDataIds();
        if (selectDataIds.size() == 1) {//跳转至修改
            intent.putExtra("basedatainfo", DataManager.getDataInfoById(selectDataIds.get(0)));
        } else if (selectDataIds.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string
                    .list_select_one));
            return;
        } else {
            intent.putExtra("more", true);
            // A bookId is added only when this screen is showing a notebook that has a name and an
            // id.
            if (mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo)
                    .bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null)
                intent.putExtra("bookId", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            intent.putStringArrayListExtra("ids", selectDataIds);
        }
        intent.putExtra("from", "collect");
        mActivity.startActivity(intent);
    }

    /***
     * 显示删除dialog
     */
    private void showDeleteDialog() {
        // Copies the selected ids into a new list, so the dialog callback deletes exactly what was
        // counted in the title.
        final ArrayList<String> deleteList = new ArrayList<String>();
        deleteList.addAll(mActivity.collectListViewAdapter.getSelectDataIds());
        if (deleteList.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string
                    .list_select_one));
            return;
        }

        // The title is formatted with the number of entries to delete.
        new MaterialDialog.Builder(mActivity).title(mActivity.getResources()
                .getString(R.string.are_you_delete_there, deleteList.size()))
                .content(mActivity.getResources().getString(R.string
                        .delete_content_didnt_recover))
                .positiveColor(Color.RED).positiveText(R.string.template_delete_yes)
                .negativeText(R.string.template_delete_no).onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        delete(deleteList);
                    }
                }
        ).show();
    }

    /**
     * Shows the wait dialog, then deletes on a background thread and posts DELETE_SUCCESS for the
     * UI work.
     */
    private void delete(final ArrayList<String> deleteList) {
        showLoadDialog();
        AsyncTaskUtils.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                TrashManager.deleteTrashData(deleteList);
                sendMainHandlerMessage(DELETE_SUCCESS, null);
            }
        });
    }

    /****
     * 删除时显示请稍等对话框  show
     */
    private void showLoadDialog() {
        mTaskDialog = new ProgressDialog(mActivity);
        // The dialog can be closed with back, but not by touching outside it.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string
                .recycle_bin_delete));
        mTaskDialog.show();
    }

    /****
     * 删除时显示请稍等对话框  dismiss
     */
    private void dismissLoadDialog() {
        // Safe to call when no dialog was created or it is already closed.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread because it changes views. Only a load-more failure makes requests
     * possible again; a failed fresh load leaves isDataRequestable as it was.
     */
    private void onLoadFailed(final int initFromWhere) {
        mActivity.runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                mActivity.pb_load_progress.setVisibility(View.GONE);
                if (initFromWhere == INIT_DATA_FROM_MORE)
                    isDataRequestable = true;
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Picks the query from the isFrom flag set in getData and asks for the next page at the
        // current offset.
        if (mActivity.isFromTime) {
            loadCalendarData(INIT_DATA_FROM_MORE);
        } else if (mActivity.isFromNotebook) {
            loadNoteBookData(INIT_DATA_FROM_MORE, ((NoteBookInfo) mActivity.mDataInfo).dataId);
        } else if (mActivity.isFromTag) {
            loadTagData(INIT_DATA_FROM_MORE, mActivity.mTagName);
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case NO_MORE_DATA://无更多数据
                mActivity.tv_load_more.setText(R.string.no_more_data);
                mActivity.pb_load_progress.setVisibility(View.GONE);
                break;
            case GET_DATA_OK:
                ArrayList<BaseDataInfo> list;
                // A fresh load replaces the list; a load-more page is appended to it.
                if (msg.arg1 == INIT_DATA_FROM_RESUME) {//从头开始加载数据的
                    if (dataInfos != null) {
                        dataInfos.clear();
                    }
                }
                list = (ArrayList<BaseDataInfo>) msg.obj;
                dataInfos.addAll(list);
                mActivity.collectListViewAdapter.setDataInfo(dataInfos);
                if (dataInfos.size() > 0) {
                    // For a notebook the title shows the number of loaded entries, for example
                    // "Work(12)".
                    if (mActivity.isFromNotebook)
                        mActivity.tv_main_title.setText(((NoteBookInfo) mActivity.mDataInfo)
                                .bookname + "(" + dataInfos.size() + ")");
                    mActivity.rl_no_data_tip.setVisibility(View.GONE);
                    mActivity.setBubble();
                } else {
                    mActivity.rl_no_data_tip.setVisibility(View.VISIBLE);
                    // The empty state offers the collection assistant when logged in and the login
                    // link otherwise.
                    if (mActivity.isLogin()) {
                        mActivity.tv_collect_no_tip_login.setVisibility(View.GONE);
                        mActivity.tv_collect_no_tip.setVisibility(View.VISIBLE);
                    } else {
                        mActivity.tv_collect_no_tip.setVisibility(View.GONE);
                        mActivity.tv_collect_no_tip_login.setVisibility(View.VISIBLE);
                    }
                }


                // Example: a first load of 1140 moves to page 1 and allows more. If the next load
                // returns 300, requests stop and current_page_number becomes 2. An empty page
                // stops requests without changing the page.
                if (list.size() == PAGE_SIZE) {
                    isDataRequestable = true;
                    current_page_number++;
                    last_page_number = current_page_number;
                } else if (list.size() == 0) {
                    isDataRequestable = false;
                    sendMainHandlerMessage(NO_MORE_DATA, null);
                } else {
                    isDataRequestable = false;
                    current_page_number = last_page_number + 1;
                    sendMainHandlerMessage(NO_MORE_DATA, null);
                }

                break;
            case REFRESH_OK:
                // Stops the refresh spinner before reloading from page zero.
                mActivity.swipeRefreshLayout.setRefreshing(false);
                mActivity.checkNoteSync();
                getData();
                break;
            case DELETE_SUCCESS:

                // Static flags on the application mark collection data to be loaded again
                // elsewhere.
                YinjiApplication.should_load_collect_again = true;
                YinjiApplication.should_load_collect_book_again = true;
                getData();
                // Leaves selection mode only after the reload has started, then closes the wait
                // dialog.
                mActivity.exitSelectModel();
                dismissLoadDialog();
                break;
        }

    }

    @Override
    protected void initEventListener() {

    }
}
