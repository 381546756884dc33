/*
 * Lists note themes and downloads a chosen theme before opening it in WebTemplateBrowseActivity.
 * onCreate reads the notebook id, tag name and creation time from the launching intent, binds the
 * views and creates a TemplateSelectController. It then loads the theme list on a worker thread,
 * posting either the list or a failure code to the main handler. downLoadTemplate switches the
 * download area into its in-progress state, requests theme.js only when it is not already on disk,
 * and on completion shows the ready state and, when asked, passes the intent values on to the
 * browse screen.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.TemplateSelectController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.DownLoadThemeView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;
import java.util.ArrayList;

public class ThemeSelectActivity extends BaseActivity {
	/**
	 * Main-handler codes: the first carries the non-empty theme list, the second carries null when
	 * the list came back null or empty.
	 */
	public static final int GET_THEME_LIST_SUCCESS = 100011;
	public static final int GET_THEME_NATIVE_LIST_FAIL = 100012;
	
	
	public  Gallery gl_wheel_template;
	public  TextView tv_template_title;
	public  TextView tv_template_des;
	public  TextView tv_template_down;
	public  RelativeLayout rl_net_error;
	public  View view_down_bg;
	public  View view_down_success_bg;
	public  ProgressBar theme_progress;//模板下载进度条
	public  RelativeLayout rl_template_down;//下载按钮布局
	public  ImageView iv_back;
	public  String mBookId;
	public  String mTagName;
	public  long createTime=-1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());//设置夜间模式
		setContentView(R.layout.act_theme_select);
		mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
		mTagName = getIntent().getStringExtra("tagName");
		// -1 means no creation time was passed; the value is forwarded unchanged to the browse
		// screen.
		createTime = getIntent().getLongExtra("createTime", -1);
		initView();
		// baseController is set after the views are bound and before initData starts the
		// background load, so it is in place before either list message is posted.
		baseController = new TemplateSelectController(this);
		initData();
	}
	
	private void initView() {
		gl_wheel_template = (Gallery) findViewById(R.id.gl_wheel_template);
		tv_template_title = (TextView) findViewById(R.id.tv_template_title);
		tv_template_des = (TextView) findViewById(R.id.tv_template_des);
		tv_template_down = (TextView) findViewById(R.id.tv_template_down);
		view_down_bg = findViewById(R.id.view_down_bg);
		view_down_success_bg = findViewById(R.id.view_down_success_bg);
		theme_progress = (ProgressBar) findViewById(R.id.theme_progress);
		rl_template_down = (RelativeLayout) findViewById(R.id.rl_template_down);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		rl_net_error = (RelativeLayout)findViewById(R.id.rl_net_error);
	}
	
	private void initData() {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<ThemeInfo> mTheme = TemplateManager.getThemeList(CommUtils.getContext());
				if(mTheme!=null&&mTheme.size()>0){
					sendMainHandlerMessage(GET_THEME_LIST_SUCCESS, mTheme);
				}else{
					sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);
				}
			}
		});
	}

	/**
	 * 下载模板主题
	 */
	public void downLoadTemplate(final ThemeInfo themeInfo,final boolean click) {
		tv_template_down.setText(getResources().getString(R.string.downloading));
		view_down_bg.setVisibility(View.GONE);
		DownLoadThemeView downLoadThemeView = new DownLoadThemeView(this, theme_progress, themeInfo);
		//检查是否下载了东西
		File themeFile = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id,"theme.js");
		if(!themeFile.exists()) {//模板不存在才去下载
			TemplateWorker.broadcastDownloadThemeJs(this,themeInfo.theme_id,themeInfo.down_js);

		}
		downLoadThemeView.downloadTheme(new OnDownloadCompleteListener() {
			@Override
			public void onDownloadComplete() {
				tv_template_down.setText(getResources().getString(R.string.template_immediately_use));
				view_down_success_bg.setVisibility(View.VISIBLE);//显示成功背景
				theme_progress.setVisibility(View.GONE);//下载完成，隐藏进度条
				// With click false only the download area changes; with click true the browse
				// screen also opens, receiving this activity through its static field plus the
				// same notebook id, tag name and creation time this screen received.
				if (click) {
					WebTemplateBrowseActivity.activity = ThemeSelectActivity.this;
					//打开模板阅读
					Intent i = new Intent(ThemeSelectActivity.this, WebTemplateBrowseActivity.class);
					i.putExtra("baseThemeName", themeInfo.theme_id);
					i.putExtra("themeName", themeInfo.letter_paper);
					i.putExtra("editorNewAddForNotebookList", mBookId);
					i.putExtra("tagName", mTagName);
					i.putExtra("createTime",createTime);
					ThemeSelectActivity.this.startActivity(i);
				}
			}
		});
	}
}
