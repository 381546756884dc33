/*
 * Downloads an APK through the system DownloadManager and, once a completion broadcast arrives,
 * installs it only if its package name and signatures match the running app. The constructor
 * registers the completion receiver, downLoadApk enqueues the request and records in the shared
 * file field where the APK will land, and the receiver reads that field back, checks it with
 * isSignedAsThisApp and passes it to installApk. The receiver unregisters itself after the first
 * completion broadcast it handles, so later completions reach no receiver from this instance.
 */
package com.weldario.mark.app.compoment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.util.Arrays;

public class ApkDownloadManager {
	private Context mContext;
	DownloadManager downloadManager;
	private File file;

	public ApkDownloadManager(Context mContext) {
		super();
		this.mContext = mContext;
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
		// The receiver is registered here rather than in downLoadApk, so it exists before any
		// request is enqueued, and it stays registered until it handles a completion broadcast.
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void downLoadApk(String urlhost) {
		Uri uri = Uri.parse(urlhost);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		request.setTitle(mContext.getResources().getString(R.string.app_name));
		// 下载到SD卡根目录
		File fold = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName()
				+ File.separator);
		if (!fold.exists()) {
			// mkdir creates only the last directory level, not missing parents.
			fold.mkdir();
		}
		file = new File(Environment.getExternalStoragePublicDirectory(mContext.getPackageName()), "yinji.apk");
		// Deleting an earlier copy keeps the name free for the new download, which the completion
		// handler later reads back through this same File.
		if (file.exists()) {
			CommLog.e("jdoe", "文件已存在，删除后重新下载");
			file.delete();
		}
		request.setDestinationInExternalPublicDir(mContext.getPackageName(), "yinji.apk");
		downloadManager.enqueue(request);
	}

	// 广播监听下载完成
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// The id comes from the broadcast, so the row read belongs to whichever download
				// just finished; -1 is used when the extra is absent.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downId);
				Cursor c = downloadManager.query(query);
				String uriString = null;
				try {
					// With the id filter at most one row matches; if none does, uriString stays
					// null and nothing is installed.
					while (c.moveToNext()) {
						uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					}
				} finally {
					c.close();
				}
				if (uriString != null) {
					CommLog.e("jdoe", "下载后的APK文件路径：" + file.getAbsolutePath());
					if (isSignedAsThisApp(file, mContext)) {
						installApk(file, mContext);
					} else {
						CommLog.e("jdoe", "APK签名与当前应用不一致，不安装");
					}
				}
				// This runs after any completion broadcast, whether or not an install started, so
				// this receiver handles only one.
				context.unregisterReceiver(this);
			}
		}
	}

	private static boolean isSignedAsThisApp(File apk, Context context) {
		PackageManager pm = context.getPackageManager();
		// Reads the package name and signatures from the archive file without installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so the
			// same signatures listed in a different order count as a mismatch.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void installApk(File file, Context context) {
		String fileName = file.toString();
		// Files whose name does not end in .apk are ignored without any message.
		if (fileName.endsWith(".apk")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
