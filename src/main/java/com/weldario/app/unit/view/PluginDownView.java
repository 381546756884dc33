/*
 * Downloads a plugin whose file name depends on the device CPU, by starting a download service
 * with an intent and following its progress broadcasts. ProgressReceiver matches broadcasts by
 * plugin name, updates the ProgressBar and the percentage TextView, and posts delayed messages to
 * the Handler. On success the Handler unregisters the receiver and calls the listener. On failure
 * it only shows a toast and clears isDownloading, so the receiver stays registered until
 * unRegisterReceiver is called.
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
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommLog;

/**
 * 主要是下载插件视图
 */
public class PluginDownView {
    private static final int DOWNLOAD_OK = 221;//下载文件完毕
    private static final int DOWNLOAD_FAILED = 222;//下载文件失败
    private static final int DOWNLOADING = 223;//下载中进度

    private Context context;
    //记录插件包名
    private String mUrl;
    private String mPlugin;

    private boolean isDownloading = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_OK: //下载成功
                    mProgress = -1;
                    unRegisterReceiver();
                    isDownloading = false;
                    // downloadPlugin must have been given a non-null listener, or this call throws
                    // when the download completes.
                    downloadCompleteListener.onDownloadComplete();
                    break;
                case DOWNLOAD_FAILED: // 下载失败
                    isDownloading = false;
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
    private ProgressBar progressBar;
    private TextView tv_info;
    public PluginDownView(Context context, ProgressBar progressBar, TextView tv_info) {
        this.context = context;
        // The plugin name is the CPU prefix plus PLUGIN_LAST_NAME, and the URL is DOWNLOAD_PATH
        // plus that name; broadcasts are matched against this name.
        String preffix = PluginManager.getPhoneCPU();
        String pluginUrl = preffix + PluginManager.PLUGIN_LAST_NAME;
        mUrl = PluginManager.DOWNLOAD_PATH + pluginUrl;
        mPlugin = pluginUrl;
        this.progressBar = progressBar;
        this.tv_info = tv_info;
    }

    /**
     * 启动下载服务下载插件
     *
     * @param listener OnDownloadCompleteListener
     */
    public void downloadPlugin(OnDownloadCompleteListener listener) {
        downloadCompleteListener = listener;
        //下载服务
        Intent intent = new Intent();
        intent.putExtra("pluginName", mPlugin);
        intent.putExtra("pluginUrl", mUrl);
        intent.setAction("com.weldario.mark.app.font.download");//字体+插件
        // Limiting the intent to this package makes it explicit, which startService requires from
        // API 21 on.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        // Here the service starts before the receiver is registered, the reverse of the theme
        // download.
        registerReceiver();
    }

    private ProgressReceiver receiver;
    private boolean isReceiverRegisted;

    /**
     * 注册广播监听服务 在不需要的时候需要注销
     */
    private void registerReceiver() {
        unRegisterReceiver();
        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_plugin");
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
        if (receiver != null && isReceiverRegisted) {
            context.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {// 接收广播
            if (handler != null) {
                String pluginName = intent.getStringExtra("pluginName");
                // Broadcasts must carry a pluginName extra, or this comparison throws.
                if (pluginName.equals(mPlugin)) {
                    // A missing extra defaults to -3; values below 1 other than -2 change nothing
                    // here.
                    int progress = intent.getIntExtra("progress_plugin", -3);
                    if (progress == -2) { //下载失败
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
                    } else if (progress == 100) {//下载完成
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
                    } else if (progress > 0) { //下载中（5毫秒后刷新状态）
                        mProgress = progress;
                        handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                        CommLog.e("download plugin","当前下载进度："+mProgress);
                        // Both views passed to the constructor must be non-null, because neither
                        // is checked before use.
                        progressBar.setProgress(mProgress);
                        // A progress of 42 shows as "42%".
                        tv_info.setText(mProgress+"%");
                    }
                }else {
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }
        }
    }

    private int mProgress = -1;

    /**
     * True once a DOWNLOADING message has been handled, until a DOWNLOAD_OK or DOWNLOAD_FAILED
     * message arrives.
     */
    public boolean isDownloading() {
        return isDownloading;
    }
}
