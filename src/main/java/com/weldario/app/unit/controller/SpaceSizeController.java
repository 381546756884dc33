/*
 * Wires the get-more-space row of SpaceSizeActivity to open WebViewActivity on a fixed page,
 * tagged with the "fromGetMoreSpace" channel. initView must run before initEventListener, because
 * registering the listener reads mActivity.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.SpaceSizeActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

public class SpaceSizeController extends BaseController {

	private SpaceSizeActivity mActivity;
	
	public SpaceSizeController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		int id = v.getId();
		// 获取更多空间
		if (id == R.id.rl_get_more_space_size) {
			Intent it = new Intent(mActivity, WebViewActivity.class);
			it.putExtra("URL_Channel", "fromGetMoreSpace");
			it.putExtra("dataUrl", "https://m.notes-app.example/sdk_userspace/index.php?client=android");
			mActivity.startActivity(it);
		}
		
	}

	@Override
	protected void initView() {
		mActivity = (SpaceSizeActivity)currAct;
	}

	@Override
	protected void initEventListener() {
		mActivity.rl_get_more_space_size.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

}
