/*
 * Downloads and unpacks one template described by a TemplateInfo. downloadTemplate asks an in-app
 * service to fetch the template zip from its down_url, then registers this instance's own
 * ProgressReceiver on the template progress action. The receiver matches broadcasts by zip name,
 * updates the WaveView and posts delayed messages. The handler then either unregisters and runs
 * ZipExtractorTaskTemplate with the stored listener, or shows a failure toast and unregisters.
 * Unlike the font downloader, each instance checks its own receiver, and the static field only
 * points at the latest registered receiver.
 */
package com.weldario.webeditor.compoment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.WaveView;

import java.io.File;

public class DownLoadTemplate {

    private static final int DOWNLOAD_OK = 221;
    private static final int DOWNLOAD_FAILED = 222;
    private static final int DOWNLOADING = 223;

    protected Context context;
    private OnDownloadCompleteListener downloadCompleteListener;
    protected TemplateInfo mTemplateInfo;
    private boolean isDownloading = false;
    private int mProgress = -1;
    private WaveView mWaveView;

    /**
     * Leaves context, template and view null; the protected fields must be set before
     * downloadTemplate or doZipExtractorWork is called.
     */
    public DownLoadTemplate() {
    }

    public DownLoadTemplate(Context context, TemplateInfo templateInfo, WaveView waveView) {
        this.context = context;
        mTemplateInfo = templateInfo;
        mWaveView = waveView;
    }

    public void downloadTemplate(OnDownloadCompleteListener listener) {
        downloadCompleteListener = listener;
        // Each instance keeps its own receiver. A download starts only when this instance has none
        // registered or its last one was marked unregistered. Otherwise only the listener is
        // replaced.
        if (mReceiver == null || !mReceiver.getRegisteFlag()) {
            Intent intent = new Intent();
            // The archive name is the protocol name plus .zip, e.g. "t1" -> "t1.zip"; the receiver
            // compares broadcasts against this same string.
            intent.putExtra("templateName", mTemplateInfo.protocol_name + ".zip");
            intent.putExtra("templateUrl", mTemplateInfo.down_url);
            intent.setAction("com.weldario.mark.app.template.download");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            registerReceiver();
        }
    }

    /**
     * Holds the receiver most recently registered by any instance, while each instance unregisters
     * only its own mReceiver.
     */
    public static ProgressReceiver receiver;
    private ProgressReceiver mReceiver;
    private boolean isReceiverRegisted = false;

    /**
     * 注册广播接收器，用来接收下载进度
     */
    private void registerReceiver() {
        mReceiver = new ProgressReceiver();
        receiver = mReceiver;
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_template");
        context.registerReceiver(mReceiver, filter);
        mReceiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    /**
     * Public so callers can stop listening. mReceiver is kept but its flag is cleared, which lets
     * downloadTemplate start a new request. Exceptions from unregistering are printed, not thrown.
     */
    public void unRegisterReceiver() {
        try {
            if (mReceiver != null) {
                if (isReceiverRegisted && mReceiver.getRegisteFlag()) {
                    context.unregisterReceiver(mReceiver);
                    mReceiver.setRegisteFlag(false);
                    isReceiverRegisted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doZipExtractorWork(OnDownloadCompleteListener listener) {

        // For protocol name "t1" the zip is read from TEMPLATE_ZIP_PATH/t1.zip and extracted into
        // its own folder, TEMPLATE_PATH/t1.
        String zipFile = ResourceManager.TEMPLATE_ZIP_PATH + File.separator + mTemplateInfo.protocol_name + ".zip";
        String targetPath = ResourceManager.TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name;

        ZipExtractorTaskTemplate task = new ZipExtractorTaskTemplate(zipFile, targetPath, context, true, listener);
        task.execute();
    }

    //接收下载进度的广播接收器
    public class ProgressReceiver extends BroadcastReceiver {
        private boolean flag = false; //标识该接收器是注册状态还是未注册状态

        public boolean getRegisteFlag() {
            return flag;
        }

        public void setRegisteFlag(boolean registeFlag) {
            this.flag = registeFlag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                String templateName = intent.getStringExtra("templateName");
                if (templateName.equals(mTemplateInfo.protocol_name + ".zip")) {
                    // Templates use their own extra key, "progress_template". -2 means failure,
                    // 100 means done and positive values are progress; 0, -1 and the default -3
                    // change nothing.
                    int progress = intent.getIntExtra("progress_template", -3);
                    if (progress == -2) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
                    } else if (progress == 100) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
                    } else {
                        if (progress > 0) {
                            mProgress = progress;
                            handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                            CommLog.e("DownLoadTemplate", "当前下载进度：" + mProgress);
                            mWaveView.setProgress(mProgress);
                        }
                    }
                } else {
                    // A broadcast for another template resets progress to 0 and still marks this
                    // instance as downloading.
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
                return;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADING:
                    isDownloading = true;
                    break;
                case DOWNLOAD_OK:
                    mProgress = -1;
                    // The receiver stops listening before extraction starts, so later broadcasts
                    // can't trigger a second extraction.
                    unRegisterReceiver();
                    isDownloading = false;
                    doZipExtractorWork(downloadCompleteListener);
                    break;
                case DOWNLOAD_FAILED:
                    // On failure the flag is cleared and the toast shown before unregistering; the
                    // listener is not called.
                    isDownloading = false;
                    Toast.makeText(context, context.getResources().getString(R.string.download_failure_wait_try),
                            Toast.LENGTH_SHORT).show();
                    unRegisterReceiver();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True from the first DOWNLOADING message until success or failure has been handled.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

}
