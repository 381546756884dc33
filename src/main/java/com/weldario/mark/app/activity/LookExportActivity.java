package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

/**
 * 导出预览界面
 *
 */
public class LookExportActivity extends BaseActivity {

	/**
	 * Overwritten in initView by the intent extra, which may be null. initData skips loading for
	 * null or empty.
	 */
	private String exportTemplatePath = "";
	private DiaryViewer diaryViewer;
	private TextView export_path;
	ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_export);
		initView();
		initData();
	}

	private void initView() {
		exportTemplatePath = getIntent().getStringExtra("path");
		diaryViewer = (DiaryViewer) findViewById(R.id.diary_export_container);
		export_path = (TextView) findViewById(R.id.export_path);
		String username = UserManager.getInstance().getUserInfo().username;
		export_path.setText("手机存储=>YinJiNote文件夹=>" + username + "文件夹");
	}

	private void initData() {
		if (exportTemplatePath != null && !exportTemplatePath.isEmpty()) {
			diaryViewer.loadUrl("file://" + exportTemplatePath);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		// Consumes back while the viewer has history; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && diaryViewer.canGoBack()) {
			diaryViewer.goBack();
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

}
