/*
 * Sets up the shared notebook info screen for creating a notebook. It presets the title and open
 * or private status, hides controls that apply only to an existing notebook, and focuses the name
 * field with the keyboard shown. On save it stores a new NoteBookInfo and returns its id to the
 * calling screen.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

public class NotebookAddController extends NotebookBaseController {
	public static final String TAG = NotebookAddController.class.getSimpleName();

	public NotebookAddController(BaseActivity activity) {
		super(activity);
	}
	@Override
	public void setViewVisible() {
		//设置Title为收藏添加的
		if(mActivity.notebookNType!=null&&mActivity.notebookNType.equals("favorite")){
			mActivity.tv_page_title.setText(R.string.title_new_add_favorite);
			mActivity.openStatus="1";
			mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.open));
		}else{
			mActivity.openStatus="0";
			mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.privates));
			mActivity.tv_page_title.setText(R.string.title_new_add_notebook);
		}
		//开放权限的设置,启用
		mActivity.rl_open_permission.setOnClickListener(this);
		mActivity.tv_open.setOnClickListener(this);
		mActivity.tv_private.setOnClickListener(this);
		
		mActivity.ll_change_password.setVisibility(View.GONE);
		mActivity.ll_forgot_password.setVisibility(View.GONE);
		mActivity.ll_del_notebook.setVisibility(View.GONE);
		mActivity.divider_below_gallery.setVisibility(View.GONE);
		mActivity.grey_area_bottom.setVisibility(View.GONE);
		mActivity.et_notebook_name.setFocusable(true);
		mActivity.et_notebook_name.setFocusableInTouchMode(true);
		mActivity.et_notebook_name.requestFocus();
		CommUtils.showKeyboard(mActivity.et_notebook_name);
	}

	@Override
	public void setCurrentDataInfo() {
		// Add mode starts from an empty entity, which addNotebook later fills and stores.
		currentDataInfo=new NoteBookInfo();
	}

	@Override
	public void setDataIntoView() {
	}

	@Override
	public void editNotebook() {
	}

	@Override
	public void addNotebook() {
		// The open status chosen on screen is copied in just before saving.
		currentDataInfo.open=mActivity.openStatus;
		NotebookManager.addNotebook(currentDataInfo);
		CommLog.d(TAG+" addNotebook success");
		InfoAddNoteBookActivity.should_get_date_from_resume = true;
		Intent intent = new Intent();
		intent.putExtra("notebookId",currentDataInfo.bookId);
		// Result code 120 carries the new bookId under "notebookId". The resume flag above is set
		// before the activity finishes.
		mActivity.setResult(120,intent);
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first. Then the open and private choices update openStatus and its
		// label and close the permission panel, and a tap on the dim background also closes it.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_open) {
			mActivity.openStatus="1";
			mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.open));
			mActivity.layoutOpenPermission.showChangeLayout(false);
		} else if (id == R.id.tv_private) {
			mActivity.openStatus="0";
			mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.privates));
			mActivity.layoutOpenPermission.showChangeLayout(false);
		} else if (id == R.id.view_bg) {
			mActivity.layoutOpenPermission.showChangeLayout(false);
		} else if (id == R.id.rl_open_permission) {
			//关闭键盘显示
			CommUtils.closeKeyBoard(mActivity);
			mActivity.layoutOpenPermission.showChangeLayout(true);
		}
	}
}
