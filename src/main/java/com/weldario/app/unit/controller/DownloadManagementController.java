/*
 * Builds the download screen's four-page pager. Titles come from the letter_paper_name string
 * array, and the four fragments come from the activity in matching order. Both lists go to a
 * DownloadPageAdapter, which backs the ViewPager, and the indicator is bound to that pager. The
 * back button calls onBackPressed.
 */
package com.weldario.app.unit.controller;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.DownloadManagementActivity;
import com.weldario.app.unit.adapter.DownloadPageAdapter;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.ArrayList;

public class DownloadManagementController extends BaseController {

    private DownloadManagementActivity activity;

    public DownloadManagementController(BaseFragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        // Throws ClassCastException unless the host is a DownloadManagementActivity. The string
        // array needs at least four entries, or ArrayIndexOutOfBoundsException follows.
        activity = (DownloadManagementActivity) currFragAct;
        String[] strings = activity.getResources().getStringArray(R.array.letter_paper_name);
        activity.mPageTitle.add(0, strings[0]);
        activity.mPageTitle.add(1, strings[1]);
        activity.mPageTitle.add(2, strings[2]);
        activity.mPageTitle.add(3, strings[3]);
        initFragment();
        initData();
    }

    /**
     * Fragment order must match the title indices 0 to 3. The indicator is bound after the adapter
     * is set on the pager.
     */
    private void initFragment() {
        activity.mTabFragment = new ArrayList<>();
        activity.mTabFragment.add(activity.paperFrag);
        activity.mTabFragment.add(activity.themeFrag);
        activity.mTabFragment.add(activity.themeFragPS);
        activity.mTabFragment.add(activity.themeFragArt);
        activity.mFragAdapter = new DownloadPageAdapter(activity.getSupportFragmentManager());
        activity.mFragAdapter.setFragment(activity.mTabFragment);
        activity.mFragAdapter.setPageTitle(activity.mPageTitle);
        activity.viewPager.setAdapter(activity.mFragAdapter);
        activity.indicator.setViewPager(activity.viewPager);
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void initEventListener() {
        // Reads the activity field assigned in initView.
        activity.viewPager.addOnPageChangeListener(mPageChangeListener);
        activity.iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            activity.onBackPressed();
        }
    }

    /**
     * All callbacks are empty, so page changes have no effect here.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {

        }
    };
}
