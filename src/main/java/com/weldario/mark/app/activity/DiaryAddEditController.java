/*
 * Supplies the new-diary behaviour for the shared edit controller: it starts from an empty
 * DataInfo, hides the delete button until text is typed, and saves by adding a note rather than
 * editing one.
 */
package com.weldario.mark.app.activity;

import android.view.View;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;

/**
 * Des:新日记页面业务逻辑类
 */
public class DiaryAddEditController extends DiaryEditBaseController {

    public DiaryAddEditController(BaseActivity act) {
		super(act);
	}

	@Override
	public void submitInfo2NoteManager() {
		NoteManager.addNote(currentDataInfo);
    }

    @Override
    public void setCurrentDataInfo() {
        currentDataInfo = new DataInfo();

        if (activity.iv_pic_delete != null) {
            activity.iv_pic_delete.setVisibility(View.GONE);    //隐藏删除按钮
        }
    }
}
