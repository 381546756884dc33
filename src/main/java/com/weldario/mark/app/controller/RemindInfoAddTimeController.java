/*
 * Drives the screen for adding one reminder time. It reads a DataInfo from the launching intent
 * and lets the user pick an hour and minute on two wheels and a frequency: once, daily, weekly or
 * monthly. Depending on frequency, the user also picks a date, a set of weekdays or a set of days
 * of the month, and chooses vibration or an audio file. Bottom popups edit the date or the day
 * sets. Their selections live in weekCheckedList and monthCheckedList, which the popups, their
 * dismiss handlers and saveInfo all share. onClick routes every button and popup tap, and mFreType
 * decides which popup opens and how saveInfo builds the RemindInfo, which is appended to the
 * DataInfo, persisted and returned to the caller as the activity result.
 */
package com.weldario.mark.app.controller;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.weldario.mark.app.activity.RemindInfoAddTimeActivity;
import com.weldario.mark.app.compoment.WheelView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.manager.RemindManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Every clickable view, including buttons inside the popups, registers this controller as its
 * listener, so all taps arrive through the single onClick below.
 */
public class RemindInfoAddTimeController extends BaseController {
    private ImageView mBackView;
    private ImageView mSaveView;

    private RelativeLayout mRingDateContainer;

    /**
     * Selected frequency as set in onClick: 0 once, 1 every day, 2 every week, 3 every month. It
     * picks the popup in showPopupWindowType and the branch in saveInfo.
     */
    private int mFreType = 0;
    private Button mOnceFre;
    private Button mEveryDayFre;
    private Button mEveryWeekFre;
    private Button mEveryMonthFre;
    /**
     * Summary line of the reminder date or repeat days. In the once case saveInfo parses its text
     * as yyyy-MM-dd, so for that frequency it must hold a date in that form.
     */
    private TextView mRingDateView;//日期

    private View mDivierView;

    private ImageView mShakeView;
    private ImageView mRingMusicView;
    private TextView mRingMusicName;//音乐名字
    private TextView mShakeTextView;

    /**
     * Holds whichever of the three popups was shown last. Each show method replaces it, and the
     * cancel, ok and dismiss handlers act on this latest one.
     */
    private PopupWindow mPopupWindow;
    private TextView mPopupDataView;
    /**
     * The year, month and day wheels exist only after showPopupWindow inflates its layout.
     * setRingDate and resetDayWheel read them, so they are null until the date popup has been
     * opened once.
     */
    private WheelView mYearSetView;
    private WheelView mMonthSetView;
    private WheelView mDaySetView;

    private CheckBox mSunCheckView;
    private CheckBox mMonCheckView;
    private CheckBox mTueCheckView;
    private CheckBox mWedCheckView;
    private CheckBox mThuCheckView;
    private CheckBox mFriCheckView;
    private CheckBox mSatCheckView;

    private TextView mPopupWeekView;
    private TextView mPopupMonthView;
    /**
     * Chosen weekdays, stored as 1 for Monday through 6 for Saturday and 7 for Sunday, not as
     * Calendar.DAY_OF_WEEK numbers. The list is sorted ascending whenever a summary is built from
     * it.
     */
    private ArrayList<Integer> weekCheckedList = new ArrayList<>();//周点击的数据
    /**
     * Chosen days of the month, 1 to 31. The month grid and its summary both read and edit this
     * list directly.
     */
    private ArrayList<Integer> monthCheckedList = new ArrayList<>();//月点击的数据

    /**
     * Index in weekCheckedList of the day being unchecked, or -1 when that day is absent. It is
     * only meaningful inside a single check-change callback.
     */
    private int mWeekPosition = -1;
    /**
     * Restore points for the cancel buttons. defWeekList is copied when the week popup opens.
     * defMonthList is recopied each time a month grid ViewHolder is created.
     */
    private ArrayList<Integer> defMonthList = new ArrayList<>();
    private ArrayList<Integer> defWeekList = new ArrayList<>();

    private RemindInfoAddTimeActivity mActivity;

    /**
     * The new reminder this screen fills in. initData creates it fresh, and saveInfo appends it to
     * mDataInfo.
     */
    private RemindInfo mRemindInfo;
    /**
     * Note data received from the launching intent under the key dataInfo. The new reminder is
     * added to it, and it is sent back as the result.
     */
    private DataInfo mDataInfo;

    /**
     * Captured once when the controller is built, so the default weekday and day-of-month seeds
     * use that moment, not the moment a popup opens.
     */
    private Calendar mCurrCalendar = Calendar.getInstance();
    private WheelView mHourSetView;
    private WheelView mMinuteSetView;

    private LinearLayout mainLayout;

    private RecyclerView mRecyclerView;

    public RemindInfoAddTimeController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        // The cast requires this controller to be attached to RemindInfoAddTimeActivity. mActivity
        // must be set first because initData and every lookup below go through it.
        mActivity = (RemindInfoAddTimeActivity) currAct;

        initData();
        initToolbar();

        mainLayout = (LinearLayout) mActivity.findViewById(R.id.add_remind_main_layout);
        mDivierView = mActivity.findViewById(R.id.remind_add_time_divier);

        mRingDateView = (TextView) mActivity.findViewById(R.id.show_ring_date_view);
        // Once is the starting frequency, so the summary begins at today's date in the same
        // yyyy-MM-dd form that saveInfo parses.
        mRingDateView.setText(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));

        //时间选择控件
        mHourSetView = (WheelView) mActivity.findViewById(R.id.remind_set_hour_add_time);
        mHourSetView.setText("时");
        mHourSetView.setTextColorResId(R.color.remind_green);
        mMinuteSetView = (WheelView) mActivity.findViewById(R.id.remind_set_minute_add_time);
        mMinuteSetView.setText("分");
        mMinuteSetView.setTextColorResId(R.color.remind_green);

        //shake changge to music
        mShakeView = (ImageView) mActivity.findViewById(R.id.icon_shake);
        mShakeTextView = (TextView) mActivity.findViewById(R.id.shake_text);
        mRingMusicView = (ImageView) mActivity.findViewById(R.id.icon_choose_music);
        mRingMusicName = (TextView) mActivity.findViewById(R.id.choose_music_name);
        mShakeView.setOnClickListener(this);
        mRingMusicView.setOnClickListener(this);

        //频率设置按钮
        mOnceFre = (Button) mActivity.findViewById(R.id.remind_frequency_once_only);
        mEveryDayFre = (Button) mActivity.findViewById(R.id.remind_frequency_everyday);
        mEveryWeekFre = (Button) mActivity.findViewById(R.id.remind_frequency_everyweek);
        mEveryMonthFre = (Button) mActivity.findViewById(R.id.remind_frequency_everymonth);

        mOnceFre.setOnClickListener(this);//一次性提醒
        mEveryDayFre.setOnClickListener(this);//每天提醒
        mEveryWeekFre.setOnClickListener(this);//每周提醒
        mEveryMonthFre.setOnClickListener(this);//每月提醒

        // 防止父布局拦截滑动事件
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

        // Marks the button for the starting mFreType of 0. It must follow the button lookups
        // above.
        initFreButton();

        // initWheel needs the hour and minute wheels found above. initPopWindow only wires the
        // date summary row; the popups themselves are built on demand when that row is tapped.
        initWheel();
        initPopWindow();
    }

    /**
     * Only looks up the back and save icons. Their click listeners are attached later in
     * initEventListener, which therefore has to run after initView.
     */
    private void initToolbar() {
        mBackView = (ImageView) mActivity.findViewById(R.id.iv_back);
        mSaveView = (ImageView) mActivity.findViewById(R.id.bt_save);
    }

    /**
     * Fills the hour wheel with 00 to 23 and the minute wheel with 00 to 59, zero-padded so the
     * selected text fits the HH:mm parsing in saveInfo. setDefault receives the current hour or
     * minute, which equals its index because both lists start at zero; at 14:05 it selects index
     * 14, "14", and index 5, "05".
     */
    private void initWheel() {
        ArrayList<String> hours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            if (hour < 10) {
                hours.add("0" + hour);
            } else {
                hours.add(String.valueOf(hour));
            }
        }
        mHourSetView.setData(hours);
        //当前时间
        Calendar now = Calendar.getInstance();
        mHourSetView.setDefault(now.get(Calendar.HOUR_OF_DAY));

        ArrayList<String> minutes = new ArrayList<>();
        for (int minute = 0; minute < 60; minute++) {
            if (minute < 10) {
                minutes.add("0" + minute);
            } else {
                minutes.add(String.valueOf(minute));
            }
        }
        mMinuteSetView.setData(minutes);
        mMinuteSetView.setDefault(Calendar.getInstance().get(Calendar.MINUTE));
    }

    /**
     * Marks only the button of the current mFreType as chosen. The other buttons keep their layout
     * backgrounds, because onClick is what repaints all four when the frequency changes.
     */
    private void initFreButton() {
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
     * A change of month or year can change the month's length, so both wheels rebuild the day
     * list. The rebuild goes through runOnUiThread, so the day wheel is only touched on the UI
     * thread whatever thread calls onSelect.
     */
    private void initWheelViewListener() {
        mMonthSetView.setOnSelectListener(new WheelView.onSelectListener() {
            @Override
            public void onSelect(String text) {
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
            public void onSelect(String text) {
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
     * Computes the length of the selected month and refills the day wheel with 01 up to that
     * count. The wheel shows months as 01 to 12, so one is subtracted for the zero-based
     * Calendar.MONTH. clear() first drops the current day, so a day such as the 31st cannot roll
     * the month over. For a leap year with month 02 this yields 29 days, 01 to 29.
     */
    private void resetDayWheel() {
        Calendar time = Calendar.getInstance();
        int month = Integer.parseInt(mMonthSetView.getSelectedText());
        int year = Integer.parseInt(mYearSetView.getSelectedText());
        int days;
        time.clear();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);
        days = time.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<String> daysList = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            // Pads days 1 to 9 with a leading zero so they match the two-digit form used in
            // yyyy-MM-dd.
            if (i < 10) {
                daysList.add("0" + i);
            } else {
                daysList.add(i + "");
            }
        }
        mDaySetView.setData(daysList);
    }

    /**
     * Tapping the date row reaches onClick, which opens the popup matching the current frequency.
     */
    private void initPopWindow() {
        mRingDateContainer = (RelativeLayout) mActivity.findViewById(R.id.ring_date_container);
        mRingDateContainer.setOnClickListener(this);
    }

    /**
     * Shows the monthly popup: a grid of day cells whose checks edit monthCheckedList, plus a
     * header, mPopupMonthView. The activity window is dimmed to half opacity while the popup is
     * open. The dismiss listener restores the opacity and writes the summary through
     * setRingDateMonth. Closing by an outside tap therefore keeps the edits, while the cancel
     * button restores defMonthList before dismissing.
     */
    private void showPopupWindowMonth() {
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        mActivity.getWindow().setAttributes(layoutParams);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_remind_add_ring_month, null);

        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setOutsideTouchable(true);
        // PopupWindow on older platform versions only closes on outside touches and on back when
        // it has a background drawable, so an empty one is set.
        BitmapDrawable dw = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(dw);

        view.findViewById(R.id.ring_date_ok_button_month).setOnClickListener(this);
        view.findViewById(R.id.ring_date_cancel_button_month).setOnClickListener(this);

        mPopupMonthView = (TextView) view.findViewById(R.id.show_ring_date_view_month);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.remind_month_recycler_view);

        mRecyclerView.setLayoutManager(new GridLayoutManager(currAct, 7));

        // Four null entries pad the grid before day 1, so day d sits at adapter position d + 3,
        // and the adapter relies on this offset to map positions to days. With seven columns, day
        // 1 lands in the fifth cell of the first row.
        ArrayList<Integer> monthList = new ArrayList<>();
        monthList.add(0, null);
        monthList.add(1, null);
        monthList.add(2, null);
        monthList.add(3, null);
        for (int i = 1; i < 32; i++) {
            monthList.add(i);
        }
        // The grid's ViewHolders copy monthCheckedList into defMonthList as they are created,
        // which gives the month cancel button its restore point.
        RemindMonthFreAdapter adapter = new RemindMonthFreAdapter(currAct, monthList, mRemindInfo);
        mRecyclerView.setAdapter(adapter);

        // Anchored to the main layout at the bottom with full width, so the popup slides up over
        // the lower part of the screen.
        mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
                setRingDateMonth();
            }
        });
    }

    /**
     * 周重复设置时间面板
     */
    private void showPopupWindowWeek() {
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        mActivity.getWindow().setAttributes(layoutParams);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_remind_add_ring_week, null);

        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setOutsideTouchable(true);
        BitmapDrawable dw = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(dw);
        LinearLayout mainLayout = (LinearLayout) mActivity.findViewById(R.id.add_remind_main_layout);
        mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mSunCheckView = (CheckBox) view.findViewById(R.id.remind_week_sun);
        mMonCheckView = (CheckBox) view.findViewById(R.id.remind_week_mon);
        mTueCheckView = (CheckBox) view.findViewById(R.id.remind_week_tue);
        mWedCheckView = (CheckBox) view.findViewById(R.id.remind_week_wed);
        mThuCheckView = (CheckBox) view.findViewById(R.id.remind_week_thu);
        mFriCheckView = (CheckBox) view.findViewById(R.id.remind_week_fri);
        mSatCheckView = (CheckBox) view.findViewById(R.id.remind_week_sat);
        mPopupWeekView = (TextView) view.findViewById(R.id.show_ring_date_view_week);
        // Seeding happens before the snapshot. If no weekday is chosen yet, setDefWeekTime adds
        // today's weekday, so both the header and defWeekList include it.
        setDefWeekTime(mPopupWeekView);
        ImageView cancelButton = (ImageView) view.findViewById(R.id.ring_date_cancel_button_week);
        ImageView okButton = (ImageView) view.findViewById(R.id.ring_date_ok_button_week);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        defWeekList = new ArrayList<>(weekCheckedList);

        // These touch listeners make a box clickable again after it was locked as the last checked
        // day, once another day has been checked.
        setOnTouchListtener(mSunCheckView);
        setOnTouchListtener(mMonCheckView);
        setOnTouchListtener(mTueCheckView);
        setOnTouchListtener(mWedCheckView);
        setOnTouchListtener(mThuCheckView);
        setOnTouchListtener(mFriCheckView);
        setOnTouchListtener(mSatCheckView);

        // Boxes are checked before their change listeners are attached, so restoring the saved
        // state neither adds entries a second time nor refreshes the header.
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
        // Each weekday box follows the same rule; Sunday is stored as 7. Checking adds the day
        // once and refreshes the header. Unchecking the only remaining day is refused: the box is
        // re-checked and made unclickable, which calls this listener again with true but adds
        // nothing, since the day is present. Otherwise the day's index is found and removed; for
        // [1, 3, 7], unchecking Wednesday removes index 1, leaving [1, 7].
        mSunCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                        mWeekPosition = checkPosition(7);
                        if (mWeekPosition != -1) {
                            weekCheckedList.remove(mWeekPosition);
                            setDefWeekTime(mPopupWeekView);
                        }
                    }
                }
            }
        });

        // Monday, stored as 1. It uses the same add, refuse-the-last-day and remove-by-index rules
        // as the Sunday box.
        mMonCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Tuesday, stored as 2. It uses the same rules as the Sunday box.
        mTueCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Wednesday, stored as 3. It uses the same rules as the Sunday box.
        mWedCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Thursday, stored as 4. It uses the same rules as the Sunday box.
        mThuCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Friday, stored as 5. It uses the same rules as the Sunday box.
        mFriCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Saturday, stored as 6. It uses the same rules as the Sunday box.
        mSatCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Every way of closing the week popup ends here, so the summary always reflects
        // weekCheckedList. An outside tap keeps the edits, while the cancel button has already
        // restored defWeekList before dismissing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
                setRingDateWeek();
            }
        });
    }

    /**
     * A box locked by setClickable(false), as the only checked day, becomes clickable again on its
     * next touch once more than one day is checked. The touch arrives before the click, and
     * returning false lets the box still handle it. For example, with only Monday locked and
     * Friday then checked, touching Monday unlocks it so it can be unchecked.
     */
    private void setOnTouchListtener(final CheckBox checkBox) {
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
     * The Integer argument makes this a search by value that returns the element's index, or -1
     * when the day is absent. The callers then remove by that index, not by value.
     */
    private int checkPosition(Integer weekDay) {
        return weekCheckedList.indexOf(weekDay);
    }

    /**
     * Shows the year, month and day picker used for the once and daily frequencies. Its header
     * starts at today's date and follows the wheels on each finger lift. Only the ok button copies
     * the selection into mRingDateView, through setRingDate. Cancel or an outside tap just close
     * the popup, and the dismiss listener restores the window opacity.
     */
    private void showPopupWindow() {
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        mActivity.getWindow().setAttributes(layoutParams);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_remind_add_ring_date, null);

        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setOutsideTouchable(true);
        BitmapDrawable dw = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(dw);
        LinearLayout mainLayout = (LinearLayout) mActivity.findViewById(R.id.add_remind_main_layout);
        mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopupDataView = (TextView) view.findViewById(R.id.show_ring_date_view_date);
        mYearSetView = (WheelView) view.findViewById(R.id.remind_set_year_ring_date);
        mMonthSetView = (WheelView) view.findViewById(R.id.remind_set_month_ring_date);
        mDaySetView = (WheelView) view.findViewById(R.id.remind_set_day_ring_date);

        mPopupDataView.setText(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));

        mYearSetView.setTextColorResId(R.color.remind_green);
        mMonthSetView.setTextColorResId(R.color.remind_green);
        mDaySetView.setTextColorResId(R.color.remind_green);

        ImageView cancelButton = (ImageView) view.findViewById(R.id.ring_date_cancel_button);
        ImageView okButton = (ImageView) view.findViewById(R.id.ring_date_ok_button);

        // The select listeners go on the wheels found just above; before this popup is built,
        // those wheel fields are still null.
        initWheelViewListener();

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        // Populates all three wheels with today as the selection. It follows the lookups above
        // because it writes into those wheels.
        initPopWheelData();

        // On each finger lift, the header is rebuilt from the three selected texts as
        // year-month-day, with the wheels' zero padding. The same rebuild is attached to the month
        // and day wheels below.
        mYearSetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String selectTime = mYearSetView.getSelectedText() + "-" +
                            mMonthSetView.getSelectedText() + "-" +
                            mDaySetView.getSelectedText();
                    mPopupDataView.setText(selectTime);
                }
                return false;
            }
        });
        mMonthSetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String selectTime = mYearSetView.getSelectedText() + "-" +
                            mMonthSetView.getSelectedText() + "-" +
                            mDaySetView.getSelectedText();
                    mPopupDataView.setText(selectTime);
                }
                return false;
            }
        });
        mDaySetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String selectTime = mYearSetView.getSelectedText() + "-" +
                            mMonthSetView.getSelectedText() + "-" +
                            mDaySetView.getSelectedText();
                    mPopupDataView.setText(selectTime);
                }
                return false;
            }
        });
    }

    /**
     * Fills the year wheel with 99 consecutive years starting at last year and selects index 1,
     * the current year. Months are 01 to 12, and the zero-based Calendar.MONTH of now is exactly
     * the index of the current month. The day list covers the current month's length and selects
     * today at index day - 1, so on the 9th it selects index 8, "09".
     */
    private void initPopWheelData() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int day = now.get(Calendar.DAY_OF_MONTH);

        ArrayList<String> years = new ArrayList<>();
        for (int i = 0; i < 99; i++) {
            years.add(String.valueOf(i + year - 1));
        }
        mYearSetView.setData(years);
        mYearSetView.setDefault(1);

        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                months.add("0" + i);
            } else {
                months.add("" + i);
            }
        }
        mMonthSetView.setData(months);
        mMonthSetView.setDefault(now.get(Calendar.MONTH));

        Calendar time = Calendar.getInstance();
        // getMonth is zero-based like Calendar.MONTH, so it is passed to set unchanged. clear()
        // first keeps today's day from spilling the calendar into the next month before the
        // maximum is read.
        int month = time.getTime().getMonth();
        time.clear();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month);
        int days = time.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<String> dayList = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // i runs from 0, so the test i < 9 pads the entries for days 1 to 9.
            if (i < 9) {
                dayList.add("0" + (i + 1));
            } else {
                dayList.add("" + (i + 1));
            }
        }
        mDaySetView.setData(dayList);
        mDaySetView.setDefault(day - 1);

    }

    /**
     * Switches the alert to vibration. The icons and text colors mark the vibrate choice, and type
     * 0 is written both into the received DataInfo's note reminder and into the new reminder.
     */
    private void initShakeView() {
        mRingMusicView.setImageResource(R.mipmap.btn_ringtone_grayl);
        mRingMusicName.setTextColor(mActivity.getResources().getColor(R.color.ring_type_normal));
        mShakeView.setImageResource(R.mipmap.btn_vibrated_greed);
        mShakeTextView.setTextColor(mActivity.getResources().getColor(R.color.remind_green));
        mDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 0;
        mRemindInfo.remindSongType = 0;
    }

    /**
     * Marks the music choice in the icons, then opens an external picker with request code 12. One
     * specific device model and manufacturer pair gets a plain any-type request without a chooser.
     * All others get an audio-only request wrapped in a chooser. The reminder's song fields are
     * only filled later, by onActivityResult1. If no app can handle the request, a toast is shown
     * instead.
     */
    private void initMusicView() {
        mRingMusicView.setImageResource(R.mipmap.btn_ringtone_greed);
        mShakeView.setImageResource(R.mipmap.btn_vibrated_gray);
        mShakeTextView.setTextColor(mActivity.getResources().getColor(R.color.ring_type_normal));
        mRingMusicName.setTextColor(mActivity.getResources().getColor(R.color.remind_green));
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.MODEL.equals("A31") && Build.MANUFACTURER.equals("OPPO")) {
            intent.setType(("*/*"));
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                mActivity.startActivityForResult(intent, 12);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.makeText(mActivity, "请安装文件管理器");
            }
        } else {
            intent.setType("audio/*"); //选择音频
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                mActivity.startActivityForResult(Intent.createChooser(intent, "选择歌曲"), 12);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.makeText(mActivity, "请安装文件管理器");
            }
        }
    }

    /**
     * Takes the picked file's intent and stores its path and display name on the new reminder,
     * setting the song type to 1. For a content URI, the path comes from the media DATA column and
     * the name from the TITLE column, falling back to the last path segment. For other schemes
     * both come from the URI path, so /sdcard/music/a.mp3 gives the name a.mp3. A null intent or
     * an unresolved path leaves the reminder unchanged.
     */
    public void onActivityResult1(Intent intent){
        if (intent != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            String data ;
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                data = getAbsolutePath(uri);
            } else {
                data = uri.getPath();
            }
            if (data != null) {
                String[] names = data.split("/");
                // The last element after splitting on slashes is the file name; for a path without
                // slashes it is the whole string.
                int nameposition = names.length - 1;
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    if (getSongName(uri) == null) {
                        mRemindInfo.songName = names[nameposition];
                    } else {
                        mRemindInfo.songName = getSongName(uri);
                    }
                } else {
                    mRemindInfo.songName = names[nameposition];
                }
                mRemindInfo.uri = data;
                mRemindInfo.remindSongType = 1;
                mRingMusicName.setText(mRemindInfo.songName);
            }
        }
    }
    /**
     * Reads the TITLE column from the first row of a query on the picked URI. onActivityResult1
     * calls it twice, once to test for null and once to take the value.
     */
    private String getSongName(Uri uri) {
        String[] proj = {MediaStore.Audio.Media.TITLE};
        Cursor cursor = mActivity.managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        cursor.moveToFirst();
        return column_index != -1 ? cursor.getString(column_index) : null;
    }
    /**
     * Returns the DATA column of the first row for the picked URI. It returns null when the query
     * gives no cursor, the column is absent or there is no row.
     */
    private String getAbsolutePath(Uri uri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = mActivity.managedQuery(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        return column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
    }

    /**
     * Joins the three wheel selections into yyyy-MM-dd, the form saveInfo parses, shows it as the
     * summary and closes the popup.
     */
    private void setRingDate() {
        String year = mYearSetView.getSelectedText();
        String month = mMonthSetView.getSelectedText();
        String day = mDaySetView.getSelectedText();

        final String ringDate = year + "-" + month + "-" + day;
        //在UI线程更新日期显示
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRingDateView.setText(ringDate);
            }
        });
        mPopupWindow.dismiss();
    }

    /**
     * Sorts the chosen days in ascending order and shows them as a monthly summary, so [15, 3]
     * becomes 每月3、15日. An empty list instead seeds today's day through setDefMonthTime. It is
     * called by both the ok button and the dismiss listener, and it dismisses the popup itself.
     */
    private void setRingDateMonth() {
        if (monthCheckedList.size() != 0) {
            Collections.sort(monthCheckedList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs > rhs ? 1 : -1;
                }
            });
            mRingDateView.setText("每月" + getMonthOfDate() + "日");
        } else {
            setDefMonthTime(mRingDateView);
        }
        mPopupWindow.dismiss();
    }

    /**
     * Sorts the chosen weekdays and shows them as a weekly summary. Because Sunday is 7, it sorts
     * last, so [7, 1] becomes 每周一、日. An empty list seeds today's weekday through setDefWeekTime.
     * The popup is dismissed here as well.
     */
    private void setRingDateWeek() {
        if (weekCheckedList.size() != 0) {
            Collections.sort(weekCheckedList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs > rhs ? 1 : -1;
                }
            });
            mRingDateView.setText("每周" + getWeekOfDate());
        } else {
            setDefWeekTime(mRingDateView);
        }
        mPopupWindow.dismiss();
    }

    /**
     * Joins monthCheckedList in its current order with the 、 separator; callers sort the list
     * first. Entry i of the table is i as text for 1 to 31, so the stored day values index it
     * directly.
     */
    private String getMonthOfDate() {
        String[] monthDays = new String[32];
        monthDays[0] = String.valueOf(31);
        for (int i = 1; i <= 31; i++) {
            monthDays[i] = String.valueOf(i);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < monthCheckedList.size(); i++) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            int day = monthCheckedList.get(i);
            sb.append(monthDays[day]);
        }
        return sb.toString();
    }

    /**
     * Maps each stored weekday to its character through the table, where index 1 is Monday and
     * index 7 is Sunday, so [1, 3, 7] gives 一、三、日. Entry 0 is never reached, because stored values
     * run from 1 to 7.
     */
    private String getWeekOfDate() {
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六", "日"};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < weekCheckedList.size(); i++) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            int day = weekCheckedList.get(i);
            sb.append(weekDays[day]);
        }
        return sb.toString();
    }

    /**
     * Reads the DataInfo the caller put under the key dataInfo and starts a blank RemindInfo. It
     * needs mActivity, which initView sets before calling it.
     */
    @Override
    protected void initData() {
        //intent接收DataInfo对象
        mDataInfo = (DataInfo)mActivity.getIntent().getSerializableExtra("dataInfo");
        mRemindInfo = new RemindInfo();
    }

    /**
     * Uses the toolbar icons that initToolbar looked up during initView.
     */
    @Override
    protected void initEventListener() {
        mBackView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
    }

    /**
     * Once and daily both open the date picker, weekly and monthly open their own popups, and any
     * other value does nothing.
     */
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
        }
    }

    /**
     * Single dispatch for every click this controller registered, including buttons inside
     * whichever popup is open. The frequency buttons set mFreType, repaint all four backgrounds so
     * only the chosen one is marked, and reset the summary row to match the new frequency.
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
            case R.id.remind_frequency_once_only://一次性提醒
                mFreType = 0;
                mOnceFre.setBackgroundResource(R.drawable.btn_fer_choose);
                mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mRingDateContainer.setVisibility(View.VISIBLE);
                mDivierView.setVisibility(View.VISIBLE);
                // Returning to once always resets the summary to today, discarding a date picked
                // earlier.
                mRingDateView.setText(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                break;
            case R.id.remind_frequency_everyday:
                mFreType = 1;
                mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_choose);
                mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                // Daily needs no date, so the summary row and its divider are hidden. saveInfo
                // then uses today's date with the chosen time.
                mRingDateContainer.setVisibility(View.GONE);
                mDivierView.setVisibility(View.GONE);
                break;
            case R.id.remind_frequency_everyweek:
                mFreType = 2;
                mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_choose);
                mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mRingDateContainer.setVisibility(View.VISIBLE);
                mDivierView.setVisibility(View.VISIBLE);
                // Shows the chosen weekdays, or seeds today's weekday when none is chosen yet.
                setDefWeekTime(mRingDateView);
                break;
            case R.id.remind_frequency_everymonth:
                mFreType = 3;
                mOnceFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryDayFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryWeekFre.setBackgroundResource(R.drawable.btn_fer_no_choose);
                mEveryMonthFre.setBackgroundResource(R.drawable.btn_fer_choose);
                mRingDateContainer.setVisibility(View.VISIBLE);
                mDivierView.setVisibility(View.VISIBLE);
                // Shows the chosen days of the month, or seeds today's day of the month when none
                // is chosen yet.
                setDefMonthTime(mRingDateView);
                break;
            case R.id.ring_date_container:
                showPopupWindowType();
                break;
            case R.id.icon_choose_music:
                initMusicView();
                break;
            case R.id.icon_shake:
                initShakeView();
                break;
            //点击取消
            case R.id.ring_date_cancel_button:
                // Closes the date popup without copying the wheels; its dismiss listener only
                // restores the window opacity.
                mPopupWindow.dismiss();
                break;
            case R.id.ring_date_ok_button:
                setRingDate();
                break;
            //每月设置
            case R.id.ring_date_cancel_button_month:
                // The restore must come before dismissing, because the dismiss listener rewrites
                // the summary from monthCheckedList; the restored list is therefore what ends up
                // shown.
                monthCheckedList = new ArrayList<>(defMonthList);
                mPopupWindow.dismiss();
                break;
            case R.id.ring_date_ok_button_month:
                setRingDateMonth();
                break;
            //每周
            case R.id.ring_date_cancel_button_week:
                // As with the month popup, the snapshot is restored first, so the dismiss
                // listener's summary shows the days as they were when the popup opened.
                weekCheckedList = new ArrayList<>(defWeekList);
                mPopupWindow.dismiss();
                break;
            case R.id.ring_date_ok_button_week:
                setRingDateWeek();
                break;

            default:
                break;
        }
    }

    //设置月状态下提醒时间显示
    private void setDefMonthTime(TextView textView){
        // With no day chosen, this shows and stores mCurrCalendar's day of the month, so on the
        // 9th the text is 每月9日 and the list becomes [9]. Otherwise it sorts the list in ascending
        // order and shows every chosen day. The target view is either the popup header or the main
        // summary.
        String stime;
        if (monthCheckedList.size() == 0) {
            stime = "每月" + mCurrCalendar.get(Calendar.DAY_OF_MONTH) + "日";
            textView.setText(stime);
            monthCheckedList.add(mCurrCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Collections.sort(monthCheckedList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs > rhs ? 1 : -1;
                }
            });
            stime = "每月" + getMonthOfDate() + "日";
            textView.setText(stime);
        }
    }
    //设置周状态下提醒时间显示
    private void setDefWeekTime(TextView textView){
        // With no weekday chosen, this converts mCurrCalendar's DAY_OF_WEEK into this screen's
        // numbering with Monday as 1 and Sunday as 7, stores it and shows it; on a Sunday it
        // stores 7 and shows 每周日. Otherwise it sorts the list and shows every chosen day.
        String stime;
        String sweek = null;
        int week = mCurrCalendar.get(Calendar.DAY_OF_WEEK);

        if (weekCheckedList.size() == 0) {
            switch (week) {
                //注意周日为1，周一为2，...，周六为7
                case Calendar.SUNDAY:
                    sweek = "日";
                    weekCheckedList.add(7);
                    break;
                case Calendar.MONDAY:
                    sweek = "一";
                    weekCheckedList.add(1);
                    break;
                case Calendar.TUESDAY:
                    sweek = "二";
                    weekCheckedList.add(2);
                    break;
                case Calendar.WEDNESDAY:
                    sweek = "三";
                    weekCheckedList.add(3);
                    break;
                case Calendar.THURSDAY:
                    sweek = "四";
                    weekCheckedList.add(4);
                    break;
                case Calendar.FRIDAY:
                    sweek = "五";
                    weekCheckedList.add(5);
                    break;
                case Calendar.SATURDAY:
                    sweek = "六";
                    weekCheckedList.add(6);
                    break;
                default:
                    break;
            }
            stime = "每周" + sweek;
            textView.setText(stime);
        } else {
            Collections.sort(weekCheckedList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs > rhs ? 1 : -1;
                }
            });
            String weeks = "每周" + getWeekOfDate();
            textView.setText(weeks);
        }
    }


    /**
     * Builds the reminder from mFreType and the wheels, adds it to mDataInfo, persists it through
     * RemindManager and returns mDataInfo under update_add_time and newdataInfo with the result
     * code UPDATA_REMIND_TIME. An empty summary shows a dialog and saves nothing.
     */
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
                    }) .show();
        } else {
            try {
                Calendar now = Calendar.getInstance();
                // For once, the date text and the wheels form yyyy-MM-dd HH:mm. A time that is not
                // after now shows a dialog and returns without saving or finishing, so the user
                // can choose again.
                if (mFreType == 0) {
                    String selectedTime = mRingDateView.getText() + " " + mHourSetView.getSelectedText() + ":"
                            + mMinuteSetView.getSelectedText();
                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    Date date = simpleDateFormat.parse(selectedTime);


                    long now1 = System.currentTimeMillis();
                    if (now1 >= date.getTime()) {
                        new MaterialDialog.Builder(mActivity)
                                .content("当前设置时间已过期，请从新设置时间")
                                .positiveText("确定")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                    mRemindInfo.isAddSystemAlarm = 0;
                    mRemindInfo.remindTime = date.getTime();
                    mRemindInfo.remindFrequency = mFreType;
                    mDataInfo.metaDataNewRemindInfo.add(mRemindInfo);
                } else if (mFreType == 2){
                    mRemindInfo.isAddSystemAlarm = 0;
                    // A clone is stored, so later edits to weekCheckedList on this screen do not
                    // reach the saved reminder's day list.
                    mRemindInfo.remindDays = (ArrayList<Integer>)weekCheckedList.clone();
                    mRemindInfo.remindFrequency = mFreType;
                    String selectedTime = mHourSetView.getSelectedText() + ":"
                            + mMinuteSetView.getSelectedText();
                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("HH:mm", Locale.CHINA);
                    // Parsing only HH:mm leaves the date at the epoch day in the default time
                    // zone. remindTime therefore holds just the time of day, and remindDays
                    // carries which days repeat.
                    Date date = simpleDateFormat.parse(selectedTime);
                    mRemindInfo.remindTime = date.getTime();
                    mDataInfo.metaDataNewRemindInfo.add(mRemindInfo);
                } else if (mFreType == 3){
                    mRemindInfo.isAddSystemAlarm = 0;
                    // The monthly case stores a copy of the chosen days of the month, with the
                    // same time-of-day-only remindTime as the weekly case.
                    mRemindInfo.remindDays = (ArrayList<Integer>)monthCheckedList.clone();
                    mRemindInfo.remindFrequency = mFreType;
                    String selectedTime = mHourSetView.getSelectedText() + ":"
                            + mMinuteSetView.getSelectedText();
                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("HH:mm", Locale.CHINA);
                    Date date = simpleDateFormat.parse(selectedTime);
                    mRemindInfo.remindTime = date.getTime();
                    mDataInfo.metaDataNewRemindInfo.add(mRemindInfo);
                } else {//每天
                    mRemindInfo.isAddSystemAlarm = 0;
                    mRemindInfo.remindFrequency = mFreType;
                    String selectedTime = CommUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") + " " + mHourSetView.getSelectedText() + ":"
                            + mMinuteSetView.getSelectedText();
                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    Date date = simpleDateFormat.parse(selectedTime);
                    mRemindInfo.remindTime = date.getTime();
                    mDataInfo.metaDataNewRemindInfo.add(mRemindInfo);
                }
                //保存数据
                RemindManager.updateRemind(mDataInfo);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                //将新的mDataInfo放入bundle中，通过intent返回
                bundle.putSerializable("newdataInfo", mDataInfo);
                intent.putExtra("update_add_time", bundle);
                // The caller receives the updated DataInfo inside a Bundle stored as an extra,
                // keyed as above, together with this result code.
                mActivity.setResult(RemindInfoController.UPDATA_REMIND_TIME, intent);
            } catch (Exception e) {
                // Any parse or save failure is only printed. The activity still finishes below,
                // without a result if the failure came before setResult.
                e.printStackTrace();
            }
            mActivity.finish();
        }
    }

    /**
     * Grid adapter for the month popup. Null entries become blank, unclickable spacers, and
     * numbered entries become day boxes bound to the outer monthCheckedList. Adapter position
     * minus 3 is the day number, matching the four leading nulls.
     */
    class RemindMonthFreAdapter extends RecyclerView.Adapter<RemindMonthFreAdapter.ViewHolder> {

        private Context context;
        private ArrayList<Integer> monthList;
        public RemindInfo remindInfo;

        public RemindMonthFreAdapter(Context context, ArrayList<Integer> monthList, RemindInfo remindInfo) {
            this.context = context;
            this.monthList = monthList;
            this.remindInfo = remindInfo;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ring_month, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Spacers get no text, a transparent background and no click handling, so they never
            // change monthCheckedList.
            if (monthList.get(position) == null) {
                holder.checkBox.setText("");
                holder.checkBox.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.checkBox.setClickable(false);
            } else {
                holder.checkBox.setText(String.valueOf(monthList.get(position)));
            }

            // Checks the box when its day, position minus 3, is in the chosen list. Spacers at
            // positions 0 to 3 give values of 0 or less and never match days 1 to 31.
            for (Integer i : monthCheckedList) {
                if (i == (position - 3)) {
                    holder.checkBox.setChecked(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return monthList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                // Each new holder recopies monthCheckedList into defMonthList, which is the list
                // the month cancel button restores.
                defMonthList = new ArrayList<>(monthCheckedList);
                checkBox = (CheckBox) itemView.findViewById(R.id.remind_month_item);
                checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Unlocks a box that was locked as the last checked day once more than one
                        // day is chosen. The position test above 3 limits this to day cells, so
                        // spacers stay unclickable.
                        if (monthCheckedList.size() > 1 && getLayoutPosition() > 3) {
                            v.setClickable(true);
                        }
                        return false;
                    }
                });
                // Checking adds the day once, turns its text white and refreshes the popup header.
                // Unchecking the only chosen day is refused by re-checking and locking the box.
                // Otherwise the day is removed by value through indexOf and the header is
                // refreshed. getLayoutPosition is read at event time, so position 18 stands for
                // day 15.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!monthCheckedList.contains(getLayoutPosition() - 3)) {
                                monthCheckedList.add(getLayoutPosition() - 3);
                            }
                            checkBox.setTextColor(context.getResources().getColor(R.color.white));
                            setDefMonthTime(mPopupMonthView);
                        } else {
                            if (monthCheckedList.size() == 1) {
                                buttonView.setChecked(true);
                                buttonView.setClickable(false);
                            } else {
                                checkBox.setTextColor(context.getResources().getColor(R.color.remind_black));
                                if (monthCheckedList.contains(getLayoutPosition() - 3)) {
                                    monthCheckedList.remove(monthCheckedList.indexOf(getLayoutPosition() - 3));
                                }
                                setDefMonthTime(mPopupMonthView);
                            }
                        }
                    }
                });

            }
        }

    }

}
