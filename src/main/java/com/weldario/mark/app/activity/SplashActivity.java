/*
 * Runs the launch screen full-screen, binds its views into fields, creates a SplashController, and
 * then asks for whichever phone-state and external-storage permissions are still missing. The
 * controller's fetchSplashAD starts as soon as nothing is missing, or once the permission dialog
 * answers, whatever the user chose. The back key is swallowed so it cannot close this screen.
 */
package com.weldario.mark.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.SplashController;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：渐显背景，申请权限后交给 SplashController 拉取开屏广告并跳转
 */
public class SplashActivity extends BaseFragmentActivity {
    /**
     * Request code used to pick out this activity's own permission answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 1001;
    /**
     * Both are runtime permissions from API 23 on; only the ones not yet granted are asked for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The views are public fields, filled by initView before the controller is created.
     */
    public ImageView boot_pic;
    public ViewPager splash_view_pager;
    public RelativeLayout rl_bottom_select_style;
    public LinearLayout ll_dot_parent;
    public TextView tv_dot_first;
    public TextView tv_dot_second;
    public TextView tv_dot_third;
    public TextView guide_btn_ok;
    public ViewGroup container;
    private View skip_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        // initView must come before the controller is built, so the view fields are already set
        // when it is constructed.
        initView();
        baseController = new SplashController(this);
        // Permissions are checked last, since both outcomes call into the controller created just
        // above.
        checkPermissions();
    }

    private void initView() {
        boot_pic = (ImageView) findViewById(R.id.boot_pic);
        splash_view_pager = (ViewPager) findViewById(R.id.splash_view_pager);
        rl_bottom_select_style = (RelativeLayout) findViewById(R.id.rl_bottom_select_style);
        ll_dot_parent = (LinearLayout) findViewById(R.id.ll_dot_parent);
        tv_dot_first = (TextView) findViewById(R.id.tv_dot_first);
        tv_dot_second = (TextView) findViewById(R.id.tv_dot_second);
        tv_dot_third = (TextView) findViewById(R.id.tv_dot_third);
        guide_btn_ok = (TextView) findViewById(R.id.guide_btn_ok);
        container = (ViewGroup) findViewById(R.id.splash_container);
        skip_view = findViewById(R.id.skip_view);
    }

    private void checkPermissions() {
        List<String> lack = new ArrayList<>();
        // Below API 23 permissions are granted at install, so the list stays empty and the fetch
        // starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    lack.add(permission);
                }
            }
        }
        if (lack.isEmpty()) {
            fetchSplashAD();
        } else {
            // Only the missing permissions are requested; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, lack.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // grantResults is not checked, so the fetch runs whether the permissions were granted
            // or denied.
            fetchSplashAD();
        }
    }

    /**
     * Casts baseController, which onCreate set to a SplashController before any call can reach
     * here.
     */
    private void fetchSplashAD() {
        ((SplashController) baseController).fetchSplashAD(container, skip_view, null, null, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true; any other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
