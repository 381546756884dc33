/*
 * Edits an existing mark: it loads MarkDataInfo from the "markinfo" intent extra, shows its HTML
 * and template in the editor, and on save stores it through MarkDataManager.editMarkData before
 * opening the mark view.
 */
package com.weldario.app.note.controller;

import android.content.Intent;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

public class WebMarkEditController extends WebMarkBaseController {
	public WebMarkEditController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void setCurrentDataInfo() {
		Intent intent = mActivity.getIntent();
		currentMarkDataInfo = (MarkDataInfo)intent.getSerializableExtra("markinfo");
		// Copies the stored creation time to the activity, so saveNote writes the original time
		// back instead of a new one.
		mActivity.createTime = currentMarkDataInfo.createTime;
	}
	@Override
	public void submitInfo2NoteManager() {
		MarkDataManager.editMarkData(currentMarkDataInfo);
		goToNoteView();
	}
	@Override
	protected void setDataToView() {
		super.setDataToView();
		mActivity.editorManager.setHtml(currentMarkDataInfo.dataContent);
		mActivity.editorManager.loadWriteTemplate(currentMarkDataInfo.ntype, 
											currentMarkDataInfo.templateName);
	}
}
