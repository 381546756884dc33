/*
 * Starts a theme download through TemplateWorker, follows its progress broadcasts, and unpacks the
 * zip once it finishes. downloadTheme registers ProgressReceiver and then triggers the download.
 * The receiver filters broadcasts by theme name, updates the optional ProgressBar and posts
 * delayed messages to the Handler. On success the Handler unregisters the receiver and runs
 * ZipExtractorTaskTheme with the caller's listener; on failure it unregisters and shows a toast.
 * The Handler binds to the Looper of the thread that constructs this object, so construction
 * belongs on a thread with a Looper, normally the main thread.
 */
package com.weldario.app.unit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ZipExtractorTaskTheme;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;

/**
 * 主要是下载主题视图
 */
public class DownLoadThemeView {
    /**
     * Message codes used only between ProgressReceiver and the Handler in this class.
     */
    private static final int DOWNLOAD_OK = 221;//下载文件完毕
    private static final int DOWNLOAD_FAILED = 222;//下载文件失败
    private static final int DOWNLOADING = 223;//下载中进度

    private Context context;
    private String baseName = "";
    private String themeName = "";
    private ThemeInfo mThemeInfo;

    private String mUrl;
    private String mJsUrl;

    //远端服务器地址根路径 不是下载地址
    private String urlPath = "http://www.theme-host.example/SdkTheme/";
    /**
     * Becomes true on the first DOWNLOADING message and false again on DOWNLOAD_OK or
     * DOWNLOAD_FAILED.
     */
    private boolean isDownloading = false;

    /**
     * 根据 ProgressReceiver 发来的消息刷新下载状态
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_OK: //下载成功
                    mProgress = -1;
                    unRegisterReceiver();
                    isDownloading = false;
                    //这里将会把主题解压
                    doZipExtractorWork(downloadCompleteListener);
                    break;
                case DOWNLOAD_FAILED: // 下载失败
                    isDownloading = false;
                    unRegisterReceiver();
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOADING: //下载中
                    isDownloading = true;
                    break;
                default:
                    break;
            }
        }
    };
    private OnDownloadCompleteListener downloadCompleteListener;

    /**
     *
     * @param context Activity 的上下文
     * @param progressBar  进度条
     * @param themeInfo  themeInfo 拿到Id 和 地址
     */
    public DownLoadThemeView( Context context, ProgressBar progressBar, ThemeInfo themeInfo) {
        this.context = context;
        mThemeInfo = themeInfo;
        // theme_id and letter_paper become the directory and file names used for both broadcast
        // matching and the zip paths.
        baseName = themeInfo.theme_id;
        themeName = themeInfo.letter_paper;
        mUrl = themeInfo.down_url;
        mJsUrl = themeInfo.down_js;
        this.progressBar = progressBar;
    }

    /**
     * 下载主题
     *
     * @param listener OnDownloadCompleteListener 下载完成监听
     */
    public void downloadTheme(OnDownloadCompleteListener listener) {
        downloadCompleteListener = listener;
          // Registering before the download is triggered means progress broadcasts sent right
          // after the trigger are already received.
          registerReceiver();
        TemplateWorker.broadcastDownloadTheme(context,mThemeInfo);
    }

    private ProgressReceiver receiver;
    private boolean isReceiverRegisted;

    /**
     * 注册广播监听服务 在不需要的时候需要注销
     */
    private void registerReceiver() {
        // Unregistering first keeps a repeated downloadTheme call from leaving two receivers
        // registered.
        unRegisterReceiver();
        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_theme");
        // From API 33 a receiver registered at runtime must declare whether it is exported; this
        // one accepts broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        isReceiverRegisted = true;
    }

    /**
     * 解除广播
     */
    public void unRegisterReceiver() {
        // The flag guards against a second unregister call, which would throw
        // IllegalArgumentException for a receiver that is no longer registered.
        if (receiver != null && isReceiverRegisted) {
            context.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    private ProgressBar progressBar;

    /**
     * 下载服务广播接收器（可以获取当前的进度）
     */
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {// 接收广播
            if (handler != null) {
                String themeName = intent.getStringExtra("themeName");
                // Broadcasts must carry a themeName extra or this throws. Only letter_paper, the
                // name DownloadService sends, matches; other names just mark a download in progress.
                if(themeName.equals(DownLoadThemeView.this.themeName)) {
                    // A missing extra defaults to -3, and it is ignored just like 0 and every
                    // other value below 1 except -2.
                    int progress = intent.getIntExtra("theme",-3);
                    if (progress == -2) { //下载失败
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
                    } else if (progress == 100) {//下载完成
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
                    } else if (progress > 0) { //下载中（5毫秒后刷新状态）
                        mProgress = progress;
                        handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                        CommLog.e("download template","当前下载进度："+mProgress);
                        if (progressBar!=null) {
                            progressBar.setProgress(mProgress);
                        }
                    }
                }else {
                    // A broadcast for another theme also resets mProgress to 0.
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * -1 when idle or after success, 0 after a broadcast for another theme, otherwise the last
     * reported percentage.
     */
    private int mProgress = -1;

    /**
     * 下载主题之后解压主题
     * @param listener
     */
    public void doZipExtractorWork(
            OnDownloadCompleteListener listener) {

        // For theme_id "t1" and letter_paper "paper", this reads THEME_ZIP_PATH/t1/paper.zip and
        // extracts it into THEME_PATH/t1/paper.
        String file = ResourceManager.THEME_ZIP_PATH+ File.separator+ baseName+ File.separator +this.themeName+".zip";
        String desPathString = ResourceManager.THEME_PATH+ File.separator+baseName+ File.separator +this.themeName;
        ZipExtractorTaskTheme unZipExtractorTask = new ZipExtractorTaskTheme(
                file, desPathString, context,true, listener,baseName,themeName);
        // The listener reaches the caller through the extraction task, not directly from this
        // class.
        unZipExtractorTask.execute();
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
