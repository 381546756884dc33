/*
 * Controls the template detail screen: a gallery over mActivity.mList that starts at mIndex, plus
 * one button whose action depends on the DownloadManager state of the selected template. The
 * controller registers as a download observer in initEventListener and unregisters in onDestroy.
 * State and progress callbacks repaint the button and progress bar only when the download id
 * equals the hash code of the selected template's protocol_name. Locked templates open a share
 * dialog driven by shareTemplateLock or a task-center dialog, and an unlock reported by
 * shareTemplateLock marks the template unlocked and re-initialises it. A finished template is
 * returned to TemplateSelectActivity with result 1120, and both screens close.
 */
package com.weldario.app.unit.controller;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.TemplateDetailActivity;
import com.weldario.app.unit.activity.TemplateSelectActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.adapter.TemplateDetailGalleryAdapter;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

public class TemplateDetailController extends BaseController implements DownloadManager.DownloadObserver{

	/**
	 * Built in initEventListener; refreshTemplateLockSuccess does nothing while it is null.
	 */
	private TemplateDetailGalleryAdapter arrayAdapter;
	/**
	 * Set only by selectTemplate, so until the first button tap, state callbacks, progress updates
	 * and unlock refreshes are all skipped.
	 */
	private TemplateInfo mTemplateInfo;
	private TemplateDetailActivity mActivity;
	private static String TAG = "TemplateDetailController";

	/**
	 * The dialog shown last; dismissLoadingmyDialog closes it and clears the reference.
	 */
	private Dialog myDialog;

	public TemplateDetailController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 下载 解锁其他模板
		if (id == R.id.rl_template_down) {
			// Raises TemplateSelectActivity's static should_notify_again flag, then acts on the
			// template currently at mIndex.
			TemplateSelectActivity.should_notify_again = true;
			selectTemplate(mActivity.mList.get(mActivity.mIndex));
		} else if (id == R.id.iv_close) {
			dismissLoadingmyDialog();
		} else if (id == R.id.iv_task_center) {
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			// A user whose id equals the device id counts as not logged in; a toast is shown and
			// the dialog stays open.
			if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(mActivity,"当前未登录，请登录后参加此活动");
				return;
			}
			Intent it = new Intent(mActivity, WebViewActivity.class);
			// The query carries the version code, user id, Uri.encode-escaped username and app
			// type, so special characters in the name cannot break the query.
			it.putExtra("dataUrl", "https://test.tasks.example/h5/fromyinji/activity/index/index.html" + "?versioncode=" + CommUtils.getVersionCode(mActivity) + "&uid=" + userInfo.userid +
					"&account=" + Uri.encode(userInfo.username) +"&type=" + YinjiApplication.getCurrentAppType());
			it.putExtra("dataTitle", mActivity.getResources().getString(R.string.task_center));
			it.putExtra("URL_Channel", "fromTaskCenter");
			it.setPackage(mActivity.getPackageName());
			mActivity.startActivity(it);

			dismissLoadingmyDialog();
		}
	}

	@Override
	protected void initView() {
		mActivity = (TemplateDetailActivity) currAct;

	}

	@Override
	protected void initEventListener() {
		// The adapter wraps the same list that mIndex indexes into.
		arrayAdapter = new TemplateDetailGalleryAdapter(mActivity, mActivity.mList);
		mActivity.gl_wheel_template.setAdapter(arrayAdapter);
		mActivity.gl_wheel_template.setSelection(mActivity.mIndex);

		mActivity.rl_template_down.setOnClickListener(this);
		// Paired with the unregister call in onDestroy.
		DownloadManager.getInstance().registerDownloadObserver(this);
		mActivity.gl_wheel_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Updating mIndex here is what the button and the download callbacks read later; a
				// null entry updates the index but leaves the title and button unchanged.
				mActivity.mIndex = position;
				TemplateInfo mInfo = mActivity.mList.get(position);
				if(mInfo!=null){
					mActivity.tv_template_title.setText(mInfo.template_name);
					setTemplateInfo(mInfo);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mActivity.shareTemplateLock.setRefreshTemplateLockListener(new ShareTemplateLock.RefreshTemplateLockListener() {
			@Override
			public void refreshTemplateLock() {
				refreshTemplateLockSuccess();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume the OAuth binding is resumed and the bind state shown; checkIsLock then
		// runs after a 500 ms sleep inside the task given to AsyncTaskUtils.
		mActivity.shareTemplateLock.bindOAuthResume();
		mActivity.shareTemplateLock.showIsBind();//每次回到前台展示是否绑定平台

		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(500);
				mActivity.shareTemplateLock.checkIsLock();
			}
		});
	}


	/**
	 * 解锁后刷新模板
	 */
	private void refreshTemplateLockSuccess() {
		// Returns early if no template has been tapped yet, the adapter is missing, or the
		// download map is null.
		if(mTemplateInfo == null || arrayAdapter == null || DownloadManager.getInstance().downloadInfoMap==null){
			return;
		}
		// Drops all cached download entries, then marks the template unlocked with lock "0" and
		// passes it to initInfo.
		DownloadManager.getInstance().downloadInfoMap.clear();

		mTemplateInfo.lock = "0";
		DownloadManager.getInstance().initInfo(mTemplateInfo);

		// The adapter refresh and button update are posted through runOnUiThread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				arrayAdapter.notifyDataSetChanged();
				setTemplateInfo(mTemplateInfo);
			}
		});


	}

	/**
	 * 选择模板并跳转到相关处理界面
	 * @param info
	 */

	private void selectTemplate(TemplateInfo info) {
		mTemplateInfo = info;
		DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(info);
		// No info, the none or error state, or state 10 starts a download. Either lock state opens
		// the share dialog, the task lock opens the task dialog, a finished template is saved, and
		// any other state also starts a download.
		if (downloadInfo == null || downloadInfo.getState() == DownloadManager.STATE_NONE || downloadInfo.getState() == DownloadManager.STATE_ERROR|| downloadInfo.getState() == 10) {
			DownloadManager.getInstance().download(info);
		}else if (downloadInfo.getState() == DownloadManager.STATE_LOCK) {
			showShareDialog(downloadInfo);
		} else if (downloadInfo.getState() == DownloadManager.STATE_LOCK_NEED_REPLY) {
			showShareDialog(downloadInfo);
		} else if (downloadInfo.getState() == DownloadManager.STATE_LOCK_NEED_TASK) {
			showTaskCenterDialog();
		}else if (downloadInfo.getState() == DownloadManager.STATE_FINISH) {
			//保存当前下载选中
			saveTemplate(downloadInfo);
		} else {
			DownloadManager.getInstance().download(info);
		}
	}

	private void showShareDialog(DownloadInfo downloadInfo){
		myDialog = new Dialog(mActivity, R.style.sharedialog);
		View lock_share_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_lock_share, null);

		ImageView iv_close = (ImageView) lock_share_view.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		// Hands the inflated view, the download info and the dialog to shareTemplateLock before
		// the view becomes the dialog content.
		mActivity.shareTemplateLock.setDialogLayout(lock_share_view,downloadInfo,myDialog);

		myDialog.setContentView(lock_share_view);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.show();
		// Back presses and outside taps do not close it; only iv_close does, through onClick.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
	}

	private void showTaskCenterDialog(){
		myDialog = new Dialog(mActivity, R.style.sharedialog);
		View lock_task_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_lock_task_new, null);

		ImageView iv_task_center = (ImageView) lock_task_view.findViewById(R.id.iv_task_center);
		ImageView iv_close = (ImageView) lock_task_view.findViewById(R.id.iv_close);
		iv_task_center.setOnClickListener(this);
		iv_close.setOnClickListener(this);

		myDialog.setContentView(lock_task_view);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.show();
		myDialog.setCancelable(false);
		// As with the share dialog, only iv_close or the task-center button closes it.
		myDialog.setCanceledOnTouchOutside(false);

	}



	/**
	 * 隐藏模板选择弹窗
	 */
	private void dismissLoadingmyDialog() {
		// Clearing the reference makes repeat calls do nothing.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
			myDialog = null;
		}

	}





	/**
	 * 保存当前模板选中
	 * @param downloadInfo 下载信息实体类，返回下载相关信息
	 */
	private void saveTemplate(DownloadInfo downloadInfo){
		Intent data = new Intent();
		// Result 1120 carries the protocol name; if the static TemplateSelectActivity.activity is
		// null, only this screen finishes.
		data.putExtra("template_save_name", downloadInfo.getprotocol_name());
		if(TemplateSelectActivity.activity != null){
			TemplateSelectActivity.activity.setResult(1120, data);
			TemplateSelectActivity.activity.finish();
		}
		mActivity.finish();
	}

	@Override
	protected void initData() {

	}

	/**
	 * 更新数据结构
	 */
	private void setTemplateInfo(TemplateInfo info) {
		DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(info);
		// A download entry counts only if its id equals protocol_name.hashCode(); otherwise the
		// button shows the download label with the progress bar hidden.
		if (downloadInfo != null && downloadInfo.getId() == info.protocol_name.hashCode()) {
			refreshDownloadState(info, downloadInfo);
		} else {
			mActivity.view_download_success_bg.setVisibility(View.VISIBLE);
			mActivity.template_progress.setVisibility(View.GONE);
			mActivity.tv_template_down.setText(R.string.letters_download);
		}
	}

	@Override
	public void onDownloadStateChange(DownloadInfo downloadInfo) {
		if (mTemplateInfo != null) {
			// Uses the template now at mIndex rather than mTemplateInfo, so the button follows the
			// template on screen.
			refreshDownloadState(mActivity.mList.get(mActivity.mIndex), downloadInfo);
		}
	}
	/**
	 * 刷新下载状态
	 * @param info
	 * @param downloadInfo
	 */

	private void refreshDownloadState(TemplateInfo info, final DownloadInfo downloadInfo) {
		// Callbacks for other templates fail this id check and are ignored.
		if (info.protocol_name.hashCode() == (downloadInfo.getId())) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.view_download_success_bg.setVisibility(View.VISIBLE);
					mActivity.template_progress.setVisibility(View.GONE);
					// State 4 shows the use-now label, 0 shows download, and 6, 7 and 8 show
					// unlock; any other state keeps the old text but still hides the progress bar.
					switch (downloadInfo.getState()) {
						case 4:
							mActivity.tv_template_down.setText(R.string.letters_use_now);
							break;
						case 0:
							mActivity.tv_template_down.setText(R.string.letters_download);
							break;
						case 6:
							mActivity.tv_template_down.setText(R.string.letters_unlock);
							break;
						case 7:
							mActivity.tv_template_down.setText(R.string.letters_unlock);
							break;
						case 8:
							mActivity.tv_template_down.setText(R.string.letters_unlock);
							break;
					}
				}
			});
		}

	}

	@Override
	public void onDownloadProgressChange(final DownloadInfo downloadInfo) {
		 mActivity.runOnUiThread(new Runnable() {
			public void run() {
				 if (mTemplateInfo != null &&mActivity.mList.get(mActivity.mIndex).protocol_name.hashCode() == (downloadInfo.getId())) {
						mActivity.template_progress.setVisibility(View.VISIBLE);
						mActivity.view_download_success_bg.setVisibility(View.GONE);
					 	mActivity.tv_template_down.setText(R.string.letters_downloading);
						// Example: 512 of 2048 bytes gives 25.0, so the progress is 25; the int
						// cast truncates, so 33.9 becomes 33.
						float currentLength = downloadInfo.getCurrentLength() * 100f / downloadInfo.getSize();
					 	CommLog.e("download", downloadInfo.getTemplateName() + "::::::::" + (int) currentLength);
					 	mActivity.template_progress.setProgress((int) (currentLength));
				 	}
				}
		 	});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog and unregisters, so download callbacks no longer reach this
		// destroyed activity.
		dismissLoadingmyDialog();
		DownloadManager.getInstance().unregisterDownloadObserver(this);
	}
}
