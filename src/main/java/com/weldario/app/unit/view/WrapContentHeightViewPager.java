/*
 * Extends ViewPager in two ways: its height is the tallest child's, and a flag can make it ignore
 * touch so pages stay put. The other methods look up the MonthView of the current page through the
 * adapter, which must be a CalendarPageAdapter, and pass calls on to it.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.MonthView;

/**
 * The calendar's month pager: as high as its tallest page, with paging that can be switched off,
 * and access to the current month's selected day.
 */
public class WrapContentHeightViewPager extends ViewPager {
    private boolean mScrollPermission = true;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height lets each page report its full height; the pager is then fixed
            // EXACTLY to the largest, which is 0 with no children.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setScrollPermission(boolean permission) {
        mScrollPermission = permission;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With permission off both methods return false, so swipes neither start nor continue a
        // page change.
        return mScrollPermission && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollPermission && super.onTouchEvent(ev);
    }

    private MonthView currentMonthView() {
        return getAdapter() == null ? null : ((CalendarPageAdapter) getAdapter()).getMonthViewCache(getCurrentItem());
    }

    public long getSelectedDayTimeInMillis() {
        MonthView view = currentMonthView();
        // With no adapter or no cached view, the current time is returned instead.
        return view == null ? System.currentTimeMillis() : view.getSelectedDayTimeInMillis();
    }

    public void setSelectedDay(int dayOfMonth) {
        MonthView view = currentMonthView();
        if (view != null) view.setSelectedDay(dayOfMonth);
    }

    public void setTodayIndex() {
        MonthView view = currentMonthView();
        if (view != null) view.setTodayIndex();
    }

    public int[] getMarginTopAndBottom() {
        MonthView view = currentMonthView();
        // Null when no view is found, so callers must check.
        return view == null ? null : view.getMarginTopAndBottom();
    }
}
