/*
 * Concrete controller for the notebook password screen: sendCode keeps the request code at 119,
 * and reLogin opens LoginRegisterActivity and closes the current screen.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;

import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.base.BaseActivity;

public class SetNotebookPasswordController extends SetNotebookPasswordBaseController{

    public SetNotebookPasswordController(BaseActivity activity) {
		super(activity);
	}
    
    @Override
    public void sendCode() {
        myResultCode = 119;
    }

	@Override
	public void reLogin() {
		Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
    
}
