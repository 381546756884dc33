package com.weldario.app.unit.lunarcalendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Model of one calendar month, laid out as whole weeks of days.
 */

public class CalendarListMonth implements Parcelable {

    private static final int DAYS_IN_WEEK = 7;
    private List<MonthDay> mMonthDayList = new ArrayList<MonthDay>();

    private boolean mIsMonthOfToday;
    private int mTotalDays, mDelta, mTotalWeeks;

    private final int mYear, mMonth, mDay;

    /**
     * Month is zero-based as in java.util.Calendar; all week cells are built here.
     */
    public CalendarListMonth(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        addMonthDay(year, month, day);
    }

    private CalendarListMonth(Parcel parcel) {
        // Reads must follow the write order in writeToParcel: year, month, day.
        this(parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mYear);
        out.writeInt(mMonth);
        out.writeInt(mDay);
    }

    public static final Creator<CalendarListMonth> CREATOR = new Creator<CalendarListMonth>() {

        @Override
        public CalendarListMonth createFromParcel(Parcel source) {
            return new CalendarListMonth(source);
        }

        @Override
        public CalendarListMonth[] newArray(int size) {
            return new CalendarListMonth[size];
        }

    };

    private Calendar generateWorkingCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day); // set working day
        mIsMonthOfToday = isMonthOfToday(calendar); // whether working Month is today's Month
        mTotalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // total days in working Month
        calendar.set(year, month, 1); // set working day by first day of current month
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so weeks start on Sunday and mDelta is 0 to 6.
        mDelta = calendar.get(Calendar.DAY_OF_WEEK) - 1; // days of the previous month shown in the first week
        // Moves back to the Sunday that opens the first row, which may fall in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -mDelta);
        // Rounds up to whole weeks, e.g. 31 days with mDelta 5 gives 36 cells, which is 6 weeks.
        mTotalWeeks = (mTotalDays + mDelta) / DAYS_IN_WEEK + (((mTotalDays + mDelta) % DAYS_IN_WEEK == 0) ? 0 : 1); // total weeks in working Month
        return calendar;
    }

    private void addMonthDay(int year, int month, int day) {
        Calendar stepCal = generateWorkingCalendar(year, month, day);

        for (int week = 0; week < mTotalWeeks; week++) {
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                MonthDay md = new MonthDay(stepCal);
                int curDayIndex = i + week * DAYS_IN_WEEK;
                // Flag 1 marks previous-month cells and flag 2 marks next-month cells; in-month
                // cells are not flagged.
                md.setCheckable(curDayIndex >= mDelta && curDayIndex < mTotalDays + mDelta); // checkable or not
                if (curDayIndex < mDelta) {
                    // before
                    md.setDayFlag(1);
                } else if (curDayIndex >= mTotalDays + mDelta) {
                    // after
                    md.setDayFlag(2);
                }

                mMonthDayList.add(md);
                stepCal.add(Calendar.DAY_OF_MONTH, 1); // caution: stepCal already changed here
            }
        }
    }

    private boolean isMonthOfToday(Calendar workingCal) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        return (workingCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) && workingCal.get(Calendar.MONTH) == todayCal
                .get(Calendar.MONTH));
    }

    /* return the weeks in current month */
    protected int getWeeksInMonth() {
        return mTotalWeeks;
    }

    /* return the Day instance of current month */
    protected MonthDay getMonthDay(int pos) {
        // Out-of-range positions past the end give null.
        return (mMonthDayList.size() <= pos) ? null : mMonthDayList.get(pos);
    }

    /* return the Day instance of current month */
    protected MonthDay getMonthDay(int week, int column) {
        // Rows are 7 wide, matching DAYS_IN_WEEK.
        return getMonthDay(week * 7 + column);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    protected boolean isMonthOfToday() {
        return mIsMonthOfToday;
    }

    /* get the index in list instance whose day of month is equal to dayInMonth */
    protected int getIndexOfDayInCurMonth(int dayInMonth) {
        for (int index = 0; index < mMonthDayList.size(); index++) {
            MonthDay md = mMonthDayList.get(index);
            // Only checkable cells match, so an adjacent-month day with the same number is
            // skipped.
            if (md.isCheckable() && md.getCalendar().get(Calendar.DAY_OF_MONTH) == dayInMonth) {
                return index;
            }
        }

        return -1;
    }

    /* get the index in list instance which is today */
    protected int getIndexOfToday() {
        if (!mIsMonthOfToday) {
            return -1;
        }

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        return getIndexOfDayInCurMonth(todayCal.get(Calendar.DAY_OF_MONTH));
    }

}
