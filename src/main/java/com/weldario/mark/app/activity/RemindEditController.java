/*
 * Edit-mode variant of RemindAddBaseController. It loads the reminder from the "dataInfo" intent
 * extra, fills in its content, time and frequency, and shows the delete button. Saving goes
 * through RemindManager.updateRemind and deleting through RemindManager.deleteRemind.
 */
package com.weldario.mark.app.activity;

import android.view.View;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.RemindManager;

public class RemindEditController extends RemindAddBaseController {

	public RemindEditController(BaseActivity act) {
		super(act);
	}

	@Override
	void setDeleteBtnState() {
		activity.iv_delete.setVisibility(View.VISIBLE);
	}

	@Override
	protected void submitDataInfo(DataInfo currDataInfo) {
		RemindManager.updateRemind(currDataInfo);
		activity.toast("保存成功");
		activity.finish();
	}

	@Override
	protected void setDataInfo() {
		// The launching intent must carry a serialized DataInfo under "dataInfo", including
		// metaDataNewNoteInfo.remindInfo, which the next lines read.
		currDataInfo = (DataInfo) activity.getIntent().getSerializableExtra("dataInfo");

		activity.et_remind_container.setText(currDataInfo.dataContent);
		mSetTimeMillis = currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime;
		mCurrFre = currDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency;
		// The time comes from the stored reminder, so it counts as already chosen.
		isTimeSetOK = true;
	}

	@Override
	protected boolean deleteCurrentRemind() {
		// Reports success once deleteRemind has been called; nothing here checks its outcome.
		RemindManager.deleteRemind(currDataInfo);
		return true;
	}

}
