/*
 * Tracks the progress of a data upload through broadcasts on the data_sync action, showing it in a
 * progress bar and a header text view. It tells an OnSyncCompleteListener when the sync ends.
 * doSyncData stores the listener and registers a fresh ProgressSyncReceiver. Each broadcast is
 * turned into a percentage and a delayed handler message, and the handler updates state and, when
 * the sync finishes, unregisters the receiver before calling the listener. The static receiver
 * field holds the most recently created receiver across instances, while registeredReceiver keeps
 * this instance's own for unregistering.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.common.utils.CommLog;

public class DoSyncDataReceiver {

	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	private static final int DOWNLOADING = 223;
	private static final int SYNCNONET = 224;
	private static final int SYNCFINISHED = 225;

	private boolean isDownloading = false;

	private boolean isReceiverRegisted;

	public static ProgressSyncReceiver receiver;
	private ProgressSyncReceiver registeredReceiver;
	private ProgressBar progressBar;
	private TextView lvHeaderLastUpdatedTv;

	private OnSyncCompleteListener syncCompleteListener;

	private Context context;

	public DoSyncDataReceiver(Context context, ProgressBar progressBar, TextView lvHeaderLastUpdatedTv) {
		this.context = context;
		this.progressBar = progressBar;
		this.lvHeaderLastUpdatedTv = lvHeaderLastUpdatedTv;
	}

	public interface OnSyncCompleteListener {
		public void onSyncComplete();

		public void onSyncOnNet(); // 无网络提示

		public void onSyncFinished(); // 完成
	}

	public void doSyncData(OnSyncCompleteListener syncCompleteListener) {
		this.syncCompleteListener = syncCompleteListener;

		registerReceiver();
	}

	private void registerReceiver() {

		// Unregistering the previous receiver first keeps repeated doSyncData calls from leaving
		// several receivers registered.
		unRegisterReceiver();
		receiver = new ProgressSyncReceiver();
		registeredReceiver = receiver;
		IntentFilter filter = new IntentFilter("com.weldario.mark.service.data_sync");
		context.registerReceiver(receiver, filter);

		receiver.setRegisteFlag(true);

		isReceiverRegisted = true;
	}

	public void unRegisterReceiver() {
		// Both flags must be set, so a second call after unregistering does nothing.
		if (registeredReceiver != null && isReceiverRegisted) {
			if (registeredReceiver.getRegisteFlag()) {
				context.unregisterReceiver(registeredReceiver);
				registeredReceiver.setRegisteFlag(false);
				isReceiverRegisted = false;
			}
		}

	}

	/**
	 * Without a Looper argument the handler runs messages on the thread that constructs this
	 * object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOAD_OK:
				mProgress = -1;
				isDownloading = false;
				break;
			case DOWNLOAD_FAILED:
				isDownloading = false;
				Toast.makeText(context, "同步失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOADING:
				// Unlike the pull flow, progress messages only set the downloading flag and do not
				// call the listener.
				isDownloading = true;
				break;
			case SYNCNONET:
				unRegisterReceiver();
				isDownloading = false;
				syncCompleteListener.onSyncOnNet();
				break;

			case SYNCFINISHED:
				// The receiver is unregistered before the listener runs, so broadcasts arriving
				// later are not handled.
				unRegisterReceiver();
				isDownloading = false;
				syncCompleteListener.onSyncFinished();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the last percentage between 1 and 99 shown in the bar; it is reset to -1 when a
	 * broadcast reaches 100.
	 */
	private int mProgress = -1;

	public class ProgressSyncReceiver extends BroadcastReceiver {
		private boolean flag = false;

		public void setRegisteFlag(boolean flag) {
			this.flag = flag;
		}

		public boolean getRegisteFlag() {
			return flag;
		}

		public ProgressSyncReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (handler != null) {
				String dataid = intent.getStringExtra("sync_dataid");
				int currentsync = intent.getIntExtra("sync_current_num", -1);
				// Missing extras default to -1, -2 and -3; a missing status (-3) is handled like
				// status 2.
				int totalsync = intent.getIntExtra("sync_total_num", -2);

				int status = intent.getIntExtra("sync_status", -3);
				String sync_msg = intent.getStringExtra("sync_msg");

				CommLog.e("rroe", "syncStatus状态：-----------   " + status + "   sync_total_num:" + totalsync);

				if (status == -3 || status == 2) {

					if (totalsync > 0) {
						// Integer division: 5 of 12 gives 500 / 12 = 41. It is -2 only when the
						// current count is negative, such as a missing current (-1) with a total
						// of 50.
						int progress = (currentsync * 100) / totalsync;
						CommLog.e("rroe", "当前Sync进度：" + progress + ":状态：" + status + "  信息：" + sync_msg);
						if (progress == -2) {
							handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
						} else if (progress == 100) {
							// At 100 the views are not updated here; the bar keeps the last
							// partial value until a finishing broadcast sets it to 100.
							handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
						} else if (progress > 0) {
							mProgress = progress;
							progressBar.setProgress(mProgress);
							lvHeaderLastUpdatedTv.setText("正在上传数据: " + currentsync + "/" + totalsync);
							handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						}
					} else {

						// A total of zero or less only marks the sync as running and leaves the
						// receiver registered, unlike the pull flow, which finishes in this case.
						handler.sendEmptyMessageDelayed(DOWNLOADING, 0);
					}

				} else {
					// Any status other than 2, or a missing one, finishes the sync with a full
					// bar.
					progressBar.setProgress(100);
					handler.sendEmptyMessageDelayed(SYNCFINISHED, 0);
				}

			} else {
				context.unregisterReceiver(receiver);
			}
		}
	}

}
