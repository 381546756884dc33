package com.weldario.app.unit.lunarcalendar;

import java.util.Calendar;

/**
 * One cell of a month grid: its day, whether it belongs to the month (checkable) and, for the
 * neighbouring months' days, flag 1 (before) or 2 (after).
 */
public class MonthDay {
    private final Calendar mCalendar;
    private boolean mCheckable;
    private int mDayFlag;

    public MonthDay(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public int getDayFlag() {
        return mDayFlag;
    }

    public void setDayFlag(int dayFlag) {
        mDayFlag = dayFlag;
    }
}
