/*
 * Sets the reminder detail layout and creates a RemindInfoController for this activity, which
 * holds no other logic.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.RemindInfoController;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 提醒详情：extras bundleData{dataId, from(list|dialog|market), isNew}与dataInfo
 */
public class RemindInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_info);
        // The controller is created after setContentView, so the layout's views already exist when
        // it is built.
        baseController = new RemindInfoController(this);
    }
}
