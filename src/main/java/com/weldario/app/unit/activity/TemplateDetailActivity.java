/*
 * Shows a template list passed in the launching Intent. It reads the serialized list under "list"
 * and the starting position under "index", which defaults to 0. It binds the screen's views into
 * public fields, then builds a ShareTemplateLock and a TemplateDetailController around the
 * activity. Share results that come back through onActivityResult are forwarded to the Tencent SDK
 * with ShareContentUtils.QQShareListener.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.controller.TemplateDetailController;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.TemplateInfo;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TemplateDetailActivity extends BaseActivity{
	public TextView tv_template_title;
	public int mIndex;
	/**
	 * Public message codes for template list results; this class does not handle them itself.
	 */
	public static final int GET_TEMPLATE_LIST_SUCCESS = 100011;
	public static final int GET_TEMPLATE_NO_LIST_FAIL = 100012;
	public RelativeLayout rl_detail_net_error;
	public RelativeLayout rl_template_down;
	public TextView tv_template_down;
	public TextView tv_template_type;
	public Gallery gl_wheel_template;
	public ArrayList<TemplateInfo> mList;
	public ProgressBar template_progress;
	public ShareTemplateLock shareTemplateLock;
	public View view_download_success_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_template_detail);

		mList = (ArrayList<TemplateInfo>) getIntent().getSerializableExtra("list");

		mIndex = getIntent().getIntExtra("index", 0);
		// A missing list closes the screen before any view is bound or any controller is created.
		if(mList == null || mList.size() < 0){
			finish();
			return;
		}
		// Views are bound before the lock and the controller are constructed with this activity,
		// so the public fields are already set when they receive it.
		initView();
		shareTemplateLock = new ShareTemplateLock(this);
		baseController = new TemplateDetailController(this);
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_template_type = (TextView) findViewById(R.id.tv_template_type);
		gl_wheel_template = (Gallery) findViewById(R.id.gl_wheel_template);
		tv_template_title = (TextView) findViewById(R.id.tv_template_title);
		rl_template_down = (RelativeLayout) findViewById(R.id.rl_template_down);
		template_progress = (ProgressBar) findViewById(R.id.template_progress);
		view_download_success_bg = findViewById(R.id.view_download_success_bg);
		tv_template_down = (TextView) findViewById(R.id.tv_template_down);
		rl_detail_net_error = (RelativeLayout) findViewById(R.id.rl_detail_net_error);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//qq回调
		Tencent.onActivityResultData(requestCode, resultCode, data, ShareContentUtils.QQShareListener);
		// Every result is first passed to onActivityResultData. Only request code 10100 with one
		// of the three listed result codes is also passed to handleResultData, with the same
		// listener.
		if (requestCode == 10100) {
			if (resultCode == 10103
					|| resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
			}
		}

	}
}
