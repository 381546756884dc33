/*
 * Drives the notebook password screen of SetNotebookPasswordActivity. A listener on the grid
 * password view gets the full typed text on every change and acts only at six digits, branching on
 * the activity's mType. Modes 1 and 2 run a two-entry create flow that stores the password only
 * when the second entry matches the first. Modes 0, 3, 4 and 5 check the entry with
 * NotebookManager.verifyPassword, and on a match they clear the password, open the note list or
 * editor, or broadcast a delete. A nonzero count goes to errorNotice, which above four hands off
 * to SecuritySystemActivity or logs the user out, and subclasses supply sendCode (run from
 * initView) and reLogin.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.NotebookPasswordActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.view.gridpasswordview.GridPasswordView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

public abstract class SetNotebookPasswordBaseController extends BaseController {

    /**
     * Set in initView by casting currAct, so it stays null until initView runs; every listener and
     * error path reads the activity's public views and fields through it.
     */
    public SetNotebookPasswordActivity mActivity;
    
    public SetNotebookPasswordBaseController(BaseActivity activity) {
        super(activity);
    }

	
    @Override
	protected void initView() {
    	// The cast throws ClassCastException if this controller is attached to any other activity;
    	// sendCode runs next so a subclass can set myResultCode before any result is requested.
    	mActivity = (SetNotebookPasswordActivity)currAct;
		sendCode();
	}
    
    
    @Override
	protected void initEventListener() {
		// The listener is called with the whole current text after each digit, not once per
		// finished entry.
		mActivity.password_view.setOnPasswordChangedListener(new PasswordChange());	
	}

   
    @Override
	protected void initData() {
		
	}

    @Override
    public void onClick(View view) {
    }
    
    //初次设置密码时使用
    boolean isFirst = true;
    boolean isModify = true;
    
    /**
     * Any length other than six is ignored. Example: the first "123456" is kept in
     * mActivity.mFirstPwd, the prompt changes and isFirst becomes false. A second "123456" saves
     * it and finishes, while a second "654321" shakes the grid, shows the mismatch text and
     * restarts at the first entry.
     */
    private void setCreate(String mFirstPwd) {
		if (mFirstPwd.length() == 6) {

			if (isFirst) {
				mActivity.notices.setText(mActivity.getResources().getString(R.string.please_record_notebook_password_once_more));// 再次输入密码
				// Clears the grid after 200 ms so the confirming entry starts empty.
				mActivity.password_view.clearPasswordDelay(200, mActivity);
				isFirst = false;
				// 保存临时密码
				mActivity.mFirstPwd = mFirstPwd;
			} else {
				// 进行再次确认密码比对
				if (mFirstPwd.equals(mActivity.mFirstPwd)) {
                    Log.d("SetNotebookPasswordAct","password set success");

					// When the save returns false, the code only logs; the screen, the grid and
					// isFirst stay as they are.
					boolean result = NotebookManager.setPassword(mFirstPwd);
					if(result){
                        Log.d("SetNotebookPasswordAct","password set success");
						ToastUtil.makeText(mActivity, R.string.set_success);
						mActivity.finish();
					}else {
                        Log.d("SetNotebookPasswordAct","undefined error");
					}
				}
				else {
                    Log.d("SetNotebookPasswordAct","password doesn't match the previous one, try again!");

					Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
					mActivity.password_view.startAnimation(shakeAnimation);
					
					mActivity.error_notices.setVisibility(View.VISIBLE);
					mActivity.error_notices.setText(mActivity.getResources().getString(R.string.notebook_password_not_match));//两次密码不正确
					mActivity.notices.setText(mActivity.getResources().getString(R.string.please_record_notebook_password));//请输入密码
					
					// The next six digits are treated as a new first entry, and they overwrite the
					// old value held in mActivity.mFirstPwd.
					isFirst = true;
					mActivity.password_view.clearPasswordDelay(200, mActivity);
				}
			}
		} 
	}
    
    /**
     * The parameter named mFirstPwd holds whatever is typed at the moment, in every mode.
     */
    class PasswordChange implements GridPasswordView.OnPasswordChangedListener{
        
		@Override
		public void onTextChanged(final String mFirstPwd) {
			// mType values other than 0 to 5 fall through the switch and do nothing.
			switch (mActivity.mType) {
			case 0:{
				if (mFirstPwd.length() == 6) {
					// The grid is cleared before verification, so both right and wrong entries
					// leave it empty.
					mActivity.password_view.clearPasswordDelay(200, mActivity);
					
					// A result of 0 means the entry matched; any other value is shown by
					// errorNotice as the error count.
					int errortimes = NotebookManager.verifyPassword(mFirstPwd);
					if(errortimes==0){
						// The stored notebook password is cleared by setting it to an empty
						// string, and the keyboard tied to et_ghost is hidden before the screen
						// closes.
						NotebookManager.setPassword("");
						CommUtils.hintKbTwo(mActivity.et_ghost);
						mActivity.finish();
					}else{
						errorNotice(errortimes);
					}
				}
			}break;
			case 1: setCreate(mFirstPwd);break;
			case 2: setCreate(mFirstPwd);break;

			case 3:{					
				if (mFirstPwd.length() == 6) {
					mActivity.password_view.clearPasswordDelay(200, mActivity);
					
					int errortimes = NotebookManager.verifyPassword(mFirstPwd);
					if(errortimes==0){
						Intent intent = new Intent();
						// checkChannel must not be null here. "fromMain" sends DataInfo with isNew
						// false to the note-list action; any other channel opens
						// NotebookPasswordActivity instead.
						if(mActivity.checkChannel.equals("fromMain")){
							intent.putExtra("DataInfo", mActivity.mDataInfo);
							intent.setAction("com.weldario.app.NOTELIST");
							intent.putExtra("isNew", false);
						}else{
							intent.setClass(mActivity, NotebookPasswordActivity.class);
						}
						// Restricting the intent to this package keeps the implicit action
						// resolved inside the app.
						intent.setPackage(mActivity.getPackageName());
						mActivity.startActivity(intent);
						mActivity.finish();
					}else{
						errorNotice(errortimes);
					}
				}
			}break;
			case 5: {
				if (mFirstPwd.length() == 6) {
					mActivity.password_view.clearPasswordDelay(200, mActivity);
					
					int errortimes = NotebookManager.verifyPassword(mFirstPwd);
					// Success needs both a match and the "fromMain" channel; any other outcome
					// goes to errorNotice with the returned count.
					if(errortimes==0&&mActivity.checkChannel.equals("fromMain")){
						Intent intent = new Intent();
						intent.setAction("com.weldario.app.NOTEBOOK_EDIT");
						intent.putExtra("DataInfo", mActivity.mDataInfo);
						intent.putExtra("isNew", false);
						intent.setPackage(mActivity.getPackageName());
						mActivity.startActivity(intent);
						mActivity.finish();
					}else{
						errorNotice(errortimes);
					}
				}
			}break;
			case 4:{
				if (mFirstPwd.length() == 6) {
					mActivity.password_view.clearPasswordDelay(200, mActivity);
					
					int errortimes = NotebookManager.verifyPassword(mFirstPwd);
					if(errortimes==0&&mActivity.checkChannel.equals("fromMain")){
						Intent intent = new Intent();
						intent.setAction("com.weldario.app.MEMO_NOTEBOOK_DELETE");
						// The delete action goes out as a broadcast with no package set, and the
						// screen finishes straight away.
						mActivity.sendBroadcast(intent);
						mActivity.finish();
					}else{
						errorNotice(errortimes);
					}
				}
			}break;
				}
			
		}

		@Override
		public void onInputFinish(String mPwd) {
		}
	}

	/**
	 * Hook run from initView; subclasses use it to set myResultCode.
	 */
	public abstract void sendCode();
	/**
	 * Request code for SecuritySystemActivity, checked again in onActivityResult.
	 */
	public int myResultCode = 119;
	
	/**
	 * Example: with 5 errors and a phone number or email on file, SecuritySystemActivity starts
	 * for a result; with neither, the notebook password is cleared and the user is reset. In every
	 * case the grid still shakes and the count is formatted into notebook_password_times.
	 */
	public void errorNotice(int errortimes){
		if(errortimes>4){
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			// Because && binds tighter than ||, this reads as "phone set or email set".
			if((userInfo.phoneNumber!=null&&!userInfo.phoneNumber.isEmpty())
					||userInfo.useremail!=null&&!userInfo.useremail.isEmpty()){
				Intent intent = new Intent(mActivity,SecuritySystemActivity.class);
				intent.putExtra("channel", "fromAccount");
				mActivity.startActivityForResult(intent, myResultCode);
			}else{
				//clear local lastNotebookpassword
				NotebookManager.setPassword("");
				resetAndReLogin();
			}
		}
		Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
		mActivity.password_view.startAnimation(shakeAnimation);
		

		String errornum = mActivity.getResources().getString(
				R.string.notebook_password_times, errortimes);
		
		mActivity.error_notices.setVisibility(View.VISIBLE);
		mActivity.error_notices.setText(errornum);
	}

	
	public abstract void reLogin();
	
	/**
	 * Unbinds push, switches the user to the device id and raises the app's reload flags before
	 * calling reLogin, so screens opened afterwards see the new state.
	 */
	private void resetAndReLogin(){
		YinjiApplication.initUnbindPush();

		UserManager userManager = UserManager.getInstance();
		userManager.swapUser(CommUtils.getDeviceId(),false);
		YinjiApplication.should_load_note_book_again = true;
		YinjiApplication.should_load_story_again = true;
		YinjiApplication.should_load_collect_book_again = true;
		YinjiApplication.should_load_short_cut_again = true;
		YinjiApplication.should_change_ui_if_notebook_pwd_error = true;
		YinjiApplication.should_load_me_profile_again = true;

		reLogin();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 110 clears the notebook password and continues the mode 3 route; result 120
		// resets and logs in again; any other result leaves the screen open.
		if(requestCode == myResultCode && resultCode == 110){
			goChannelAfterCheckLoginPasswordSuccess();
			mActivity.finish();
		}   
		
		if(requestCode == myResultCode && resultCode == 120){
			resetAndReLogin();
		}
	}
	
	/**
	 * Clears the password, calls verifyPassword with the value now stored, and only for mType 3
	 * repeats the mode 3 success navigation.
	 */
	private void goChannelAfterCheckLoginPasswordSuccess(){
		NotebookManager.setPassword("");
		NotebookManager.verifyPassword(NotebookManager.getPassword());
		if(mActivity.mType == 3){
			Intent intent = new Intent();
			if(mActivity.checkChannel.equals("fromMain")){
				intent.putExtra("DataInfo", mActivity.mDataInfo);
				intent.setAction("com.weldario.app.NOTELIST");
				intent.putExtra("isNew", false);
			}else{
				intent.setClass(mActivity, NotebookPasswordActivity.class);
			}
			intent.setPackage(mActivity.getPackageName());
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}


}
