/*
 * Tracks the progress of a data pull by listening for broadcasts on the data_pull action. It
 * updates a progress bar and a header text view, and reports milestones and completion to an
 * OnPullCompleteListener. doPullData stores the listener and registers a fresh
 * ProgressPullReceiver. That receiver turns each broadcast into a percentage, updates the views
 * directly and posts a delayed message to the handler, which updates state, calls the listener
 * and, on finish, unregisters the receiver. The static receiver field holds the latest receiver
 * created by any instance, while ownReceiver holds this instance's own.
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

public class DoPullDataReceiver {
	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	private static final int DOWNLOADING = 223;
	private static final int PULLNONET = 224;
	private static final int PULLFINISHED = 225;

	public static ProgressPullReceiver receiver;
	private ProgressPullReceiver ownReceiver;
	private boolean isDownloading = false;

	private boolean isReceiverRegisted;
	private boolean isRefreshed = true;
	private ProgressBar progressBar;
	private TextView lvHeaderLastUpdatedTv;
	private OnPullCompleteListener pullCompleteListener;

	private Context context;

	public DoPullDataReceiver(Context context, ProgressBar progressBar, TextView lvHeaderLastUpdatedTv) {
		this.context = context;
		this.progressBar = progressBar;
		this.lvHeaderLastUpdatedTv = lvHeaderLastUpdatedTv;
	}

	public interface OnPullCompleteListener {
		public void onPullComplete();

		public void onPullOnNet(); // 无网络提示

		public void onPullNotify(); // 提示

		public void onPullFinished(); // 完成
	}

	public void doPullData(OnPullCompleteListener pullCompleteListener) {
		this.pullCompleteListener = pullCompleteListener;

		registerReceiver();
	}

	private void registerReceiver() {
		// Unregistering first means calling doPullData again replaces the earlier receiver instead
		// of registering a second one.
		unRegisterReceiver();
		ownReceiver = new ProgressPullReceiver();
		receiver = ownReceiver;
		IntentFilter filter = new IntentFilter("com.weldario.mark.service.data_pull");
		context.registerReceiver(ownReceiver, filter);
		ownReceiver.setRegisteFlag(true);
		isReceiverRegisted = true;
	}

	public void unRegisterReceiver() {
		// Both flags must be set, so repeated calls after the first unregister do nothing.
		if (ownReceiver != null && isReceiverRegisted) {
			if (ownReceiver.getRegisteFlag()) {
				context.unregisterReceiver(ownReceiver);
				ownReceiver.setRegisteFlag(false);
				isReceiverRegisted = false;
			}
		}

	}

	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
				isDownloading = true;
				// 进度低于10或为整十时通知
				if (mProgress < 10 || mProgress == 20 || mProgress == 30 || mProgress == 40 || mProgress == 50
						|| mProgress == 60 || mProgress == 70 || mProgress == 80 || mProgress == 90) {
					// mProgress is read when the message is handled, not when it was posted; for
					// example 1 of 20 gives 5 and notifies, while 3 of 8 gives 37 and does not.
					pullCompleteListener.onPullNotify();
				}
				break;
			case PULLNONET:
				// Unregistering before calling the listener means no further broadcasts reach this
				// receiver once the pull has ended.
				unRegisterReceiver();
				isDownloading = false;
				pullCompleteListener.onPullOnNet();
				break;

			case PULLFINISHED:
				unRegisterReceiver();
				isDownloading = false;
				pullCompleteListener.onPullFinished();
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Holds the last percentage between 1 and 99; -1 means none since the last broadcast that
	 * reached 100.
	 */
	private int mProgress = -1;

	public class ProgressPullReceiver extends BroadcastReceiver {
		private boolean flag = false;

		public void setRegisteFlag(boolean flag) {
			this.flag = flag;
		}

		public boolean getRegisteFlag() {
			return flag;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				String dataid = intent.getStringExtra("pull_dataid");

				// Missing extras fall back to -1, -2 and -3; a missing status (-3) is treated like
				// status 2 and takes the progress path.
				int currentpull = intent.getIntExtra("pull_current_num", -1);
				int totalpull = intent.getIntExtra("pull_total_num", -2);
				int status = intent.getIntExtra("pull_status", -3);
				String pull_msg = intent.getStringExtra("pull_msg");
				CommLog.e("rroe", "pullStatus状态：-----------  " + status + "  pull_total_num:" + totalpull);

				if (status == -3 || status == 2) {
					if (totalpull > 0) {
						// Integer division: 3 of 8 gives 300 / 8 = 37. The value is -2 only for a
						// negative current count, for example a missing current (-1) with a total
						// of 50 gives -100 / 50 = -2.
						int progress = (currentpull * 100) / totalpull;

						CommLog.e("rroe", "当前pull进度：" + progress + ":状态：" + status + "  信息：" + pull_msg);
						// A progress of 0 or another negative value matches no branch, and the
						// broadcast is ignored.
						if (progress == -2) {
							handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
						} else if (progress == 100) {
							// At 100 the text shows total/total and DOWNLOAD_OK only resets
							// mProgress; the receiver stays registered until a finishing broadcast
							// arrives.
							progressBar.setProgress(progress);
							lvHeaderLastUpdatedTv.setText("正在下拉数据: " + totalpull + "/" + totalpull);
							handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);

						} else if (progress > 0) {
							mProgress = progress;
							progressBar.setProgress(mProgress);
							lvHeaderLastUpdatedTv.setText("正在下拉数据: " + currentpull + "/" + totalpull);
							handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						}
					} else {
						// 拉取列表为空
						progressBar.setProgress(0);
						// A total of zero or less, including a missing total (-2), ends the pull
						// at once.
						handler.sendEmptyMessageDelayed(PULLFINISHED, 0);
					}

				} else {
					// Any other status ends the pull and fills the bar.
					progressBar.setProgress(100);
					handler.sendEmptyMessageDelayed(PULLFINISHED, 0);
				}
			} else {
				context.unregisterReceiver(receiver);
			}
		}
	}
}
