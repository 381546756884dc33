/*
 * Edit-mode controller. It loads an existing note into the shared currentDataInfo, preferring a
 * draft over the stored note, and shows the note's notebook and tags. It fills the editor when the
 * activity posts the init message. On save it chooses between autosave, adding a copy and editing
 * in place; both the add and edit paths close the save dialog and, on success, open the note
 * viewer on the UI thread.
 */
package com.weldario.app.note.controller;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.List;

public class WebEditorEditController extends WebEditorBaseController {

	public WebEditorEditController(BaseActivity activity) {
		super(activity);
	}

	// 设置显示的编辑内容
	@Override
	public void setCurrentDataInfo() {
		// A draft with the same id takes precedence over the stored note.
		NoteDataInfo temDataInfo = DraftManager.getDraftDataById(mActivity.mDataId);
		if (temDataInfo != null) {
			currentDataInfo = temDataInfo;
		} else {
			currentDataInfo = NoteManager.getNoteDataInfoById(mActivity.mDataId);
		}
		if (currentDataInfo == null) {
			// With no note found, createTime, the notebook and the tags are left as they were.
			return;
		}
		// A copy gets the current time and a blank dataId, and isCopy sends it down the add path
		// when submitted.
		if (mActivity.isCopy) {
			mActivity.createTime = System.currentTimeMillis();
			currentDataInfo.dataId = "";
		} else {
			mActivity.createTime = currentDataInfo.createTime;
		}
		mActivity.mBookId = currentDataInfo.notebookId;
		NoteBookInfo book = NotebookManager.getNoteBookInfo(currentDataInfo.notebookId);
		if (book != null) {
			if (book.bookname != null) {
				// 显示笔记本名称
				mActivity.my_notebook_name.setText(book.bookname);
			}
		}
		String tagText = getDataTagsString(currentDataInfo.dataTags);
		mActivity.my_tags.setText(tagText);
		// Tags are appended, so anything already in tagList is kept.
		if (currentDataInfo.dataTags.size() > 0) {
			mActivity.tagList.addAll(currentDataInfo.dataTags);
		}
		mActivity.tv_tag_num.setText(""+currentDataInfo.dataTags.size());
	}

	// 提交编辑后的数据
	@Override
	public void submitInfo2NoteManager() {
		// A final save in showSourceAllData clears isAutoSaved, so only saves that leave it set
		// take the autosave path.
		if (WebEditorActivity.isAutoSaved) {
			NoteManager.autoSaveNote(currentDataInfo);
		} else {
			if (mActivity.isCopy) {
				saveAddData();
			} else {
				saveEditData();
			}
		}

	}

	private void saveAddData() {
		NoteManager.asyncAddNoteData(currentDataInfo, new ICallBack() {
			@Override
			public void onSuccess(final Object... msg) {
				// msg[0] is used as the saved note's id. A failure shows a toast and closes the
				// save dialog.
				mActivity.dismissSaveDialog();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						goToNoteView((String) msg[0]);
					}
				});
			}

			@Override
			public void onFailed(Object... msg) {
				mActivity.dismissSaveDialog();
				CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
			}
		});
	}

	private void saveEditData() {
		NoteManager.asyncEditNoteData(currentDataInfo, new ICallBack() {

			@Override
			public void onSuccess(final Object... msg) {
				mActivity.dismissSaveDialog();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						goToNoteView((String) msg[0]);
					}
				});
			}

			@Override
			public void onFailed(Object... msg) {
				mActivity.dismissSaveDialog();
				CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
			}
		});
	}

	// 设置显示到界面上
	@Override
	protected void setDataToView() {
		String dataContent = CommUtils.replaceN(CommUtils.filterUnicodeFromUTF8(currentDataInfo.dataContent));
		mActivity.editorManager.setHtml(dataContent);
		mActivity.editorManager.setTypeFace(currentDataInfo.fontName);
		mActivity.editorManager.setDataTitle(currentDataInfo.dataTitle, "1", "1");
		mActivity.editorManager.setSizeAndColorStyle(currentDataInfo.contentStyle);
		mActivity.editorManager.initLoadTemplate(currentDataInfo.templateName);
		mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
	}

	/**
	 * Each tag gets a leading space and all but the last a trailing comma: ["x","y"] gives " x,
	 * y". A null or empty list gives "".
	 */
	private String getDataTagsString(List<String> tagList) {
		String tags = "";
		if (tagList != null) {
			if (tagList.size() > 0) {
				for (int i = 0; i < tagList.size(); i++) {
					String str = tagList.get(i);
					if (i == (tagList.size() - 1)) {
						tags = tags + " " + str;
					} else {
						tags = tags + " " + str + ",";
					}
				}
			}
		}
		return tags;
	}
}
