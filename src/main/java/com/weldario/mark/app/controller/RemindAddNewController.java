/*
 * Runs the screen for creating a new reminder: hour and minute wheels, four frequency buttons
 * (once, every day, every week, every month), a popup for the date or the days, a vibrate or
 * ringtone choice, and the friends to remind. initView finds the views, fills the wheels and ends
 * with initData, which creates the RemindInfo and DataInfo the other handlers write into. All
 * clicks, including those on popup buttons, go through onClick. mFreType decides which popup opens
 * and how saveInfo builds the time, while weekCheckedList and monthCheckedList hold the chosen
 * days and defWeekList and defMonthList keep copies that the cancel buttons restore. The hosting
 * activity passes picker results in through onActivityResultMusic and onActivityResultFriends, and
 * saveInfo stores the reminder and opens YJEditActivity.
 */
package com.weldario.mark.app.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindAddNewActivity;
import com.weldario.mark.app.activity.RemindFriendsActivity;
import com.weldario.mark.app.activity.YJEditActivity;
import com.weldario.mark.app.compoment.WheelView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the views and the reminder being edited in fields, because the popups, their listeners and
 * the activity-result callbacks all read and change the same state after initView has returned.
 */
public class RemindAddNewController extends BaseController {

	/**
	 * Set by casting currAct in initView, so this controller only works inside a
	 * RemindAddNewActivity.
	 */
	private RemindAddNewActivity mActivity;

	/**
	 * The "me" slot plus four friend slots; onActivityResultFriends picks which friend goes into
	 * which slot depending on whether the user includes themselves.
	 */
	private ImageView mUserAcatar,mFriendAvatarZero,mFriendAvatarOne,mFriendAvatarTow,mFriendAvatarThree;
	/**
	 * Shown only when more friends are chosen than there are slots; its text carries the total
	 * number of people.
	 */
	private Button mFriendNum;
	/**
	 * The reminder being built; created in initData, then changed by initShakeView,
	 * onActivityResultMusic and saveInfo.
	 */
	private RemindInfo mRemindInfo;
	private  TextView mShakeTextView;
	/**
	 * mRingDateView shows a date for a one-time reminder or a weekly or monthly day list; saveInfo
	 * parses its text as "yyyy-MM-dd" when mFreType is 0, so in that mode it must hold a date.
	 */
	private TextView mRingDateView, mRingMusicName;

	private ImageView mRingMusicView;

	/**
	 * Created again each time the week popup opens; each box stands for a day code in
	 * weekCheckedList, with Monday to Saturday as 1 to 6 and Sunday as 7.
	 */
	private CheckBox mSunCheckView, mMonCheckView, mTueCheckView, mWedCheckView,
			mThuCheckView, mFriCheckView, mSatCheckView;
	
	private ImageView mBackView, mSaveView;

	/**
	 * Main-screen wheels whose selected texts saveInfo joins into "HH:mm".
	 */
	private WheelView mHourSetView, mMinuteSetView;

	/**
	 * These live inside the date popup and are null until showPopupWindow has run; resetDayWheel
	 * and setRingDate read them.
	 */
	private WheelView mYearSetView, mMonthSetView, mDaySetView;

	/**
	 * Holds whichever popup was opened last; each show method replaces it, and the OK, cancel and
	 * dismiss handlers all act on this field.
	 */
	private PopupWindow mPopupWindow;
	private LinearLayout mainLayout;

	private Button mOnceFre, mEveryDayFre, mEveryWeekFre, mEveryMonthFre;
	/**
	 * 0 once, 1 every day, 2 every week, 3 every month; saved as remindFrequency, and it selects
	 * the popup in showPopupWindowType and the time format in saveInfo.
	 */
	private int mFreType = 0;

	/**
	 * Week day codes from 1 (Monday) to 7 (Sunday), used as indexes into dayNames in
	 * getWeekOfDate; the checkbox handlers add a code only if it is absent, so it holds no
	 * duplicates.
	 */
	private ArrayList<Integer> weekCheckedList = new ArrayList<Integer>();

	/**
	 * Days of the month, 1 to 31; the month grid maps a cell at adapter position p to day p - 3.
	 */
	private ArrayList<Integer> monthCheckedList= new ArrayList<Integer>();


	/**
	 * Index returned by checkPosition for the day being unchecked, or -1 when the code is not in
	 * the list.
	 */
	private int mWeekPosition = -1;

	/**
	 * Tapping this row opens the popup that fits mFreType; it is hidden for the every-day
	 * frequency.
	 */
	private RelativeLayout ringDateContainer;

	private Button mAddFriend;

	private View mDivierView;

	private DataInfo mDataInfo;

	private ImageView mShakeView;

	private RecyclerView mRecyclerView;

	/**
	 * Day that resetDayWheel tries to keep after the year or month changes; if the new month is
	 * shorter it falls back to the last day, for example 31 in a 30-day month selects index 29,
	 * the day "30".
	 */
	private int daySelected = 1;

	/**
	 * Preview labels at the top of the date, month and week popups, updated while the user edits.
	 */
	private TextView mPopupDataView,mPopupMonthView,mPopupWeekView;

	/**
	 * Friends returned by RemindFriendsActivity; sent back to it by addRemindFriend so a second
	 * visit starts from the current choice.
	 */
	private ArrayList<FriendInfo> mCheckedFriendList = new ArrayList<FriendInfo>();

	private boolean isFriendListNull = false;

	/**
	 * 选择铃声与提醒好友的请求码
	 */
	public static final int REQUESTCODE_REMIND_MUSICADD = 2001;
	public static final int REQUESTCODE_REMIND_FRIENDSADD = 2002;

	/**
	 * Copies of the day lists taken when a popup opens; the cancel buttons restore
	 * monthCheckedList and weekCheckedList from these.
	 */
	private ArrayList<Integer>defMonthList = new ArrayList<>();
	private ArrayList<Integer>defWeekList = new ArrayList<>();

	/**
	 * Taken once in the constructor, so the default weekday and day of month used by
	 * setDefWeekTime and setDefMonthTime are those of the moment the screen was created.
	 */
	private Calendar mCurrCalendar;

	public RemindAddNewController(BaseActivity act) {
		super(act);
		mCurrCalendar = Calendar.getInstance();
	}


	@Override
	protected void initView() {
		// Each view lookup below needs the activity's layout to have been set already, since
		// findViewById returns views from it.
		mActivity = (RemindAddNewActivity) currAct;
		mainLayout = (LinearLayout) mActivity
				.findViewById(R.id.custom_add_remind_main_layout);
		initToolbar();
		mDivierView = mActivity.findViewById(R.id.remind_add_time_divier);
		mRingDateView = (TextView) mActivity
				.findViewById(R.id.custom_show_ring_date_view);
		// Start text only; initData, called at the end of this method, replaces it with an
		// unpadded year-month-day such as "2025-3-7", which SimpleDateFormat in saveInfo still
		// parses.
		mRingDateView.setText(CommUtils.formatDate(System.currentTimeMillis(),
				"yyyy-MM-dd"));
		mHourSetView = (WheelView) mActivity
				.findViewById(R.id.custom_remind_set_hour_add_time);
		mHourSetView.setText("时");
		mHourSetView.setTextColorResId(R.color.remind_green);
		mMinuteSetView = (WheelView) mActivity
				.findViewById(R.id.custom_remind_set_minute_add_time);
		mMinuteSetView.setText("分");
		mMinuteSetView.setTextColorResId(R.color.remind_green);
		mShakeView = (ImageView) mActivity
				.findViewById(R.id.custom_icon_shake);
		mShakeTextView=(TextView)mActivity.findViewById(R.id.custom_shake_text);
		mRingMusicView = (ImageView) mActivity
				.findViewById(R.id.custom_icon_choose_music);
		mRingMusicName = (TextView) mActivity
				.findViewById(R.id.custom_choose_music_name);
		mOnceFre = (Button) mActivity
				.findViewById(R.id.custom_remind_frequency_once_only);
		mEveryDayFre = (Button) mActivity
				.findViewById(R.id.custom_remind_frequency_everyday);
		mEveryWeekFre = (Button) mActivity
				.findViewById(R.id.custom_remind_frequency_everyweek);
		mEveryMonthFre = (Button) mActivity
				.findViewById(R.id.custom_remind_frequency_everymonth);
		mAddFriend=(Button) mActivity.findViewById(R.id.custom_add_remind_friend);

		mFriendAvatarZero=(ImageView)mActivity.findViewById(R.id.friend_avatar_0);
		mFriendAvatarOne=(ImageView)mActivity.findViewById(R.id.friend_avatar_1);
		mFriendAvatarTow=(ImageView)mActivity.findViewById(R.id.friend_avatar_2);
		mFriendAvatarThree=(ImageView)mActivity.findViewById(R.id.friend_avatar_3);
		mFriendNum=(Button)mActivity.findViewById(R.id.friend_avatar_4);
		mUserAcatar=(ImageView)mActivity.findViewById(R.id.friend_avatar_me);

		UserManager.getInstance();
		// Path of the current user's head image from their profile; an empty path makes the code
		// below use the bundled default face instead.
		String userHeadImagePath=DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getUserInfo().userid)).metaDataProfileInfo.headImg;

		// The "isCheckedSelf" preference, true when never set, decides whether the user's own
		// avatar is shown among the people to remind.
		if (CommUtils.getPreferenceBoolean("isCheckedSelf", true)){
			mUserAcatar.setVisibility(View.VISIBLE);
			if(!userHeadImagePath.isEmpty()){
				mUserAcatar.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(userHeadImagePath)));
			}else{
				mUserAcatar.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeResource(mActivity.getResources(),R.mipmap.pic_faces_normal)));
			}
		}
		// Asking the parent not to intercept touches keeps a surrounding scrolling view from
		// taking over a vertical drag on the wheel; returning false leaves the event for the wheel
		// itself.
		mHourSetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		mMinuteSetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// initPopWindow must run before initEventListener uses ringDateContainer, and initData
		// comes last so mRemindInfo and mDataInfo exist before any click handler needs them.
		initFreButton();
		initWheel();
		initPopWindow();
		initData();
	}

	private void initToolbar(){
		 mBackView = (ImageView) mActivity.findViewById(R.id.iv_back);
		 mSaveView = (ImageView) mActivity.findViewById(R.id.bt_save);
	}

	/**
	 * Each list is zero-padded and starts at 0, so an item's index equals its value and the
	 * current hour and minute can be passed straight to setDefault; at 9:05 the wheels select
	 * index 9, "09", and index 5, "05".
	 */
	private void initWheel() {
		ArrayList<String> list1 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				list1.add("0" + i);
			} else {
				list1.add(String.valueOf(i));
			}
		}
		mHourSetView.setData(list1);
		int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		mHourSetView.setDefault(currHour);

		ArrayList<String> list2 = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				list2.add("0" + i);
			} else {
				list2.add(String.valueOf(i));
			}
		}
		mMinuteSetView.setData(list2);
		int currMinute = Calendar.getInstance().get(Calendar.MINUTE);
		mMinuteSetView.setDefault(currMinute);
	}


	/**
	 * 初始化每日每月等按钮
	 */
	private void initFreButton() {
		// mFreType is 0 whenever this runs from initView, so only the once button gets the chosen
		// background at start; onClick sets all four backgrounds later.
		if (mFreType == 0) {
			mOnceFre.setBackgroundResource(R.drawable.btn_fer_choose);
		} else if (mFreType == 1) {
			mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_choose);
		} else if (mFreType == 2) {
			mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_choose);
		} else if (mFreType == 3) {
			mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_choose);
		}
	}


	/**
	 * A change of year or month rebuilds the day wheel so it matches that month's length; the
	 * rebuild is posted with runOnUiThread so it runs on the UI thread whichever thread delivers
	 * onSelect.
	 */
	private void initWheelViewListener(){
		mMonthSetView.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(final String text) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetDayWheel();
					}
				});
			}
		});
		mYearSetView.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(final String text) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetDayWheel();
					}
				});
			}
		});
	}

	/**
	 * Works out the number of days in the chosen month and refills the day wheel with "01" up to
	 * that number; for example February 2024 gives 29 items and February 2023 gives 28.
	 */
	private void resetDayWheel(){
		Calendar time = Calendar.getInstance();
		int month = Integer.parseInt(mMonthSetView.getSelectedText());
		int year = Integer.parseInt(mYearSetView.getSelectedText());
		// Clearing first drops today's day of month, which could otherwise roll the date into the
		// next month (a 31st set to February) and give the wrong maximum.
		time.clear();
		time.set(Calendar.YEAR, year);
		// The wheel shows months 1 to 12 while Calendar.MONTH counts from 0, hence the minus one.
		time.set(Calendar.MONTH, month-1);
		int days = time.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> list3 = new ArrayList<String>();
		for (int i = 1; i <= days; i++) {
			if (i < 10) {
				list3.add("0" + i);
			} else {
				list3.add(i+"");
			}
		}
		mDaySetView.setData(list3);

		// Day indexes are zero-based, so day d is at index d - 1, and the last day of a shorter
		// month is at days - 1.
		if(daySelected > days){
			mDaySetView.setDefault(days - 1);
		}else{
			mDaySetView.setDefault(daySelected - 1);
		}

	}

	/**
	 * Only wires the date row; the popups themselves are built on demand each time one is opened.
	 */
	private void initPopWindow() {
		ringDateContainer = (RelativeLayout) mActivity
				.findViewById(R.id.custom_ring_date_container);
		ringDateContainer.setOnClickListener(this);
	}

	/**
	 * Dims the window to half opacity, builds a new popup with a seven-column grid of month days
	 * and shows it at the bottom; dismissing it by any route restores full opacity and writes the
	 * result through setRingDateMonth.
	 */
	private void showPopupWindowMonth() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(
				R.layout.pop_remind_add_ring_month, null);
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popUpView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background is needed for touches outside to dismiss the popup on older
		// platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		View okButton = popUpView.findViewById(R.id.ring_date_ok_button_month);
		View cancelButton = popUpView.findViewById(R.id.ring_date_cancel_button_month);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		mPopupMonthView=(TextView)popUpView.findViewById(R.id.show_ring_date_view_month);
		mRecyclerView=(RecyclerView)popUpView.findViewById(R.id.remind_month_recycler_view);
		mRecyclerView.setLayoutManager(new GridLayoutManager(currAct, 7));
		// Four blank leading cells come before days 1 to 31, so day 1 sits at position 4 and day
		// 31 at position 34; the adapter relies on that offset of 3.
		ArrayList<Integer> monthList=new ArrayList<Integer>();
		monthList.add(0,null);
		monthList.add(1,null);
		monthList.add(2,null);
		monthList.add(3,null);
		for (int i = 1; i < 32; i++) {
			monthList.add(i);
		}
		RemindMonthFreAdapter adapter=new RemindMonthFreAdapter(currAct, monthList, mRemindInfo);
		mRecyclerView.setAdapter(adapter);
		mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
				setRingDateMonth();
			}
		});
	}
	
	/**
	 * Reads and changes the controller's monthCheckedList directly, so each tap in the grid
	 * updates the list that setRingDateMonth later shows and saveInfo saves.
	 */
	class RemindMonthFreAdapter extends RecyclerView.Adapter<RemindMonthFreAdapter.ViewHolder>{

		private Context context;
		private ArrayList<Integer>monthList;
		public RemindInfo remindInfo;

		public RemindMonthFreAdapter(Context context,
				ArrayList<Integer> monthList, RemindInfo remindInfo) {
			super();
			this.context = context;
			this.monthList = monthList;
			this.remindInfo = remindInfo;
		}
		@Override
		public RemindMonthFreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=LayoutInflater.from(context).inflate(R.layout.item_ring_month, parent, false);
			ViewHolder vh=new ViewHolder(view);
			return vh;
		}

		/**
		 * Each holder's constructor copies monthCheckedList into defMonthList as the state the
		 * month cancel button goes back to.
		 */
		class ViewHolder extends RecyclerView.ViewHolder{

			CheckBox checkBox;
			public ViewHolder(View itemView) {
				super(itemView);
				defMonthList =new ArrayList<Integer>(monthCheckedList);
				checkBox=(CheckBox)itemView.findViewById(R.id.remind_month_item);
				// Taps on a real day cell (position above 3) turn clickability back on once more
				// than one day is chosen, undoing the lock set when a box was the last one
				// checked.
				checkBox.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if(monthCheckedList.size()>1 && getLayoutPosition()>3){
							view.setClickable(true);
						}
						return false;
					}
				});
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Position minus 3 gives the day, for example position 4 is day 1; the
						// contains check prevents a duplicate when onBindViewHolder checks a box
						// that is already in the list.
						if(isChecked){
							if(!monthCheckedList.contains(getLayoutPosition()-3)){
								monthCheckedList.add(getLayoutPosition()-3);
							}
							checkBox.setTextColor(context.getResources().getColor(R.color.white));
							setDefMonthTime(mPopupMonthView);
						}else{
							// The last chosen day cannot be unchecked: the box is checked again
							// and made unclickable, so the list never becomes empty through the
							// grid.
							if(monthCheckedList.size()==1){
								buttonView.setChecked(true);
								buttonView.setClickable(false);
							}else{
								checkBox.setTextColor(context.getResources().getColor(R.color.remind_black));
								if(monthCheckedList.contains(getLayoutPosition()-3)){
									// Removing by the index from indexOf is needed because passing
									// the int day straight to remove would treat it as a list
									// position.
									monthCheckedList.remove(monthCheckedList.indexOf(getLayoutPosition()-3));
								}
								setDefMonthTime(mPopupMonthView);
							}
						}
					}
				});
			}
			
		}
		@Override
		public void onBindViewHolder(RemindMonthFreAdapter.ViewHolder holder, int position) {
			// A null entry is one of the blank leading cells, so it gets no text, no background
			// and no clicks.
			if(this.monthList.get(position) == null){
				holder.checkBox.setText("");
				holder.checkBox.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.checkBox.setClickable(false);
			}else{
				holder.checkBox.setText(String.valueOf(this.monthList.get(position)));
			}
			// A cell is checked when its day, position minus 3, is in monthCheckedList; this loop
			// only ever sets boxes to checked.
			for (Integer i: monthCheckedList) {
				if (i == position-3) {
					holder.checkBox.setChecked(true);
				}
			}
		}

		@Override
		public int getItemCount() {
			return this.monthList.size();
		}

	}

	/**
	 * Builds the week popup: setDefWeekTime puts today's weekday into an empty list before
	 * defWeekList is copied, so cancel returns to that seeded list; the boxes are checked from the
	 * list before their change listeners are set, so that step adds nothing to the list.
	 */
	private void showPopupWindowWeek() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(
				R.layout.pop_remind_add_ring_week, null);
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popUpView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		mSunCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_sun);
		mMonCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_mon);
		mTueCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_tue);
		mWedCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_wed);
		mThuCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_thu);
		mFriCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_fri);
		mSatCheckView = (CheckBox) popUpView
				.findViewById(R.id.remind_week_sat);
		mPopupWeekView=(TextView)popUpView.findViewById(R.id.show_ring_date_view_week);
		setDefWeekTime(mPopupWeekView);

		ImageView cancelButton = (ImageView) popUpView
				.findViewById(R.id.ring_date_cancel_button_week);
		ImageView okButton = (ImageView) popUpView
				.findViewById(R.id.ring_date_ok_button_week);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		setOnTouchListtener(mSunCheckView);
		setOnTouchListtener(mMonCheckView);
		setOnTouchListtener(mTueCheckView);
		setOnTouchListtener(mWedCheckView);
		setOnTouchListtener(mThuCheckView);
		setOnTouchListtener(mFriCheckView);
		setOnTouchListtener(mSatCheckView);

		// Snapshot that the week cancel button restores before dismissing.
		defWeekList =new ArrayList<Integer>(weekCheckedList);
		// Sunday maps to code 7 and Monday to Saturday to codes 1 to 6, matching what
		// setDefWeekTime adds.
		if (weekCheckedList.contains(7)) {
			mSunCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(1)) {
			mMonCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(2)) {
			mTueCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(3)) {
			mWedCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(4)) {
			mThuCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(5)) {
			mFriCheckView.setChecked(true);
		}
		if (weekCheckedList.contains(6)) {
			mSatCheckView.setChecked(true);
		}

		// Checking adds code 7 once and refreshes the preview; unchecking the only chosen day
		// re-checks it and locks the box, otherwise the code is removed and the preview refreshed.
		mSunCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(7)) {
								weekCheckedList.add(7);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								// The code is removed through its index from checkPosition,
								// because remove with an int argument removes by position.
								mWeekPosition = checkPosition(7);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		// The handlers for Monday to Saturday below work like the Sunday one and differ only in
		// their day code, 1 to 6.
		mMonCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(1)) {
								weekCheckedList.add(1);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(1);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		mTueCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(2)) {
								weekCheckedList.add(2);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(2);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		mWedCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(3)) {
								weekCheckedList.add(3);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(3);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		mThuCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(4)) {
								weekCheckedList.add(4);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(4);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		mFriCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(5)) {
								weekCheckedList.add(5);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(5);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		mSatCheckView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							if (!weekCheckedList.contains(6)) {
								weekCheckedList.add(6);
								setDefWeekTime(mPopupWeekView);
							}
						} else {
							if (weekCheckedList.size() == 1) {
								buttonView.setClickable(false);
								buttonView.setChecked(true);
							} else {
								mWeekPosition = checkPosition(6);
								if (mWeekPosition != -1) {
									weekCheckedList.remove(mWeekPosition);
									setDefWeekTime(mPopupWeekView);
								}
							}
						}
					}
				});
		// Any dismissal, including a tap outside, restores full opacity and writes the day list to
		// the main screen; the cancel button restores defWeekList first, so its text shows the
		// restored days.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
				setRingDateWeek();
			}
		});
	}

	/**
	 * Turns a locked box clickable again once more than one day is chosen, so a box locked as the
	 * last remaining day can be unchecked later.
	 */
	private void setOnTouchListtener(CheckBox checkBox) {
		checkBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (weekCheckedList.size() > 1) {
					v.setClickable(true);
				}
				return false;
			}
		});
	}

	/**
	 * Returns the list index of a day code, or -1 when it is not in weekCheckedList.
	 */
	private int checkPosition(Integer item) {
		int position = -1;
		position = weekCheckedList.indexOf(item);
		return position;
	}

	/**
	 * Builds the date popup with year, month and day wheels and shows a preview of the date;
	 * unlike the week and month popups, dismissing only restores opacity, so the main date changes
	 * only through the OK button and setRingDate.
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(
				R.layout.pop_remind_add_ring_date, null);
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popUpView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


		mPopupDataView=(TextView)popUpView.findViewById(R.id.show_ring_date_view_date);
		mYearSetView = (WheelView) popUpView
				.findViewById(R.id.remind_set_year_ring_date);
		mMonthSetView = (WheelView) popUpView
				.findViewById(R.id.remind_set_month_ring_date);
		mDaySetView = (WheelView) popUpView
				.findViewById(R.id.remind_set_day_ring_date);
		mPopupDataView.setText(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
		mYearSetView.setTextColorResId(R.color.remind_green);
		mMonthSetView.setTextColorResId(R.color.remind_green);
		mDaySetView.setTextColorResId(R.color.remind_green);
		ImageView cancelButton = (ImageView) popUpView
				.findViewById(R.id.ring_date_cancel_button);
		ImageView okButton = (ImageView) popUpView
				.findViewById(R.id.ring_date_ok_button);
		// Has to follow the findViewById calls above, since it registers listeners on the wheel
		// fields they assign.
		initWheelViewListener();
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// When the finger lifts off any of the three wheels, the preview is rebuilt from the texts
		// all three have selected at that moment.
		mYearSetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					String selectTime=mYearSetView.getSelectedText()+"-"+mMonthSetView.getSelectedText()+"-"+mDaySetView.getSelectedText();
					mPopupDataView.setText(selectTime);
				}
				return false;
			}
		});
		mMonthSetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					String selectTime=mYearSetView.getSelectedText()+"-"+mMonthSetView.getSelectedText()+"-"+mDaySetView.getSelectedText();
					mPopupDataView.setText(selectTime);
				}
				return false;
			}
		});
		mDaySetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					String selectTime=mYearSetView.getSelectedText()+"-"+mMonthSetView.getSelectedText()+"-"+mDaySetView.getSelectedText();
					mPopupDataView.setText(selectTime);
				}
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});

		// Fills the wheels last, after their listeners are in place.
		initPopWheelData();
	}


	/**
	 * Years run from one year before the current one, 99 entries, with index 1 as the current
	 * year; in 2025 the list is "2024" to "2122" and "2025" is selected. Months are "01" to "12",
	 * so the zero-based Calendar.MONTH is the right index, for example March is 2 and selects
	 * "03".
	 */
	private void initPopWheelData() {
		Calendar calendar = Calendar.getInstance();
		int currYear = calendar.get(Calendar.YEAR);
		int currDay = calendar.get(Calendar.DATE);
		ArrayList<String> list1 = new ArrayList<String>();
		for (int i = 0; i < 99; i++) {
			list1.add(String.valueOf(i + currYear-1));
		}
		mYearSetView.setData(list1);
		mYearSetView.setDefault(1);
		ArrayList<String> list2 = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				list2.add("0" + i);
			} else {
				list2.add(i+"");
			}
		}
		mMonthSetView.setData(list2);
		int currMonth = calendar.get(Calendar.MONTH);
		mMonthSetView.setDefault(currMonth);

		Calendar time = Calendar.getInstance();
		int month = time.get(Calendar.MONTH);
		// Clearing before setting year and month keeps today's day of month from rolling the date
		// into the next month, which would give the wrong number of days.
		time.clear();
		time.set(Calendar.YEAR, currYear);
		time.set(Calendar.MONTH, month);
		int days = time.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> list3 = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			if (i < 9) {
				list3.add("0" + (i + 1));
			} else {
				list3.add((i + 1)+"");
			}
		}
		mDaySetView.setData(list3);
		// The day list starts at "01", so today's day d is at index d - 1.
		mDaySetView.setDefault(currDay - 1);
	}
	
	/**
	 * Switches the highlight from ringtone to vibrate and sets remindSongType to 0 on mRemindInfo
	 * and on the DataInfo's remindInfo.
	 */
	private void initShakeView(){
		mRingMusicView.setImageResource(R.mipmap.btn_ringtone_grayl);
		mRingMusicName.setTextColor(mActivity.getResources().getColor(R.color.ring_type_normal));
		mShakeView.setImageResource(R.mipmap.btn_vibrated_greed);
		mShakeTextView.setTextColor(mActivity.getResources().getColor(R.color.remind_green));
		// Only the type flag changes here; songName and uri keep whatever a previous ringtone pick
		// stored.
		mRemindInfo.remindSongType = 0;
		mDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 0;
	}
	
	/**
	 * Highlights the ringtone choice and opens a picker for a file; remindSongType becomes 1 only
	 * when a file comes back through onActivityResultMusic. For one device model and manufacturer
	 * any file type is requested without a chooser, elsewhere only audio through a chooser; if
	 * nothing can handle the intent a toast asks the user to install a file manager.
	 */
	private void initMusicView(){
		mRingMusicView.setImageResource(R.mipmap.btn_ringtone_greed);
		mShakeView.setImageResource(R.mipmap.btn_vibrated_gray);
		mShakeTextView.setTextColor(mActivity.getResources().getColor(R.color.ring_type_normal));
		mRingMusicName.setTextColor(mActivity.getResources().getColor(R.color.remind_green));
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		if(Build.MODEL.equals("A31") && Build.MANUFACTURER.equals("OPPO")){
			getAlbum.setType("*/*");
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			try{
				mActivity.startActivityForResult(getAlbum, REQUESTCODE_REMIND_MUSICADD);
			}catch(ActivityNotFoundException e){
				ToastUtil.makeText(mActivity, "请安装文件管理器");
			}
		}else{
			getAlbum.setType("audio/*");
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			try{
				mActivity.startActivityForResult(Intent.createChooser(getAlbum, "选择歌曲"), REQUESTCODE_REMIND_MUSICADD);
			}catch(ActivityNotFoundException e){
				ToastUtil.makeText(mActivity, "请安装文件管理器");
			}
		}
	}
	
	
	/**
	 * For a "content" URI the file path comes from the media DATA column and the name from the
	 * TITLE column, falling back to the last path part; for other URIs the URI path is used, for
	 * example "/a/b/song.mp3" gives the name "song.mp3". A null path leaves mRemindInfo unchanged.
	 */
	public void onActivityResultMusic(Intent dataIntent){
		if(dataIntent!=null){
			Uri uri = dataIntent.getData();
			String scheme = uri.getScheme();
			String musicData;
			if("content".equals(scheme)){
				musicData = getAbsolutePath(uri);
			}else{
				musicData = uri.getPath();
			}
			if(musicData != null){
				String[] musicName = musicData.split("/");
				int nameposition = musicName.length -1;
				if("content".equals(scheme)){
					if(getSongName(uri) == null ){
						mRemindInfo.songName = musicName[nameposition];
					}else{
						mRemindInfo.songName = getSongName(uri);
					}
				}else {
					mRemindInfo.songName = musicName[nameposition];
				}
				mRemindInfo.uri = musicData;
				mRemindInfo.remindSongType = 1;
				mRingMusicName.setText(mRemindInfo.songName);
			}
		}
	}
	
	/**
	 * Returns the TITLE of the first row of a query on the URI; the cursor comes from
	 * managedQuery, so the activity manages its lifecycle.
	 */
	private String getSongName(Uri uri){
		String[] proj = {MediaStore.Audio.Media.TITLE};
		Cursor cursor = mActivity.managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		cursor.moveToFirst();
		return column_index != -1 ? cursor.getString(column_index) : null;
	}


	/**
	 * getColumnIndex gives -1 when the provider has no DATA column, and the method then returns
	 * null, which makes onActivityResultMusic keep the previous song.
	 */
	private String getAbsolutePath(Uri uri){
		String[] proj = {MediaStore.Audio.Media.DATA};
		Cursor cursor = mActivity.managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		return column_index != -1 ? cursor.getString(column_index) : null;
	}

	/**
	 * Joins the zero-padded wheel texts into "yyyy-MM-dd", the format saveInfo parses for a
	 * one-time reminder, shows it on the main screen and closes the popup.
	 */
	private void setRingDate() {
		String getYear = mYearSetView.getSelectedText();
		String getMonth = mMonthSetView.getSelectedText();
		String getDay = mDaySetView.getSelectedText();
		final String ringDate = getYear + "-" + getMonth + "-" + getDay;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRingDateView.setText(ringDate);
			}
		});
		
		mPopupWindow.dismiss();
	}


	/**
	 * Sorts the chosen days in ascending order and shows them, for example days 15 and 1 become
	 * "每月1、15日"; an empty list is refilled with today's day through setDefMonthTime.
	 */
	private void setRingDateMonth(){
		
		if(monthCheckedList.size() != 0){			
			Collections.sort(monthCheckedList,new Comparator<Integer>(){
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return (lhs > rhs ? 1 : -1);
				}
			} );
			mRingDateView.setText("每月"+getMonthOfDate()+"日");
		}else{
			setDefMonthTime(mRingDateView);
		}
		
		mPopupWindow.dismiss();
	}
	
	/**
	 * Sorts the day codes and shows them, for example codes 3 and 1 become "每周一、三"; an empty list
	 * is seeded with today's weekday through setDefWeekTime.
	 */
	private void setRingDateWeek() {
		
		if(weekCheckedList.size()!=0){			
			Collections.sort(weekCheckedList,new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return (lhs > rhs ? 1 : -1);
				}
			} );
			mRingDateView.setText("每周" + getWeekOfDate());
		}else {
			setDefWeekTime(mRingDateView);
		}
		mPopupWindow.dismiss();
	}



	/**
	 * The table maps a day number to its text, and index 0 maps to "31"; the chosen days are
	 * joined with "、" in list order, so [1, 15] gives "1、15".
	 */
	private String getMonthOfDate(){	
		String[] momthDays = new String[32];
		momthDays[0] = String.valueOf(31);
		for (int i = 1; i <= 31; i++) {
			momthDays[i]=String.valueOf(i);
		}
		StringBuffer monthBuffer = new StringBuffer();
		for (int i = 0; i < monthCheckedList.size(); i++) {
			if (monthBuffer.length() > 0) {
				monthBuffer.append("、");
			}
			int k = monthCheckedList.get(i);
			monthBuffer.append(momthDays[k]);
		}
		return monthBuffer.toString();
	}


	/**
	 * Indexes 1 to 6 name Monday to Saturday and both 0 and 7 name Sunday, so code 7 from the week
	 * list resolves; [1, 3, 7] gives "一、三、日".
	 */
	private String getWeekOfDate(){
		String[] dayNames = { "日", "一","二", "三", "四", "五", "六","日" };
		StringBuffer weekBuffer = new StringBuffer();
		for (int i = 0; i < weekCheckedList.size(); i++) {
			if (weekBuffer.length() > 0) {
				weekBuffer.append("、");
			}
			int k = weekCheckedList.get(i);
			weekBuffer.append(dayNames[k]);
		}
		return weekBuffer.toString();

	}

	/**
	 * Creates a new, empty reminder and DataInfo and shows today's date without padding;
	 * Calendar.MONTH is zero-based, hence the plus one, so March 7 shows "2025-3-7".
	 */
	@Override
	protected void initData() {
		mDataInfo=new DataInfo();
		mRemindInfo=new RemindInfo();

		Calendar calendar=Calendar.getInstance();
		int currYear=calendar.get(Calendar.YEAR);
		int currMonth=calendar.get(Calendar.MONTH)+1;
		int currDay=calendar.get(Calendar.DATE);

		String currentTime=currYear + "-"+currMonth+"-"+currDay;
		mRingDateView.setText(currentTime);
	}

	@Override
	protected void initEventListener() {
		mBackView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mOnceFre.setOnClickListener(this);
		mEveryDayFre.setOnClickListener(this);
		mEveryWeekFre.setOnClickListener(this);
		mEveryMonthFre.setOnClickListener(this);
		mAddFriend.setOnClickListener(this);
		mShakeView.setOnClickListener(this);
		mRingMusicView.setOnClickListener(this);
		ringDateContainer.setOnClickListener(this);

	}
	
	private void showPopupWindowType(){
		
		switch (mFreType) {
		case 0:
			showPopupWindow();
			break;
		case 1:
			showPopupWindow();
			break;
		case 2:

			showPopupWindowWeek();
			break;
		case 3:

			showPopupWindowMonth();
			break;
		default:
			break;
		}
	}


	/**
	 * The popup OK and cancel buttons also register this controller, so their ids are handled here
	 * along with the main-screen controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			mActivity.finish();
			break;
		case R.id.bt_save:
			saveInfo();
			break;
		case R.id.custom_add_remind_friend:
			addRemindFriend();
			break;
		// Going back to one-time resets the date to today in zero-padded form, whatever weekly or
		// monthly text was shown before.
		case R.id.custom_remind_frequency_once_only:
			mFreType = 0;
			mOnceFre.setBackgroundResource(R.drawable.btn_fer_choose);
			mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			ringDateContainer.setVisibility(View.VISIBLE);
			mDivierView.setVisibility(View.VISIBLE);
			mRingDateView.setText(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
			break;
		// The date row is hidden because saveInfo uses today's date for the every-day frequency.
		case R.id.custom_remind_frequency_everyday:
			mFreType = 1;
			mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_choose);
			mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			ringDateContainer.setVisibility(View.GONE);
			mDivierView.setVisibility(View.GONE);
			break;
		// setDefWeekTime seeds today's weekday when nothing is chosen yet, so the row never shows
		// an empty list.
		case R.id.custom_remind_frequency_everyweek:
			mFreType = 2;
			mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_choose);
			mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			ringDateContainer.setVisibility(View.VISIBLE);
			mDivierView.setVisibility(View.VISIBLE);
			setDefWeekTime(mRingDateView);
			break;
		case R.id.custom_remind_frequency_everymonth:
			mFreType = 3;
			mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
			mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_choose);
			ringDateContainer.setVisibility(View.VISIBLE);
			mDivierView.setVisibility(View.VISIBLE);
			setDefMonthTime(mRingDateView);
			break;
		case R.id.custom_ring_date_container:
			showPopupWindowType();
			break;
		case R.id.custom_icon_choose_music:
			initMusicView();
			break;
		case R.id.custom_icon_shake:
			initShakeView();
			break;
		// Closes the date popup without changing the main date, because its dismiss listener only
		// restores opacity.
		case R.id.ring_date_cancel_button:
			mPopupWindow.dismiss();
			break;
		case R.id.ring_date_ok_button:
			setRingDate();
			break;
			
		// The restored list is in place before dismissing, because the dismiss listener writes
		// monthCheckedList to the main screen.
		case R.id.ring_date_cancel_button_month:
			monthCheckedList=new ArrayList<Integer>(defMonthList);
			mPopupWindow.dismiss();
			break;
		case R.id.ring_date_ok_button_month:
			setRingDateMonth();
			break;
		case R.id.ring_date_cancel_button_week:
			weekCheckedList=new ArrayList<Integer>(defWeekList);
			mPopupWindow.dismiss();
			break;
		case R.id.ring_date_ok_button_week:
			setRingDateWeek();
			break;
		}
	}
	
	/**
	 * When nothing is chosen, writes and adds the day of month of mCurrCalendar, so a screen
	 * opened on the 7th shows "每月7日" and the list becomes [7]; otherwise it sorts the list and
	 * shows it through getMonthOfDate.
	 */
	private void setDefMonthTime(TextView textView){
		
		if(monthCheckedList.size()==0 ){
			String stime = "每月"+mCurrCalendar.get(Calendar.DATE) +"日";
			textView.setText(stime);
			monthCheckedList.add(mCurrCalendar.get(Calendar.DATE));
		}else{	
			Collections.sort(monthCheckedList,new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return (lhs > rhs ? 1 : -1);
				}
			} );
			textView.setText("每月"+getMonthOfDate()+"日");
		}
	}
	
	/**
	 * Calendar numbers Sunday as 1 and Monday as 2, while this list uses Monday 1 to Sunday 7; the
	 * switch converts, so a screen opened on a Wednesday shows "每周三" and the list becomes [3]. A
	 * list that is not empty is sorted and shown through getWeekOfDate.
	 */
	private void setDefWeekTime(TextView textView){
		
		int week = mCurrCalendar.get(Calendar.DAY_OF_WEEK);
		String weekString = null;
		if(weekCheckedList.size() == 0){
			switch (week) {
			case Calendar.SUNDAY:
				weekString = "日";
				weekCheckedList.add(7);
				break;
				
			case Calendar.MONDAY:
				weekString = "一";
				weekCheckedList.add(1);
				break;
				
			case Calendar.TUESDAY:
				weekString = "二";
				weekCheckedList.add(2);
				break;
				
			case Calendar.WEDNESDAY:
				weekString = "三";
				weekCheckedList.add(3);
				break;
				
			case Calendar.THURSDAY:
				weekString = "四";
				weekCheckedList.add(4);
				break;
				
			case Calendar.FRIDAY:
				weekString = "五";
				weekCheckedList.add(5);
				break;
				
			case Calendar.SATURDAY:
				weekString = "六";
				weekCheckedList.add(6);
				break;
								
			default:
				break;
			}
			String stime = "每周"+weekString ;
			textView.setText(stime);
		}else{			
			Collections.sort(weekCheckedList, new Comparator<Integer>(){
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return (lhs > rhs ? 1 : -1);
				}
				
			});
			String timeString = "每周"+getWeekOfDate();
			textView.setText(timeString);
		}
	}

	/**
	 * Refuses to save without date text, then builds remindTime by frequency, adds the reminder to
	 * mDataInfo, stores it through RemindManager and opens YJEditActivity with request code 501.
	 * Any exception, such as a parse failure, is printed and the screen stays as it is.
	 */
	@SuppressWarnings("deprecation")
	private void saveInfo() {

		if (TextUtils.isEmpty(mRingDateView.getText())) {
			new MaterialDialog.Builder(mActivity)
					.content("请设置提醒时间")
					.positiveText("确定")
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							dialog.dismiss();
						}
					}).show();
		} else {
			try {
				// A one-time reminder combines the date text with the wheel time, for example
				// "2025-03-07 09:05", and is refused if that moment is not later than now.
				if (mFreType == 0) {
					String selectedTime = mRingDateView.getText().toString()
							+ " " + mHourSetView.getSelectedText() + ":"
							+ mMinuteSetView.getSelectedText();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.CHINA);
					Date date = simpleDateFormat.parse(selectedTime);
					long now = System.currentTimeMillis();
					if (now >= date.getTime()) {
						new MaterialDialog.Builder(mActivity)
								.content("当前设置时间已过期，请从新设置时间").positiveText("确定")
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										dialog.dismiss();
									}
								}).show();
						return;
					} else {
						mRemindInfo.isAddSystemAlarm=0;
						mRemindInfo.remindFrequency = mFreType;
						mRemindInfo.remindTime = date.getTime();
						// For a one-time reminder the next alarm is the same moment as the set
						// time.
						mRemindInfo.nextRemindTime=mRemindInfo.remindTime;
					}
				}else if(mFreType==2){
					mRemindInfo.isAddSystemAlarm=0;
					// clone gives a separate list, so later edits in the week popup do not change
					// the days already saved on the reminder.
					mRemindInfo.remindDays=(ArrayList<Integer>)weekCheckedList.clone();
					mRemindInfo.remindFrequency=mFreType;
					
					String selectedTime = mHourSetView.getSelectedText() + ":"
								+ mMinuteSetView.getSelectedText();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);	
					Date date = simpleDateFormat.parse(selectedTime);
					// Only "HH:mm" is parsed, so remindTime holds the chosen clock time on the
					// parser's base date rather than a real future date; the days come from
					// remindDays.
					mRemindInfo.remindTime=date.getTime();
				}else if(mFreType==3){
					mRemindInfo.isAddSystemAlarm=0;
					mRemindInfo.remindDays=(ArrayList<Integer>)monthCheckedList.clone();
					mRemindInfo.remindFrequency=mFreType;
					
					
					String selectedTime = mHourSetView.getSelectedText() + ":"
							+ mMinuteSetView.getSelectedText();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);	
					Date date = simpleDateFormat.parse(selectedTime);
					mRemindInfo.remindTime=date.getTime();
				}else {
					mRemindInfo.isAddSystemAlarm=0;
					mRemindInfo.remindFrequency=mFreType;
					
					String selectedTime = CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
							+" "+mHourSetView.getSelectedText() + ":"
							+ mMinuteSetView.getSelectedText();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);	
					Date date = simpleDateFormat.parse(selectedTime);
					mRemindInfo.remindTime=date.getTime();
				}
				// Keeps a second tap on save from adding the same reminder to the list again, as
				// judged by equals.
				if (!mDataInfo.metaDataNewRemindInfo.contains(mRemindInfo)) {
					mDataInfo.metaDataNewRemindInfo.add(mRemindInfo);
				}
				RemindManager.updateRemind(mDataInfo);
				Intent it=new Intent(mActivity, YJEditActivity.class);
				it.putExtra("from", "remindnew");
				it.putExtra("isNew", true);
				it.putExtra("dataInfo", mDataInfo);
				mActivity.startActivityForResult(it,501);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Opens the friend picker and passes the current choice under "CheckedListHas" only when at
	 * least one friend is chosen.
	 */
	private void addRemindFriend(){
		
		Intent intent = new Intent(mActivity, RemindFriendsActivity.class);
		if(mCheckedFriendList.size()!=0 ){
			Bundle bundle = new Bundle();
			bundle.putSerializable("CheckedListHas", mCheckedFriendList);
			intent.putExtra(RemindFriendsActivity.CHOOSE_REMIND_FRIENDS_DATA, bundle);
		}
		mActivity.startActivityForResult(intent, REQUESTCODE_REMIND_FRIENDSADD);
	}
	
	/**
	 * Reads the chosen friends from the "FriendList" bundle, hides every friend slot and then
	 * fills them again; a friend whose headImg is empty gets the default face, which is decoded
	 * once up front.
	 */
	public void onActivityResultFriends(Intent data){
		final Bitmap defalutbitmap=BitmapFactory.decodeResource(mActivity.getResources(),R.mipmap.pic_faces_normal);
		if (data != null) {			
			Bundle bundle = data.getBundleExtra("FriendList");
			if (bundle != null) {
				mCheckedFriendList = (ArrayList<FriendInfo>) bundle.getSerializable("CheckedFriendList");
				mFriendAvatarZero.setVisibility(View.GONE);
				mFriendAvatarOne.setVisibility(View.GONE);
				mFriendAvatarTow.setVisibility(View.GONE);
				mFriendAvatarThree.setVisibility(View.GONE);
				mFriendNum.setVisibility(View.GONE);
				// With no friends and the user not included, every slot stays hidden.
				if(mCheckedFriendList.size()!=0 || CommUtils.getPreferenceBoolean("isCheckedSelf", true)){
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserManager.getInstance();
							String userHeadImagePath=DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getUserInfo().userid)).metaDataProfileInfo.headImg;
							
							// With the user included, their avatar takes one place and at most
							// three friends go into slots one to three; the cases fall through, so
							// 3 fills slots three, two and one. With five friends the label reads
							// "共6人", the friends plus the user.
							if (CommUtils.getPreferenceBoolean("isCheckedSelf", true)){				
								int friendsNumber=0;
								if(mCheckedFriendList.size()>3){
									friendsNumber=3;
								}else {
									friendsNumber=mCheckedFriendList.size();
								}
								
								if(!userHeadImagePath.isEmpty()){
									mUserAcatar.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(userHeadImagePath)));
								}else{
									mUserAcatar.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));							
								}
								mUserAcatar.setVisibility(View.VISIBLE);
								
								switch (friendsNumber) {
								case 3:	
									if(!mCheckedFriendList.get(2).headImg.isEmpty()){
										mFriendAvatarThree.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(2).headImgLocal)));
									}else{
										mFriendAvatarThree.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarThree.setVisibility(View.VISIBLE);
								case 2:
									if(!mCheckedFriendList.get(1).headImg.isEmpty()){
										mFriendAvatarTow.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(1).headImgLocal)));
									}else{
										mFriendAvatarTow.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarTow.setVisibility(View.VISIBLE);
								case 1:
									if(!mCheckedFriendList.get(0).headImg.isEmpty()){
										mFriendAvatarOne.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(0).headImgLocal)));
									}else{
										mFriendAvatarOne.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarOne.setVisibility(View.VISIBLE);
									break;
								}
								if(mCheckedFriendList.size()>3){
									mFriendNum.setText("共"+(mCheckedFriendList.size()+1) +"人");
									mFriendNum.setVisibility(View.VISIBLE);
								}
							}else {
								// Without the user, up to four friends fill slots zero to three
								// through the same fall-through, and the label appears only above
								// four friends and counts only them.
								int friendsNumber=0;
								if(mCheckedFriendList.size()>4){
									friendsNumber=4;
								}else {
									friendsNumber=mCheckedFriendList.size();
								}
								mUserAcatar.setVisibility(View.GONE);
								
								switch (friendsNumber) {
								case 4:	
									if(!mCheckedFriendList.get(3).headImg.isEmpty()){
										mFriendAvatarThree.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(3).headImgLocal)));
									}else{
										mFriendAvatarThree.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarThree.setVisibility(View.VISIBLE);
								case 3:	
									if(!mCheckedFriendList.get(2).headImg.isEmpty()){
										mFriendAvatarTow.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(2).headImgLocal)));
									}else{
										mFriendAvatarTow.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarTow.setVisibility(View.VISIBLE);
								case 2:
									if(!mCheckedFriendList.get(1).headImg.isEmpty()){
										mFriendAvatarOne.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(1).headImgLocal)));
									}else{
										mFriendAvatarOne.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarOne.setVisibility(View.VISIBLE);
								case 1:
									if(!mCheckedFriendList.get(0).headImg.isEmpty()){
										mFriendAvatarZero.setImageBitmap(BitmapUtils.getFriendAva(mActivity, BitmapFactory.decodeFile(mCheckedFriendList.get(0).headImgLocal)));
									}else{
										mFriendAvatarZero.setImageBitmap(BitmapUtils.getFriendAva(mActivity, defalutbitmap));
									}
									mFriendAvatarZero.setVisibility(View.VISIBLE);
									break;
								}
								if(mCheckedFriendList.size()>4){
									mFriendNum.setText("共"+mCheckedFriendList.size() +"人");
									mFriendNum.setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}

			}
		}
	}

}
