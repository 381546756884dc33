/*
 * Listens for data-pull progress broadcasts on "com.weldario.mark.service.data_pull" and maps each
 * pull_status to a message code. It handles that code on a Handler to notify an
 * OnPullCompleteListener, show a toast, or ask the user to log in again. doPullData must come
 * first: it stores the listener the Handler calls, then registers a receiver unless the shared
 * static receiver's flag says it is already registered. Finished, failed, no-network and
 * need-login results unregister the receiver. Progress results keep it registered and only update
 * progress. The registration flag lives on the receiver and is shared by all instances, while
 * isReceiverRegisted belongs to each instance.
 */
package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.UserManager;

public class DoPullDataReceiver {
    /**
     * Handler message codes. The receiver turns each broadcast status into one of these codes.
     */
    private static final int PULL_OK = 1221;
    private static final int PULL_FAILED = 1222;
    private static final int PULLING = 1223;
    private static final int PULL_NONET = 1224;
    private static final int PULL_NEED_LOGIN = 1225;

    private Context context;
    private OnPullCompleteListener pullCompleteListener;
    /**
     * Static, so every instance sees the most recently registered receiver.
     */
    public static ProgressPullReceiver receiver;

    /**
     * Starts true and is set false by every terminal message; progress messages set it true again.
     */
    public boolean isDownloading = true;
    private boolean isRefreshed = true;
    private boolean isReceiverRegisted;

    public DoPullDataReceiver(Context context) {
        this.context = context;
    }

    public interface OnPullCompleteListener {
        void onPullFinished();

        void onPullFailed();

        void onPullNotify();
    }

    public void doPullData(OnPullCompleteListener pullCompleteListener) {
        this.pullCompleteListener = pullCompleteListener;
        // Registers only when there is no receiver or the current one is flagged as unregistered.
        // Otherwise only the listener is replaced.
        if (receiver == null || (receiver != null
                && !receiver.getRegisteFlag())) {
            registerReceiver();
        }
    }

    private void registerReceiver() {
        receiver = new ProgressPullReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.weldario.mark.service.data_pull");
        // From Android 13 on, the dynamic registration must state whether it is exported.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        receiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    /**
     * 反注册广播接收器
     */
    public void unRegisterReceiver() {
        try {
            // Requires this instance's own flag as well as the receiver's flag, so only an
            // instance that registered the receiver unregisters it. Any exception, such as an
            // already removed receiver, is caught and printed.
            if (receiver != null && isReceiverRegisted
                    && receiver.getRegisteFlag()) {
                context.unregisterReceiver(receiver);
                receiver.setRegisteFlag(false);
                isReceiverRegisted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds -1 until a progress broadcast arrives with a non-zero total.
     */
    private int mProgress = -1;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. Listener
     * calls, toasts and the dialog all run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_OK:
                    unRegisterReceiver();
                    isDownloading = false;
                    pullCompleteListener.onPullFinished();
                    break;
                case PULL_FAILED:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_failed);
                    pullCompleteListener.onPullFailed();
                    break;
                // On no network, the receiver is removed and a toast is shown, but the listener is
                // not called.
                case PULL_NONET:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil
                            .makeText(context, R.string.home_page_sync_network_error);
                    break;
                case PULL_NEED_LOGIN:
                    unRegisterReceiver();
                    isDownloading = false;
                    // The dialog cannot be cancelled, so the user can only confirm. Confirming
                    // unbinds push, switches the user to the device id, sets the application's
                    // reload flags, and opens the login screen with CLEAR_TOP and SINGLE_TOP.
                    new MaterialDialog.Builder(context)
                            .title(R.string.home_page_pull_data_title)
                            .content(R.string.home_page_pull_data_content)
                            .positiveText(R.string.template_delete_yes)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    //切换用户前解绑推送
                                    YinjiApplication.initUnbindPush();

                                    UserManager.getInstance().swapUser(
                                            CommUtils.getDeviceId(), false);

                                    Intent intent = new Intent();
                                    intent.setClass(context, LoginRegisterActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    YinjiApplication.should_load_note_book_again = true;
                                    YinjiApplication.should_load_collect_book_again = true;
                                    YinjiApplication.should_load_short_cut_again = true;
                                    YinjiApplication.should_load_story_again = true;
                                    YinjiApplication.should_change_background = true;
                                    context.startActivity(intent);
                                }
                            })
                            .show();
                    break;
                case PULLING:
                    isDownloading = true;
                    // Limits listener calls to progress below 10 (including the initial -1) and
                    // exact multiples of 10 from 20 to 90. For example, 5 and 20 notify, but 15
                    // and 100 do not.
                    if (mProgress < 10 || mProgress == 20 || mProgress == 30 || mProgress == 40
                            || mProgress == 50 || mProgress == 60 || mProgress == 70
                            || mProgress == 80 || mProgress == 90) {
                        pullCompleteListener.onPullNotify();
                    }
                    break;
            }
        }
    };

    public class ProgressPullReceiver extends BroadcastReceiver {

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
                String dataid = intent.getStringExtra("pull_dataid");
                int current_num = intent.getIntExtra("pull_current_num", -1);
                int total_num = intent.getIntExtra("pull_total_num", 0);
                // A missing status defaults to 201, so the broadcast is treated as progress.
                int pullStatus = intent.getIntExtra("pull_status", 201);
                String pullMsg = intent.getStringExtra("pull_msg");
                CommLog.e("lange", "pullStatus状态：-----------  " + pullStatus + "  pull_total_num:" + total_num);
                if (pullStatus == 201) {
                    if (total_num != 0) {
                        // Integer percentage, for example 3 of 12 gives 300 / 12 = 25. When the
                        // total is 0, the previous value is kept, which avoids division by zero.
                        mProgress = (current_num * 100) / total_num;
                    }
                    // Each result is posted with a 5 ms delay, so its handling runs later on the
                    // Handler's thread rather than inside onReceive.
                    handler.sendEmptyMessageDelayed(PULLING, 5);
                } else if (pullStatus == 200) {
                    handler.sendEmptyMessageDelayed(PULL_OK, 5);
                } else if (pullStatus == -101) {
                    handler.sendEmptyMessageDelayed(PULL_NONET, 5);
                } else if (pullStatus == -202) {
                    // A need-login status is acted on only when pull_msg equals the current user's
                    // id; broadcasts for other users are ignored.
                    if (!pullMsg.equals(UserManager.getInstance().getUserInfo().userid)) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(PULL_NEED_LOGIN, 5);
                } else {
                    handler.sendEmptyMessageDelayed(PULL_FAILED, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }
        }
    }
}
