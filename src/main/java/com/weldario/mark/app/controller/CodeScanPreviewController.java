/*
 * Drives the scan-preview screen. The title bar gets save and cancel buttons, and save shows a
 * progress dialog while FavoriteManager.addFavorite stores the web view's current URL. The
 * callbacks post code 1 or -1, which processMainHandleMessage turns into a result dialog whose
 * footer finishes the activity. One dialog field holds first the progress dialog and then the
 * result dialog, so each is dismissed before it is replaced.
 */
package com.weldario.mark.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CodeScanPreviewActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.FavoriteManager;

public class CodeScanPreviewController extends BaseController {

	/** 父模块对象 */
	private CodeScanPreviewActivity mActivity;
	/**
	 * Shared by the progress and result dialogs, so dialogDismiss acts on whichever was assigned
	 * last.
	 */
	private AlertDialog dialog;

	public CodeScanPreviewController(CodeScanPreviewActivity currAct) {
		super(currAct);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel :
				mActivity.onBackPressed();
				break;
			case R.id.tv_save :
				dialog = new ProgressDialog(mActivity);
				// Back can cancel the progress dialog but an outside touch cannot. Cancelling it
				// does not stop the add request.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(mActivity.getResources().getString(R.string.collecting));
				dialog.show();
				FavoriteManager.addFavorite(mActivity.webview_container.getUrl(), "", new ICallBack() {

					@Override
					public void onSuccess(Object... params) {
						// Code 1 means success and -1 failure; both carry the first callback
						// parameter, which processMainHandleMessage does not read.
						sendMainHandlerMessage(1, params[0]);
					}

					@Override
					public void onFailed(Object... params) {
						sendMainHandlerMessage(-1, params[0]);
					}
				});
				break;
			default :
				break;
		}
	}

	@Override
	protected void initView() {
		// mActivity is assigned here, not in the constructor, so onClick and
		// processMainHandleMessage depend on initView having run first.
		mActivity = (CodeScanPreviewActivity) currAct;
		mActivity.tv_title.setText(R.string.title_favorite_preview);
		mActivity.tv_save.setVisibility(View.VISIBLE);
		mActivity.tv_cancel.setVisibility(View.VISIBLE);
		mActivity.iv_back.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {
		mActivity.tv_save.setOnClickListener(this);
		mActivity.tv_cancel.setOnClickListener(this);
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case -1 :// 添加失败
				// The progress dialog is dismissed before showAlertDialog reassigns the field;
				// otherwise it would stay on screen with no reference left to close it.
				dialogDismiss();
				showAlertDialog(mActivity, R.string.favorite_dialog_title_failed, R.string.favorite_dialog_body_failed);
				break;
			case 1 :// 添加成功
				dialogDismiss();
				showAlertDialog(mActivity, R.string.favorite_dialog_title_success, R.string.favorite_dialog_body);
				break;
		}
	}
	private void showAlertDialog(Context context, int title, int body) {
		View dialogView = View.inflate(context, R.layout.dialog_favorite_notice, null);
		initDialogView(dialogView, title, body);
		try {
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.show();
			// A BadTokenException is swallowed, so if the window cannot be shown no result dialog
			// appears and the activity stays open.
			dialog.getWindow().setContentView(dialogView);
		} catch (WindowManager.BadTokenException e) {
		}
	}

	private void initDialogView(View dialogView, int title, int body) {
		TextView tv_footer = (TextView) dialogView.findViewById(R.id.tv_dialog_footer);
		TextView tv_dialog_body = (TextView) dialogView.findViewById(R.id.tv_dialog_body);
		TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText(title);
		tv_dialog_body.setText(body);
		tv_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the result dialog also finishes the activity, whether the add succeeded
				// or failed.
				dialogDismiss();
				mActivity.finish();
			}
		});

	}

	private void dialogDismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) { }
	}
}
