/*
 * Base activity that forwards lifecycle callbacks, view clicks, activity results, key presses and
 * main-thread messages to one primary controller and a list of extra controllers, skipping null
 * entries. Messages posted through sendMainHandlerMessage reach processMainHandleMessage. That
 * method first shows or closes the loading dialog, then passes the message to every controller.
 * Each time the window gains focus, the activity reads the clipboard. If the text holds an http
 * link whose MD5 differs from the stored one, it loads a collect-url helper by reflection to offer
 * saving the link. It also adds or removes a night-mode overlay registered in CommUtils, and won't
 * add a second one while one is registered.
 */
package com.weldario.mark.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.weldario.mark.common.R;
import com.weldario.mark.common.ui.LoadingDialog;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Primary controller. It gets each forwarded callback before the extra controllers, except key
	 * presses, where it is asked last.
	 */
	public BaseController baseController;
	/**
	 * Extra controllers, called in list order. Null entries are skipped in every loop.
	 */
	public List<BaseController> otherControllers = new ArrayList<BaseController>(3);
	/**
	 * Static reference to the activity that most recently ran onCreate or offered a clipboard
	 * link. onDestroy clears it only if it still points at the activity being destroyed.
	 */
	public static Activity instance = null;
	protected LoadingDialog loadingDialog;
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so messages are handled on the main looper.
	 */
	public Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processMainHandleMessage(msg);
		}
	};

	private ClipboardManager mClipManager;
	private String mCollUrl;
	private boolean nightModeEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before a content view is set, so subclasses must
        // call super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog = new LoadingDialog(this);
		// Passes the concrete subclass's simple name, not BaseFragmentActivity, to the logger.
		CommLog.initLogger(this.getClass().getSimpleName());

		mClipManager = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
		instance = this;

		// 初始化夜间模式
		if (CommUtils.getPreferenceBoolean("night_mode", false)) {
			changeToNight();
		}
	}

	/**
	 * Unlike sendMainHandlerMessage, which reads the field directly, this rebuilds the handler if
	 * the public field was set to null.
	 */
	public Handler getMainHandler() {
		if (null == mainHandler) {
			initMainHandler();
		}
		return mainHandler;
	}
	private void initMainHandler() {
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				processMainHandleMessage(msg);
			}
		};
	}

	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * Lets code on any thread reach processMainHandleMessage on the main thread. For
	 * LoadingDialog.MSG_SHOW, param must be a String or null, because it is cast to String for the
	 * dialog text.
	 */
	public void sendMainHandlerMessage(int msgID, Object param) {
		Message msg = mainHandler.obtainMessage();
		msg.what = msgID;
		msg.obj = param;
		mainHandler.sendMessage(msg);
	}



	/**
	 * The loading dialog is handled first. Controllers still receive MSG_SHOW and MSG_CLOSE, and
	 * every other message id is only forwarded.
	 */
	public void processMainHandleMessage(Message msg) {
		switch (msg.what) {
			case LoadingDialog.MSG_SHOW:
				if(loadingDialog != null){
					loadingDialog.show((String) msg.obj);
				}
				break;

			case LoadingDialog.MSG_CLOSE:
				if(loadingDialog != null){
					loadingDialog.dissmis();
				}
				break;
		}
		CommLog.d("basefragact processMainHandleMessage  msg.what:" + msg.what);
		if (baseController != null)
			baseController.processMainHandleMessage(msg);
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.processMainHandleMessage(msg);
		}
	}

	protected void processException(final IOException e) {
		final boolean isTimeout = e instanceof SocketTimeoutException;
		e.printStackTrace();
	}

	/**
	 * Shared click target. It forwards to the primary controller, then to each extra controller.
	 */
	public void onViewClick(View v) {
		if (baseController != null)
			baseController.onViewClick(v);
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onViewClick(v);
		}
	}

	public void startDataActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	public void startDataActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * The result comes back through onActivityResult, which forwards it to all controllers.
	 */
	public void startDataActivityForResult(Class c, int requestCode) {
		Intent intent = new Intent(this, c);
		super.startActivityForResult(intent, requestCode);
	}

	public void finishDataActivity() {
		this.finish();
	}
	
	/**
	 * Finishes an activity this one started with that request code, not this activity itself.
	 */
	public void finishDataActivity(int requestCode) {
		this.finishActivity(requestCode);
	}

	@SuppressLint("ShowToast")
	public void toast(String str) {
		// Uses the application context, so the toast holds no reference to this activity.
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("ShowToast")
	public void toast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (baseController != null)
			baseController.onActivityResult(requestCode, resultCode, result);
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onActivityResult(requestCode, resultCode, result);
		}
	}

	/**
	 * Each lifecycle override calls super first, then the primary controller, then each extra
	 * controller in list order.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (baseController != null)
			baseController.onStart();
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (baseController != null)
			baseController.onResume();
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (baseController != null)
			baseController.onPause();
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (baseController != null)
			baseController.onStop();
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onStop();
		}
	}

	/**
	 * Extra controllers are asked before the primary one. The first that returns false ends the
	 * call with false, and super.onKeyDown is skipped. Super runs only when every non-null
	 * controller returns true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (BaseController controller : otherControllers) {
			if (controller != null && !controller.onKeyDown(keyCode, event)) {
				return false;
			}
		}

		if (baseController != null && !baseController.onKeyDown(keyCode, event)) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		boolean isNightModel = CommUtils.getPreferenceBoolean("night_mode", false);
		super.onDestroy();
		// Clears the static reference only if no newer activity has replaced it.
		if (instance == this)
			instance = null;
		if (baseController != null)
			baseController.onDestroy();
		for (BaseController controller : otherControllers) {
			if (controller != null)
				controller.onDestroy();
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs the clipboard check every time the window regains focus, for example when the user
		// returns after copying a link elsewhere.
		if(hasFocus){
			//没有将剪贴板链接添加收藏功能的收藏不开启这项功能
			if (judgeForFavorite())
				checkLinkCollection();
		}
	}

	public void checkLinkCollection(){
		try{
			// Skips the check when there is no network. Only the first clip item is read.
			if(mClipManager != null && mClipManager.hasPrimaryClip()) {
				if (!CommUtils.isNetAvailable(BaseFragmentActivity.this))
					return;
				ClipData.Item clipItem = mClipManager.getPrimaryClip().getItemAt(0);
				CharSequence link = clipItem.getText();
				if(clipItem != null && link != null){
					String linkString = link.toString().trim();
					if(linkString.equals(""))
						return;
					int start = linkString.lastIndexOf("http");
					if(start != -1){
						String noteStr = linkString.substring(0, start);
						String urlStr = linkString;
						// If the whole text is not a URL, separateUrl extracts one from it.
						if(!CommUtils.isUrl(linkString)){
							urlStr = CommUtils.separateUrl(linkString);
						}
						String collUrlMD5 = CommUtils.getPreference("spCollectUrlMD5");
						// A link whose MD5 matches the spCollectUrlMD5 preference is not offered
						// again.
						if(collUrlMD5 == null || !collUrlMD5.equals(CommUtils.md5(urlStr))){

							// The dialog appears only when the text before the link is under 1024
							// characters and the extracted string passes isUrl.
							if(noteStr.length()<1024){
								if (CommUtils.isUrl(urlStr)) {
									instance = this;
									mCollUrl = urlStr;
									showCollectUrlDialog(urlStr);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCollectUrlDialog(String url) {
		try {
			// Loads the helper by class name at run time, so there is no compile-time dependency
			// on it. The class needs a public constructor taking BaseFragmentActivity and a
			// declared initCollect(String). Any failure, including a missing class, is only
			// printed.
			Class<?> collectUrlUtils = Class.forName("com.weldario.mark.app.compoment.CollectUrlUtils");
			Constructor<?> constructor = collectUrlUtils.getConstructor(BaseFragmentActivity.class);
			// This local variable shadows the static instance field, which stays untouched here.
			Object instance = constructor.newInstance(this);
			Method method = collectUrlUtils.getDeclaredMethod("initCollect", String.class);
			method.invoke(instance, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private WindowManager.LayoutParams nightViewParams;
	public void changeToNight(){
		try {
			if(CommUtils.getIsAddedView() != null){
				return;
			}

			// TYPE_TOAST window that is neither focusable nor touchable. The coloured mask tints
			// the screen while touches pass through to the windows below.
			nightViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSPARENT);
			// Built on the application context, so the mask keeps no activity alive.
			View v = new View(getApplicationContext());
			v.setBackgroundResource(R.color.night_color_masking);
			try{
				getWindowManager().addView(v, nightViewParams);
			}catch (Exception e){
				CommUtils.setIsAddedView(v);
			}
			CommUtils.setIsAddedView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless a mask view is registered. Any activity's window manager removes it.
	 */
	public void changeToDay(){
		try {
			if(CommUtils.getIsAddedView() == null){
				return;
			}
			// removeViewImmediate detaches the view synchronously before the registration is
			// cleared.
			getWindowManager().removeViewImmediate(CommUtils.getIsAddedView());
			CommUtils.setIsAddedView(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the package name contains "mark" anywhere. lastIndexOf serves only as a
	 * contains test.
	 */
	private boolean judgeForFavorite() {
		boolean isFavorite = false;
		String pkName = getApplication().getPackageName();
		int pindex = pkName.lastIndexOf("mark");
		if (pindex != -1)
			isFavorite = true;
		return isFavorite;
	}
}
