/*
 * Drives the download of one font file. downloadFont asks an in-app service, found by action and
 * this app's package, to fetch the font's zip, then registers a ProgressReceiver for progress
 * broadcasts. The receiver keeps only broadcasts for this font, passes percentages to the WaveView
 * and posts delayed messages to the handler. The handler tracks isDownloading; at 100 it
 * unregisters and hands the zip to ZipExtractorTaskFont with the stored listener, and on failure
 * it shows a toast. The receiver field is static, so while any instance has a registered receiver,
 * no other instance starts a download.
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
import com.weldario.mark.common.utils.Const;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.WaveView;

import java.io.File;

public class DownLoadFont {

    /**
     * Message codes posted by the receiver and switched on in handleMessage.
     */
    private static final int DOWNLOAD_OK = 221;
    private static final int DOWNLOAD_FAILED = 222;
    private static final int DOWNLOADING = 223;

    private Context context;
    private WaveView wave_view_font;
    private String mFontName = "";
    private boolean isDownloading = false;

    private int ringWidth = 10;
    /**
     * -1 means idle; it holds the last positive percentage and returns to -1 on success.
     */
    private int mProgress = -1;

    public DownLoadFont(Context context, String name, WaveView wave) {
        this.context = context;
        wave_view_font = wave;
        // The stored name carries .ttf and must equal the broadcast's "tag" extra; swapping ttf
        // for zip gives the archive name, e.g. "Song" -> "Song.ttf" -> "Song.zip".
        mFontName = name + ".ttf";
    }

    public void downloadFont(OnDownloadCompleteListener listener) {
        downloadCompleteListener = listener;
        // Because receiver is static, a registered receiver from any instance blocks a new
        // request; in that case only the listener is replaced.
        if (receiver == null || (receiver != null && !receiver.getRegisteFlag())) {
            Intent intent = new Intent();
            intent.putExtra("fontName", mFontName.replace("ttf", "zip"));
            intent.setAction("com.weldario.mark.app.font.download");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            registerReceiver();
        }
    }

    private OnDownloadCompleteListener downloadCompleteListener;

    /**
     * Shared by all instances and set back to null on unregister, which lets the next downloadFont
     * call start a request.
     */
    public static ProgressReceiver receiver;
    private boolean isReceiverRegisted = false;

    /**
     * 注册广播接收器，用来接收下载进度
     */
    private void registerReceiver() {
        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress");
        context.registerReceiver(receiver, filter);
        receiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            // Both flags must be set; clearing the static field afterwards is what lets
            // downloadFont start again.
            if (isReceiverRegisted && receiver.getRegisteFlag()) {
                context.unregisterReceiver(receiver);
                receiver.setRegisteFlag(false);
                isReceiverRegisted = false;
                receiver = null;
            }
        }
    }

    public void doZipExtractorWork(OnDownloadCompleteListener listener) {
        String zipName = mFontName.replace("ttf", "zip");
        // The archive is extracted straight into the font folder, not into a subfolder.
        String zipFile = Const.FONT_PATH + File.separator + zipName;
        String targetPath = Const.FONT_PATH + File.separator;
        ZipExtractorTaskFont task = new ZipExtractorTaskFont(zipFile, targetPath, context, true, listener);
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
                String fontName = intent.getStringExtra("tag");
                // All font downloads use the same broadcast action, so this instance keeps only
                // broadcasts whose name matches its own.
                if (fontName.equals(mFontName)) {
                    // -2 means failure, 100 means done and 1..99 is progress; 0, -1 and the
                    // default -3 for a missing extra change nothing.
                    int progress = intent.getIntExtra("progress", -3);
                    if (progress == -2) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
                    } else if (progress == 100) {
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
                    } else {
                        if (progress > 0) {
                            mProgress = progress;
                            wave_view_font.setProgress(mProgress);
                            handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                            CommLog.e("font", "当前下载进度：" + mProgress);
                        }
                    }
                } else {
                    // A broadcast for another font resets the progress to 0 and still marks this
                    // instance as downloading.
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                }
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
                    try {
                        // Unregistering before extraction stops further broadcasts from reaching
                        // this receiver and posting another DOWNLOAD_OK.
                        unRegisterReceiver();
                    } catch (Exception e) {
                        isDownloading = false;
                    }
                    isDownloading = false;
                    doZipExtractorWork(downloadCompleteListener);
                    break;
                case DOWNLOAD_FAILED:
                    try {
                        unRegisterReceiver();
                    } catch (Exception e) {
                        isDownloading = false;
                    }
                    isDownloading = false;
                    Toast.makeText(context, context.getResources().getString(R.string.download_failure_wait_try),
                            Toast.LENGTH_SHORT).show();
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
