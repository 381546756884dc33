/*
 * Add-mode controller for a web clipping. It reads the favorite item, the original id and the
 * selected text from the launching intent and starts a fresh MarkDataInfo with the current time.
 * It fills the editor by putting the selection and title into the activity's template. On save it
 * adds currentMarkDataInfo and opens the viewer.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

public class WebMarkAddController extends WebMarkBaseController {
	public WebMarkAddController(BaseActivity activity)
	{
		super(activity);
	}

	@Override
	public void setCurrentDataInfo() {
		//需要传入网摘相关的内容到本界面来
		currentMarkDataInfo = new MarkDataInfo();
		mActivity.originalId = mActivity.getIntent().getStringExtra("originalId");
		mActivity.selectText = mActivity.getIntent().getStringExtra("selectText");
		// The "datainfo" extra is used directly, so the intent must carry a FavoriteInfo.
		FavoriteInfo favoriteInfo = (FavoriteInfo) mActivity.getIntent().getSerializableExtra("datainfo");
		mActivity.commentId = favoriteInfo.dataId;
		mActivity.dataTitle = favoriteInfo.dataTitle;
		mActivity.createTime = System.currentTimeMillis();

	}

	@Override
	public void submitInfo2NoteManager() {
		//保存网摘数据并跳转
		MarkDataManager.addMarkData(currentMarkDataInfo);
		goToNoteView();
	}

	@Override
	protected void setDataToView() {
	//设置网摘的模版内容到界面上
		super.setDataToView();
		// The (select) and (title) placeholders are replaced with HTML-escaped text, so a
		// selection of a<b becomes a&lt;b; selectText and dataTitle must not be null.
		String cont = mActivity.mJson.replace("(select)", TextUtils.htmlEncode(mActivity.selectText)).replace("(title)", TextUtils.htmlEncode(mActivity.dataTitle));
		mActivity.editorManager.setHtml(cont);
		mActivity.editorManager.loadWriteTemplate(mActivity.baseName,mActivity.digestName);
	}
	
}
