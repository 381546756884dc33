/*
 * Single-field editor screen that UserInfoActivity opens with a property key and the current text.
 * It reads both from the launching intent into public fields, sets up the title and save views,
 * and then hands itself to UserInfoEditorController, which is created last so those fields are
 * already set.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.UserInfoEditorController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 个人信息编辑页面
 */
public class UserInfoEditorActivity extends BaseFragmentActivity {
	// profileProperty 为需要修改的个人信息，取值如下： nickname（昵称），gender（性别），
	// intro（个人签名），profession（职业）
	public ImageView iv_back;
	public TextView tv_title;
	public TextView tv_save;
	public String profileProperty;
	public String profileContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_user_info_editor);
		profileProperty = getIntent().getStringExtra("property");
		profileContent = getIntent().getStringExtra("content");
		// A missing content extra becomes an empty string, so the controller never gets null for
		// it.
		if (profileContent == null) {
			profileContent = "";
		}
		initView();
		baseController = new UserInfoEditorController(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setVisibility(View.VISIBLE);
	}

}
