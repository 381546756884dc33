/*
 * Shows the "About us" screen: it inflates the layout, looks up its rows and labels, and wires the
 * back arrow and title. onCreate then attaches controllers. One is constructed directly. A second
 * is found by reflection under the running application's package name and added to
 * otherControllers, so one screen can be driven by more than one controller. View lookup happens
 * before either controller is built.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.AboutUsController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

public class AboutUsActivity extends BaseActivity{

    public ImageView iv_back;
    public TextView tv_title;
    public LinearLayout ll_terms_of_service;    //服务条款
    public LinearLayout ll_website;             //官网
    public LinearLayout ll_voice;               //开发者的声音
    public LinearLayout ll_privacy_policy;      //隐私政策
    public LinearLayout ll_add_qq;              //QQ
    public LinearLayout ll_add_wx;              //微信订阅号
    public TextView     tv_version;             //版本名称/版本号
    public TextView     tv_belong;              //归属企业
    public ImageView    iv_login;               //登录头像

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with the current day or
        // night theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_about_us);

        mContext = this;
        initView();

        // initView has already run, so every public view field is assigned by the time the
        // controller receives this activity.
        baseController = new AboutUsController(this);

        // The class name is the package name plus ".controller.AboutUsController", so each
        // application package can supply its own extra controller. Any failure (class not found,
        // no constructor taking AboutUsActivity, or a result that is not a BaseController) is
        // caught and printed. The screen then runs with baseController alone.
        String packageName = getPackageName();
        if(!packageName.equals("")) {
            try {
                Class<?> filePreviewController = Class.forName(packageName.concat(".controller.AboutUsController"));
                // Only a public constructor whose single parameter is exactly AboutUsActivity is
                // matched, and it receives this activity.
                Constructor<?> acticityConstructor = filePreviewController.getConstructor(new Class[]{ AboutUsActivity.class});
                Object mController = acticityConstructor.newInstance(this);
                otherControllers.add((BaseController) mController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(){
        ll_terms_of_service = (LinearLayout) findViewById(R.id.ll_terms_of_service);
        ll_website          = (LinearLayout) findViewById(R.id.ll_website);
        ll_voice            = (LinearLayout) findViewById(R.id.ll_voice);
        ll_privacy_policy   = (LinearLayout) findViewById(R.id.ll_privacy_policy);
        ll_add_qq           = (LinearLayout) findViewById(R.id.ll_add_qq);
        ll_add_wx           = (LinearLayout) findViewById(R.id.ll_add_wx);
        tv_version          = (TextView)     findViewById(R.id.tv_version);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through onBackPressed, so it takes the same exit path as the
                // hardware back key.
                onBackPressed();
            }
        });
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_about_us);
        tv_title.setVisibility(View.VISIBLE);
        iv_login = (ImageView)findViewById(R.id.iv_login);
        tv_belong = (TextView)findViewById(R.id.tv_belong);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
