/*
 * Drives the reminder list screen. Every load fetches all reminders from RemindManager and posts
 * GET_LIST_DATA_OK to the main handler. The handler either binds the list to a single
 * RemindListAdapter or shows an empty-state stub. The two frames re-fetch the list and keep only
 * reminders whose isAddSystemAlarm is 0 (valid) or -1 (invalid). When the activity is started with
 * a "dataInfo" extra, a dialog shows that reminder. Dismissing the dialog marks it -1, saves it,
 * reloads the list and counters, broadcasts REMINDER_STOP and cancels notification 2000.
 * initEventListener dereferences activity, which is set only in initView.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.RemindListAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

public class RemindListController extends BaseController {
    /**
     * Message code for "list loaded"; it must stay distinct from 19 and 88, which share the same
     * handler.
     */
    private static final int GET_LIST_DATA_OK = 20;
    private RemindListActivity activity;
    private RemindListAdapter mAdapter;
    private View no_content_layout;
    private ArrayList<DataInfo> list;
    private TextView unusable;
    private TextView usable;
    public static final int FRESH_REMIND_NUMBER = 19; // 刷新提醒个数
    public static final int SHOW_NO_CONTENT = 88;
    /**
     * 构造函数
     *
     * @param act Activity
     */
    public RemindListController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        activity = (RemindListActivity) currAct;
        unusable = (TextView) activity.findViewById(R.id.unusable);
        usable = (TextView) activity.findViewById(R.id.usable);
        // A reminder passed in the extra means the screen was opened for a reminder that has
        // fired, so the alert is shown at once.
        DataInfo dataInfo = (DataInfo) activity.getIntent().getSerializableExtra("dataInfo");
        if (dataInfo != null) {
            showAlertDialog(dataInfo);
        }
    }

    /**
     * Kept as a field so the confirm button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog myDialog;
    private void showAlertDialog(final DataInfo dataInfo) {

        myDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window content is replaced, so the custom view is not
        // overwritten by the dialog's own layout.
        myDialog.show();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_remind_show, null);
        dialogView.findViewById(R.id.iv_remind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        TextView tv_remind_time = (TextView) dialogView.findViewById(R.id.tv_remind_time);
        // Only hour and minute are shown, despite the method's name; e.g. a time at 08:30 displays
        // as "08:30".
        String nextRemindTime = CommUtils.paserTimeToYMD(dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
                "HH:mm");

        tv_remind_time.setText(nextRemindTime);
        TextView tv_remind_content = (TextView) dialogView.findViewById(R.id.tv_remind_content);
        tv_remind_content.setText(dataInfo.dataContent);
        myDialog.getWindow().setContentView(dialogView);
        AppApplication app = (AppApplication) activity.getApplication();
        Handler h = app.getHandler();
        // The application handler may be absent, in which case nothing is sent. Otherwise what is
        // 1 only for remindFrequency 0 and stays 0 for any other frequency, and obj carries the
        // reminder's dataId.
        if (h != null) {
            Message m = h.obtainMessage();
            if(dataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency == 0) {
                m.what = 1;
            }
            m.obj = dataInfo.dataId;
            h.sendMessage(m);
        }
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserManager.getInstance();
                UserInfo userInfo = UserManager.getUserInfo();
                dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;//就不用记录addSystemAlarm了
                // Saves the -1 state under the logged-in user, so this reminder now counts as
                // invalid and the searchRemind below rejects it.
                RemindManager.updateRemind(userInfo.username, dataInfo);
                initData();
                sendMainHandlerMessage(FRESH_REMIND_NUMBER, null);
                Intent intent = new Intent();
                // setPackage limits the REMINDER_STOP broadcast to receivers in this app's own
                // package.
                intent.setAction("com.weldario.mark.app.REMINDER_STOP");
                intent.setPackage(CommUtils.getContext().getPackageName());
                CommUtils.getContext().sendBroadcast(intent);
                ((NotificationManager) CommUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2000);
            }
        });
    }

    /**
     * 查找当前登录用户的有效提醒
     *
     * @param userId
     * @param dataId
     * @param time
     * @return 找不到或已失效时返回null
     */
    DataInfo searchRemind(String userId, String dataId, long time) {
        DataInfo dataInfo = null;
        // Null or empty ids return null without any lookup.
        if (userId == null || userId.isEmpty() || dataId == null || dataId.isEmpty()) {
            return null;
        }
        String username = CommUtils.getPreference("username");
        if (username == null) {
            return null;
        }
        // Only reminders for the user stored in the "username" preference are returned; any other
        // userId gives null.
        if (!userId.equals(username)) {
            return null;
        }
        dataInfo = RemindManager.searchRemind(dataId);
        // -1 marks a reminder that has already been shown and dismissed, so it is treated as not
        // found.
        if (dataInfo == null || dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == -1) {
            return null;
        }
        return dataInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();

        // Concatenating with "" makes the count a String, so setText(CharSequence) is called
        // rather than the overload that treats an int as a resource id.
        unusable.setText(RemindManager.getInvalidateNumber() + "");
        usable.setText(RemindManager.getValidateNumber() + "");
    }

    @Override
    protected void initData() {
        // The loading dialog is dismissed when GET_LIST_DATA_OK is handled.
        loadingDialog.show("加载中……");
        list = RemindManager.getAllRemind();
        sendMainHandlerMessage(GET_LIST_DATA_OK, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initEventListener() {
        activity.fl_remind_available.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRemind(0);
            }
        });

        activity.fl_remind_unavailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRemind(-1);
            }
        });
    }

    /**
     * Reloads every reminder and removes those whose flag differs from the argument. For example,
     * flags [0, -1, 0] filtered with 0 leave two entries. If RemindManager returns null, no
     * message is posted and the view is left as it was.
     */
    private void checkRemind(int isAddSystemAlarm) {
        if (list != null) {
            list.clear();
        }
        list = RemindManager.getAllRemind();
        if (list != null) {
            Iterator<DataInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                DataInfo info = iterator.next();
                int remind = info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm;
                if (remind != isAddSystemAlarm) {
                    iterator.remove();
                }
            }
            sendMainHandlerMessage(GET_LIST_DATA_OK, null);
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_LIST_DATA_OK:
                // Closes the dialog opened by initData. A null or empty list switches to the empty
                // layout and leaves the adapter alone.
                loadingDialog.dissmis();
                if (list == null || list.size() < 1) {
                    showNoContentLayout();
                } else {
                    showNormal();
                    // The adapter is created once and gets mainHandler, the same handler that runs
                    // this method. Later loads only swap its list and notify it.
                    if (mAdapter == null) {
                        mAdapter = new RemindListAdapter(list, activity, mainHandler);
                        activity.lv_remind_list.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();

                    }

                }
                break;
            // Switches to the empty layout without reloading or touching the adapter.
            case SHOW_NO_CONTENT:
                showNoContentLayout();
                break;
            case FRESH_REMIND_NUMBER:

                unusable.setText(RemindManager.getInvalidateNumber() + "");
                usable.setText(RemindManager.getValidateNumber() + "");
                break;

        }
    }

    /** ====================================没有内容的时候显示====================================================== */
    /**
     * 显示有内容的界面
     */
    private void showNormal() {
        // Nothing to hide if the stub was never inflated.
        if (no_content_layout != null) {
            no_content_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 动态显示无内容的界面
     */
    private void showNoContentLayout() {
        if (no_content_layout != null) {
            no_content_layout.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub can be inflated only once and is replaced in the layout by what it
            // inflates, so the inflated view is cached and reused on later calls.
            ViewStub no_content_stub = (ViewStub) activity.findViewById(R.id.no_content_layout);
            no_content_layout = no_content_stub.inflate();
        }
    }

}
