/*
 * Runs a full note export for the signed-in user through a same-package service and tracks it from
 * that service's broadcasts. exportData stores the listener, starts the service and registers an
 * ExportReceiver. The receiver turns current and total counts into a progress bar percent and
 * shows the note path. It posts codes to handler, which removes the receiver and calls the
 * listener when the export finishes. The static receiver field mirrors the last registered
 * instance's receiver.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.model.manager.UserManager;

public class ExportDataReceiver {

    private Context mContext;
    private int mProgress = -1;//进度
    private boolean isReceiverRegisted;
    /**
     * Cleared in unRegisterReceiver only while it still belongs to this instance.
     */
    public static ExportReceiver receiver;//进度监听器
    private ExportReceiver mReceiver;
    private OnExportCompleteListener exportCompleteListener;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isDownloading = false;

    //导出成功
    private static final int EXPORT_OK = 1001;
    //导出失败
    private static final int EXPORT_FAILED = 1002;
    //导出中
    private static final int EXPORTING = 1003;

    public ExportDataReceiver(Context context, ProgressBar progressBar, TextView textView) {
        this.mContext = context;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    /**
     * The listener must be set here before any EXPORT_OK is handled, because handler calls it
     * without a null check.
     */
    public void exportData(OnExportCompleteListener listener) {
        this.exportCompleteListener = listener;
        Intent it = new Intent();
        it.putExtra("username", UserManager.getInstance().getUserInfo().username);
        it.putExtra("method", "all_note");
        it.setAction("com.weldario.mark.service.data.export");
        it.setPackage(mContext.getPackageName());
        mContext.startService(it);
        registerReceiver();
    }

    public interface OnExportCompleteListener {
        //导出完成
        void onExportComplete();
    }

    //进度接收器
    class ExportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != handler) {
                intent.getStringExtra("export_username");
                intent.getStringExtra("export_dataid");
                intent.getStringExtra("export_msg");
                final String strNotaPath = intent.getStringExtra("export_diary_path");
                // Missing counts default to -1, so a broadcast without them leaves the views
                // untouched.
                final int nCurrent = intent.getIntExtra("export_current_num", -1);
                final int nTotal = intent.getIntExtra("export_total_num", -1);
                final int nStatus = intent.getIntExtra("export_status", -1);

                if (nCurrent > 0 && nTotal > 0) {
                    if (!strNotaPath.isEmpty()) {
                        String strDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // Shows the path with the external storage root prefix removed.
                        String strName = strNotaPath.replace(strDir, "");
                        textView.setText("路径:" + strName);
                    }
                    // Percent from the counts, for example 3 of 12 gives 300 / 12 = 25.
                    progressBar.setProgress((nCurrent * 100) / nTotal);
                    handler.sendEmptyMessageDelayed(EXPORTING, 5);
                    // Status 0 with positive counts is treated as the end of the export.
                    if (nStatus == 0) {
                        handler.sendEmptyMessageDelayed(EXPORT_OK, 5);
                    }
                }

                // A total of 0 means there is nothing to export, so the export finishes at once.
                if (nTotal == 0) {
                    handler.sendEmptyMessageDelayed(EXPORT_OK, 5);
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds this object, so the listener and toast run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //导出成功
                case EXPORT_OK:
                    mProgress = -1;//重置
                    unRegisterReceiver();
                    isDownloading = false;
                    // Runs after the receiver is removed, so further export broadcasts no longer
                    // reach this instance.
                    exportCompleteListener.onExportComplete();
                    break;
                case EXPORT_FAILED:
                    isDownloading = false;
                    Toast.makeText(mContext, "导出失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    unRegisterReceiver();
                    break;
                case EXPORTING:
                    isDownloading = true;
                    break;
            }
        }
    };

    private void registerReceiver() {
        // Unregistering first keeps at most one receiver per instance when exportData is called
        // again.
        unRegisterReceiver();
        mReceiver = new ExportReceiver();
        receiver = mReceiver;
        IntentFilter filter = new IntentFilter("com.weldario.mark.service.export_data");
        // From Android 13 the receiver must declare that it is not exported, limiting it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isReceiverRegisted = true;
    }

    public void unRegisterReceiver() {
        if (null != mReceiver && isReceiverRegisted) {
            mContext.unregisterReceiver(mReceiver);
            isReceiverRegisted = false;
        }
        // Clearing only a matching reference keeps another instance's registration visible through
        // the static field.
        if (receiver == mReceiver) {
            receiver = null;
        }
    }
}
