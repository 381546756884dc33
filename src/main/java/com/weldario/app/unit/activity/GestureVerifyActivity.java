/*
 * Shows the gesture-verification screen and exposes its views and launch options as public fields
 * for GestureVerifyController. An optional controller of the same name from the app package is
 * also loaded by reflection. The launch intent decides whether the task is sent to the background
 * at once ("home") and whether this is a cancelling check ("cancle"); otherwise it carries update
 * details. The back key is swallowed, so the screen cannot be left that way.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.GestureVerifyController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.multiphoto.imageview.CircleImageView;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 提示Widget，如手势不正确等
     */
    public TextView mTextTip;

    /**
     * 手势的容器
     */
    public FrameLayout mGestureContainer;
    public TextView tv_re_login;
    public CircleImageView iv_login;
    public TextView text_user_name;
    /**
     * Read from the "cancle" extra; when true, newVersionUrl and versionInfo are never read and
     * stay null.
     */
    public boolean isCancel;
    public String newVersionUrl;
    public String versionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_gesture_verify_unit);
        if (getIntent().getBooleanExtra("home", false)) {
            // moveTaskToBack(true) sends the whole task behind other apps while this screen is
            // still being created.
            moveTaskToBack(true);
        }
        isCancel=getIntent().getBooleanExtra("cancle",false);

        if (!isCancel){
            newVersionUrl=getIntent().getStringExtra("newVersionUrl");
            versionInfo=getIntent().getStringExtra("versionInfo");

        }
        initViews();

        baseController = new GestureVerifyController(this);


        // 加载应用包中可选的同名控制器
        String packagename = getPackageName();
        if (!packagename.equals("")) {
            try {
                // If the class is missing or has no constructor taking this activity, the
                // exception is printed and only the built-in controller remains.
                BaseController baseController = (BaseController) Class.forName(getPackageName() + ".controller.GestureVerifyController")
                        .getConstructor(new Class[]{GestureVerifyActivity.class})
                        .newInstance(this);
                otherControllers.add(baseController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initViews() {
        mTextTip = (TextView) findViewById(R.id.text_tip);
        tv_re_login = (TextView) findViewById(R.id.tv_re_login);
        iv_login = (CircleImageView) findViewById(R.id.iv_login);
        text_user_name = (TextView) findViewById(R.id.text_user_name);
        mGestureContainer = (FrameLayout)
                findViewById(R.id.gesture_container);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the default back handling never starts,
            // so the key does not close this screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands callers that hold the activity a Context reference.
     */
    public Context getContext() {
        return this;
    }
}
