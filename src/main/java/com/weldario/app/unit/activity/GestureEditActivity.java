/*
 * Hosts the gesture-password edit screen in one of three modes (close, set or modify), taken from
 * the gestureType intent extra. onCreate binds the views into public fields and hands the activity
 * to a GestureEditController. When the app package has its own controller class of the same name,
 * that one is added to the base class's extra controllers. Clicks on the back icon and the reset
 * text go to the base class's onViewClick.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.GestureEditController;
import com.weldario.app.unit.view.gesture.LockIndicator;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; GestureManageActivity fills it with one of the three
     * GESTURE_TYPE values below.
     */
    public final static String GESTURE_TYPE = "gestureType";

    /**
     * 关闭手势密码
     */
    public final static int GESTURE_TYPE_CLOSE = 1;

    /**
     * 设置手势密码
     */
    public final static int GESTURE_TYPE_SETTING = 2;

    /**
     * 修改手势密码
     */
    public final static int GESTURE_TYPE_MODIFY = 3;

    /**
     * 手势操作类型
     */
    public int mGestureOperateType = GESTURE_TYPE_SETTING;

    /**
     * 手势密码区域
     */
    public FrameLayout mGestureContainer;

    /**
     * 重设手势
     */
    public TextView mTextReset;

    /**
     * 指引文字
     */
    public TextView mTextTip;

    public LockIndicator mLockIndicator;
    private ImageView iv_back;
    public TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_gesture_edit_unit);
        // A launch without the extra falls back to GESTURE_TYPE_SETTING.
        mGestureOperateType = getIntent().getIntExtra(GESTURE_TYPE, GESTURE_TYPE_SETTING);
        initView();

        // The controller is built only after initView, so the public view fields are already bound
        // when it receives this activity.
        baseController = new GestureEditController(this);

        // 加载应用包中可选的同名控制器
        String packagename = getPackageName();
        if (!packagename.equals("")) {
            try {
                // The class is looked up by name at run time. If it is absent or lacks a
                // constructor taking this activity, the exception is printed and only the built-in
                // controller stays active.
                BaseController baseController = (BaseController) Class.forName(getPackageName() + ".controller.GestureEditController")
                        .getConstructor(new Class[]{GestureEditActivity.class})
                        .newInstance(this);
                otherControllers.add(baseController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setUpListeners();

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mTextReset = (TextView) findViewById(R.id.text_reset);
        mTextReset.setClickable(false);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        // The title is the set-password text in every mode.
        tv_title.setText(R.string.set_hand_pwd);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    private void setUpListeners() {
        iv_back.setOnClickListener(this);
        mTextReset.setOnClickListener(this);
    }
}
