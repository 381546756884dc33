/*
 * Builds one equal-width tab per page title of a ViewPager's adapter and keeps the highlight in
 * step with the pager in both directions. Tapping a tab sets the pager's current item. The pager's
 * onPageSelected callback calls setPosition, which marks the matching tab selected at full opacity
 * and dims the rest to half. setViewPager must run before any tabs exist, and it builds them from
 * the adapter as it is at that moment.
 */
package com.weldario.app.unit.view.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, one per page title; the current page's tab is marked and
 * a tap on a tab turns to its page.
 */
public class SearchTabViewPagerIndicator extends LinearLayout {
    private ViewPager mViewPager;
    private int mPosition;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setPosition(position);
        }
    };

    public SearchTabViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SearchTabViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from any previous pager so an old pager can no longer move the highlight.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter yields no tabs, yet the page listener stays attached.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // setPadding takes raw pixels, so the 24 is not scaled for screen density.
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the page is changed here; the highlight follows through the page
                    // listener's onPageSelected.
                    mViewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setPosition(viewPager.getCurrentItem());
    }

    public void setPosition(int position) {
        mPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the tab range leaves every tab unselected and dimmed.
            getChildAt(i).setSelected(i == mPosition);
            getChildAt(i).setAlpha(i == mPosition ? 1f : 0.5f);
        }
    }
}
