/*
 * Lets the signed-in user change their password. onCreate loads the profile on a thread and posts
 * it to the main handler, which fills the avatar and name header. Submit validates the fields,
 * shows a progress dialog and sends md5 hashes of the old and new passwords through
 * UserManager.modifyPassword. The callbacks post success or failure back to the handler, which
 * closes the dialog and then either finishes the screen or shows the error.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 修改密码Activity
 */
public class ModifyPwdActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Passwords shorter than this are rejected; for example, 4 characters fails and 5 passes.
	 */
	public static final int MIN_LENGTH_PASSWD = 5;

	private EditText et_origin_pwd, et_new_pwd, et_confirm;
	private TextView tv_user_name_head;
	private ImageView iv_user_head;
	private DataInfo mDataInfo;
	private MaterialDialog mDialog;

	/**
	 * Main-handler message codes used only within this screen.
	 */
	private static final int MODIFY_SUCCESS = 72;
	private static final int MODIFY_FAILED = 73;
	private static final int GET_USER_INFO_OK = 74;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_password);
		initView();
		// The profile lookup runs off the main thread. Its result arrives as GET_USER_INFO_OK, so
		// initData runs on the main thread.
		new Thread(){
			@Override
			public void run() {
				DataInfo dataInfo = ProfileManager.getProfile(UserManager
						.getInstance().getUserInfo().username);
				sendMainHandlerMessage(GET_USER_INFO_OK, dataInfo);
			}
		}.start();
	}

	/**
	 * Needs mDataInfo, which is set only by GET_USER_INFO_OK. The head image path is used only if
	 * it names an existing regular file; otherwise the default face is shown.
	 */
	private void initData() {
		if(mDataInfo.metaDataProfileInfo.headImg!=null){
			File file = new File(mDataInfo.metaDataProfileInfo.headImg);
			if(file.isFile()){
				ImageLoader.getInstance().displayImage(
						"file://" + mDataInfo.metaDataProfileInfo.headImg,
						iv_user_head,
						AppApplication.getInstance().getHeadOptions());
			}else{
				iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
			}
		}else{
			iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
		}
		tv_user_name_head.setText(UserManager.getInstance().getUserInfo().username);
		mDataInfo.metaDataProfileInfo.userName = UserManager.getInstance()
				.getUserInfo().username;
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		et_origin_pwd = (EditText) findViewById(R.id.et_origin_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		
		iv_user_head = (ImageView)findViewById(R.id.iv_user_head);
		tv_user_name_head = (TextView)findViewById(R.id.tv_user_name_head);
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case MODIFY_SUCCESS:
			dismissLoadingDialog();
			toast("修改成功！");
			finish();
			break;
		case MODIFY_FAILED:
			dismissLoadingDialog();
			toast("修改失败！" + msg.obj);
			break;
		case GET_USER_INFO_OK:
			mDataInfo = (DataInfo) msg.obj;
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			if (checkInput())
				// 修改密码
				doModify();
			break;
		default:
			break;
		}

	}

	private boolean checkInput() {
		// The length and same-as-old checks use lowercased copies, so old "Abcde" and new "abcde"
		// count as equal. The confirm match below compares the raw text.
		String originPwd = et_origin_pwd.getText().toString().toLowerCase();
		String new_pwd = et_new_pwd.getText().toString().toLowerCase();
		String confirm = et_confirm.getText().toString().toLowerCase();
		// The checks run in order and only the first failure is toasted; the result is true only
		// when all of them pass.
		boolean flag = false;
		/**
		 * 大小写一致
		 * */
		if (originPwd.length() < MIN_LENGTH_PASSWD) {
			toast("旧密码长度不够");
		} else if (new_pwd.length() < MIN_LENGTH_PASSWD) {
			toast("新密码长度不够");
		} else if (!et_confirm.getText().toString().equals(et_new_pwd.getText().toString())) {
			toast("两次输入的新密码不一致");
		} else if (originPwd.equals(new_pwd)) {
			toast("新密码不能和旧密码一致");
		} else {
			flag = true;
		}
		return flag;
	}

	private void doModify() {
		showLoadingDialog();
		// The raw, non-lowercased text is what gets hashed.
		String originPwd = et_origin_pwd.getText().toString();
		String newPwd = et_new_pwd.getText().toString();
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// Sets the hashes on the UserInfo from getUserInfo before it is sent.
		userInfo.password = CommUtils.md5(originPwd);
		userInfo.newPassword = CommUtils.md5(newPwd);
		// Both callbacks forward their first argument through the main handler, where the dialog
		// is dismissed; on failure it is appended to the toast.
		UserManager.modifyPassword(userInfo, new ICallBack() {
			@Override
			public void onSuccess(Object... obj) {
				sendMainHandlerMessage(MODIFY_SUCCESS, obj[0]);
			}

			@Override
			public void onFailed(Object... obj) {
				sendMainHandlerMessage(MODIFY_FAILED, obj[0]);
			}
		});
	}

	private void showLoadingDialog() {
		mDialog = new MaterialDialog.Builder(this).title("请稍后")
				.content("正在处理....").progress(true, 0).show();
	}

	private void dismissLoadingDialog() {
		// Nulled after dismissal so that repeated calls do nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
