/*
 * Sets up a full-screen, title-less screen for adding a reminder time, gives its logic to
 * RemindInfoAddTimeController, and passes one kind of returned result (request code 12) on to that
 * controller.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.RemindInfoAddTimeController;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 添加日程时间的activity
 */
public class RemindInfoAddTimeActivity extends BaseActivity{
	
	private RemindInfoAddTimeController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 读取布局
        setContentView(R.layout.activity_add_remind_time);

        // 设置控制器
        baseController = new RemindInfoAddTimeController(this);
        
        // Keeps a typed reference to the same controller so that controller-only methods such as
        // onActivityResult1 can be called without a cast.
        controller = (RemindInfoAddTimeController) baseController;

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is passed on only when it is OK and carries a data URI with a non-null path;
		// cancelled or empty returns are dropped.
		if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
				&& data.getData().getPath() != null) {
			// 选择联系人返回
			if (requestCode == 12) {
				controller.onActivityResult1(data);
			}
		}    
	}

    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
