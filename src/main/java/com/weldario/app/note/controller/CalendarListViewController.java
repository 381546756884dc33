/*
 * Drives a month-paged calendar screen whose views live on CalendarListViewActivity: a ViewPager
 * of months, a RecyclerView of the chosen day's entries, a date-picker panel and a theme panel for
 * creating new entries. Startup creates the pager, the day-list adapter and the theme helper,
 * loads entries for today, then requests star markers for the whole 1900–2099 span. Background
 * callbacks never touch views; they post messages that processMainHandleMessage turns into a
 * per-month marker map or a new day list. The static fromTime/toTime pair holds the query window
 * for the shown day, and every path that changes the day recomputes it the same way before calling
 * getDateData.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.adapter.CalendarDayDataAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.app.unit.lunarcalendar.Lunar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class CalendarListViewController extends BaseController {
	public static String TAG = "CalendarListViewController";
	/**
	 * Main-handler message codes, one case each in processMainHandleMessage: markers arrive from
	 * parseAsyncData, the day list from getDateData, and ON_DATE_SELECTED from the pager adapter's
	 * day-click listener carrying the day's millis.
	 */
	private static final int GET_ALL_MARKER_NEW = 12;
	private static final int REFRESH_VIEW_PAGER = 13;
	private static final int GET_DAY_DATA_OK = 10024;
	private static final int ON_DATE_SELECTED = 61;
	public RecyclerView.LayoutManager mLayoutManager;
	public CalendarDayDataAdapter mDayDataAdapter;
	/**
	 * Replaced, never appended to, when GET_DAY_DATA_OK arrives; item clicks index it by adapter
	 * position, so it must stay the same list the adapter was given.
	 */
	public ArrayList<BaseDataInfo> mDayDateList;
	private CalendarListViewActivity activity;
	/**
	 * Maps a month's pager index to a map of date string to star type; rebuilt on each marker
	 * result and handed to the pager adapter on refresh and on every page change.
	 */
	private HashMap<Integer, HashMap<String, Integer>> mFinalData = new HashMap<Integer, HashMap<String, Integer>>();
	/** 查询dataList的时间跨度 */
	private static long fromTime ;
	/**
	 * Static, so every instance of this controller shares one window; onResume re-queries with
	 * whatever the last day-changing path stored here.
	 */
	private static long toTime ;
	
	public CalendarListViewController(BaseActivity activity) {
		super(activity);
	}


	@Override
	public void onClick(View v) {
		
		// Only moves the pager; the day list and title are reloaded by
		// PageChangeListener.onPageSelected when the page actually changes.
		if (v.getId() == R.id.today) { // 返回到今日
			activity.mCurrentMonthPosition = activity.getIndexOfCurrentMonth();
			activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
		} else if (v.getId() == R.id.date_select) { // 选择日期
			setBottomLayout(true);
		} else if (v.getId() == R.id.iv_pick_exit) { // 取消选择日期
			activity.layoutMainCalendar.showChangeLayout(false);
		} else if (v.getId() == R.id.tv_picker_today) { // 跳到今天并关闭日期选择
			activity.layoutMainCalendar.showChangeLayout(false);
			activity.mCurrentMonthPosition = activity.getIndexOfCurrentMonth();
			activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
			activity.cal_view_pager.setTodayIndex();
			// Unlike the plain today button, this path also marks today in the pager and queries
			// the day list itself, using today's last second as the window end and a day offset of
			// -1 as its start.
			toTime = DateUtil.getTheDayOfLastSecondTimeMillis();
			fromTime = DateUtil.getDayOffsetTimeInMillis(toTime, -1);
			getDateData(fromTime, toTime);
			activity.setTitleDate(toTime);
		} else if (v.getId() == R.id.iv_goto_sel_time) { // 跳转到选择时间
			activity.layoutMainCalendar.showChangeLayout(false);
			// 拿到选择的时间
			String dateStr = DateUtil.getFormatDate(mSelectedTimeInMillis, "yyyy-MM-dd HH:mm:ss");
			int year = Integer.valueOf(DateUtil.getYear(dateStr));
			int month = Integer.valueOf(DateUtil.getMonth(dateStr));
			int day = Integer.valueOf(DateUtil.getDay(dateStr));
			// The formatted month is 1-based while Calendar and getIndexOfMonth take 0-based
			// months, so a month field of 03 becomes 2.
			activity.mCurrentMonthPosition = activity.getIndexOfMonth(year, month - 1);
			activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
			activity.cal_view_pager.setSelectedDay(day);
			Calendar calendar = Calendar.getInstance();
			// Calendar.set leaves the millisecond field from getInstance untouched, so toTime
			// lands within the day's final second, not exactly on it.
			calendar.set(year, month - 1, day, 23, 59, 59);
			toTime = calendar.getTimeInMillis();
			fromTime = DateUtil.getDayOffsetTimeInMillis(toTime, -1);
			getDateData(fromTime, toTime);
			activity.setTitleDate(toTime);
		} else if (v.getId() == R.id.iv_template) {
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "日历");
			// Records an analytics event with the calendar screen as its type before opening the
			// theme panel.
			MobclickAgent.onEvent(activity, "点击浮纽新建", map);
			activity.layoutMainTheme.showChangeLayout(true);
		} else if (v.getId() == R.id.iv_write_note) {
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "日历");
			MobclickAgent.onEvent(activity, "点击浮纽记事", map);
			Intent intent = new Intent(activity, WebEditorActivity.class);
			intent.putExtra("isNew", true);
			// The new note is stamped with the pager's selected day, not the current time.
			intent.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
			activity.startActivity(intent);
		} else if (v.getId() == R.id.iv_theme_more) {
			// When CommUtils.isCheckClickTime() returns false the click is dropped entirely, so no
			// activity starts and the panel stays as it is.
			if (!CommUtils.isCheckClickTime())
				return;

			Intent intent = new Intent(activity, ThemeSelectActivity.class);
			intent.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
			activity.startActivity(intent);

			activity.layoutMainTheme.showChangeLayout(true);

		} else if (v.getId() == R.id.tv_theme_story) {
			if (!CommUtils.isCheckClickTime())
				return;

			// The view's tag holds the theme argument; the helper reports completion through the
			// listener set in initEventListener, which ends in loadThemeSuccess.
			loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) activity.tv_theme_story.getTag());
			activity.layoutMainTheme.showChangeLayout(true);

		} else if (v.getId() == R.id.tv_theme_diary) {
			if (!CommUtils.isCheckClickTime())
				return;
			loadThemeHelper.goToEditTheme("DiaryTheme", (String) activity.tv_theme_diary.getTag());
			activity.layoutMainTheme.showChangeLayout(true);
		} else if (v.getId() == R.id.tv_theme_to_do_list) {
			if (!CommUtils.isCheckClickTime())
				return;

			loadThemeHelper.goToEditTheme("TodoTheme", (String) activity.tv_theme_to_do_list.getTag());
			activity.layoutMainTheme.showChangeLayout(true);
		} else if (v.getId() == R.id.tv_theme_card) {
			if (!CommUtils.isCheckClickTime())
				return;
			loadThemeHelper.goToEditTheme("CardTheme", (String) activity.tv_theme_card.getTag());
			activity.layoutMainTheme.showChangeLayout(true);

		} else if (v.getId() == R.id.tv_theme_number) {
			if (!CommUtils.isCheckClickTime())
				return;
			loadThemeHelper.goToEditTheme("CountDownTheme", (String) activity.tv_theme_number.getTag());
			activity.layoutMainTheme.showChangeLayout(true);

		}
	}

	@Override
	protected void initView() {
		// The cast must come first because every later step reads the activity's views;
		// loadThemeHelper and mDayDataAdapter made here are dereferenced again in
		// initEventListener.
		activity = (CalendarListViewActivity) currAct;
		loadThemeHelper = new LoadThemeHelper(activity);
		initViewPager();
		initDayDataAdapter();
		initData();
	}

	@Override
	protected void initData() {
		// Asks for markers across the full range the calendar supports; the result comes back as
		// GET_ALL_MARKER_NEW.
		parseAsyncData(DateUtil.getTimeMills("1900-01-01"), DateUtil.getTimeMills("2099-01-01"));
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		if (activity.mFromType.equals("diary")) {
			// Diary mode uses check style 4 and every other mode style 5; the adapter interprets
			// the number.
			activity.pageAdapter.setCheckStyle(4);
		} else {
			activity.pageAdapter.setCheckStyle(5);
		}

		activity.cal_view_pager.setAdapter(activity.pageAdapter);

		activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);

		activity.cal_view_pager.addOnPageChangeListener(new PageChangeListener());
		
		// Fades pages by their distance from centre: a centred page (position 0) is opaque, a
		// half-swiped one (0.5) is at half alpha, and an off-screen one (±1) is invisible.
		activity.cal_view_pager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setAlpha(1 - Math.abs(position));
			}
		});
	}

	public void initDayDataAdapter() {
		mDayDateList = new ArrayList<>();
		mLayoutManager = new LinearLayoutManager(activity);
		mDayDataAdapter = new CalendarDayDataAdapter(activity);
		mDayDataAdapter.setOpenChannel(activity.mFromType);
		// setHasFixedSize lets RecyclerView skip re-measuring itself when only adapter contents
		// change.
		activity.mDayDataContainer.setHasFixedSize(true);
		activity.mDayDataContainer.setLayoutManager(mLayoutManager);
		activity.mDayDataContainer.setAdapter(mDayDataAdapter);
		// Seeds the window with today so the list shows today's entries before any user input.
		toTime = DateUtil.getTheDayOfLastSecondTimeMillis();
		fromTime = DateUtil.getDayOffsetTimeInMillis(toTime, -1);
		getDateData(fromTime, toTime);
	}

	private void getDateData(long fromTime, long toTime) {
		// True when no notebook password is set; passed to both managers, which decide what it
		// filters.
		final Boolean isWithoutPassword = !NotebookManager.isPasswordSet();
		if ("diary".equals(activity.mFromType)) {
			// Diary mode reads notes and every other mode reads favorites; both callbacks post
			// GET_DAY_DATA_OK with a list that is never null, so the handler can pass it straight
			// to the adapter.
			NoteManager.asyncGetDataByCalendar(isWithoutPassword, 0, 0, fromTime, toTime, new ICallBack() {
				@Override
				public void onSuccess(Object... objects) {
					ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) objects[0];
					if (list == null) {
						list = new ArrayList<>();
					}
					// With no handler the result is discarded; views are only updated on the main
					// thread through the handler.
					if (mainHandler == null) {
						return;
					}

					Message mgs = mainHandler.obtainMessage();
					mgs.what = GET_DAY_DATA_OK;
					mgs.obj = list;
					mainHandler.sendMessage(mgs);
				}

				@Override
				public void onFailed(Object... objects) {

				}
			});
		} else {
			FavoriteManager.asyncGetDataByCalendar(isWithoutPassword, 0, 0, fromTime, toTime, new ICallBack() {
				@Override
				public void onSuccess(Object... objects) {
					ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) objects[0];
					if (list == null) {
						list = new ArrayList<>();
					}
					if (mainHandler == null) {
						return;
					}

					Message mgs = mainHandler.obtainMessage();
					mgs.what = GET_DAY_DATA_OK;
					mgs.obj = list;
					mainHandler.sendMessage(mgs);
				}

				@Override
				public void onFailed(Object... objects) {

				}
			});
		}
	}

	@Override
	protected void initEventListener() {
		activity.pageAdapter.setOnEventListener(new CalendarPageAdapter.OnEventListener() {
			@Override
			public void onDayClick(long selectedDayTimeInMillis) {
				// Converted to a handler message so the window update and query run in
				// processMainHandleMessage.
				sendMainHandlerMessage(ON_DATE_SELECTED, selectedDayTimeInMillis);
			}
		});

		activity.today.setOnClickListener(this);
		activity.date_select.setOnClickListener(this);
		mDayDataAdapter.setItemListener(new CalendarDayDataAdapter.OnItemListener() {
			@Override
			public void OnItemClick(View itemView, int position) {
				// Passes the clicked id plus the ids of every entry of that day, in list order, to
				// the viewer.
				String dataId = mDayDateList.get(position).dataId;
				ArrayList<String> ids = new ArrayList<>();
				for (BaseDataInfo d : mDayDateList){
					ids.add(d.dataId);
				}
				Intent intent = new Intent(activity, NoteViewFragmentActivity.class);
				intent.putExtra("dataId", dataId);
				intent.putStringArrayListExtra("dataIds",ids);
				activity.startActivity(intent);
			}
		});
		activity.iv_pick_exit.setOnClickListener(this);
		activity.iv_goto_sel_time.setOnClickListener(this);
		activity.tv_picker_today.setOnClickListener(this);
		activity.iv_template.setOnClickListener(this);
		activity.iv_write_note.setOnClickListener(this);
		activity.iv_theme_more.setOnClickListener(this);
		activity.tv_theme_story.setOnClickListener(this);
		activity.tv_theme_diary.setOnClickListener(this);
		activity.tv_theme_to_do_list.setOnClickListener(this);
		activity.tv_theme_card.setOnClickListener(this);
		activity.tv_theme_number.setOnClickListener(this);
		loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
			@Override
			public void onLoadThemeSuccess(String baseTheme, String themeName) {
				loadThemeSuccess(baseTheme, themeName);
			}
		});
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);

		switch (msg.what) {
			case ON_DATE_SELECTED:
				// The boxed Long sent by the listener is unboxed here and also becomes the
				// picker's starting value.
				mSelectedTimeInMillis = (long) msg.obj;
				// The adapter reports a clicked day as its last second (23:59:59), as the other paths set it.
				toTime = mSelectedTimeInMillis;
				fromTime = DateUtil.getDayOffsetTimeInMillis(mSelectedTimeInMillis, -1);
				getDateData(fromTime, toTime);
				activity.setTitleDate(toTime);
				break;
			case REFRESH_VIEW_PAGER:
				activity.pageAdapter.setAdapterMarkers(mFinalData);
				break;
			case GET_ALL_MARKER_NEW:
				// A null result leaves the old markers and sends no refresh.
				ArrayList<CalendarInfo> allMarkers = (ArrayList<CalendarInfo>) msg.obj;
				if (allMarkers != null) {
					// Sorting by CalendarInfo's own ordering puts entries of the same month next
					// to each other, which the grouping loop below relies on.
					Collections.sort(allMarkers);
					// Empties the old map before the replacement built below is swapped in.
					mFinalData.clear();
					HashMap<Integer, HashMap<String, Integer>> finalMarkers = new HashMap<>();
					HashMap<String, Integer> markers = new HashMap<>();
					int preM = 0;
					// Groups runs of consecutive entries by month index: when the index changes,
					// the finished map is stored under the previous index and a new one starts;
					// the last entry always flushes. Entries on pages 5, 5, 6 give {5: two dates,
					// 6: one date}. An empty list leaves the result empty, and a repeated
					// non-adjacent index would overwrite its earlier map.
					for (int i = 0; i < allMarkers.size(); i++) {
						CalendarInfo cInfo = allMarkers.get(i);
						Date date = new Date(DateUtil.getTimeMills(cInfo.date));
						// Date.getYear counts years from 1900 and getMonth is 0-based, matching
						// what getIndexOfMonth expects.
						int year = date.getYear() + 1900;
						int month = date.getMonth();
						int curM = activity.pageAdapter.getIndexOfMonth(year, month);
						if (i == 0) {
							preM = curM;
						}
						if (i == allMarkers.size() - 1) {
							if (preM == curM) {
								// The star type depends only on how many data types that date
								// holds.
								markers.put(cInfo.date, activity.getStarType(cInfo.dataTypeInfoList.size()));
							} else {
								finalMarkers.put(preM, markers);
								markers = new HashMap<>();
								markers.put(cInfo.date, activity.getStarType(cInfo.dataTypeInfoList.size()));
								preM = curM;
							}
							finalMarkers.put(preM, markers);

						} else {
							if (preM == curM) {
								markers.put(cInfo.date, activity.getStarType(cInfo.dataTypeInfoList.size()));

							} else {
								finalMarkers.put(preM, markers);
								markers = new HashMap<>();
								markers.put(cInfo.date, activity.getStarType(cInfo.dataTypeInfoList.size()));
								preM = curM;
							}
						}
					}
					mFinalData = finalMarkers;
					// The adapter is refreshed through a second message rather than directly.
					sendMainHandlerMessage(REFRESH_VIEW_PAGER, null);
				}
				break;
			case GET_DAY_DATA_OK:
				ArrayList<BaseDataInfo> dateList = (ArrayList<BaseDataInfo>) msg.obj;
				mDayDateList = dateList;
				mDayDataAdapter.setDataList(dateList);
				break;
		}
	}

	/**
	 * 异步获取所有数据的时间数据，用于标星
	 */
	private void parseAsyncData(long startTime, long endTime) {
		ArrayList<String> dataTypeList = new ArrayList<>();
		
		// Diary mode asks for four data types and collect mode for one; any other mode sends an
		// empty type list.
		if(activity.mFromType.equals("diary")){			
			dataTypeList.add("1001");
			dataTypeList.add("1003");
			dataTypeList.add("1002");
			dataTypeList.add("1009");
		}else if(activity.mFromType.equals("collect")){
			dataTypeList.add("1006");
		}
		
		final Boolean isWithoutPassword = !NotebookManager.isPasswordSet();
		DataManager.asyncGetDataForCalendar(isWithoutPassword, dataTypeList, startTime, endTime, new ICallBackManager() {
			@Override
			public void onSuccess(Object... objects) {
				// Blocks whichever thread delivers the callback for half a second before posting
				// the markers.
				SystemClock.sleep(500);
				sendMainHandlerMessage(GET_ALL_MARKER_NEW, objects[0]);
			}
		});
	}

    /**
     * 底部时间布局
     */
    private void setBottomLayout(boolean show) {
    	// Opening the panel always re-seeds the picker from the pager's current day, discarding
    	// any earlier unconfirmed pick.
    	activity.layoutMainCalendar.showChangeLayout(show);
    	initTimePicker();
    };
    
    private long mSelectedTimeInMillis = 0;
    
    private void initTimePicker() {
    	// Labels are filled from this value; the picker's own listener later replaces it when the
    	// wheels change.
    	mSelectedTimeInMillis = activity.cal_view_pager.getSelectedDayTimeInMillis();
		initDatePicker();
		activity.tv_date.setText(CommUtils.formatDate(mSelectedTimeInMillis, activity.getResources().getString(R.string.year_month_day2)));
		// The time label shows the current clock time, not a time from the selected day.
		activity.tv_time.setText(CommUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"));
		final String dateOfWeek = CommUtils.getWeekOfDate(mSelectedTimeInMillis);
		activity.tv_week.setText(" " + dateOfWeek + " ");
		// Converts the chosen day to lunar year, month and day strings for the Chinese-calendar
		// label.
		mPickLunar = new Lunar(mSelectedTimeInMillis);
		
		final String year = mPickLunar.getLunarYear();
		final String month = mPickLunar.getLunarMonth();
		final String day = mPickLunar.getLunarDay();
		activity.tv_calendar_china.setText(activity.getResources().getString(R.string.calendar_chinese_year_month_day, year, month,day));
	}
	private void initDatePicker() {
		// The picker is built once and reused; later calls only move its wheels to the current
		// selection.
		if (pvDate == null) {
			pvDate = new DatePickerView(activity, WheelDate.Type.YEAR_MONTH_DAY, activity.ll_picker_time);
			pvDate.setCyclic(true);
			pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// Only updates the stored choice and labels; the pager jumps when
					// iv_goto_sel_time is clicked.
					mSelectedTimeInMillis = date.getTime();
					activity.tv_date.setText(CommUtils.formatDate(mSelectedTimeInMillis, activity.getResources().getString(R.string.year_month_day2)));
					activity.tv_time.setText(CommUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"));
					final String dateOfWeek = CommUtils.getWeekOfDate(mSelectedTimeInMillis);
					activity.tv_week.setText(" " + dateOfWeek + " ");
					
					mPickLunar = new Lunar(mSelectedTimeInMillis);
					final String year = mPickLunar.getLunarYear();
					final String month = mPickLunar.getLunarMonth();
					final String day = mPickLunar.getLunarDay();
					activity.tv_calendar_china.setText(activity.getResources().getString(R.string.calendar_chinese_year_month_day, year, month, day));
					
				}
			});
		}
		pvDate.setTime(new Date(mSelectedTimeInMillis));
	}
	
	private DatePickerView pvDate;
	private Lunar mPickLunar;

	@Override
	public void onResume() {
		super.onResume();
		CommLog.d("CalendarListView", "resume");

		// The first resume is skipped because initView has already loaded both; later resumes
		// reload the stored day window and refetch all markers, picking up entries created in
		// other screens.
		if(!firstInit){
			getDateData(fromTime,toTime);
			initData();
		}
		firstInit = false;
	}
	private boolean firstInit = true;
	/**
	 * ViewPager的时间滑动事件
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			CommLog.d(TAG, "page selected position:" + position);
			// The year label is derived from the page position with "2000" passed as the base
			// argument.
			activity.year.setText(activity.getResources().getString(R.string.calendar_top_year, DateUtil.getYearByAdapterPos(position, "2000")));

			String currentMonth = DateUtil.getMonthByAdapterPos(activity, position);
			activity.month.setText(currentMonth);

			try {
				// A month text that parses as a number is kept; otherwise it is shrunk to 20sp and
				// cut to its first three characters, so "September" shows as "Sep".
				Integer.parseInt(currentMonth);
			} catch (Exception e) {
				activity.month.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
				activity.month.setText(currentMonth.substring(0,3));
			}

			// The month text is mapped back to an index that selects the illustration.
			activity.mMonthIllustration.setBackgroundResource(CalendarListViewActivity.MONTH_ILLUSTRATION_RES_ID[CommUtils.getMonthOfIndex(currentMonth)]);

			activity.mCurrentMonthPosition = position;
			// Clears the day selection for the new page and reapplies the markers so its stars
			// show.
			activity.pageAdapter.resetSelectedDay(position);
			activity.pageAdapter.setAdapterMarkers(mFinalData);
			try {
				// If the month view is not cached the title is set from the thread clock and
				// mSelectedTimeInMillis keeps its previous value; the code below then runs with
				// that value and sets the title again from toTime.
				mSelectedTimeInMillis = activity.pageAdapter.getMonthViewCache(position).getSelectedDayTimeInMillis();
			}catch (Exception e){
				activity.setTitleDate(SystemClock.currentThreadTimeMillis());
			}

			// 拿到选择的时间
			String dateStr = DateUtil.getFormatDate(mSelectedTimeInMillis, "yyyy-MM-dd HH:mm:ss");
			int year = Integer.valueOf(DateUtil.getYear(dateStr));
			int month = Integer.valueOf(DateUtil.getMonth(dateStr));
			int day = Integer.valueOf(DateUtil.getDay(dateStr));
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month - 1, day, 23, 59, 59);
			toTime = calendar.getTimeInMillis();
			fromTime = DateUtil.getDayOffsetTimeInMillis(toTime, -1);
			getDateData(fromTime, toTime);
			activity.setTitleDate(toTime);
		}
	}
	/**
	 * A theme named PictureStoryOne opens photo multi-select in story mode with the current system
	 * theme; every other theme opens the template editor as a new entry. Both carry the pager's
	 * selected day as createTime and limit the intent to this app's package.
	 */
	private void loadThemeSuccess(String baseTheme, String themeName) {
		// 图文故事新建单独界面编辑
		if ("PictureStoryOne".equals(themeName)) {
			Intent intent = new Intent(activity, PhotoMutiSelectActivity.class);
			intent.putExtra("baseThemeName", baseTheme);
			intent.putExtra("themeName", themeName);
			intent.putExtra("editorNewAddForNotebookList", "");
			intent.putExtra("tagName", "");
			intent.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
			intent.putExtra("isStory", true);
			intent.putExtra("moreSelect", true);
			intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
			intent.setPackage(activity.getPackageName());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, WebTemplateEditActivity.class);
			intent.putExtra("isNew", true);
			intent.putExtra("baseThemeName", baseTheme);
			intent.putExtra("themeName", themeName);
			intent.putExtra("editorNewAddForNotebookList", "");
			intent.putExtra("tagName", "");
			intent.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
			intent.setPackage(activity.getPackageName());
			activity.startActivity(intent);
		}
	}
	private LoadThemeHelper loadThemeHelper;
}
