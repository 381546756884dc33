/*
 * Shows a dialog from a layout resource with a custom window animation and a transparent window
 * background, dismissible by touching outside.
 */
package com.weldario.app.unit.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.weldario.app.unit.R;

public class MyDialog extends Dialog{
	private Window window = null;

	public MyDialog(Context context) {
		super(context);
	}

	public void showDialog(int layoutResID, int width, int height) {
		// The content is set before windowDeploy and show, so the window is configured before it
		// appears.
		setContentView(layoutResID);
		windowDeploy(width, height);
		// 设置触摸对话框以外的地方取消对话框
		setCanceledOnTouchOutside(true);
		show();
	}

	public void windowDeploy(int width, int height) {
		window = getWindow(); // 得到对话框窗口
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(R.color.transparent);
	}
}
