/*
 * Hosts the download management screen: a header with a title, a tab indicator and a ViewPager,
 * plus one paper fragment and three theme fragments. onCreate binds the views and builds the
 * fragments before it creates DownloadManagementController, so those public fields are set before
 * any controller is constructed. It then tries to add a second controller found by reflection.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.DownloadPageAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.DownloadManagementController;
import com.weldario.app.unit.fragment.PaperFragment;
import com.weldario.app.unit.fragment.ThemeFragment;
import com.weldario.app.unit.view.indicator.SearchTabViewPagerIndicator;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 下载管理
 */
public class DownloadManagementActivity extends BaseFragmentActivity {
    private Context mContext;
    public ViewPager viewPager;
    public ImageView iv_back;
    public TextView tv_title;
    public SearchTabViewPagerIndicator indicator;

    public DownloadPageAdapter mFragAdapter;
    public ArrayList<String> mPageTitle = new ArrayList<String>();
    public ArrayList<Fragment> mTabFragment = new ArrayList<Fragment>();
    public ThemeFragment themeFragArt, themeFragPS, themeFrag; //文稿Fragment、照片故事Fragment、日记Fragment
    public PaperFragment paperFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_download_management);
        mContext = this;
        initView();
        initFragment();
        baseController = new DownloadManagementController(this);
        // Looks up a class named after the package name plus
        // ".controller.DownloadManagementController", with a constructor that takes this activity,
        // and adds an instance of it to otherControllers. Any failure, such as a missing class or
        // constructor, is printed and ignored, which leaves only the main controller.
        String filemanager = getPackageName();
        if(!filemanager.equals("")){
            try{
                Class c1 = Class.forName(filemanager+".controller.DownloadManagementController");
                Constructor cs = c1.getConstructor(new Class[]{DownloadManagementActivity.class});
                BaseController ba = (BaseController)cs.newInstance(new Object[]{this});
                otherControllers.add(ba);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        indicator = (SearchTabViewPagerIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.title_download_manage));
        tv_title.setVisibility(View.VISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // The three ThemeFragments differ only in their themeId and filter arguments, and the
        // PaperFragment gets no arguments. This method doesn't add any of them to mTabFragment or
        // to the pager.
        paperFrag = new PaperFragment();
        themeFrag = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString("themeId","DiaryTheme");
        args.putString("filter","DiaryOne");
        themeFrag.setArguments(args);
        themeFragPS = new ThemeFragment();
        Bundle args1 = new Bundle();
        args1.putString("themeId","PictureStoryTheme");
        args1.putString("filter","PictureStoryOne");
        themeFragPS.setArguments(args1);
        themeFragArt = new ThemeFragment();
        Bundle args2 = new Bundle();
        args2.putString("themeId","IndesignTheme");
        args2.putString("filter","IndesignOne");
        themeFragArt.setArguments(args2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
