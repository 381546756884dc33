/*
 * Pages are months counted from January of the first year, with a 0-based month. Views are created
 * on demand, kept in a cache keyed by page while attached, and given the current check style,
 * markers and listener. Marker updates are pushed straight into cached views, and pages created
 * later pick them up from the stored map.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * One MonthView per page, from January 2000 (page 0) to December 2099. Markers are keyed by page
 * index, each a map of "yyyy-MM-dd" to a mark type.
 */
public class CalendarPageAdapter extends PagerAdapter {
    private static final int MIN_YEAR = 2000;
    private static final int MONTH_COUNT = 100 * 12;
    private final Context mContext;
    private final SparseArray<MonthView> mViewCache = new SparseArray<>();
    private HashMap<Integer, HashMap<String, Integer>> mMarkers = new HashMap<>();
    private int mCheckStyle;
    private OnEventListener mListener;

    public CalendarPageAdapter(Context context) {
        mContext = context;
    }

    /**
     * The month is 0-based: March 2024 is 2 + 24 * 12 = 290, and page 290 maps back to year 2000 +
     * 290 / 12 = 2024 and month 290 % 12 = 2.
     */
    public int getIndexOfMonth(int year, int month) {
        return month + (year - MIN_YEAR) * 12;
    }

    public void setCheckStyle(int checkStyle) {
        mCheckStyle = checkStyle;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /**
     * Only views now in the cache are updated, and each one receives the marker map stored under
     * its own page index.
     */
    public void setAdapterMarkers(HashMap<Integer, HashMap<String, Integer>> markers) {
        mMarkers = markers;
        for (int i = 0; i < mViewCache.size(); i++) {
            mViewCache.valueAt(i).setMarkers(markers.get(mViewCache.keyAt(i)));
        }
    }

    public void resetSelectedDay(int position) {
        MonthView view = mViewCache.get(position);
        if (view != null) view.resetSelectedDay();
    }

    public MonthView getMonthViewCache(int position) {
        return mViewCache.get(position);
    }

    @Override
    public int getCount() {
        return MONTH_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView view = new MonthView(mContext, new CalendarListMonth(MIN_YEAR + position / 12, position % 12, 1));
        view.setCheckStyle(mCheckStyle);
        view.setMarkers(mMarkers.get(position));
        view.setOnEventListener(mListener);
        // The view is cached so that marker updates and resetSelectedDay can reach it while it is
        // attached.
        mViewCache.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the entry keeps the cache limited to attached pages, so lookups for a destroyed
        // page return null.
        mViewCache.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnEventListener {
        void onDayClick(long selectedDayTimeInMillis);
    }
}
