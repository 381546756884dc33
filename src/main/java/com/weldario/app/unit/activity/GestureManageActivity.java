/*
 * Shows the gesture-lock settings: an on/off checkbox, two style icons and a modify row. Each
 * onResume re-reads whether a gesture is stored, then refreshes the checkbox, the visibility of
 * the options block and the highlighted style icon, so the screen reflects whatever
 * GestureEditActivity changed. The checkbox and the modify row open GestureEditActivity in the
 * matching mode rather than changing state here. Picking a style saves it through UserManager at
 * once.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class GestureManageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView  iv_back;
    private TextView tv_title;
    private ImageView iv_gesture_senior;
    private ImageView iv_gesture_normal;
    private CheckBox cb_gesture;
    private LinearLayout ll_modify_gesture;
    private LinearLayout ll_content;
    //用户信息
    private UserInfo userInfo;
    //是否使用手势密码
    private boolean isGesture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_gesture_manage);
        initView();
        // onResume always runs after onCreate, so initData finds this field already assigned.
        userInfo = UserManager.getInstance().getUserInfo();

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        iv_gesture_senior = (ImageView) findViewById(R.id.iv_gesture_senior);
        iv_gesture_normal = (ImageView) findViewById(R.id.iv_gesture_normal);
        cb_gesture = (CheckBox) findViewById(R.id.cb_gesture);
        ll_modify_gesture = (LinearLayout) findViewById(R.id.ll_modify_gesture);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);


        iv_back.setOnClickListener(this);
        iv_gesture_senior.setOnClickListener(this);
        iv_gesture_normal.setOnClickListener(this);
        cb_gesture.setOnClickListener(this);
        ll_modify_gesture.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        //设置启动手势密码
        isGesture = getGestureState();
        cb_gesture.setChecked(isGesture);
        // The options block below the checkbox is shown only while a gesture is enabled.
        if (!isGesture){
            ll_content.setVisibility(View.GONE);
        }else {
            ll_content.setVisibility(View.VISIBLE);
        }
        tv_title.setText(R.string.title_gesture);
        // An unset style defaults to "gesture_senior" and is saved. This way the equals check in
        // changeShow never meets null once initData has run.
        if (userInfo.gestureType == null || userInfo.gestureType.isEmpty()) {
            userInfo.gestureType = "gesture_senior";
            UserManager.setGestureType(userInfo.gestureType);
        }
        //根据手势类型改变切换样式
        changeShow(userInfo.gestureType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the checkbox and icons in step after returning from
        // GestureEditActivity.
        initData();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }

        if (view.getId() == R.id.iv_gesture_senior || view.getId() == R.id.iv_gesture_normal) {

            // The tapped style icon becomes the stored style.
            if (view.getId() == R.id.iv_gesture_normal) {
                userInfo.gestureType = "gesture_normal";
            } else {
                userInfo.gestureType = "gesture_senior";
            }

            // The choice is saved before the icons change, so a later initData reads the same
            // style back.
            UserManager.setGestureType(userInfo.gestureType);

            changeShow(userInfo.gestureType);
        }

        // The checked state is not saved here. The tap opens GestureEditActivity to set a gesture
        // when none is active, or to close it when one is. The checkbox is reset from storage on
        // the next onResume.
        if (view.getId() == R.id.cb_gesture) {

            Intent intent;

            if (!isGesture) {
                intent = new Intent(this, GestureEditActivity.class);
                intent.putExtra(GestureEditActivity.GESTURE_TYPE, GestureEditActivity.GESTURE_TYPE_SETTING);
            } else {
                intent = new Intent(this, GestureEditActivity.class);
                intent.putExtra(GestureEditActivity.GESTURE_TYPE, GestureEditActivity.GESTURE_TYPE_CLOSE);
            }

            startActivity(intent);
        }

        if (view.getId() == R.id.ll_modify_gesture) {
            // The modify row does nothing while gestures are off.
            if (isGesture) {
                Intent intent = new Intent(this, GestureEditActivity.class);
                intent.putExtra(GestureEditActivity.GESTURE_TYPE, GestureEditActivity.GESTURE_TYPE_MODIFY);
                startActivity(intent);
            }

        }
    }

    /**
     * 改变样式显示
     * @param type
     */
    private void changeShow(String type) {
        // Any value other than "gesture_senior", such as "gesture_normal", highlights the normal
        // icon.
        if (type.equals("gesture_senior")) {
            iv_gesture_senior.setImageResource(R.mipmap.pic_icon_selected);
            iv_gesture_normal.setImageResource(R.mipmap.pic_icon_select_normal);
        } else {
            iv_gesture_senior.setImageResource(R.mipmap.pic_icon_select_normal);
            iv_gesture_normal.setImageResource(R.mipmap.pic_icon_selected);
        }
    }

    /**
     * 获取手势密码开启的状态
     * @return
     */
    private boolean getGestureState() {

        // A user flagged by isDidUser for the stored user id counts as having gestures off,
        // whatever gesture is stored.
        boolean didUser = UserManager.isDidUser(CommUtils.getPreference("userid"));

        if (didUser) {
            return false;
        }
        String gesture = UserManager.getGesture();

        // Otherwise gestures count as on exactly when a non-empty gesture string is stored.
        if (gesture == null || gesture.equals("")) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
