/*
 * Shows the full-screen first-run guide: a ViewPager, three dot indicators and a confirm button.
 * initView binds the views before GuideController is created, so the controller finds them already
 * set. The status bar is hidden and the navigation bar is made translucent before the layout is
 * set.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.GuideController;
import com.weldario.mark.common.base.BaseFragmentActivity;

public class GuideActivity extends BaseFragmentActivity {
    public ViewPager splash_view_pager;
    public RelativeLayout rl_bottom_select_style;
    public LinearLayout ll_dot_parent;
    public TextView tv_dot_first;
    public TextView tv_dot_second;
    public TextView tv_dot_third;
    public TextView guide_btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar so the guide pages fill the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //透明导航栏 (API level 19以上)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.act_guide);
        initView();
        // The controller is built after initView, because it uses the public view fields bound
        // there.
        baseController = new GuideController(GuideActivity.this);
    }

    private void initView() {
        splash_view_pager = (ViewPager) findViewById(R.id.splash_view_pager);
        rl_bottom_select_style = (RelativeLayout) findViewById(R.id.rl_bottom_select_style);
        ll_dot_parent = (LinearLayout) findViewById(R.id.ll_dot_parent);
        tv_dot_first = (TextView) findViewById(R.id.tv_dot_first);
        tv_dot_second = (TextView) findViewById(R.id.tv_dot_second);
        tv_dot_third = (TextView) findViewById(R.id.tv_dot_third);
        guide_btn_ok = (TextView) findViewById(R.id.guide_btn_ok);
    }
}
