/*
 * Loads an existing note into the web template editor and saves it back. setCurrentDataInfo fills
 * the shared currentJsonInfo and the activity's notebook, tag and create-time fields.
 * setDataToView then pushes that content and styling into the editor manager, so it needs
 * currentJsonInfo to be set first. submitInfo2NoteManager either auto-saves, adds the note as new
 * when copying, or edits it in place. Both async paths close the save dialog and, on success, open
 * the note view with the string the callback returns.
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

import java.util.List;

public class WebTemplateEditorEditController extends WebTemplateEditorBaseController {


    public WebTemplateEditorEditController(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public void setCurrentDataInfo() {
        currentJsonInfo = initJsonDataInfo(mActivity.mDataId);
        // When neither the drafts nor the note manager yields a record, the activity fields stay
        // as they were.
        if (currentJsonInfo == null) {
            return;
        }
        NoteBookInfo noteBookInfo = NotebookManager.getNoteBookInfo(currentJsonInfo.notebookId);
        if (noteBookInfo != null && noteBookInfo.bookname != null) {
            mActivity.my_notebook_name.setText(noteBookInfo.bookname);
        }
        String tags = getDataTags(currentJsonInfo.dataTags);
        mActivity.my_tags.setText(tags);
        // dataTags is used without a null check here, so a loaded record must carry a non-null
        // list.
        mActivity.tv_tag_num.setText(currentJsonInfo.dataTags.size() + "");
        if (currentJsonInfo.dataTags.size() > 0) {
            mActivity.tagList.addAll(currentJsonInfo.dataTags);
        }
        mActivity.mBookId = currentJsonInfo.notebookId;
        // A copy clears dataId and takes the current time, so it is saved as a new note instead of
        // overwriting the source.
        if (mActivity.isCopy) {
            mActivity.createTime = System.currentTimeMillis();
            currentJsonInfo.dataId = "";
        } else {
            mActivity.createTime = currentJsonInfo.createTime;
        }
    }

    /**
     * 草稿中有值，优先草稿，若没有则在笔记管理器中找
     */
    private JsonDataInfo initJsonDataInfo(String dataId) {
        NoteDataInfo info = DraftManager.getDraftDataById(dataId);
        JsonDataInfo currentJsonInfo = null;
        if (info != null) {
            currentJsonInfo = new JsonDataInfo();
            currentJsonInfo.init(info);
        } else {
            // From the note manager, only records with a non-empty ntype other than "note" are
            // accepted; others give null. Drafts are taken without this type check.
            info = NoteManager.getNoteDataInfoById(dataId);
            if (info != null
                    && !TextUtils.isEmpty(info.ntype)
                    && !info.ntype.equals("note")) {
                currentJsonInfo = new JsonDataInfo();
                currentJsonInfo.init(info);
            }
        }
        return currentJsonInfo;
    }

    @Override
    public void submitInfo2NoteManager() {

        // Auto-save takes precedence over the copy/edit choice and passes no callback, so the save
        // dialog is not dismissed on this path.
        if (WebTemplateEditActivity.isAutoSaved) {
            NoteManager.autoSaveNote(currentJsonInfo);
        } else {
            if (mActivity.isCopy) {// 复制添加
                saveAddData();
            } else { //编辑已存在笔记
                saveEditData();
            }
        }
    }

    /**
     * 复制的笔记作为新笔记保存
     */
    private void saveAddData() {
        NoteManager.asyncAddNoteData(currentJsonInfo, new ICallBack() {
            @Override
            public void onSuccess(final Object... msg) {
                // The dialog is dismissed on the callback's thread, while navigation is posted to
                // the UI thread with msg[0] cast to String.
                mActivity.dismissSaveDialog();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNoteView((String) msg[0]);
                    }
                });
            }

            @Override
            public void onFailed(Object... errMsg) {
                mActivity.dismissSaveDialog();
                // On failure the user stays in the editor, and a toast asks them to save again.
                CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
            }
        });
    }

    /**
     * 这是对原笔记的编辑
     */
    private void saveEditData() {
        NoteManager.asyncEditNoteData(currentJsonInfo, new ICallBack() {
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
            public void onFailed(Object... errMsg) {
                mActivity.dismissSaveDialog();
                CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
            }
        });
    }


    @Override
    protected void setDataToView() {
        // Content is first filtered with filterUnicodeFromUTF8, then passed through replaceN,
        // before it is handed to the editor as HTML.
        String recontent = CommUtils.replaceN(CommUtils.filterUnicodeFromUTF8(currentJsonInfo.dataContent));
        mActivity.editorManager.setHtml(recontent);
        mActivity.editorManager.setTypeFace(currentJsonInfo.fontName);
        mActivity.editorManager.setSizeAndColorStyle(currentJsonInfo.contentStyle);
        // The template is chosen from the record's ntype and templateName, so the layout matches
        // the type accepted in initJsonDataInfo.
        mActivity.editorManager.initLoadTemplate(currentJsonInfo.ntype, currentJsonInfo.templateName);
        mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
    }

    /**
     * 获取一条记录的标签
     */
    private String getDataTags(List<String> dataTags) {
        String tags = "";

        if (dataTags != null && dataTags.size() > 0) {
            for (int i = 0; i < dataTags.size(); i++) {
                String tag = dataTags.get(i);
                // Each tag gets a leading space, and every tag but the last gets a trailing comma,
                // e.g. ["a","b"] gives " a, b". A null or empty list gives "".
                if (i == dataTags.size() - 1)
                    tags += " " + tag;
                else
                    tags += " " + tag + ",";
            }
        }
        return tags;
    }
}
