/*
 * Shows photos from DataManager in a grid grouped under per-day headers, loading them page by
 * page. loadData asks for PAGE_SIZE photos at offset PAGE_SIZE * current_page_number. Its callback
 * tags each photo with a day header id and posts GET_DATA_OK to the main handler, which appends
 * the items to gridItems, the list the adapter shows. Short pages, empty pages and scrolling near
 * the end post LOAD_NEXT_PAGE, which advances the page and calls loadData again, until 20 empty
 * results in a row turn loading off. A click opens the editor for a photo without a dataId and the
 * viewer otherwise; onItemAdd and onItemDelete set or clear that id.
 */
package com.weldario.mark.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.AlbumListActivity;
import com.weldario.mark.app.activity.PhotoEditActivity;
import com.weldario.mark.app.activity.PhotoViewActivity;
import com.weldario.mark.app.adapter.PhotoGridAdapter;
import com.weldario.mark.app.compoment.GridItemBeen;
import com.weldario.mark.app.compoment.stickygridheaders.StickyGridHeadersGridView;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.manager.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridFragment extends BaseFragment {

	private StickyGridHeadersGridView mGridView;
	public final static int PAGE_SIZE = 5;
	/**
	 * Zero-based page index used for the request offset, for example page 3 gives offset 15; it
	 * only changes when LOAD_NEXT_PAGE is handled.
	 */
	private int current_page_number = 0;
	/**
	 * Once false, empty results, short pages and scrolling no longer queue LOAD_NEXT_PAGE.
	 */
	private boolean isDataRequestable = true;

	public static int INIT_DATA_FROM_RESUME = 316; // INIT_DATA 专门用于执行此fragment可见后所加载数据用的
	private static int INIT_DATA_FROM_MORE = 317; // 从 fragment 可见后已经执行过了，增加的数据

	final static int LOAD_NEXT_PAGE = 0x00000072; // 加载下一页，page增加。然后执行loadData方法。
	final static int GET_DATA_OK = 0x00000073;
	final static int NO_MORE_DATA = 0x00000074; // 无更多数据

	private PhotoGridAdapter albumGridAdapter;

	/**
	 * The adapter is built on this same list instance, so it is always filled or cleared in place
	 * and never reassigned.
	 */
	private List<GridItemBeen> gridItems = new ArrayList<GridItemBeen>();
	private AlbumListActivity activity;
	private MaterialDialog loadingDialog;

	/**
	 * Counts consecutive empty results; any non-empty page resets it to 0.
	 */
	private int blankPageNum = 0;
	private long mTimeOfLastPhoto;
	/**
	 * Next header id to hand out; mHeaderIdMap remembers the id already given to each day string.
	 */
	private int mHeaderId = 0;
	private Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AlbumListActivity, or this cast throws ClassCastException.
		activity = (AlbumListActivity) getActivity();
		// Loading starts before the view exists, so GET_DATA_OK may arrive while albumGridAdapter
		// is still null. The items still land in gridItems, and the adapter later built on that
		// list shows them.
		loadData(INIT_DATA_FROM_RESUME);
	}

	@Override
	public void onSelected() {
	}

	public void onItemDelete(DataInfo dataInfo) {
		// Matches by dataId and clears only the first match, so a click on that photo then takes
		// the new-photo path.
		for (int i = 0; i < gridItems.size(); i++) {
			String tempId = gridItems.get(i).getPhotoInfo().dataId;
			if (tempId != null && tempId.equals(dataInfo.dataId)) {
				gridItems.get(i).getPhotoInfo().dataId = null;
				break;
			}
		}
		albumGridAdapter.setList(gridItems);
	}

	public void onItemAdd(DataInfo dataInfo) {
		// Matches by file path against the added DataInfo's picPath and copies its dataId onto the
		// first match.
		for (int i = 0; i < gridItems.size(); i++) {
			String tempPath = gridItems.get(i).getPhotoInfo().path;
			if (tempPath != null && tempPath.equals(dataInfo.picPath)) {
				gridItems.get(i).getPhotoInfo().dataId = dataInfo.dataId;
				break;
			}
		}
		albumGridAdapter.setList(gridItems);
	}

	@Override
	public void refresh() {
		if (albumGridAdapter != null) {
			albumGridAdapter.notifyDataSetChanged();
		}
	}

	public void upDateData(List<GridItemBeen> gridItems) {
		// Copies into the existing list rather than replacing it, so the adapter keeps seeing the
		// same reference.
		this.gridItems.clear();
		this.gridItems.addAll(gridItems);
		albumGridAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_grid_album, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mGridView = (StickyGridHeadersGridView) view
				.findViewById(R.id.asset_grid);
		initGridView();
	}

	private void initGridView() {
		mGridView.setHeadersIgnorePadding(true);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (gridItems != null) {
					PhotoInfo photoInfo = (PhotoInfo) gridItems.get(position)
							.getPhotoInfo();
					CommLog.e("yang", "---photoInfo path ===" + photoInfo.path);
					// No dataId opens PhotoEditActivity as a new photo; a dataId opens
					// PhotoViewActivity with the DataInfo looked up by that id.
					if (photoInfo.dataId == null) {
						Intent intent = new Intent(getActivity(),
								PhotoEditActivity.class);
						intent.putExtra("isNew", true);
						intent.putExtra("photoInfo", photoInfo);
						getActivity().startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								PhotoViewActivity.class);
						DataInfo dataInfo = DataManager
								.getPictureById(photoInfo.dataId);
						intent.putExtra("mDataInfo", dataInfo);
						getActivity().startActivity(intent);
					}
				}
			}
		});

		// Both pause flags are false, so image loading continues while scrolling.
		mGridView.setOnScrollListener(new MyScrollStateChangedListener(
				ImageLoader.getInstance(), false, false));
		albumGridAdapter = new PhotoGridAdapter(getActivity(), gridItems);
		mGridView.setAdapter(albumGridAdapter);
	}

	public void loadData(final int initDataFrom) {
		DataManager.asyncGetPhoto(new DataManager.ICallBackManager() {
			@Override
			public void onSuccess(Object... objs) {
				ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) objs[0];
				int size = list.size();
				List<GridItemBeen> gridItemList;
				if (size > 0) {
					gridItemList = addHeadIdToListItem(list);
					long createTime = list.get(list.size() - 1).createTime;
					Message msg = mainHandler.obtainMessage();
					msg.what = GET_DATA_OK;
					msg.obj = gridItemList;
					msg.arg1 = initDataFrom;
					mainHandler.sendMessage(msg);
					// A page with fewer than 12 items queues the next page while loading is
					// enabled, so the grid keeps filling without scrolling.
					if (size < 12 && isDataRequestable) {
						// 表示这一页的数据不足，于是要再加载下一页补充。
						sendMainHandlerMessage(LOAD_NEXT_PAGE, null);
					}
					// The posted message holds new GridItemBeen wrappers, so clearing the raw list
					// does not empty what was sent.
					list.clear();
					blankPageNum = 0;
				} else if (isDataRequestable) {
					blankPageNum++;
					if (blankPageNum >= 20) { // 连续20次空白，那么说明没有数据
						isDataRequestable = false;
						sendMainHandlerMessage(NO_MORE_DATA, null);
					} else {
						sendMainHandlerMessage(LOAD_NEXT_PAGE,
								null); // 空白也要让它加载下一页
					}
				}
			};
		}, PAGE_SIZE * current_page_number, PAGE_SIZE);
	}

	/**
	 * mHeaderId and the day map are fields and are kept across pages. A day that spans two pages
	 * therefore keeps the same header id on the second page.
	 */
	private List<GridItemBeen> addHeadIdToListItem(List<PhotoInfo> list) {
		List<GridItemBeen> hasHeaderIdList = new ArrayList<GridItemBeen>();
		for (PhotoInfo photoInfo : list) {
			// Photos taken on the same calendar day share one header. For example, days A, A, B on
			// one page get ids 0, 0, 1, and B, C on the next page get 1, 2.
			String ymd = CommUtils.paserTimeToYMD(photoInfo.createTime,
					"yyyy年MM月dd日");
			GridItemBeen gridItem = new GridItemBeen(photoInfo, ymd);
			if (!mHeaderIdMap.containsKey(ymd)) {
				gridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId++;
			} else {
				gridItem.setHeaderId(mHeaderIdMap.get(ymd));
			}
			hasHeaderIdList.add(gridItem);
		}
		return hasHeaderIdList;
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case LOAD_NEXT_PAGE:
			// The page is advanced before loadData runs, so the new request reads the next offset.
			current_page_number++;
			loadData(INIT_DATA_FROM_MORE);
			break;
		case GET_DATA_OK:
			List<GridItemBeen> tempList = (List<GridItemBeen>) msg.obj;
			// A RESUME load replaces the grid contents, while a MORE load appends to them.
			if (msg.arg1 == INIT_DATA_FROM_RESUME) {
				if (gridItems != null)
					gridItems.clear();
			}
			gridItems.addAll(tempList);
			tempList.clear();
			if (albumGridAdapter != null)
				albumGridAdapter.setList(gridItems);
			break;
		}
	}

	class MyScrollStateChangedListener extends PauseOnScrollListener {

		/**
		 * Set by onScroll near the end of the list and consumed once scrolling stops.
		 */
		boolean loadDataWhenFree = false;

		MyScrollStateChangedListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			super.onScrollStateChanged(absListView, scrollState);
			// At most one page is requested per flag, and the flag is reset even when loading is
			// off.
			if (loadDataWhenFree && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isDataRequestable) {
					sendMainHandlerMessage(LOAD_NEXT_PAGE, null);
				}
				loadDataWhenFree = false; // reset.
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(absListView, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// Fires when the last visible position is within 9 of the end. For example, with a
			// total of 30, a first visible item of 18 and 6 visible items, 24 > 21 sets the flag.
			if (firstVisibleItem + visibleItemCount > totalItemCount - 9) {
				loadDataWhenFree = true;
			}
		}
	}
}
