/*
 * Downloads one template zip through a same-package service and turns its progress broadcasts into
 * UI updates, ending in unzipping. downloadTemplate stores the listener, starts the service with
 * the zip name and URL, then registers a ProgressReceiver for progress broadcasts. The receiver
 * acts only on broadcasts for this template's zip. It updates the wave view and progress bar and
 * posts codes to handler. handler keeps isDownloading and mProgress, removes the receiver on
 * completion or failure, and on completion starts extraction with the same listener.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldario.webeditor.view.WaveView;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;

/**
 * description:模板下载
 */
public class DownLoadTemplate {

    protected TemplateInfo mTemplateInfo;
    protected Context context;
    private ProgressReceiver receiver;
    private WaveView mWaveView;
    private ProgressBar mProgressBar;
    private boolean isReceiverRegisted;

    /**
     * Message codes posted by ProgressReceiver to handler; only their being distinct matters.
     */
    private static final int DOWNLOAD_OK = 221;//下载完成
    private static final int DOWNLOAD_FAILED = 222;//下载失败
    private static final int DOWNLOADING = 223;//下载进行中
    //默认设置成不在下载
    private boolean isDownloading = false;
    /**
     * Last positive percent reported; -1 means no progress yet and is restored after a finished
     * download.
     */
    private int mProgress = -1;

    public DownLoadTemplate(){
    }

    public DownLoadTemplate(Context context, TemplateInfo info, WaveView waveView, ProgressBar progressBar){
        this.context = context;
        this.mTemplateInfo = info;
        mWaveView = waveView;
        mProgressBar = progressBar;
    }

    private OnDownloadCompleteListener downloadCompleteListener;

    /**
     * The listener is stored before the service starts so handler can hand it to the unzip step
     * once DOWNLOAD_OK arrives; registerReceiver drops any earlier receiver from this instance.
     */
    public void downloadTemplate(OnDownloadCompleteListener listener){
        this.downloadCompleteListener = listener;
        Intent it = new Intent();
        it.putExtra("templateName", this.mTemplateInfo.protocol_name + ".zip");
        it.putExtra("templateUrl", this.mTemplateInfo.templateUrl);
        it.setAction("com.weldario.mark.app.font.download");
        it.setPackage(this.context.getPackageName());
        this.context.startService(it);
        registerReceiver();
    }

    //进度接收器
    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(null != handler) {
                // The name must match the templateName extra set in downloadTemplate, so
                // broadcasts for other downloads do not move these views.
                if(intent.getStringExtra("templateName").equals(mTemplateInfo.protocol_name + ".zip")) {
                    // -3 marks a missing extra and, like 0 and negatives other than -2, changes
                    // nothing; -2 means failure and 100 means completion.
                    int progress = intent.getIntExtra("progress_template", -3);
                    if(progress == -2) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED,100);
                    } else if(progress == 100) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK,100);
                    } else {
                        // A value such as 40 sets both views to 40 and keeps the download flagged
                        // as running.
                        if(progress > 0) {
                            mProgress = progress;
                            handler.sendEmptyMessageDelayed(DOWNLOADING,5);
                            CommLog.e("wjk","当前下载进度："+mProgress);
                            //通知控件做ui变化
                            mWaveView.setProgress(mProgress);
                            mProgressBar.setProgress(mProgress);
                        }
                    }
                } else {
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING,5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object, and the toast and unzip start run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DOWNLOAD_OK:
                    mProgress = -1;//重置
                    unRegisterReceiver();
                    isDownloading = false;
                    // Extraction starts only after the receiver is removed, so late broadcasts for
                    // the same file cannot post DOWNLOAD_OK again.
                    doZipExtractorWork(downloadCompleteListener);
                    break;
                case DOWNLOAD_FAILED:
                    isDownloading = false;
                    Toast.makeText(context,"下载失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    unRegisterReceiver();
                    break;
                case DOWNLOADING:
                    isDownloading = true;
                    break;
            }
        }
    };

    private void registerReceiver(){
        // Unregistering first keeps at most one receiver per instance when downloadTemplate is
        // called again.
        unRegisterReceiver();
        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_template");
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // limits it to broadcasts from this app, which HttpDownLoadHelper targets with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        isReceiverRegisted = true;
    }

    public void unRegisterReceiver(){
        // The flag prevents a second unregisterReceiver call, which Android rejects with
        // IllegalArgumentException for a receiver it no longer holds.
        if(null != receiver && isReceiverRegisted) {
            context.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    public void doZipExtractorWork(OnDownloadCompleteListener listener) {
        // Reads the zip from the folder and name HttpDownLoadHelper writes to; for protocol_name
        // "abc" it extracts TEMPLATE_PATH/abc.zip into TEMPLATE_PATH/abc.
        String filePath = ResourceManager.TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name + ".zip";
        String unZipDstPath = ResourceManager.TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name;
        ZipExtractorTaskTemplate mTask = new ZipExtractorTaskTemplate(filePath, unZipDstPath, context, true,listener);
        mTask.execute();
    }

    /**
     * True only from the first handled progress message until completion or failure.
     */
    public boolean isDownloading(){
        return isDownloading;
    }

    public interface OnDownloadCompleteListener {
        void onDownloadComplete();
    }
}
