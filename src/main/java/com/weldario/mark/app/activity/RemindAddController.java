/*
 * Add-mode variant of RemindAddBaseController. It starts from a new DataInfo whose default time is
 * one hour ahead, hides the delete button and stores the reminder through RemindManager.addRemind.
 * It also sets up a 24-hour TimePicker and maps the tone radio choice to remindSongType.
 */
package com.weldario.mark.app.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.RemindManager;

public class RemindAddController extends RemindAddBaseController {

	public TimePicker timepicker;

	public RemindAddController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {

		// Sets the typed activity reference that initEventListener and the other overrides use, so
		// this must run before them.
		activity = (RemindAddActivity) currAct;
		timepicker = (TimePicker) activity.findViewById(R.id.timePicker);
		timepicker.setIs24HourView(true);

	}

	@Override
	protected void initEventListener() {

		activity.iv_delete.setOnClickListener(this);
		activity.bt_save.setOnClickListener(this);

		// The checked button's tag chooses the tone type: "default" gives 0 and "music" gives 1.
		// Any other tag leaves the value unchanged.
		activity.rg_remind_tone_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton temBtn = ((RadioButton) group.findViewById(checkedId));
				// Only the newly checked button's tag is acted on.
				if (temBtn.isChecked()) {
					String tag = (String) temBtn.getTag();
					if ("default".equals(tag)) {
						CommLog.e("wjk", "default is choosed");
						// 默认铃声
						currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 0;
					} else if ("music".equals(tag)) {
						// 自定义铃声
						currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 1;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.bt_save:
			onSavePressed();
			break;
		case R.id.iv_delete:
			onDeletePressed();
			break;
		case R.id.tv_precise:
			showPreciseTimeDialog();
			break;

		default:
			break;
		}
	}

	@Override
	void setDeleteBtnState() {
		// In add mode nothing has been stored yet, so there is nothing to delete.
		activity.iv_delete.setVisibility(View.GONE);
	}

	@Override
	protected void submitDataInfo(DataInfo currDataInfo) {
		// Stores the reminder, then confirms and closes the screen.
		RemindManager.addRemind(currDataInfo);
		activity.toast("保存成功");
		activity.finish();
	}

	@Override
	protected void setDataInfo() {
		currDataInfo = new DataInfo();

		// 1000 * 60 * 60 = 3,600,000 ms, so the default time is one hour from now. isTimeSetOK is
		// false because the user has not chosen a time yet.
		mSetTimeMillis = System.currentTimeMillis() + 1000 * 60 * 60;
		isTimeSetOK = false;
		mCurrFre = 0;
	}

	@Override
	protected boolean deleteCurrentRemind() {
		// Nothing is removed because nothing has been stored; the call simply reports success.
		return true;
	}
}
