/*
 * Drives a paged list of notes. initData fetches one page, either the notes for the intent's "tag"
 * extra through DataManager or all notes through NoteManager, and each async callback posts that
 * page to the main handler as GET_LIST_DATA_OK. processMainHandleMessage appends each page to
 * mListTemp, which backs the adapter, and shows or hides the empty-content layout. Pull-to-refresh
 * clears the list and resets mCurPageNum to 0, while load-more and the "more" text increment it
 * before fetching. onResume posts PAGE_ON_RESUME, which reloads from page 0 only while the public
 * static flag should_load_data_again is set.
 */
package com.weldario.mark.app.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.DiaryListAdapter;
import com.weldario.mark.app.view.RefreshLayout;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;

import java.util.ArrayList;

public class DiaryListController extends BaseController {

	private DiaryListActivity activity;
	private DiaryListAdapter mAdapter;
	private View no_content_layout;
	private static final int GET_LIST_DATA_OK = 0x14;
	static final int PAGE_ON_RESUME = 0x3E9;

	/**
	 * Zero-based page index; the managers receive mCurPageNum * PAGE_SIZE as the offset, so page 2
	 * asks for 5 items starting at offset 10.
	 */
	private int mCurPageNum;
	private static final int PAGE_SIZE = 5;

	private ArrayList<DataInfo> list;

	public static boolean should_load_data_again = false;// 是否应该重新加载数据

	/**
	 * Accumulates every page loaded so far and is the same list handed to the adapter, so clearing
	 * it empties the displayed list.
	 */
	private ArrayList<DataInfo> mListTemp;

	public DiaryListController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		activity = (DiaryListActivity) currAct;

		mStrGetTag = activity.getIntent().getStringExtra("tag");

		mListTemp = new ArrayList<DataInfo>();
		list = new ArrayList<DataInfo>();

		// Setting the flag here makes the first PAGE_ON_RESUME load page 0.
		should_load_data_again = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload check runs later in processMainHandleMessage on the main handler, not inside
		// onResume.
		sendMainHandlerMessage(PAGE_ON_RESUME, null);
	}

	private String mStrGetTag;

	@Override
	protected void initData() {
		// 初始化获取数据
		if (mStrGetTag != null) {
			// In tag mode the title shows the tag and the add button is hidden; in all-notes mode
			// the add button is shown.
			activity.tv_diary_title.setText(mStrGetTag);
			activity.diary_add.setVisibility(View.INVISIBLE);
			DataManager.asyncGetDataByTag(new DataManager.ICallBackManager() {
				@Override
				public void onSuccess(Object... obj) {
					if (mainHandler != null) {
						Message msg = mainHandler.obtainMessage();
						msg.what = GET_LIST_DATA_OK;
						msg.obj = obj[0];
						mainHandler.sendMessage(msg);
					}
				}
			}, mStrGetTag, mCurPageNum * PAGE_SIZE, PAGE_SIZE);
		} else {
			activity.tv_diary_title.setText("所有笔记");
			activity.diary_add.setVisibility(View.VISIBLE);
			NoteManager.asyncGetData(new NoteManager.ICallBackManager() {
				@Override
				public void onSuccess(Object... obj) {
					if (mainHandler != null) {
						Message msg = mainHandler.obtainMessage();
						msg.what = GET_LIST_DATA_OK;
						msg.obj = obj[0];
						mainHandler.sendMessage(msg);
					}
				}
			}, mCurPageNum * PAGE_SIZE, PAGE_SIZE, System.currentTimeMillis());
		}
	}

	@Override
	public void onClick(View v) {}

	@Override
	protected void initEventListener() {
		activity.mRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reset and refetch run 500 ms after the refresh gesture, on the thread that
				// created this Handler.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing before initData keeps the refetched page 0 from being appended
						// after the old entries.
						mListTemp.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mCurPageNum = 0;
						activity.mRefreshListView.setRefreshing(false);
						activity.mTextMore.setVisibility(View.VISIBLE);
						activity.mProgressBar.setVisibility(View.GONE);
						initData();
					}
				}, 500);
			}
		});

		activity.mRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				activity.mTextMore.setVisibility(View.GONE);
				activity.mProgressBar.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Incrementing before initData moves the offset on one page, e.g. from 0
						// to 5.
						mCurPageNum++;
						activity.mRefreshListView.setLoading(false);
						activity.mTextMore.setVisibility(View.VISIBLE);
						activity.mProgressBar.setVisibility(View.GONE);
						initData();
					}
				}, 500);
			}
		});

		// 点击“更多”加载下一页
		activity.mTextMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mTextMore.setVisibility(View.GONE);
				activity.mProgressBar.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mCurPageNum++;
						activity.mRefreshListView.setLoading(false);
						activity.mTextMore.setVisibility(View.VISIBLE);
						activity.mProgressBar.setVisibility(View.GONE);
						initData();
					}
				}, 500);
			}
		});

	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_LIST_DATA_OK:
			list = (ArrayList<DataInfo>) msg.obj;
			// Pages are appended, so an empty later page still leaves earlier items visible; the
			// no-content layout appears only when nothing has accumulated.
			mListTemp.addAll(list);
			if (mListTemp == null || mListTemp.size() < 1) {
				showNoContentLayout();
				return;
			}
			showNormal();

			// The adapter is created on the first non-empty result; later results reuse it and
			// just refresh it.
			if (mAdapter == null) {
				mAdapter = new DiaryListAdapter(mListTemp, activity, mStrGetTag);
				activity.lv_diary_list.setAdapter(mAdapter);
			} else {
				mAdapter.setList(mListTemp);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case PAGE_ON_RESUME:
			if (should_load_data_again) {
				mListTemp.clear();
				mCurPageNum = 0;
				initData();
				should_load_data_again = false;
			}
			break;
		}
	}

	private void showNormal() {
		if (no_content_layout != null) {
			no_content_layout.setVisibility(View.GONE);
		}
	}

	private void showNoContentLayout() {
		if (no_content_layout != null) {
			no_content_layout.setVisibility(View.VISIBLE);
		} else {
			// The ViewStub is inflated only the first time no content is found; an inflated stub
			// is visible, and later calls only toggle its visibility.
			ViewStub style = (ViewStub) activity.findViewById(R.id.no_content_layout);
			no_content_layout = style.inflate();
		}
	}

	private void resetMenber() {
		mCurPageNum = 0;
	}
}
