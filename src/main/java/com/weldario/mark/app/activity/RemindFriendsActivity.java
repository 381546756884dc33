/*
 * Shows the remind-friends chooser layout and leaves the screen's behaviour to
 * RemindFriendsController.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.RemindFriendsController;
import com.weldario.mark.common.base.BaseActivity;

public class RemindFriendsActivity extends BaseActivity {

	/**
	 * Key string for the chosen-friends data; it is a static field that is not final.
	 */
	public static String CHOOSE_REMIND_FRIENDS_DATA = "chooseRemindFriendData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_remind_friend);
		
		baseController = new RemindFriendsController(this);

	}

}
