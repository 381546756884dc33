/*
 * Backs a tabbed pager: the fragment list alone decides the page count and each page's fragment,
 * while the title list only supplies tab labels, matched by position.
 */
package com.weldario.app.unit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The download-management tabs: one fragment and one title per page.
 */
public class DownloadPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();

    public DownloadPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the given list itself, not a copy, and asks the pager to refresh.
     */
    public void setFragment(ArrayList<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    public void setPageTitle(ArrayList<String> titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments, and positions without a title get an empty
        // label; for example, three fragments and two titles leave the third tab blank.
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}
