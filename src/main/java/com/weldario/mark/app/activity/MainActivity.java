/*
 * Hosts the home screen: it swaps any existing fragments for a fresh HomeFragment and listens for
 * ACTION_CLOSE_SYSTEM_DIALOGS until destroyed. When there is internet, it fetches an index notice
 * and shows it as a top-anchored image dialog, limited by a per-date count kept in preferences.
 * The fetch callback posts GET_DIALOG, and processMainHandleMessage turns that message into the
 * dialog. The back key runs exit(), which closes open HomeFragment states before a double-press
 * check. Activity results are routed to scanner handling or to nested fragments by the upper 16
 * bits of the request code.
 */
package com.weldario.mark.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldario.app.note.receiver.HomeKeyEventReceiver;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.app.unit.view.RatioImageView;
import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.HomeFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.List;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Message code that carries the fetched NoticeInfo from the fetch callback to
	 * processMainHandleMessage.
	 */
	private static final int GET_DIALOG = 0x458;

	private HomeFragment mainfrag;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	private HomeKeyEventReceiver mHomeKeyEventReceiver;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.main_framwork);
		YinjiApplication.isScreenShot = true;
		PluginResource.getInstance().initPluginResource(this);
		CommLog.e("mainfrag create:" + mainfrag);
		if (mainfrag == null) {
			initView();
		}

		mHomeKeyEventReceiver = new HomeKeyEventReceiver(this);
		// Unregistered in onDestroy; the receiver is built with this activity.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (CommUtils.hasInternet()) {
			getShowDesDialog();
		}
	}

	private void getShowDesDialog() {
		// onSuccess waits one second, then posts GET_DIALOG with value[0] as the message object;
		// failures are ignored, so no dialog appears.
		UserManager.getIndexNotice(getPackageName(), new ICallBack() {
			@Override
			public void onSuccess(Object... value) {
				SystemClock.sleep(1000);
				sendMainHandlerMessage(GET_DIALOG, value[0]);
			}

			@Override
			public void onFailed(Object... value) {

			}
		});
	}

	private void initView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();
		// Removes every non-null fragment the manager already holds, for example after recreation,
		// so only the new HomeFragment stays in the container.
		if (null != fragments && fragments.size() > 0) {
			for (Fragment frag : fragments) {
				if (null == frag)
					continue;
				ft.remove(frag);
			}
		}
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		mainfrag = new HomeFragment();
		ft.add(R.id.ll_main_base_fragment, mainfrag);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {

		// For back, super is not called, so exit() alone decides what happens; other keys keep the
		// default handling.
		if ((KeyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
			return false;
		} else {
			return super.onKeyDown(KeyCode, event);
		}

	}

	/**
	 * Each press handles only the first matching case. A notebook move is ended first, then an
	 * open theme-change layout is closed, and only then the two-second double-press rule applies.
	 * For example, a press at t shows the toast and stores t; a second press at t+1500 ms is
	 * within 2000 ms and sends the home intent, while a press at t+2500 ms shows the toast again.
	 */
	public void exit() {
		if (mainfrag != null && mainfrag.isNotebookMoving) {
			mainfrag.setMoveDone();
			return;
		}
		if (mainfrag != null && mainfrag.layoutMainTheme.getIsOpenChangeLayout()) {
			mainfrag.layoutMainTheme.showChangeLayout(false);
			return;
		}
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			BiscuitsToast.makeText(
					getApplicationContext(),
					getApplicationContext().getResources().getString(
							R.string.next_exit_app));
			exitTime = System.currentTimeMillis();
		} else {
			try {
				YinjiApplication.isFirstIn = true;
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			} catch (Exception e) {
				// If the home intent cannot be started, the activity finishes instead.
				finish();
			}
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_DIALOG:
			NoticeInfo info = (NoticeInfo) msg.obj;
			String value = CommUtils.getPreference("notice_request_date", "");
			// The count is reset only when a date is stored and it differs from the notice date.
			// On the first run the stored date is empty and the count defaults to 0.
			if (!TextUtils.isEmpty(value) && !value.equals(info.notice.date)) {
				CommUtils.savePreference("notice_request_num", 0);
			}
			int num = CommUtils.getPreferenceInt("notice_request_num", 0);
			// Example: with info.notice.num = 3 and a stored count of 3 for the same date, nothing
			// happens; a new date resets the count to 0, the dialog shows, and 1 is saved.
			if (num >= info.notice.num) {
				return;
			}
			// The version check gates only the dialog; the date and the incremented count are
			// saved either way.
			if (CommUtils.getVersionCode(this) > 88) {
				showDialog(info);
			}
			CommUtils.savePreference("notice_request_date", info.notice.date);
			CommUtils.savePreference("notice_request_num", ++num);
			break;
		}
	}

	private void showDialog(NoticeInfo info) {
		String img = info.notice.img;
		final String url = info.notice.url;
		dialog = new Dialog(this, R.style.ActionDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		RatioImageView iv_dialog = (RatioImageView) view
				.findViewById(R.id.iv_dialog);
		// The image is set before loadImageComplete shows the dialog.
		iv_dialog.setImageBitmap(BitmapUtils.getProperSizeBmp(img, 1));
		loadImageComplete(view, dialog);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		iv_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link opens only when user info exists and its userid differs from the device
				// id, and when the url is non-empty; otherwise a toast is shown.
				dialog.dismiss();
				UserInfo userInfo = UserManager.getInstance().getUserInfo();
				if (null != userInfo
						&& !userInfo.userid.equals(CommUtils.getDeviceId())) {
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(MainActivity.this,
								WebViewActivity.class);
						String u = url;
						// A url ending in "86" first loses "?versioncode=86". For example,
						// "…/task?versioncode=86" becomes "…/task", and then
						// "?versioncode=<current>&uid=…&account=…&type=…" is appended. The
						// username is Uri-encoded; the uid is not.
						if (url.endsWith("86")) {
							u = url.replace("?versioncode=86", "");
						}
						intent.putExtra(
								"dataUrl",
								u + "?versioncode="
										+ CommUtils.getVersionCode(MainActivity.this)
										+ "&uid=" + userInfo.userid + "&account="
										+ Uri.encode(userInfo.username) + "&type="
										+ YinjiApplication.getCurrentAppType());
						intent.putExtra("dataTitle", getResources().getString(
								R.string.task_center));
						intent.putExtra("URL_Channel", "fromTaskCenter");
						intent.setPackage(getPackageName());
						startActivity(intent);
					}
				} else {
					ToastUtil.makeText(MainActivity.this, "当前未登录，请登录后参加此活动");
				}
			}
		});
	}

	/**
	 * Clears the field only when the dialog is showing.
	 */
	private void adDialogDismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Anchors the dialog at the top with no y offset, then shows it as non-cancelable, so back or
	 * an outside touch never dismisses it; only the two click listeners in showDialog do.
	 */
	private void loadImageComplete(View view, Dialog dialog) {
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.y = 0;
		window.setAttributes(lp);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adDialogDismiss();
		if (null != mHomeKeyEventReceiver) {
			try {
				unregisterReceiver(mHomeKeyEventReceiver);
			} catch (Exception e) {
				finish();
				mHomeKeyEventReceiver = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A success result opens the preview and returns. A failure shows a toast and then falls
		// through to the fragment dispatch below.
		if (requestCode == 0x00002715 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			if (bundle.getInt("result_type") == CodeScannerActivity.RESULT_SUCCESS) {
				String param = bundle.getString("result_string");
				Intent intent = new Intent(MainActivity.this,
						CodeScanPreviewActivity.class);
				intent.putExtra("dataUrl", param);
				startActivity(intent);
				return;
			} else if (bundle.getInt("result_type") == CodeScannerActivity.RESULT_FAILED) {
				Toast.makeText(
						MainActivity.this,
						getResources().getString(
								R.string.collection_analysis_code_failure),
						Toast.LENGTH_LONG).show();
			}
		}

		CommLog.d("main act", "Activity result fragment");
		FragmentManager fm = getSupportFragmentManager();

		// Nested fragments use this high order bit as well...
		int index = (requestCode >> 16);
		if (index != 0) {
			index--;
			if (fm.getFragments() == null || index < 0
					|| index >= fm.getFragments().size()) {
				CommLog.d("main act",
						"Activity result fragment index out of range: 0x"
								+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag = fm.getFragments().get(index);
			if (frag == null) {
				CommLog.d("main act",
						"Activity result no fragment exists for index: 0x"
								+ Integer.toHexString(requestCode));
			} else
				handleResult(frag, requestCode, resultCode, data);
			return;
		}
	}

	/**
	 * Depth-first: the fragment receives the lower 16 bits of the request code, then every
	 * non-null child fragment receives the same result recursively.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		CommLog.d("main act", "Activity result fragment");
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
	}
}
