/*
 * Adds a note from a web template. setCurrentDataInfo rebuilds currentJsonInfo from a draft or
 * starts empty, then fills in the notebook name, the tags and a default creation time.
 * setDataToView loads the base and theme templates into the edit layout. On submit, the static
 * isAutoSaved flag chooses between an autosave and an asynchronous add whose callback opens the
 * saved note.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

public class WebTemplateEditorAddController extends WebTemplateEditorBaseController {
	
	public WebTemplateEditorAddController(BaseActivity activity) {
		super(activity);
	}
	
	@Override
	public void setCurrentDataInfo() {
		// 判断是初始化currentJsonDataInfo，还是从草稿中复原currentJsonDataInfo
		currentJsonInfo = initJsonDataInfo(mActivity.mDataId);
		// 设置标注本名称
		NoteBookInfo noteBookInfo = NotebookManager.getNoteBookInfo(mActivity.mBookId);
		if(noteBookInfo != null && noteBookInfo.bookname != null){
			mActivity.my_notebook_name.setText(noteBookInfo.bookname);
		}
		// 设置标签信息
		if(!TextUtils.isEmpty(mActivity.tagName)){
			mActivity.my_tags.setText(mActivity.tagName);
			// The count is the size of tagList, and it is shown only when tagName is non-empty.
			mActivity.tv_tag_num.setText(""+mActivity.tagList.size());
		}
		// 设置笔记创建时间
		if(mActivity.createTime < 0){
			mActivity.createTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 判断是初始化currentJsonDataInfo，还是从草稿中复原currentJsonDataInfo
	 * @param dataId
	 */
	private JsonDataInfo initJsonDataInfo(String dataId){
		JsonDataInfo jsonInfo = null;
		// A non-empty id with no matching draft, such as "abc", gives the same empty JsonDataInfo
		// as having no id.
		if(!TextUtils.isEmpty(dataId)){ // 假如dataId不为空，那么说明是草稿界面跳转的
			NoteDataInfo noteDataInfo = DraftManager.getDraftDataById(dataId);
			if(noteDataInfo != null){
				jsonInfo = new JsonDataInfo();
				jsonInfo.init(noteDataInfo);
			}else{
				jsonInfo = new JsonDataInfo();
			}
		}else{
			jsonInfo = new JsonDataInfo();
		}
		return jsonInfo;
	}
	
	@Override
	protected void setDataToView() {
		mActivity.editorManager.initLoadTemplate(mActivity.mBaseThemeName, mActivity.mThemeName);
		mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
	}
	
	/**
	 * 进行笔记保存的时候进行的
	 */
	@Override
	public void submitInfo2NoteManager() { // 异步保存文件
		// The autosave path neither dismisses the dialog nor navigates; only saveData does that,
		// through its callback.
		if(WebTemplateEditActivity.isAutoSaved){
			NoteManager.autoSaveNote(currentJsonInfo);
		}else{
			saveData();
		}
	}
	/**
	 * 模板保存之前，保存数据
	 */
	private void saveData(){
		NoteManager.asyncAddNoteData(currentJsonInfo, new ICallBack(){
			@Override
			public void onSuccess(final Object... msg) {
				// The dialog is dismissed on the callback's thread, and only the navigation is
				// posted to the UI thread with the first callback value cast to String.
				mActivity.dismissSaveDialog();
				mActivity.runOnUiThread(new Runnable(){
					public void run() {
		            	goToNoteView((String) msg[0]);	
		            }
				});
			}
			@Override
			public void onFailed(Object... arg1) {
				// On failure the editor stays open and a toast asks the user to save again.
				mActivity.dismissSaveDialog();
				CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
			}
		});
	}
}
