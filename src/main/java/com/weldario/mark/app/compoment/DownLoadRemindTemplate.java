/*
 * Downloads a reminder template archive through a service, follows its progress by broadcast and
 * unpacks the zip when the download reaches 100. downloadTemplate starts the service with the
 * template's zip name and URL and then registers a ProgressReceiver. The receiver filters
 * broadcasts by that zip name and posts delayed messages to the handler. On success the handler
 * unregisters the receiver and starts ZipExtractorTaskTemplate; on failure it shows a toast and
 * unregisters. context and mTemplateInfo are set in the constructor and used by every step.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldario.webeditor.view.WaveView;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;

public class DownLoadRemindTemplate extends DownLoadTemplate {
	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	private static final int DOWNLOADING = 223;

	private boolean isDownloading = false;
	private int mProgress = -1;

	private boolean isReceiverRegisted;

	private ProgressReceiver receiver;
	private ProgressBar mProgressBar;

	private WaveView mWaveView;
	private OnDownloadCompleteListener downloadCompleteListener;

	public DownLoadRemindTemplate(Context context, TemplateInfo mTemplateInfo) {
		this.context = context;
		this.mTemplateInfo = mTemplateInfo;
	}

	@Override
	public void downloadTemplate(OnDownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
		Intent intent = new Intent();
		intent.putExtra("remindTemplateName",mTemplateInfo.protocol_name + ".zip");
		intent.putExtra("remindTemplateUrl", mTemplateInfo.templateUrl);
		intent.setAction("com.weldario.mark.app.font.download");
		// setPackage limits the service intent to this app's own package, making it explicit.
		intent.setPackage(CommUtils.getContext().getPackageName());
		context.startService(intent);
		registerReceiver();

	}

	private void registerReceiver() {
		receiver = new ProgressReceiver();
		// Broadcasts for every remind template arrive on this one action, so onReceive tells them
		// apart by name.
		IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_remind");
		context.registerReceiver(receiver, filter);
		isReceiverRegisted = true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_OK:
				mProgress = -1;
				unRegisterReceiver();
				isDownloading = false;
				// The same listener passed to downloadTemplate is handed on to the extraction
				// task.
				doZipExtractorWork(downloadCompleteListener);
				break;
			case DOWNLOAD_FAILED:
				isDownloading = false;
				Toast.makeText(context, "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
				unRegisterReceiver();
				break;
			case DOWNLOADING:
				isDownloading = true;
				break;
			default:
				break;

			}
		}
	};

	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				String templateName = intent.getStringExtra("templateName");
				if (templateName.equals(mTemplateInfo.protocol_name + ".zip")) {
					// -2 means failure and 100 means success; the default -3, 0 and other
					// negatives match no branch and are ignored.
					int progress = intent.getIntExtra("progress_template", -3);
					if (progress == -2) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
					} else if (progress == 100) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
					} else if (progress > 0) {
						mProgress = progress;
						handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						CommLog.e("jdoe", "当前下载进度：" + mProgress);
					}
				} else {
					// A broadcast for another template resets mProgress to 0 while still marking
					// this download as running.
					mProgress = 0;
					handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
				}
			} else {
				context.unregisterReceiver(receiver);
			}

		}
	}

	@Override
	public void doZipExtractorWork(OnDownloadCompleteListener downloadCompleteListener) {
		// The zip is expected at REMIND_TEMPLATE_PATH/<protocol_name>.zip and unpacks into a
		// folder with the same name but no extension; for a name foo, foo.zip goes into foo.
		String inputfile = ResourceManager.REMIND_TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name + ".zip";
		String outputFoldFile = ResourceManager.REMIND_TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name;
		ZipExtractorTaskTemplate task = new ZipExtractorTaskTemplate(inputfile, outputFoldFile, context, true,
				downloadCompleteListener);
		task.execute();
	}

}
