/*
 * A screen for setting a gesture unlock pattern. The activity owns the cancel, reset and tip views
 * and sends their clicks to onViewClick. The pattern logic lives in the GestureEditController
 * assigned in onCreate.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTextCancel;

    /**
     * Public because GestureEditController enables this view and changes its text after the first
     * valid pattern.
     */
    public TextView mTextReset;

    public TextView mTextTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        // The controller is assigned before initView so that it exists before any click is
        // forwarded.
        this.baseController = new GestureEditController(this);
        initView();
        setUpListeners();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        mTextCancel = (TextView) findViewById(R.id.text_cancel);
        mTextReset = (TextView) findViewById(R.id.text_reset);
        // Reset stays disabled until the controller accepts a first valid pattern.
        mTextReset.setClickable(false);
        mTextTip = (TextView) findViewById(R.id.text_tip);

    }

    /**
     * 设置监听器
     */
    private void setUpListeners() {
        // 取消
        mTextCancel.setOnClickListener(this);

        // 重新绘制
        mTextReset.setOnClickListener(this);
    }

    public void onClick(View v) {

        onViewClick(v);
    }
}
