/*
 * Listens for data-sync progress broadcasts on "com.weldario.mark.service.data_sync". A Handler
 * maps each broadcast's sync_status to success, failure, progress, no-network or not-logged-in
 * handling. doSyncData stores the listener and registers a receiver unless the shared static
 * receiver is flagged as registered; the call is needed before broadcasts arrive, because success
 * and failure call that listener. Success, failure, no-network and not-logged-in results
 * unregister the receiver. Only success and failure reach the listener; the other two just show a
 * toast.
 */
package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.ToastUtil;

public class DoSyncDataReceiver {
    /**
     * Handler message codes, chosen in ProgressSyncReceiver from the broadcast's sync_status.
     */
    private static final int SYNC_OK = 221;
    private static final int SYNC_FAILED = 222;
    private static final int SYNCING = 223;
    private static final int SYNC_NONET = 224;

    private static final int SYNC_NO_LOGIN = 225;

    private Context context;

    private OnSyncCompleteListener syncCompleteListener;
    /**
     * Static and shared by all instances. Its flag decides whether doSyncData registers a new
     * receiver.
     */
    public static ProgressSyncReceiver receiver;

    private boolean isDownloading = false;
    private boolean isReceiverRegisted;

    public interface OnSyncCompleteListener {
        void onSyncOK();

        void onSyncFailed();
    }

    public DoSyncDataReceiver(Context context) {
        this.context = context;
    }

    public void doSyncData(OnSyncCompleteListener listener) {
        this.syncCompleteListener = listener;
        // If the shared receiver is already registered, only the listener is replaced and no
        // second receiver is added.
        if (receiver == null || (receiver != null
                && !receiver.getRegisteFlag())) {
            registerReceiver();
        }
    }

    private void registerReceiver() {
        receiver = new ProgressSyncReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.weldario.mark.service.data_sync");
        // Android 13 and later require an export flag. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DoSyncDataReceiver.this.context.registerReceiver(receiver,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            DoSyncDataReceiver.this.context.registerReceiver(receiver,
                    intentFilter);
        }
        receiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    /**
     * 反注册广播接收器
     */
    public void unRegisterReceiver() {
        try {
            // Both the instance flag and the receiver flag must be set, so an instance that never
            // registered does not unregister. Errors are caught and printed.
            if (receiver != null && isReceiverRegisted
                    && receiver.getRegisteFlag()) {
                DoSyncDataReceiver.this.context.unregisterReceiver(receiver);
                receiver.setRegisteFlag(false);
                isReceiverRegisted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler runs on the Looper of the thread that constructs this object, where
     * the toasts and listener calls occur.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYNC_OK:
                    unRegisterReceiver();
                    isDownloading = false;
                    syncCompleteListener.onSyncOK();
                    break;
                case SYNC_FAILED:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_failed);
                    syncCompleteListener.onSyncFailed();
                    break;
                // Progress only marks the sync as running. The receiver stays registered and the
                // listener is not told.
                case SYNCING:
                    isDownloading = true;
                    break;
                case SYNC_NONET:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil
                            .makeText(context, R.string.home_page_sync_network_error);
                    break;
                // Not logged in: the receiver is removed and a toast is shown, without calling the
                // listener.
                case SYNC_NO_LOGIN:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_not_login);
                    break;

            }
        }
    };

    public class ProgressSyncReceiver extends BroadcastReceiver {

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
                String dataid = intent.getStringExtra("sync_dataid");
                int current_num = intent.getIntExtra("sync_current_num", -1);
                // The default values apply when extras are missing. The item numbers are only
                // logged and do not affect the outcome.
                int total_num = intent.getIntExtra("sync_total_num", -2);
                int syncStatus = intent.getIntExtra("sync_status",
                        103);
                String syncMsg = intent.getStringExtra("sync_msg");
                CommLog.e("lange", "syncStatus状态：-----------   " + syncStatus + "   sync_total_num:" + total_num);
                if (syncStatus == 103) {
                    handler.sendEmptyMessageDelayed(SYNCING, 5);
                } else if (syncStatus == -101) {
                    handler.sendEmptyMessageDelayed(SYNC_NONET, 5);
                } else if (syncStatus == -102) {
                    handler.sendEmptyMessageDelayed(SYNC_NO_LOGIN, 5);

                } else if (syncStatus == 100) {
                    handler.sendEmptyMessageDelayed(SYNC_OK, 5);
                } else {
                    handler.sendEmptyMessageDelayed(SYNC_FAILED, 5);
                }

            } else {
                DoSyncDataReceiver.this.context.unregisterReceiver(receiver);
            }
        }
    }

}
