/*
 * Drives a note list screen that shows the notes of one notebook, one tag or one calendar day, in
 * either a ListView or a RecyclerView chosen by the "singleShow" preference. getData picks the
 * source from the activity's fields and starts a paged asynchronous query. Each callback posts
 * GET_DATA_OK to mainHandler, and processMainHandleMessage merges the page into the activity's
 * dataInfos, updates the adapter of the visible view and advances the paging state. Scroll
 * listeners call loadMoreData at the end of the list, while click handlers run selection mode,
 * batch tag, notebook, shortcut and trash actions, sorting and theme choice. All list state lives
 * in public fields of NoteListActivity that this controller reads and writes directly.
 */
package com.weldario.app.note.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.adapter.MainRecycleViewAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.compoment.WidgetDeskUtils;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.listener.OnRecyclerViewScrollListener;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclass of BaseController whose initView, initEventListener and processMainHandleMessage
 * overrides tie it to the activity's views and to the messages posted through mainHandler by the
 * loaders and by sendMainHandlerMessage.
 */
public class NoteListController extends BaseController {

    /**
     * Typed view of the controller's activity, assigned from currAct in initView; every method
     * here dereferences it, so it must be set before any of them runs.
     */
    private NoteListActivity mActivity;
    /**
     * Progress dialog shown while selected notes are moved to trash; replaced on each
     * showLoadDialog call and closed by dismissLoadDialog.
     */
    private ProgressDialog mTaskDialog;

    public NoteListController(NoteListActivity activity) {
        super(activity);
        // Both calls below read mActivity, which is only assigned in initView, so initView must
        // have run during super(activity).
        initShowNoteStyleView();
        // Starts the first page load; the list stays empty until the GET_DATA_OK message is
        // handled.
        getData();
    }

    /**
     * Restores the saved layout choice: the toggle is only checked when the preference is true,
     * but changeShowNoteStyle runs in both cases, so the matching view is made visible and the
     * preference is written back.
     */
    private void initShowNoteStyleView() {
        boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
        if (single_show) {
            mActivity.main_change_list.setChecked(single_show);
        }
        changeShowNoteStyle(single_show);
    }

    private void initListviewListener() {
        // In selection mode a tap flips the selection flag stored in the adapter's map for that
        // position and moves selectCount by one in the same direction, so the count shown by
        // showSelectTitleCount tracks the number of true entries; outside selection mode the tap
        // opens the note.
        mActivity.main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActivity.isSelectModel) {
                    if (mActivity.mainNoteListViewAdapter.getIsSelected().get(position)) {
                        mActivity.mainNoteListViewAdapter.getIsSelected().put(position, false);
                        mActivity.selectCount--;
                    } else {
                        mActivity.mainNoteListViewAdapter.getIsSelected().put(position, true);
                        mActivity.selectCount++;
                    }
                    mActivity.showSelectTitleCount();
                    mActivity.mainNoteListViewAdapter.notifyDataSetChanged();
                } else {
                    clickItem(position);
                }
            }

        });
        mActivity.main_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press is ignored in selection mode and during a pull-to-refresh; returning
                // false leaves the gesture unconsumed.
                if (mActivity.isSelectModel || mActivity.swipeRefreshLayout.isRefreshing()) {
                    return false;
                }
                // Otherwise the activity shows the long-press menu for this row, and returning
                // true consumes the gesture.
                mActivity.showLongClickListAdapter(position);
                return true;
            }
        });
        mActivity.main_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has settled, the row one past the last
                // data row is visible (lastItem, set in onScroll, equals the adapter count),
                // selection mode is off and no load is already running.
                if (mActivity.lastItem == mActivity.mainNoteListViewAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!mActivity.isSelectModel && !mActivity.isGetData) {
                    // 加载更多功能的代码
                    if (mActivity.isDataRequestable) {
                        mActivity.tv_load_more.setText(R.string.loading_data);
                        mActivity.pb_load_progress.setVisibility(View.VISIBLE);
                        // Clearing isDataRequestable before the request stops repeated idle events
                        // from asking for the same page twice; GET_DATA_OK sets it back to true
                        // only after a full page.
                        mActivity.isDataRequestable = false;
                        loadMoreData();
                    } else {
                        // When the previous page was short or empty there is nothing more to
                        // fetch, so only the end-of-list footer state is shown again.
                        sendMainHandlerMessage(NoteListActivity.NO_MORE_DATA, null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while the RecyclerView layout is active, so the hidden list cannot
                // overwrite the shared currentPosition and lastItem.
                if (mActivity.main_listview.getVisibility() == View.GONE) {
                    return;
                }
                boolean set_enabled = false;
                // The load-more footer is hidden while the first visible row is one of the first
                // three, e.g. index 2 hides it and index 3 shows it.
                if (firstVisibleItem < 3) {
                    mActivity.footer_list_more.setVisibility(View.GONE);
                } else {
                    mActivity.footer_list_more.setVisibility(View.VISIBLE);
                }
                // Index of the last visible row: with first visible 10 and 6 visible rows,
                // lastItem is 15, which onScrollStateChanged compares with the adapter count.
                mActivity.lastItem = firstVisibleItem + visibleItemCount - 1;
                // Shared with the RecyclerView path so changeShowNoteStyle can restore the same
                // position after a layout switch.
                mActivity.currentPosition = firstVisibleItem;
                // set main title
                if (firstVisibleItem > 0 && mActivity.isFromTime && null != mActivity.mainNoteListViewAdapter && null != mActivity.tv_main_title) {
                    BaseDataInfo info_begin = (BaseDataInfo) mActivity.mainNoteListViewAdapter.getDataInfo(firstVisibleItem);
                    if (info_begin != null) {
                        String tilte = CommUtils.formatDate(info_begin.createTime, mActivity.getResources().getString(R.string.year_month_day));
                        mActivity.tv_main_title.setText(tilte);
                    }
                }
                // Pull-to-refresh is enabled only when row 0 is the first visible row and its top
                // edge sits exactly at the list's top, and never in selection mode; any other
                // scroll position disables it, so an ordinary upward scroll does not start a
                // refresh.
                if (null != mActivity.main_listview && mActivity.main_listview.getChildCount() > 0 && !mActivity.isSelectModel) {
                    boolean firstItemVisible = mActivity.main_listview.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mActivity.main_listview.getChildAt(0).getTop() == 0;
                    set_enabled = firstItemVisible && topOfFirstItemVisible;
                }
                mActivity.swipeRefreshLayout.setEnabled(set_enabled);
            }
        });
    }

    /**
     * Opens the viewer for the tapped note together with a list of neighbouring ids for paging.
     * The id list is queried again from DataManager using the source flag that getData set, rather
     * than taken from dataInfos.
     */
    private void clickItem(int position) {
        // Positions past the loaded data, such as a footer row, are ignored.
        if (position >= mActivity.dataInfos.size()) {
            return;
        }
        BaseDataInfo info = mActivity.dataInfos.get(position);
        ArrayList<String> ids = null;
        if (mActivity.isFromNotebook) {
            ids = DataManager.getDataIdsByNoteBook(((NoteBookInfo) mActivity.mDataInfo).bookId);
        } else if (mActivity.isFromTag) {
            // The same four type codes are passed in the tag and calendar branches, so both id
            // lists cover the same kinds of entries.
            ArrayList<String> type = new ArrayList<>();
            type.add("1001");
            type.add("1003");
            type.add("1002");
            type.add("1009");
            ids = DataManager.getDataIdsByTag(mActivity.mTagName, type);
        } else if (mActivity.isFromTime) {
            ArrayList<String> type = new ArrayList<>();
            type.add("1001");
            type.add("1003");
            type.add("1002");
            type.add("1009");
            ids = DataManager.getDataIdsByCalendar(mActivity.mTimeFromCalendar, type);
        }
        Intent infoIntent = new Intent(mActivity, NoteViewFragmentActivity.class);
        // Lists longer than 50 ids are replaced in place by the window getFiftyIdList builds
        // around the tapped note's index.
        if (ids.size() > 50) {
            ArrayList<String> ids_sub = getFiftyIdList(ids.indexOf(info.dataId), ids);
            ids.clear();
            ids.addAll(ids_sub);
        }
        infoIntent.putExtra("dataId", info.dataId);
        infoIntent.putStringArrayListExtra("dataIds", ids);
        mActivity.startActivity(infoIntent);
    }

    /**
     * Builds a window of at most 49 ids: up to 24 before currentPosition and up to 25 starting at
     * it, clipped at both ends. With 100 ids and currentPosition 10 it returns indices 0 through
     * 34, which is 35 ids; with currentPosition 90 it returns indices 66 through 99.
     * currentPosition is expected to be a valid index into ids.
     */
    private ArrayList<String> getFiftyIdList(int currentPosition, ArrayList<String> ids) {
        ArrayList<String> result = new ArrayList<>();
        // Counting i down from 24 adds the earlier ids in ascending order, so the result keeps the
        // original order.
        for (int i = 24; i > 0; i--) {
            int sub_end = currentPosition - i;
            if (sub_end > -1) {
                result.add(ids.get(sub_end));
            }
        }
        for (int i = 0; i < 25; i++) {
            int sub_begin = currentPosition + i;
            if (sub_begin < ids.size()) {
                result.add(ids.get(sub_begin));
            }
        }
        return result;
    }

    /**
     * 改变listview、recyclerview的展示数据样式
     * @param single_show
     */
    public void changeShowNoteStyle(boolean single_show) {
        // Saved first so the batch actions in onClick, which reread "singleShow", take the
        // selection from the view that is now visible.
        CommUtils.savePreference("singleShow", single_show);
        if (single_show) {
            mActivity.main_listview.setVisibility(View.VISIBLE);
            mActivity.main_recycler_view.setVisibility(View.GONE);
            // The newly shown view's adapter is only refreshed when data exists; with an empty
            // list it keeps whatever it held.
            if (mActivity.dataInfos != null && mActivity.dataInfos.size() > 0) {
                mActivity.mainNoteListViewAdapter.setDataInfo(mActivity.dataInfos);
            }
            // Both views restore currentPosition, which each view's scroll listener keeps updated,
            // so the reader stays near the same note after switching.
            mActivity.main_listview.setSelection(mActivity.currentPosition);
        } else {
            mActivity.main_listview.setVisibility(View.GONE);
            mActivity.main_recycler_view.setVisibility(View.VISIBLE);
            if (mActivity.dataInfos != null && mActivity.dataInfos.size() > 0) {
                mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos);
            }
            mActivity.layoutManager.scrollToPositionWithOffset(mActivity.currentPosition, 0);
        }
    }

    private void setOnRecyclerViewScrollListener() {
        // Recycler-side scroll callbacks: onStart shows the load-more footer and scrolls to it,
        // onLoadMore asks for the next page, and onScoll tracks the position and title.
        mActivity.onRecyclerViewScrollListener = new OnRecyclerViewScrollListener() {
            @Override
            public void onStart() {
                // The scroll target is the item count plus one when the adapter has a header,
                // otherwise the item count itself.
                mActivity.mainRecycleViewAdapter.setFooterView2(mActivity.mLoadMoreView);
                if (mActivity.mainRecycleViewAdapter.hasHeader()) {
                    mActivity.main_recycler_view.smoothScrollToPosition(mActivity.mainRecycleViewAdapter.getItemCount() + 1);
                } else {
                    mActivity.main_recycler_view.smoothScrollToPosition(mActivity.mainRecycleViewAdapter.getItemCount());
                }
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public void onScoll(int position) {
                // set main title
                mActivity.currentPosition = position;
                // Only turns refresh on at position 0; this callback never turns it off.
                if (0 == position && !mActivity.isSelectModel) {
                    mActivity.swipeRefreshLayout.setEnabled(true);
                }
                // Same calendar-mode title rule as the ListView's onScroll.
                if (position > 0 && mActivity.isFromTime && null != mActivity.mainRecycleViewAdapter && null != mActivity.tv_main_title) {
                    BaseDataInfo info_begin = mActivity.mainRecycleViewAdapter.getDataInfo(position);
                    if (info_begin != null) {
                        String tilte = CommUtils.formatDate(info_begin.createTime, mActivity.getResources().getString(R.string.year_month_day));
                        mActivity.tv_main_title.setText(tilte);
                    }
                }
            }
        };
        mActivity.main_recycler_view.addOnScrollListener(mActivity.onRecyclerViewScrollListener);

        // While a refresh is running both lists consume every touch by returning true, so rows
        // cannot be tapped or scrolled until REFRESH_OK stops the spinner.
        mActivity.main_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mActivity.swipeRefreshLayout.isRefreshing()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mActivity.main_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mActivity.swipeRefreshLayout.isRefreshing()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The theme helper reports a finished theme load back to the activity, which handles the
        // file name and tag.
        mActivity.loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String fileName, String tag) {
                mActivity.loadThemeSuccess(fileName, tag);
            }
        });
    }

    /**
     * Chooses the source in priority order: a calendar time above zero, then a non-empty tag name,
     * then a notebook whose name and id are both set. isGetData stays true until GET_DATA_OK is
     * handled, blocking scroll-triggered loads; when no branch matches, no request starts and it
     * stays true. Every branch requests page 0.
     */
    private void getData() {
        mActivity.isGetData = true;
        if (mActivity.mTimeFromCalendar > 0) {
            mActivity.isFromTime = true;
            String title = CommUtils.formatDate(mActivity.mTimeFromCalendar, mActivity.getResources().getString(R.string.year_month_day));
            mActivity.tv_main_title.setText(title);
            loadCalendarData(NoteListActivity.INIT_DATA_FROM_RESUME);
        } else if (mActivity.mTagName != null && mActivity.mTagName.length() > 0) {
            mActivity.isFromTag = true;
            mActivity.tv_main_title.setText(mActivity.mTagName);
            loadTagData(NoteListActivity.INIT_DATA_FROM_RESUME, mActivity.mTagName);
        } else if(mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo).bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null) {
            mActivity.isFromNotebook = true;
            mActivity.tv_main_title.setText(((NoteBookInfo) mActivity.mDataInfo).bookname);

            // Without a saved sort the notebook is ordered by "createtime", the same default
            // loadMoreData uses.
            String sortTemp = CommUtils.getPreference("sort");
            if (TextUtils.isEmpty(sortTemp)) {
                sortAllNoteList(NoteListActivity.INIT_DATA_FROM_RESUME, ((NoteBookInfo) mActivity.mDataInfo).dataId, "createtime");
            } else {
                sortAllNoteList(NoteListActivity.INIT_DATA_FROM_RESUME, ((NoteBookInfo) mActivity.mDataInfo).dataId, sortTemp);
            }
        }
    }

    /**
     * Queries one page of entries for the calendar day. A fresh load resets the page to 0; a
     * load-more keeps current_page_number, so the offset is current_page_number times PAGE_SIZE,
     * e.g. page 2 starts at 2 * PAGE_SIZE.
     */
    private void loadCalendarData(final int initFromWhere) {
        if (initFromWhere == NoteListActivity.INIT_DATA_FROM_RESUME) {
            mActivity.current_page_number = 0;
        }
        // endTime stays 0 and startTime takes mTimeFromCalendar; both are passed to the manager in
        // that order.
        long startTime = 0;
        long endTime = 0;
		if (mActivity.mTimeFromCalendar > 0) {
			startTime = mActivity.mTimeFromCalendar;
		}
        // The first argument is true only when no notebook password is set.
        NoteManager.asyncGetDataByCalendar(!NotebookManager.isPasswordSet(),
                mActivity.current_page_number * NoteListActivity.PAGE_SIZE, NoteListActivity.PAGE_SIZE, endTime, startTime, new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                ArrayList<BaseDataInfo> temp = (ArrayList<BaseDataInfo>) params[0];
                // A null result is treated as an empty page, which processMainHandleMessage turns
                // into NO_MORE_DATA.
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                CommLog.e(mActivity.current_page_number + "页数");

                // When mainHandler is null the page is dropped and isGetData is not cleared.
                if (mainHandler == null) {
                    return;
                }
                Message msg = mainHandler.obtainMessage();
                msg.what = NoteListActivity.GET_DATA_OK;
                msg.obj = temp;
                // arg1 carries the load kind so the handler knows whether to clear dataInfos
                // before appending.
                msg.arg1 = initFromWhere;
                mainHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(Object... params) {
                // A failure is reported as an empty page, so the list shows the no-data tip or the
                // no-more-data footer rather than an error.
                onSuccess(new ArrayList<BaseDataInfo>());
            }
        });
    }

    /**
     * Same paging and message flow as loadCalendarData, filtered by the given tag name.
     */
    public void loadTagData(final int initFromWhere, final String tag) {
        if (initFromWhere == NoteListActivity.INIT_DATA_FROM_RESUME) {
            mActivity.current_page_number = 0;
        }
        NoteManager.asyncGetDataByTag(!NotebookManager.isPasswordSet(),
                tag, mActivity.current_page_number * NoteListActivity.PAGE_SIZE, NoteListActivity.PAGE_SIZE, new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                ArrayList<BaseDataInfo> temp = (ArrayList<BaseDataInfo>) params[0];
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                CommLog.e(mActivity.current_page_number + "页数");

                if (mainHandler == null) {
                    return;
                }
                Message msg = mainHandler.obtainMessage();
                msg.what = NoteListActivity.GET_DATA_OK;
                msg.obj = temp;
                msg.arg1 = initFromWhere;
                mainHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(Object... params) {
                onSuccess(new ArrayList<BaseDataInfo>());
            }
        });
    }

    /**
     * Loads one page of a notebook in the given order ("createtime", "edittime" or "title" from
     * this class). The ICallBackManager here has only a success path, and its result reaches the
     * handler the same way as the other loaders.
     */
    public void sortAllNoteList(final int initFromWhere, String bookId, String orderBy) {
        if (initFromWhere == NoteListActivity.INIT_DATA_FROM_RESUME) {
            mActivity.current_page_number = 0;
        }
        NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
            @Override
            public void onSuccess(Object... result) {
                ArrayList<BaseDataInfo> temp = (ArrayList<BaseDataInfo>) result[0];
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                CommLog.e(mActivity.current_page_number + "页数");

                if (mainHandler == null) {
                    return;
                }
                Message msg = mainHandler.obtainMessage();
                msg.what = NoteListActivity.GET_DATA_OK;
                msg.obj = temp;
                msg.arg1 = initFromWhere;
                mainHandler.sendMessage(msg);
            }
        }, bookId, mActivity.current_page_number * NoteListActivity.PAGE_SIZE, NoteListActivity.PAGE_SIZE, orderBy);
    }

    @Override
    protected void initView() {
        // The activity cast happens here; this override also shows the template button.
        mActivity = (NoteListActivity) currAct;
        mActivity.iv_template.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEventListener() {
        // This controller is the click listener for all these views; onClick dispatches on the
        // view id.
        mActivity.multiple_actions.setOnClickListener(this);
        mActivity.iv_template.setOnClickListener(this);
        mActivity.iv_main_sort.setOnClickListener(this);
        mActivity.iv_main_all_tag.setOnClickListener(this);
        mActivity.iv_main_all_book.setOnClickListener(this);
        mActivity.iv_main_all_delete.setOnClickListener(this);
        mActivity.iv_main_all_shortcut.setOnClickListener(this);
        mActivity.iv_theme_more.setOnClickListener(this);
        mActivity.tv_theme_story.setOnClickListener(this);
        mActivity.tv_theme_diary.setOnClickListener(this);
        mActivity.tv_theme_to_do_list.setOnClickListener(this);
        mActivity.tv_theme_card.setOnClickListener(this);
        mActivity.tv_theme_number.setOnClickListener(this);
        mActivity.tv_theme_article.setOnClickListener(this);
        mActivity.tv_sort_create_time.setOnClickListener(this);
        mActivity.tv_sort_modify_time.setOnClickListener(this);
        mActivity.tv_sort_title.setOnClickListener(this);
        mActivity.tv_selectAll.setOnClickListener(this);

        setOnRecyclerViewScrollListener();
        initListviewListener();

        // RecyclerView counterpart of the ListView item handlers; selection toggling redraws only
        // the changed item with notifyItemChanged instead of rebinding the whole list.
        mActivity.mainRecycleViewAdapter.setOnItemClickListener(new MainRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mActivity.isSelectModel) {
                    if (mActivity.mainRecycleViewAdapter.isSelected.get(position)) {
                        mActivity.mainRecycleViewAdapter.isSelected.put(position, false);
                        mActivity.selectCount--;
                    } else {
                        mActivity.mainRecycleViewAdapter.isSelected.put(position, true);
                        mActivity.selectCount++;
                    }
                    mActivity.showSelectTitleCount();
                    mActivity.mainRecycleViewAdapter.notifyItemChanged(position);
                } else {
                    clickItem(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                if (mActivity.isSelectModel || mActivity.swipeRefreshLayout.isRefreshing()) {
                    return false;
                }
                mActivity.showLongClickRecylerAdapter(position);
                return true;
            }
        });
        // Both states go through changeShowNoteStyle, which saves the choice and swaps the visible
        // view.
        mActivity.main_change_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeShowNoteStyle(isChecked);
                } else {
                    changeShowNoteStyle(isChecked);
                }
            }
        });
        mActivity.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The pull and sync runs on a background task; any exception it throws is
                // swallowed so REFRESH_OK is still sent.
                AsyncTaskUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            MainFragment.dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        } catch (Exception e) {
                        }
                        // The fixed 1500 ms pause runs after the sync on every refresh, so the
                        // spinner stays at least that long before REFRESH_OK reaches
                        // processMainHandleMessage.
                        SystemClock.sleep(1500);
                        sendMainHandlerMessage(NoteListActivity.REFRESH_OK, null);
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page from the source getData chose; the flags are checked in a different
     * order than there, but each getData call sets only one of them.
     */
    private void loadMoreData() {
        if (mActivity.isFromTime) {
            loadCalendarData(NoteListActivity.INIT_DATA_FROM_MORE);
        } else if (mActivity.isFromNotebook) {
            String sortTemp = CommUtils.getPreference("sort");
            // Uses the saved sort key or "createtime", matching what getData and sortMethod used
            // for page 0.
            sortAllNoteList(NoteListActivity.INIT_DATA_FROM_MORE, ((NoteBookInfo) mActivity.mDataInfo).dataId, TextUtils.isEmpty(sortTemp) ? "createtime" : sortTemp);
        } else if (mActivity.isFromTag) {
            loadTagData(NoteListActivity.INIT_DATA_FROM_MORE, mActivity.mTagName);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Opens the editor for a new note and passes whichever source is active: the notebook id,
        // the tag name or the calendar time.
        if (v.getId() == R.id.multiple_actions) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            // An analytics event tagged with the list-page type is sent before the editor starts.
            HashMap<String, String> gaMap = new HashMap<String, String>();
            gaMap.put("type", "列表页");
            MobclickAgent.onEvent(mActivity, "点击浮纽记事", gaMap);
            Intent intent = new Intent(mActivity, WebEditorActivity.class);
            if (mActivity.isFromNotebook) {
                intent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            }
            if (mActivity.isFromTag) {
                intent.putExtra("tagName", mActivity.mTagName);
            }
            if (mActivity.isFromTime) {
                intent.putExtra("createTime", mActivity.mTimeFromCalendar);
            }
            intent.putExtra("isNew", true);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.iv_template) {
            HashMap<String, String> gaMap = new HashMap<String, String>();
            gaMap.put("type", "列表页");
            MobclickAgent.onEvent(mActivity, "点击浮纽新建", gaMap);
            mActivity.layoutMainTheme.showChangeLayout(true);
        } else if (v.getId() == R.id.iv_main_sort) {
            HashMap<String, String> gaMap = new HashMap<String, String>();
            gaMap.put("type", "列表页");
            MobclickAgent.onEvent(mActivity, "点击排序按钮", gaMap);
            mActivity.layoutMainSort.showChangeLayout(true);
        } else if (v.getId() == R.id.iv_main_all_tag) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }

            // Batch actions read the "singleShow" preference to decide whether the selected ids
            // come from the ListView adapter or the RecyclerView adapter, matching the view
            // changeShowNoteStyle made visible.
            boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
            if (single_show) {
                goToAddTag(mActivity.mainNoteListViewAdapter.getSelectDataIds());
            } else {
                goToAddTag(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
            }

        } else if (v.getId() == R.id.iv_main_all_book) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }

            boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
            if (single_show) {
                goToAddBook(mActivity.mainNoteListViewAdapter.getSelectDataIds());
            } else {
                goToAddBook(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
            }
        } else if (v.getId() == R.id.iv_main_all_shortcut) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
            if (single_show) {
                sendShortCut(mActivity.mainNoteListViewAdapter.getSelectDataIds());
            } else {
                sendShortCut(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
            }
        } else if (v.getId() == R.id.iv_main_all_delete) {
            // Unlike the other batch buttons, delete has no isCheckClickTime check; deleteNote
            // still asks for confirmation first.
            boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
            if (single_show) {
                deleteNote(mActivity.mainNoteListViewAdapter.getSelectDataIds());
            } else {
                deleteNote(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
            }
        } else if (v.getId() == R.id.iv_theme_more) {
            // Opens the theme chooser with the same source extras as the new-note editor.
            Intent intent = new Intent(mActivity, ThemeSelectActivity.class);
            if (mActivity.isFromNotebook) {
                intent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            }
            if (mActivity.isFromTag) {
                intent.putExtra("tagName", mActivity.mTagName);
            }
            if (mActivity.isFromTime) {
                intent.putExtra("createTime", mActivity.mTimeFromCalendar);
            }
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.tv_theme_story) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            // Each theme row passes a fixed theme name and the tag string stored on its view to
            // the theme helper.
            mActivity.loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) mActivity.tv_theme_story.getTag());
        } else if (v.getId() == R.id.tv_theme_diary) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            mActivity.loadThemeHelper.goToEditTheme("DiaryTheme", (String) mActivity.tv_theme_diary.getTag());
        } else if (v.getId() == R.id.tv_theme_to_do_list) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            mActivity.loadThemeHelper.goToEditTheme("TodoTheme", (String) mActivity.tv_theme_to_do_list.getTag());
        } else if (v.getId() == R.id.tv_theme_card) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            mActivity.loadThemeHelper.goToEditTheme("CardTheme", (String) mActivity.tv_theme_card.getTag());
        } else if (v.getId() == R.id.tv_theme_number) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            mActivity.loadThemeHelper.goToEditTheme("CountDownTheme", (String) mActivity.tv_theme_number.getTag());
        } else if (v.getId() == R.id.tv_theme_article) {
            if (!CommUtils.isCheckClickTime()) {
                return;
            }
            mActivity.loadThemeHelper.goToEditTheme("IndesignTheme", (String) mActivity.tv_theme_article.getTag());
        } else if (v.getId() == R.id.tv_selectAll) {
            // Select-all toggles on the adapter of the visible view: selecting all sets
            // selectCount to dataInfos.size(), clearing sets it to 0, and the button label swaps
            // between all_select and exit_all_select.
            boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
            if (single_show) {
                if (mActivity.mainNoteListViewAdapter.isAllSelect) {
                    mActivity.mainNoteListViewAdapter.initUnAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.all_select));
                    mActivity.selectCount = 0;
                } else {
                    mActivity.mainNoteListViewAdapter.initAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.exit_all_select));
                    mActivity.selectCount = mActivity.dataInfos.size();
                }
            } else {
                if (mActivity.mainRecycleViewAdapter.isAllSelect) {
                    mActivity.mainRecycleViewAdapter.initUnAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.all_select));
                    mActivity.selectCount = 0;
                } else {
                    mActivity.mainRecycleViewAdapter.initAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.exit_all_select));
                    mActivity.selectCount = mActivity.dataInfos.size();
                }
            }
            mActivity.showSelectTitleCount();
        } else if (v.getId() == R.id.tv_sort_create_time) {
            // The three sort rows map to the keys "createtime", "edittime" and "title".
            String sort = "createtime";
            sortMethod(sort);

        } else if (v.getId() == R.id.tv_sort_modify_time) {
            String sort = "edittime";
            sortMethod(sort);

        } else if (v.getId() == R.id.tv_sort_title) {
            String sort = "title";
            sortMethod(sort);

        }
    }

    /**
     * The key is saved before reloading so later page loads use it too. The reload starts from
     * page 0 with mDataInfo's id, and the sort panel closes only after the request is issued. Any
     * exception, for example when mDataInfo is null, is swallowed and leaves the panel open with
     * the new key already saved.
     */
    private void sortMethod(String sort) {
        try {
            CommUtils.savePreference("sort", sort);
            sortAllNoteList(NoteListActivity.INIT_DATA_FROM_RESUME, mActivity.mDataInfo.dataId, sort);
            mActivity.layoutMainSort.showChangeLayout(false);
        } catch (Exception e) {

        }
    }

    /**
     * With exactly one id the tag screen gets that entry's full data object; with several it gets
     * the "more" flag and the id list; with none only a toast appears.
     */
    private void goToAddTag(ArrayList<String> dataIds) {
        Intent intent = new Intent(mActivity, InfoAddTagActivity.class);
        if (dataIds.size() == 1) {
            intent.putExtra("basedatainfo", DataManager.getDataInfoById(dataIds.get(0)));
        } else if (dataIds.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        } else {
            intent.putExtra("more", true);
            intent.putStringArrayListExtra("ids", dataIds);
        }
        mActivity.startActivity(intent);
    }

    /**
     * After confirmation the ids are added as shortcuts in one batch, the global
     * should_load_short_cut_again flag is raised and selection mode ends; with no ids only a toast
     * appears.
     */
    private void sendShortCut(final ArrayList<String> ids) {//for short cut
        if (ids.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        Resources res = mActivity.getResources();
        builder.content(res.getString(R.string.note_send_to_short_cut, ids.size()))
                .positiveText(R.string.template_delete_yes)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoteManager.addToShortcutBatch(ids);
                        CommUtils.showToast(mActivity.getResources().getString(R.string.add_success));
                        YinjiApplication.should_load_short_cut_again = true;
                        mActivity.exitRecyleSelectModel();
                    }
                }).show();
    }

    /**
     * The ids are copied into a new list before the dialog opens, so the confirmed delete acts on
     * the selection as it was when the dialog was shown.
     */
    private void deleteNote(ArrayList<String> deleteIds) {//for delete
        final ArrayList<String> deleteList = new ArrayList<>();
        deleteList.addAll(deleteIds);

        if (deleteList.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        Resources res = mActivity.getResources();
        // The title is formatted with the number of selected notes, and the positive button is
        // drawn in red.
        builder.title(res.getString(R.string.are_you_delete_there, deleteList.size())).content(res.getString(R.string.if_delete_can_recover))
                .positiveColor(Color.RED)
                .positiveText(R.string.template_delete_yes)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        delete(deleteList);
                    }
                })
                .show();
    }

    /**
     * Clears the desktop widget if one of the deleted ids matches the saved "desktop_data_id"; one
     * match is enough, so the loop stops there. The move to trash is asynchronous, and the
     * progress dialog stays up until one of its callbacks finishes.
     */
    private void delete(ArrayList<String> deleteList) {
        showLoadDialog();
        for (String str : deleteList) {
            if (str.equals(CommUtils.getPreference("desktop_data_id"))) {
                WidgetDeskUtils widgetUtil = new WidgetDeskUtils(mActivity);
                widgetUtil.clearWidget();
                break;
            }
        }

        // The progress dialog is closed through message 1108 on success, or directly on failure.
        TrashManager.asyncMoveToTrashBatch(deleteList, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                sendMainHandlerMessage(NoteListActivity.DELETE_SUCCESS, null);
            }

            @Override
            public void onFailed(Object... result) {
                // The failure path runs on the UI thread, where it ends selection mode, closes the
                // dialog and shows a toast; unlike success, it does not reload the list.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.exitRecyleSelectModel();
                        dismissLoadDialog();
                        CommUtils.showToast("删除失败");
                    }
                });
            }
        });
    }

    /**
     * Same one, none or many rule as goToAddTag; with several ids it also passes the current
     * notebook id when the list shows a notebook.
     */
    private void goToAddBook(ArrayList<String> ids) {
        Intent intent = new Intent(mActivity, InfoAddNoteBookActivity.class);
        if (ids.size() == 1) {
            intent.putExtra("basedatainfo", DataManager.getDataInfoById(ids.get(0)));
        } else if (ids.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        } else {
            intent.putExtra("more", true);
            if (mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo).bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null) {
                intent.putExtra("bookId", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            }
            intent.putStringArrayListExtra("ids", ids);
        }
        mActivity.startActivity(intent);
    }

    /**
     * Back cancels the dialog but a touch outside does not; a new dialog object is created on each
     * call.
     */
    private void showLoadDialog() {
        mTaskDialog = new ProgressDialog(mActivity);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string.recycle_bin_delete));
        mTaskDialog.show();
    }


    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissLoadDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // Merges one loaded page: a fresh load clears dataInfos first, a load-more appends. A
            // notebook list's title then shows the total count, e.g. "Work(40)" after two pages of
            // 20.
            case NoteListActivity.GET_DATA_OK:
                if (msg.arg1 == NoteListActivity.INIT_DATA_FROM_RESUME) {
                    if (mActivity.dataInfos != null) {
                        mActivity.dataInfos.clear();
                    }
                }
                ArrayList<BaseDataInfo> temp = (ArrayList<BaseDataInfo>) msg.obj;
                mActivity.dataInfos.addAll(temp);
                // An empty list shows the no-data tip and lets the activity set its text.
                if (0 != mActivity.dataInfos.size()) {
                    if (mActivity.isFromNotebook) {
                        mActivity.tv_main_title.setText(((NoteBookInfo) mActivity.mDataInfo).bookname + "(" + mActivity.dataInfos.size() + ")");
                    }
                    mActivity.tv_no_data_tip.setVisibility(View.GONE);
                } else {
                    mActivity.tv_no_data_tip.setVisibility(View.VISIBLE);
                    mActivity.setTipContent();
                }

                // optional ad helper, present only in some builds
                try {
                    // When the class is present, its getItemFBAds result replaces the dataInfos
                    // reference, so later appends and selectCount use that returned list; when it
                    // is absent the lookup throws, the trace is printed and the list is left as it
                    // was.
                    Class<?> fbAdsClass = Class.forName("com.weldario.app.en.note.compoment.FacebookAdsLoadHelper");
                    Method method = fbAdsClass.getMethod("getItemFBAds", Context.class, ArrayList.class);
                    Object obj = fbAdsClass.newInstance();
                    Object result = method.invoke(obj, mActivity, mActivity.dataInfos);
                    mActivity.dataInfos = (ArrayList<BaseDataInfo>) result;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                boolean single_show = CommUtils.getPreferenceBoolean("singleShow");
                if (single_show) {
                    mActivity.mainNoteListViewAdapter.setDataInfo(mActivity.dataInfos);
                } else {
                    // For a load-more the RecyclerView adapter also gets the number of newly
                    // appended items; the ListView adapter always receives the whole list.
                    if (msg.arg1 == NoteListActivity.INIT_DATA_FROM_MORE) {
                        mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos, temp.size());
                    } else {
                        mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos);
                    }
                }
                // A full page means more may exist, so isDataRequestable is set, the page advances
                // and last_page_number records it; after pages 0 and 1 were both full, both
                // numbers are 2. An empty page stops loading; a short page also stops and sets
                // current_page_number to last_page_number plus 1.
                if (temp.size() == NoteListActivity.PAGE_SIZE) {
                    if (mActivity.onRecyclerViewScrollListener != null) {
                        mActivity.onRecyclerViewScrollListener.setLoadingMore(false);
                    }
                    mActivity.isDataRequestable = true;
                    mActivity.current_page_number++;
                    mActivity.last_page_number = mActivity.current_page_number;
                    mActivity.tv_load_more.setText(R.string.loading_data);
                    mActivity.pb_load_progress.setVisibility(View.VISIBLE);
                } else if (temp.size() == 0){
                    mActivity.isDataRequestable = false;
                    sendMainHandlerMessage(NoteListActivity.NO_MORE_DATA, null);
                } else {
                    mActivity.isDataRequestable = false;
                    mActivity.current_page_number = mActivity.last_page_number + 1;
                    sendMainHandlerMessage(NoteListActivity.NO_MORE_DATA, null);
                }
                // Cleared only here, after a page has been merged, which reopens scroll-triggered
                // loading.
                mActivity.isGetData = false;
                break;
            case NoteListActivity.DELETE_SUCCESS:
                // After a successful trash move the global should_load_note_again flag is raised,
                // and the list reloads from page 0 before selection mode ends and the dialog
                // closes.
                YinjiApplication.should_load_note_again = true;
                getData();
                mActivity.exitRecyleSelectModel();
                dismissLoadDialog();
                break;
            case NoteListActivity.NO_MORE_DATA:
                // The recycler listener's loading flag is set to true here and back to false on a
                // full page; the footer text switches to no_more_data and the spinner is hidden.
                if (mActivity.onRecyclerViewScrollListener != null) {
                    mActivity.onRecyclerViewScrollListener.setLoadingMore(true);
                }
                mActivity.tv_load_more.setText(R.string.no_more_data);
                mActivity.pb_load_progress.setVisibility(View.GONE);
                break;
            case NoteListActivity.REFRESH_OK:
                // Stops the spinner, asks the activity to check note sync, then reloads from page
                // 0.
                mActivity.swipeRefreshLayout.setRefreshing(false);
                mActivity.checkNoteSync();
                getData();
                break;
            default:
                break;
        }
    }


}
