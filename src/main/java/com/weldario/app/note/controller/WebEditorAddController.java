/*
 * Prepares the web editor for adding a note. It picks the draft named by mDataId or a fresh
 * NoteDataInfo, fills in the notebook name, tags and creation time, and loads the TheClassic
 * template. On submit it either auto-saves, or adds the note asynchronously and then opens it.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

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

public class WebEditorAddController extends WebEditorBaseController {

    /**
     * 构造函数
     */
    public WebEditorAddController(BaseActivity currAct) {
        super(currAct);
    }

    /**
     * 设置当前编辑的附带属性item
     */
    @Override
    public void setCurrentDataInfo() {
        // An empty mDataId and an id with no matching draft both fall back to a new NoteDataInfo.
        if (!TextUtils.isEmpty(mActivity.mDataId)) {
            NoteDataInfo temp = DraftManager.getDraftDataById(mActivity.mDataId);
            if (temp != null) {
                currentDataInfo = temp;
            } else {
                currentDataInfo = new NoteDataInfo();
            }

        } else {
            currentDataInfo = new NoteDataInfo();
        }
        // Writes the chosen item's id back, so mDataId names the draft or the new object even when
        // the incoming id matched nothing.
        mActivity.mDataId = currentDataInfo.dataId;

        NoteBookInfo nbInfo = NotebookManager.getNoteBookInfo(mActivity.mBookId);
        if (nbInfo != null && nbInfo.bookname != null) {
            mActivity.my_notebook_name.setText(nbInfo.bookname);
        }

        // The tag count comes from tagList, and tags are shown only when tagName is non-empty.
        if (!TextUtils.isEmpty(mActivity.tagName)) {
            mActivity.my_tags.setText(mActivity.tagName);
            mActivity.tv_tag_num.setText("" + mActivity.tagList.size());
        }
        // Any negative createTime is replaced by the current time; zero or positive values are
        // kept.
        if (mActivity.createTime < 0)
            mActivity.createTime = System.currentTimeMillis();
    }

    @Override
    protected void setDataToView() {
        mActivity.editorManager.initLoadTemplate("TheClassic");
        mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
    }

    /**
     * 保存当前笔记：自动保存或新增保存
     */
    @Override
    public void submitInfo2NoteManager() {
        // The static isAutoSaved flag chooses the path. autoSaveNote receives currentDataInfo
        // alone, while saveData also dismisses the save dialog and then navigates.
        if (WebEditorActivity.isAutoSaved) {
            NoteManager.autoSaveNote(currentDataInfo);
        } else {
            saveData();
        }

    }

    private void saveData() {
        // On success, msg[0] is cast to String and passed to goToNoteView.
        NoteManager.asyncAddNoteData(currentDataInfo, new ICallBack() {

            @Override
            public void onSuccess(final Object... msg) {
                mActivity.dismissSaveDialog();

                // goToNoteView goes through runOnUiThread, so it runs on the UI thread whatever
                // thread delivers the callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNoteView((String) (msg[0]));
                    }
                });

            }

            @Override
            public void onFailed(Object... arg0) {
                // On failure the editor stays open with currentDataInfo unchanged, and a toast
                // asks the user to save again.
                mActivity.dismissSaveDialog();
                CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
            }
        });
    }
}
