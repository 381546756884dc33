/*
 * Builds a two-page onboarding pager on GuideActivity and its finish button. The constructor fills
 * the pager with two fragments and listens for page changes. A page change repaints the dot
 * indicators, and the last page shows the button in place of the dots. The button stores the
 * "pageGuided" preference as true, then calls pageSkip, which passes the saved userid to
 * UserManager.isDidUser.
 */
package com.weldario.mark.app.controller;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.app.adapter.SplashGuideAdapter;
import com.weldario.mark.app.fragment.GuideOneFragment;
import com.weldario.mark.app.fragment.GuideThreeFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

public class GuideController extends BaseController {

    private GuideActivity activity;
    private SplashGuideAdapter adapter;


    public GuideController(BaseFragmentActivity activity) {
        super(activity);
        // Uses currFragAct from the base class rather than the parameter; it must be a
        // GuideActivity.
        this.activity = (GuideActivity) currFragAct;
        initGuideFragment();
        this.activity.guide_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before pageSkip runs.
                CommUtils.savePreference("pageGuided", true);
                pageSkip();
            }
        });

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }


    /**
     * The pager holds two pages, at positions 0 and 1, and opens on the first.
     */
    private void initGuideFragment() {
        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        GuideOneFragment firstFragment = new GuideOneFragment();
        GuideThreeFragment fourFragment = new GuideThreeFragment();
        fList.add(firstFragment);
        fList.add(fourFragment);
        adapter = new SplashGuideAdapter(activity.getSupportFragmentManager());
        adapter.setFragment(fList);
        activity.splash_view_pager.setAdapter(adapter);
        activity.splash_view_pager.setCurrentItem(0);

        activity.splash_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection first hides the button and shows the dots; page 1 then reverses
                // both.
                activity.guide_btn_ok.setVisibility(View.GONE);
                activity.ll_dot_parent.setVisibility(View.VISIBLE);
                if (position == 0) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    // The third dot is a ring on every page, since the pager has only two.
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if (position == 1) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.guide_btn_ok.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the dot row's space in the layout while the
                    // button is shown.
                    activity.ll_dot_parent.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {

    }


    public void pageSkip() {
        // Reads the stored "userid" preference and passes it to UserManager.isDidUser.
        UserManager.isDidUser(CommUtils.getPreference("userid"));
    }
}
