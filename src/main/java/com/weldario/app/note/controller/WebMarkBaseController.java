/*
 * Base controller for a WebView-based mark editor. initView casts the host to
 * WebCollectEditorActivity, registers the "getHtmlJson" JavaScript bridge and calls initData,
 * which has the subclass fill the static currentMarkDataInfo. When the main handler gets
 * MARK_EDIT_DATA_INIT_OK, setDataToView pushes that object into the editor. The save button asks
 * the editor for its HTML, and the bridge's getHtmlJson receives that string and runs saveNote on
 * a background task. saveNote copies the HTML and activity fields into currentMarkDataInfo, pulls
 * out title and description, raises reload flags and calls submitInfo2NoteManager.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.note.fragment.NoteViewFragment;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 通过web实现的标注编辑基类controller
 */
public abstract class WebMarkBaseController extends BaseController{
	public WebCollectEditorActivity mActivity;
	
	/**
	 * Static, so every controller instance and subclass shares one object: setCurrentDataInfo
	 * replaces it, and saveNote and goToNoteView read it.
	 */
	public static MarkDataInfo currentMarkDataInfo;
	
	public WebMarkBaseController(BaseActivity activity) {
		super(activity);
	}
	
	@Override
	protected void initView() {
		// Must run before initData, because subclasses read mActivity fields while setting the
		// current data; a host of another type throws ClassCastException here.
		mActivity = (WebCollectEditorActivity) currAct;
		// Page JavaScript can call only the @JavascriptInterface method of GetHtmlJson, under the
		// name "getHtmlJson".
		mActivity.dwv_diary_view.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
		
		initData();
	}
	
	@Override
	protected void initEventListener() {
		mActivity.tv_note_save.setOnClickListener(this);
		mActivity.tv_exit.setOnClickListener(this);
		mActivity.iv_back_to_last_operate.setOnClickListener(this);
		mActivity.iv_go_to_next_operate.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		setCurrentDataInfo();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_note_save) {
			mActivity.editorManager.getHtmlForEditor(); //实现异步的实现保存
		} else if (id == R.id.tv_exit) {
			mActivity.showExitDialog();
		} else if (id == R.id.iv_back_to_last_operate) {
			mActivity.editorManager.goToNextOperate(); // 下一步
		} else if (id == R.id.iv_go_to_next_operate) {
			mActivity.editorManager.backToLastOperate(); // 回退
		}
	}
	@Override
	public void processMainHandleMessage(Message msg) {
		// The base handling runs first; this class reacts only to MARK_EDIT_DATA_INIT_OK.
		super.processMainHandleMessage(msg);
		switch(msg.what){
			case WebCollectEditorActivity.MARK_EDIT_DATA_INIT_OK:
				setDataToView();
				break;
			default:
				break;
		}
	}
	/**
	 * 将currentMarkDataInfo数据映射到view界面上
	 */
	protected void setDataToView(){}
	/**
	 * 设置currentMarkDataInfo的值
	 */
	public abstract void setCurrentDataInfo();
	/**
	 * 将info数据设置到NoteManager中，将界面跳转至信息界面
	 */
	public abstract void submitInfo2NoteManager();
	/**
	 * 将信息跳转到标注预览/展示界面
	 */
	protected void goToNoteView(){
		Intent intent = new Intent(mActivity, MarkViewActivity.class);
		// Uses the same "markinfo" key that WebMarkEditController reads, and finish() takes the
		// editor off the back stack.
		intent.putExtra("markinfo", currentMarkDataInfo);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
	/**
	 * 保存现在的标注到当前的markEditController内
	 * @param html （假如是html为空，那么上报错误）
	 */
	private void saveNote(String html) {
		
		// Both null checks report the problem to analytics and return before anything is saved or
		// any screen is opened.
		if(currentMarkDataInfo == null){
			MobclickAgent.reportError(CommUtils.getContext(), "收藏标注保存的currentJsonInfo对象为空了");
			return;
		}
		if(html == null){
			MobclickAgent.reportError(CommUtils.getContext(), "收藏标注保存的html为空了");
			return;
		}
		currentMarkDataInfo.dataContent = html;
		currentMarkDataInfo.createTime = mActivity.createTime;
		// The ids are overwritten only when the activity has one; otherwise the values from the
		// loaded info stay, and commentId is stored as contentId.
		if(mActivity.originalId != null){
			currentMarkDataInfo.originalId = mActivity.originalId;
		}
		if(mActivity.commentId != null){
			currentMarkDataInfo.contentId = mActivity.commentId;
		}
		currentMarkDataInfo.ntype = mActivity.baseName;
		currentMarkDataInfo.templateName = mActivity.digestName;
		
		// Runs after dataContent is set, so title and description come from the same HTML string
		// that is stored.
		paserJson(html);
		
		// These static flags are raised before submitting, so the list and note screens reload on
		// their next check.
		CollectMarkListActivity.shoud_load_agin_mark_list = true;
		NoteViewFragment.should_async_save_favorite = true;
		
		submitInfo2NoteManager();
	}
	/**
	 * 解析json，将标题和摘要提取出来
	 * @param html
	 */
	private void paserJson(String html){
		try {
			// The HTML string is parsed as a JSON object, so {"yinji_title":"A"} sets dataTitle to
			// "A" and leaves dataDescribe unchanged. A parse error shows a toast, but saveNote
			// still submits.
			JSONObject json = new JSONObject(html);
			if(json.has("yinji_describe")){
				currentMarkDataInfo.dataDescribe = json.getString("yinji_describe");
			}
			
			if(json.has("yinji_title")){
				currentMarkDataInfo.dataTitle = json.getString("yinji_title");
			}
			
		} catch (Exception e) {
			CommUtils.showToast(mActivity.getResources().getString(R.string.save_failure));
		}
	}
	/**
	 * 通过代理实现接口数据获取
	 *
	 */
	class GetHtmlJson{    
		/**
		 * Android delivers JavaScript bridge calls on a WebView background thread, not the UI
		 * thread.
		 */
		@JavascriptInterface
		 public void getHtmlJson(final String html){		
			if(html == null){
    			CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));
    			return;
    		}
			// saveNote is handed to AsyncTaskUtils, so parsing and submitting happen off the
			// bridge call.
			AsyncTaskUtils.execute(new Runnable(){
				public void run(){
					saveNote(html);
	            }
			});
		}
	}
}
