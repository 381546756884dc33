/*
 * Pages a list of fragments, one per page, in the order they were set.
 */
package com.weldario.mark.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页适配器
 */
public class SplashGuideAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public SplashGuideAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the list without copying it and refreshes the pager, so the page count follows the
     * new list.
     */
    public void setFragment(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
