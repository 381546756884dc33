/*
 * Downloads an APK through the system DownloadManager into an external-storage folder named after
 * the app package. When the matching completion broadcast arrives, the APK is installed only if
 * its package name and signatures match the running app; otherwise it is deleted. The constructor
 * registers the completion receiver. downLoadApk stores downloadId and file, which the receiver
 * later uses to find and check its download. The receiver unregisters itself after handling the
 * completion of its own download id, so each instance acts on one finished download.
 */
package com.weldario.app.unit.compoment;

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

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.util.Arrays;

public class ApkDownloadManager {

    DownloadManager downloadManager;
    private Context mContext;
    private File file;
    /**
     * -1 means nothing has been enqueued yet. The receiver ignores any completion whose id differs
     * from this value.
     */
    private long downloadId = -1;

    public ApkDownloadManager(Context context) {
        this.mContext = context;

        // 获取DownloadManager实例
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //注册下载完成广播接收器
        mContext.registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downLoadApk(String url) {
        //使用下载链接地址创建一个请求对象
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        //设置允许使用的网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //在下载管理界面中显示
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mContext.getResources().getString(R.string.app_name));
        // mkdir creates only the last folder level, under the external storage root. The public
        // directory named after the package resolves to this same folder.
        File path = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName() + File.separator);
        //判断文件目录是否存在，不存在则创建
        if (!path.exists()) {
            path.mkdir();
        }
        file = new File(Environment.getExternalStoragePublicDirectory(mContext.getPackageName()), "yinji.apk");
        // An old yinji.apk is deleted so the new download can take this exact name, which the
        // receiver later reads through the file field.
        if (file.exists()) {
            CommLog.e("wjk", "文件已存在，删除后重新下载");
            file.delete();
        }
        request.setDestinationInExternalPublicDir(mContext.getPackageName(), "yinji.apk");
        //将下载请求放入队列
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, declares a different
     * package name, or the installed package cannot be looked up. Otherwise Arrays.equals compares
     * the two signature arrays element by element, in order.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //下载广播接收器
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断广播是否是下载完成广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //获取下载的文件id
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads return here, and the receiver stays registered to
                // wait for this one.
                if (downId != downloadId) {
                    return;
                }
                //拿到下载后文件的存储路径
                String fileUrl = null;
                //通过downloadManager查询下载的文件
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downId);
                Cursor cursor = downloadManager.query(query);

                // The local URI is used only to check that the download produced a file; the
                // install and the signature check both use the file field.
                while (cursor.moveToNext()) {
                    fileUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
                cursor.close();
                if (fileUrl != null) {
                    CommLog.e("wjk", "下载后的APK文件路径：" + file.getAbsolutePath());
                    // Only an APK signed with the same certificates as the installed app is passed
                    // to the installer; a mismatched file is deleted.
                    if (hasSameSigner(file)) {
                        installApk(file, mContext);
                    } else {
                        CommLog.e("wjk", "APK签名校验失败");
                        file.delete();
                    }
                }
                //取消下载广播的接收，只接受一次
                context.unregisterReceiver(this);
            }
        }
    }

    //安装下载的应用
    public static void installApk(final File apkName, Context context) {
        // Names not ending in ".apk" are ignored. Otherwise a VIEW intent with a file URI and the
        // package-archive MIME type is started for the installer.
        if (apkName.toString().endsWith(".apk")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(apkName),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
