/*
 * Shows a full-screen, title-less screen for adding a reminder and leaves its logic to
 * RemindAddNewController. onActivityResult routes music and contact picker results to the
 * controller. A FINISH result from any other child screen is passed upward and closes this screen.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.RemindAddNewController;
import com.weldario.mark.common.base.BaseActivity;

public class RemindAddNewActivity extends BaseActivity{

	/**
	 * FINISH is also used as a result code: onActivityResult checks for it from child screens and
	 * sets it as this screen's own result.
	 */
	public static final int START = 0x1F5;
	public static final int FINISH = 0x1F4;
	public static final int STARTTEL = 0x1F7;
	public static final int FINISHTEL = 0x1F6;
	/**
	 * This private field has the concrete controller type and hides any inherited baseController;
	 * onCreate assigns this field.
	 */
	private RemindAddNewController baseController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_add_remind_time_friend);

		baseController = new RemindAddNewController(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2001: 选择音乐
		if (requestCode == RemindAddNewController.REQUESTCODE_REMIND_MUSICADD) {

			// A cancelled pick, or one without a data URI or path, is ignored.
			if (Activity.RESULT_OK == resultCode
				&& data != null && data.getData() != null && data.getData().getPath() != null) {
				baseController.onActivityResultMusic(data);
			}

		// 2002: 选择联系人
		} else if (requestCode == RemindAddNewController.REQUESTCODE_REMIND_FRIENDSADD) {

			// Passed on whatever the result code is, so data may be null here.
			baseController.onActivityResultFriends(data);

		} else if (RemindAddNewActivity.FINISH == resultCode) {
			// Passes FINISH on to this screen's caller before closing, so a chain of screens can
			// close together.
			setResult(FINISH);
			this.finish();
		}
	}
}
