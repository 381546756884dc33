/*
 * Login screen of LoginRegisterActivity, built as a view whose widgets are bound into public
 * fields so that LoginFragmentController, created with the activity, this fragment and the view,
 * can drive them. onCreate must run first: it casts the host activity and loads the saved account
 * list, and onViewCreated uses the first account to prefill the username. checkUserName and
 * checkPassword share tv_msg_notices, show one error at a time there, and store their verdicts in
 * isUserNameOk and isPwdOk. The fragment also toggles password visibility, shows and hides an
 * indeterminate progress dialog, and finds saved accounts by substring.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.AccountsView;
import com.weldario.app.unit.controller.LoginFragmentController;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommUtils;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment {

	private static final int AUTHORIZE_QQ = 102 ;
	private static final int AUTHORIZE_WB = 103 ;

	/**
	 * Set in onCreate by a cast, so any host that is not a LoginRegisterActivity throws
	 * ClassCastException there.
	 */
	private LoginRegisterActivity activity;

	public RelativeLayout rl_username_login;
	public RelativeLayout rl_pwd_login;
	public ImageView iv_more_account;
	public ImageView iv_erase_username;
	public ImageView iv_pwd_eye;
	public ImageView iv_password_erase;
	public EditText et_username;
	public EditText et_pwd;
	/*提示信息*/
	public TextView tv_msg_notices;

	/**
	 * Saved accounts read from AccountsView in onCreate. Entry 0 prefills the username, and
	 * regexMatchAccountList searches the whole list.
	 */
	public ArrayList<String> accountList;
	public AccountsView mPopWindow;

	public TextView tv_yin_ji;
	public LinearLayout ll_content_parent;
	public RelativeLayout base_content;

	public ImageView iv_logo_frg_login;

	public CheckBox check_box;
	public TextView tv_privacy;
	public TextView tv_forget_pwd;
	/*登录*/
	public TextView tv_login;
	public ImageView login_wx;
	public ImageView login_qq;
	public ImageView login_wb;
	public RelativeLayout rl_login_qq;
	public RelativeLayout rl_login_wx;
	public RelativeLayout rl_login_wb;
	public LinearLayout layout_other_platform;

	/**
	 * Verdicts of the last checkUserName and checkPassword calls. Only those methods write them.
	 */
	private boolean isUserNameOk;
	private boolean isPwdOk;

	/**
	 * False while the password is masked. changePwdEyesMode applies the opposite mode and then
	 * flips this flag.
	 */
	private boolean eyesMode = false;
	public AlertDialog mOAuthAttentionDialog;
	public TextView mTokenText;

	/**
	 * Progress dialog opened by showLoadingDialog. dismissLoadingDialog sets it back to null, but
	 * only if the dialog was still showing.
	 */
	public MaterialDialog materialDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LoginRegisterActivity) getActivity();

		this.accountList = AccountsView.getAccountList();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent and not attached. The fragment machinery adds the returned view
		// itself.
		return inflater.inflate(R.layout.frg_login_unit, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		base_content=(RelativeLayout) view.findViewById(R.id.base_content);
		tv_login = (TextView) view.findViewById(R.id.tv_login);

		tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_forget_pwd.getPaint().setAntiAlias(true);

		tv_privacy = (TextView) view.findViewById(R.id.tv_privacy);

		this.rl_username_login = (RelativeLayout)view.findViewById(R.id.rl_username_login);
		this.rl_pwd_login =  (RelativeLayout)view.findViewById(R.id.rl_pwd_login);

		iv_more_account = (ImageView) view.findViewById(R.id.iv_more_account);

		iv_erase_username = (ImageView) view.findViewById(R.id.iv_erase_username);
		iv_pwd_eye = (ImageView) view.findViewById(R.id.iv_pwd_eye);
		iv_password_erase = (ImageView) view.findViewById(R.id.iv_password_erase);

		et_username = (EditText) view.findViewById(R.id.et_username);

		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		// While the password field has focus, its hint is blanked and the erase icon is shown. On
		// blur, the hint comes back from resources and the icon is hidden but keeps its space
		// (INVISIBLE).
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//获得焦点时
					et_pwd.setHint("");
					iv_password_erase.setVisibility(ImageView.VISIBLE);
				} else {//失去焦点
					String text = getResources().getString(R.string.password_hint);
					et_pwd.setHint(text);
					iv_password_erase.setVisibility(ImageView.INVISIBLE);
				}
			}
		});

		//有保存的账号时填入第一个
		if(accountList!=null && accountList.size()>0){
			et_username.setText(accountList.get(0));
		}
		//editext输入监听
		et_username.addTextChangedListener(new UserNameInputListener());

		// The first branch sets the erase icon by emptiness, then losing focus hides it anyway. So
		// the icon stays visible only for a focused, non-empty field. Example: text "abc" on blur
		// goes VISIBLE, then GONE.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String username = et_username.getText().toString();
				if(username.isEmpty()){
					iv_erase_username.setVisibility(ImageView.GONE);
					rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
				}else{
					iv_erase_username.setVisibility(ImageView.VISIBLE);
				}

				if (!hasFocus) {//失去焦点
					iv_erase_username.setVisibility(ImageView.GONE);
					String text = getResources().getString(R.string.account_hint);
					et_username.setHint(text);
				} else {
					//获得焦点时
					String text = "";
					et_username.setHint(text);
				}
			}
		});

		this.tv_msg_notices = (TextView) view.findViewById(R.id.tv_msg_notices);

		this.tv_yin_ji = (TextView) view.findViewById(R.id.tv_yin_ji);

		ll_content_parent = (LinearLayout) view.findViewById(R.id.ll_content_parent);
		iv_logo_frg_login = (ImageView) view.findViewById(R.id.iv_logo_frg_login);

		this.check_box = (CheckBox) view.findViewById(R.id.check_box);

		this.login_wx = (ImageView) view.findViewById(R.id.login_wx);
		this.login_qq = (ImageView) view.findViewById(R.id.login_qq);
		this.login_wb = (ImageView) view.findViewById(R.id.login_wb);
		this.mTokenText = (TextView) view.findViewById(R.id.tv_sina_token);

		rl_login_wx = (RelativeLayout) view.findViewById(R.id.rl_login_wx);
		rl_login_qq = (RelativeLayout) view.findViewById(R.id.rl_login_qq);
		rl_login_wb = (RelativeLayout) view.findViewById(R.id.rl_login_wb);

		layout_other_platform = (LinearLayout) view.findViewById(R.id.layout_other_platform);

		// The main controller is stored in baseController, which BaseFragment declares. The
		// reflective lookup below can add a second controller.
		baseController = new LoginFragmentController(activity, this, view);
		// Builds the class name from the app's package. For package "a.b" it loads
		// "a.b.controller.LoginFragmentController" and calls its (LoginRegisterActivity,
		// LoginFragment, View) constructor. The result goes into otherControllers. If the class is
		// absent, the constructor is missing or the cast fails, the exception is printed and
		// swallowed, and the screen keeps only the main controller.
		String packageName = activity.getPackageName();
		if (!packageName.equals("")) {
			try {
				Class<?> subContext = Class.forName(packageName + "." + "controller.LoginFragmentController");
				Class<?> forName = subContext;
				Class<?>[] params = new Class[3];
				params[0] = LoginRegisterActivity.class;
				params[1] = LoginFragment.class;
				params[2] = View.class;
				Object obj = forName.getConstructor(params).newInstance(activity, this, view);
				BaseController controller = (BaseController) obj;
				otherControllers.add(controller);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the erase icon in step with typing. Only afterTextChanged acts, and it reads
	 * et_username directly rather than the passed Editable.
	 */
	class UserNameInputListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputContent = et_username.getText().toString();
			if(inputContent.isEmpty()){
				iv_erase_username.setVisibility(ImageView.GONE);
				rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
			}else{
				iv_erase_username.setVisibility(ImageView.VISIBLE);
			}
		}
	}

	/**
	 * usage 检测用户名是否为空或者合法
	 * */
	public boolean checkUserName() {

		// Trimmed first, so input of only spaces counts as empty. The notice is made visible
		// before the checks and hidden again only when the name passes.
		String userName = et_username.getText().toString().trim();
		tv_msg_notices.setVisibility(View.VISIBLE);
		if (userName.isEmpty()) {
			tv_msg_notices.setText(R.string.username_can_not_be_null);
			isUserNameOk = false;
			rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
		}else{
			iv_erase_username.setVisibility(ImageView.VISIBLE);

			// When CommUtils.isHasChar reports true, the name is rejected and the field gets the
			// red error border. An empty name keeps the default blue border.
			if (CommUtils.isHasChar(userName)) {
				tv_msg_notices.setText(R.string.username_can_not_include_ch_char);
				isUserNameOk = false;
				rl_username_login.setBackgroundResource(R.drawable.shape_corner_red_error);
			} else {
				tv_msg_notices.setText("");
				tv_msg_notices.setVisibility(View.GONE);
				isUserNameOk = true;
				rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
			}
		}
		return isUserNameOk;
	}

	/**
	 * usage 验证密码输入
	 * */
	public boolean checkPassword() {

		// Checks run in order: empty, then CommUtils.isHasChar, then length. Only the first
		// failure is reported. Length is counted after trimming, so "  abcde  " has 5 characters
		// and fails.
		String pwd = et_pwd.getText().toString().trim();
		tv_msg_notices.setVisibility(View.VISIBLE);
		if (pwd.isEmpty()) {
			tv_msg_notices.setText(getResources().getString(R.string.password_can_not_be_null));
			isPwdOk = false;
			rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
		} else {
			if(CommUtils.isHasChar(pwd)){
				tv_msg_notices.setText(getResources().getString(R.string.password_can_not_include_ch_char));
				isPwdOk = false;
				rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_red_error);
			}else if(pwd.length() < 6 || pwd.length() > 32){
				tv_msg_notices.setText(getResources().getString(R.string.password_length_limit));
				isPwdOk = false;
				rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_red_error);
			}else{
				isPwdOk = true;
				rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_blue_default);

				tv_msg_notices.setText("");
				tv_msg_notices.setVisibility(View.GONE);
			}
		}
		return isPwdOk;
	}

	/**
	 * 切换眼睛模式
	 * */
	public void changePwdEyesMode(){
		// eyesMode is still the old state here. True means the text is currently shown, so this
		// branch masks it.
		if(eyesMode){  //切换为隐藏
			iv_pwd_eye.setImageResource(R.mipmap.btn_password_hidden);
			et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{//切换为显示
			iv_pwd_eye.setImageResource(R.mipmap.btn_password_display);
			et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Keeps the cursor at the end of the text after the input type changes.
		et_pwd.setSelection(et_pwd.getText().length());
		eyesMode = !eyesMode;

	}

	@Override
	public void onSelected() {

	}

	@Override
	public void refresh() {

	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 根据已安装的客户端，渲染第三方登录入口
	 * */
	private void renderView() {
		// Hides rl_login_qq and rl_login_wx when the matching client is not installed. The whole
		// layout_other_platform row goes only when both are missing, and rl_login_wb is never
		// touched here.
		boolean qqClientAvailable = CommUtils.isQQClientAvailable(activity);
		boolean weixinAvilible = CommUtils.isWeixinAvilible(activity);

		if(!qqClientAvailable){
			rl_login_qq.setVisibility(View.GONE);
		}

		if(!weixinAvilible){
			rl_login_wx.setVisibility(View.GONE);
		}

		if(!qqClientAvailable && !weixinAvilible){
			layout_other_platform.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the progress dialog when the fragment pauses, so it does not stay over a screen
		// that is no longer in front.
		dismissLoadingDialog();
	}

	/**
	 *显示进度圈
	 */
	public void showLoadingDialog(int resId){
		// progress(true, 0) gives an indeterminate spinner. The message is looked up from resId,
		// and the dialog is kept so dismissLoadingDialog can close it.
		materialDialog = new MaterialDialog.Builder(activity)
		.title(R.string.please_wait_a_moment)
		.content(activity.getResources().getString(resId))
		.progress(true, 0).show();
	}

	/**
	 *取消进度圈
	 */
	public void dismissLoadingDialog() {
		if (materialDialog != null && materialDialog.isShowing()) {
			materialDialog.dismiss();
			materialDialog = null;
		}
	}

	/**
	 * usage 根据输入匹配账号，返回第一个包含输入内容的账号位置
	 * */
	public ArrayList<Integer> regexMatchAccountList(String regexStr) {
		// The match is a plain substring test (indexOf), not a regular expression. The list
		// returned holds at most one index, the first match. Example: accounts ["bob", "alice"]
		// and input "li" give [1]. No match, or a null or empty account list, gives an empty list.
		ArrayList<Integer> posList = new ArrayList<Integer>();
		if(accountList!=null && accountList.size()>0){
			for(int i=0;i<accountList.size();i++){
				String account = accountList.get(i);
				if(account.indexOf(regexStr)!=-1){
					posList.add(i);
					return posList;
				}
			}
		}
		return posList;
	}

}
