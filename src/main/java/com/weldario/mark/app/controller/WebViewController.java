/*
 * Controls a web page screen. Its save button adds the current URL to favorites: a progress dialog
 * is shown, and the callback result goes to the main handler as message 1 (success) or -1
 * (failure). The handler swaps the progress dialog for a result dialog, and confirming that dialog
 * closes the screen.
 */
package com.weldario.mark.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.FavoriteManager;

public class WebViewController extends BaseController {

	private WebViewActivity mActivity;
	/**
	 * Holds the progress dialog, and later the result dialog. dialogDismiss closes whichever one
	 * was assigned last.
	 */
	private AlertDialog dialog;
	
	public WebViewController(WebViewActivity act) {
		super(act);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {
		// Uses mActivity, so initView must run before this method.
		mActivity.tv_save.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		mActivity = (WebViewActivity) currFragAct;
		// The save button is shown only for the "CommonShare" channel.
		if(mActivity.channel.equals("CommonShare")){
			mActivity.tv_save.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_save:
				//收藏分享网页
				dialog = new ProgressDialog(mActivity);
				dialog.setTitle(mActivity.getResources().getString(R.string.collecting));
				dialog.show();
				FavoriteManager.addFavorite(mActivity.webview_container.getUrl(), "", new ICallBack() {
					@Override
					public void onSuccess(Object... objects) {
						// The first callback argument goes along as msg.obj.
						// processMainHandleMessage shows the result dialog without reading it.
						sendMainHandlerMessage(1,objects[0]);
					}

					@Override
					public void onFailed(Object... objects) {
						sendMainHandlerMessage(-1,objects[0]);
					}
				});
				break;
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what){
			case 1:
				dialogDismiss();
				showAlertDialog(mActivity, R.string.favorite_dialog_title_success, R.string.favorite_dialog_body);
				break;
			case -1:
				dialogDismiss();
				showAlertDialog(mActivity, R.string.favorite_dialog_title_failed, R.string.favorite_dialog_body_failed);
				break;
		}
	}

	/**
	 * 收藏蚁记云笔记分享的网页，弹窗提示窗
	 * @param context
	 */
	private void showAlertDialog(Context context, int title, int body) {
		View decorView = View.inflate(context,R.layout.dialog_favorite_notice,null);
		initDialogView(decorView,title,body);
		try {
			// Replaces the progress dialog in the field, so the confirm button dismisses this
			// dialog. If the window token is gone, show() throws BadTokenException and no dialog
			// appears.
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);// 设置阻止点击dialog周边导致dialog消失
			dialog.show();
			dialog.getWindow().setContentView(decorView);
		} catch (WindowManager.BadTokenException e) {
			return;
		}
	}

	private void initDialogView(View decorView, int title, int body) {
		TextView tv_confirm = (TextView) decorView.findViewById(R.id.tv_dialog_footer);
		TextView tv_body = (TextView) decorView.findViewById(R.id.tv_dialog_body);
		TextView tv_title = (TextView) decorView.findViewById(R.id.tv_dialog_title);
		tv_title.setText(title);
		tv_body.setText(body);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming closes the screen after success and after failure alike.
				dialogDismiss();
				mActivity.finish();
			}
		});
	}

	private void dialogDismiss() {
		// Any exception thrown while dismissing is swallowed.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

}
