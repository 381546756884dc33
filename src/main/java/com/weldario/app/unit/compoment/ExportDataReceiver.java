/*
 * Starts the app's own data-export service and follows its progress through broadcasts. exportData
 * records the listener, sends the service an intent carrying the current user's login name, user
 * id and the method "all_note", then registers ExportReceiver for progress broadcasts. Each
 * broadcast updates the progress bar and path text and posts delayed messages to the handler. On
 * completion the handler unregisters the receiver and calls the listener. unRegisterReceiver may
 * be called at any time, and more than once, to stop listening.
 */
package com.weldario.app.unit.compoment;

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

import com.weldario.app.unit.R;
import com.weldario.mark.model.manager.UserManager;

public class ExportDataReceiver{
    private Context mContext;
    private int mProgress = -1;
    /**
     * Set true when an in-progress message is handled and false again on completion or failure.
     */
    private boolean isDownloading = false;
    public ExportReceiver receiver;
    private OnExportCompleteListener exportCompleteListener;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Tracks whether receiver is currently registered, so unRegisterReceiver calls
     * unregisterReceiver at most once per registration.
     */
    private boolean isReceiverRegisted;

    public ExportDataReceiver(Context context, ProgressBar progressBar, TextView textView) {
        mContext = context;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    /**
     * The listener must be set here before any completion message arrives, because the handler
     * calls it without another source.
     */
    public void exportData(OnExportCompleteListener listener) {
        this.exportCompleteListener = listener;
        String method = "all_note";

        Intent intent = new Intent();
        intent.putExtra("username", UserManager.getInstance().getUserInfo().loginname);
        intent.putExtra("userid", UserManager.getInstance().getUserInfo().userid);
        intent.putExtra("method", method);
        intent.setAction("com.weldario.mark.service.data.export");
        // Limiting the intent to this app's package makes it explicit, which startService requires
        // from Android 5.0 on.
        intent.setPackage(mContext.getPackageName());

        mContext.startService(intent);

        registerReceiver();
    }

    private void registerReceiver() {
        // Drops any receiver left from an earlier exportData call, so repeated exports never leave
        // two receivers updating the same views.
        unRegisterReceiver();
        receiver = new ExportReceiver();
        IntentFilter filter = new IntentFilter("com.weldario.mark.service.export_data");
        // The export flag is only available from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of this receiver; below API 33 the app's own signature permission
        // (declared in the manifest) does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        isReceiverRegisted = true;
    }

    public void unRegisterReceiver() {
        try {
            // Both checks are needed: receiver stays non-null after unregistering, so only the
            // flag prevents a second unregister.
            if(receiver!=null && isReceiverRegisted) {
                mContext.unregisterReceiver(receiver);
                isReceiverRegisted = false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes for the handler: export finished, export failed, and export in progress.
     */
    private static final int EXPORT_OK = 1001;
    private static final int EXPORT_FAILED = 1002;
    private static final int EXPORTING = 1003;
    class ExportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                String mname = intent.getStringExtra("export_username");
                String mdataid = intent.getStringExtra("export_dataid");
                String msgValue = intent.getStringExtra("export_msg");
                String path = intent.getStringExtra("export_diary_path");
                // Both are -1 when the extra is missing.
                int currentNum = intent.getIntExtra("export_current_num", -1);
                int totalNum = intent.getIntExtra("export_total_num", -1);
                int msgSuccess = intent.getIntExtra("export_status", -1);

                // Progress is shown only when both counts are positive. For example, currentNum 3
                // and totalNum 12 set the bar to 3 * 100 / 12 = 25 through integer division.
                if (currentNum > 0 && totalNum > 0) {
                    if (path.isEmpty() == false) {
                        // Strips the external storage root so only the part below it is shown.
                        // With a root of "/sdcard", "/sdcard/a/b" is shown as "/a/b".
                        String show_path = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(),"");
                        textView.setText(context.getString(R.string.account_dialog_path) + show_path);
                    }
                    progressBar.setProgress(currentNum * 100 / totalNum);
                    // Posting in-progress first with the same 5 ms delay keeps it queued ahead of
                    // any completion message from the same broadcast.
                    handler.sendEmptyMessageDelayed(EXPORTING, 5);
                    // A status of 0 in a progress broadcast counts as finished.
                    if (msgSuccess == 0)
                        handler.sendEmptyMessageDelayed(EXPORT_OK,5);
                }
                // A total of 0 means there is nothing to export, so completion is posted at once.
                // A missing total, read as -1, posts nothing.
                if(totalNum == 0)
                    handler.sendEmptyMessageDelayed(EXPORT_OK,5);

            }
        }
    }

    /**
     * Created along with the object, so the messages are handled on the thread that constructed
     * this receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXPORT_OK:
                    // Completion resets the progress marker, stops listening for broadcasts, and
                    // only then notifies the listener.
                    mProgress = -1;
                    unRegisterReceiver();
                    isDownloading = false;
                    exportCompleteListener.onExportComplete();
                    break;
                case EXPORT_FAILED:
                    isDownloading = false;
                    Toast.makeText(mContext, R.string.account_export_failed, Toast.LENGTH_SHORT).show();
                    unRegisterReceiver();
                    break;
                case EXPORTING:
                    isDownloading = true;
                    break;
            }
        }
    };

    /**
     * Called once on the handler's thread when the export is reported as finished.
     */
    public interface OnExportCompleteListener {
        void onExportComplete();
    }
}
