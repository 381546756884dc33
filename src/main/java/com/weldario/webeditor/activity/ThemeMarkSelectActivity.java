/*
 * Shows a grid of templates for one base theme and returns the chosen theme to the calling
 * activity. onCreate reads an optional activity theme and the starting mBaseTheme and mThemeName
 * from the intent. initTemplate then loads the template list on a background thread and posts it
 * to the main handler, where saveTheme flattens it and setTemplateAdapter fills the grid. Tapping
 * a finished download makes it the current pick, and other taps start a download. Save returns the
 * current pair under EditorTemplateManager.GET_THEME_NAME, while cancel or back returns the
 * starting name.
 */
package com.weldario.webeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.ThemeGridViewAdapter;
import com.weldario.webeditor.downloadmanager.DownloadThemeInfo;
import com.weldario.webeditor.downloadmanager.DownloadThemeManager;
import com.weldario.webeditor.manager.EditorTemplateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThemeMarkSelectActivity extends BaseActivity {

	/**
	 * Message code the background load posts to processMainHandleMessage, on success and on
	 * failure alike.
	 */
	private static final int GET_ALL_TEMPLATE_FINSH = 1002; // 获取所有模板成功

	private GridView gv_template;
	private TextView tv_template_save; // 保存

	private String firstTemplateName; // 第一次传进来的模板name
	private int sysTheme;
	/**
	 * Static and public so the grid adapter's download callback can overwrite it. Each new
	 * instance resets it from its own intent.
	 */
	public static String mBaseTheme;
	/**
	 * Public so the adapter's download callback can set it; it is the name sent back on save.
	 */
	public String mThemeName;
	private ProgressDialog mTaskDialog; // 加载模版对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 means no override. setTheme has to run before setContentView for the theme to apply.
		sysTheme = getIntent().getIntExtra("theme", 0);
		if (sysTheme != 0) {
			setTheme(sysTheme);
		}
		setContentView(R.layout.act_theme_mark_select);
		mBaseTheme = getIntent().getStringExtra("mBaseTheme");
		mThemeName = getIntent().getStringExtra("mThemeName");
		// Kept apart from mThemeName, which changes as templates are picked, because cancelling
		// must return the original.
		firstTemplateName = mThemeName;
		initView();
		initListener();
		// Runs after initView so gv_template exists by the time the loaded list is delivered.
		initTemplate();
	}

	private void initView() {
		findViewById(R.id.tv_template_no).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				exitTemplate();
				finish();
			}
		});
		gv_template = (GridView) findViewById(R.id.gv_theme);
		tv_template_save = (TextView) findViewById(R.id.tv_template_save);
	}

	private void initListener() {
		tv_template_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveTemplate();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also returns the starting selection, then super.onKeyDown performs the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitTemplate();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击保存，就返回模板
	 */
	private void saveTemplate() {
		Intent intent = new Intent();
		intent.putExtra("mBaseTheme", mBaseTheme);
		intent.putExtra("mThemeName", mThemeName);
		setResult(EditorTemplateManager.GET_THEME_NAME, intent);
		finish();
	}

	/**
	 * 不保存模板，返回最初传进来的模板并关闭
	 */
	private void exitTemplate() {
		// With no starting name, nothing is set here: the cancel button still closes through its
		// own finish call, and back falls through to the default handling.
		if (firstTemplateName != null && !firstTemplateName.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("mBaseTheme", mBaseTheme);
			intent.putExtra("mThemeName", firstTemplateName);
			setResult(EditorTemplateManager.GET_THEME_NAME, intent);
			finish();
		}
	}

	private void showLoadTemplateDialog() {
		mTaskDialog = new ProgressDialog(this);
		// Not cancelable, so the user waits until saveTheme or setTemplateAdapter dismisses it, or
		// until onDestroy does.
		mTaskDialog.setCancelable(false);
		mTaskDialog.setMessage("模板加载中...");
		mTaskDialog.show();
	}

	private void dismissLoadTemplateDialog() {
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
		}
	}

	private void initTemplate() {
		showLoadTemplateDialog();
		AsyncTaskUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, ArrayList<TemplateInfo>>> list = TemplateManager.getTemplateListByThemeId(mBaseTheme);
					sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH, list);
				} catch (Exception e) {
					e.printStackTrace();
					// An empty list on failure still reaches saveTheme, which then dismisses the
					// dialog and shows the no-template toast.
					sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH, new ArrayList<HashMap<String, ArrayList<TemplateInfo>>>());
				}
			}
		});
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_ALL_TEMPLATE_FINSH:

			// Unchecked cast; the only sender posts this type under this code.
			ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList = (ArrayList<HashMap<String, ArrayList<TemplateInfo>>>) msg.obj;
			saveTheme(templateList);
			break;
		}
	}

	/**
	 * Concatenates each map's value lists in list order and then reverses the whole result. For
	 * example, maps {x:[A,B]} and {y:[C]} give [A,B,C], which becomes [C,B,A]. Order within a map
	 * with several keys follows HashMap iteration.
	 */
	private void saveTheme(ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList) {
		ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
		for (HashMap<String, ArrayList<TemplateInfo>> hashMap : templateList) {
			Iterator<Map.Entry<String, ArrayList<TemplateInfo>>> iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<TemplateInfo>> entry = (Map.Entry<String, ArrayList<TemplateInfo>>) iter.next();
				ArrayList<TemplateInfo> val = entry.getValue();
				list.addAll(val);
			}
		}
		Collections.reverse(list);
		if (!list.isEmpty()) {
			setTemplateAdapter(list);
		} else {
			dismissLoadTemplateDialog();
			CommUtils.showToast(getResources().getString(R.string.template_no_user));
		}
	}

	private void setTemplateAdapter(final ArrayList<TemplateInfo> list) {
		final ThemeGridViewAdapter adapter = new ThemeGridViewAdapter(this, list);
		gv_template.setAdapter(adapter);
		// Highlights the template whose protocol_name equals the incoming mThemeName.
		adapter.setSelectPosition(mThemeName);
		dismissLoadTemplateDialog();
		gv_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes the same list the adapter was given, so both stay in step.
				TemplateInfo templateInfo = list.get(position);
				DownloadThemeInfo downloadInfo = DownloadThemeManager.getInstance().getDownloadInfo(templateInfo);
				if (downloadInfo == null) { // 下载
					DownloadThemeManager.getInstance().download(templateInfo);
				} else if (downloadInfo.getState() == DownloadThemeManager.STATE_FINISH) { // 已下载完成，直接选中该模板
					// These become the pair returned by saveTemplate.
					mBaseTheme = downloadInfo.getBaseName();
					mThemeName = downloadInfo.getprotocol_name();
					adapter.setSelectPosition(downloadInfo.getprotocol_name());
				} else {
					// Any other state, such as a download in progress, calls download again;
					// DownloadThemeManager decides what that does.
					DownloadThemeManager.getInstance().download(templateInfo);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Closes the loading dialog if the activity is destroyed before the list arrives.
		dismissLoadTemplateDialog();
		super.onDestroy();

	}

}
