/*
 * A horizontal row of TextView tabs, one per title, linked to a ViewPager in both directions.
 * Tapping a tab moves the pager, and selecting a page recolours the tabs. The two static indexes
 * are shared by every instance. setTabItemTitles should run before setViewPager, because the start
 * page is checked against the current number of tabs and falls back to 0 when it is out of range.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles over the template pager; the tab of the page shown is highlighted.
 */
public class ViewPagerTemplateIndicator extends LinearLayout {
    /** Tab that holds the current template. */
    public static int currtAdapter = 0;
    /** Tab highlighted last. */
    public static int oldCurrtAdapter = 0;

    /**
     * Stays null until setViewPager is called, and taps made before then do nothing.
     */
    private ViewPager viewPager;

    public ViewPagerTemplateIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerTemplateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the loop index, so each click listener keeps its own tab's position.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(24, 8, 24, 8);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab);
        }
    }

    public void setViewPager(ViewPager pager, int pos) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // A positive pos wins, otherwise the shared currtAdapter is used; with 3 tabs, pos 0 and
        // currtAdapter 2 give page 2, while currtAdapter 5 falls back to page 0.
        int page = pos > 0 ? pos : currtAdapter;
        if (page >= getChildCount()) {
            page = 0;
        }
        pager.setCurrentItem(page);
        // Called directly because the page-change listener may not fire when the pager already
        // shows this page.
        highlight(page);
    }

    private void highlight(int position) {
        // The static index may come from another instance or from an earlier, longer set of
        // titles, so it is bounds-checked before the cast.
        if (oldCurrtAdapter < getChildCount()) {
            ((TextView) getChildAt(oldCurrtAdapter)).setTextColor(Color.GRAY);
        }
        if (position < getChildCount()) {
            ((TextView) getChildAt(position)).setTextColor(Color.BLACK);
        }
        // Remembered so the next call greys this tab.
        oldCurrtAdapter = position;
    }
}
