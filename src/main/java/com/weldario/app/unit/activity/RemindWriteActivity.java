/*
 * Lets the user turn a write-reminder on or off and pick its hour, syncing with the server through
 * NetManager. onCreate shows a progress dialog and fetches the status. The callback stores the
 * result in remindWXInfo and posts a message, and processMainHandleMessage then sets the checkbox,
 * time row and hour picker. Checking the box fetches again with b set to true: a bound account
 * just reveals the time row, and an unbound one gets the share dialog. Edits only change
 * remindWXInfo in memory, and saveRemind uploads it when the user leaves by the back arrow or the
 * back key.
 */
package com.weldario.app.unit.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;

import java.util.Date;

public class RemindWriteActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_picker_time;

    private RemindWXInfo remindWXInfo;
    private ShareTemplateLock shareTemplateLock;
    /**
     * The last hour picked, formatted with "H" and so not zero-padded: hour 9 gives "9".
     */
    private String mHour = "";
    private Dialog myDialog;

    /**
     * Message code for a plain status load, which refreshes the whole screen.
     */
    private static final int GET_REMIND_STATUS_SUCCESS = 1001;
    /**
     * Message code for a load triggered by checking the box, which only enables the reminder or
     * asks to bind.
     */
    private static final int GET_REMIND_STATUS_SUCCESS_CHECK = 1002;
    private ProgressDialog mTaskDialog;
    private TextView tv_show_time;
    private RelativeLayout rl_remind_write_two;
    private CheckBox cb_open_remind_write;
    private ValueAnimatorHelper layoutOpenTimeSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_remind_write);
        shareTemplateLock = new ShareTemplateLock(this);
        initView();

        showLoadRemindDialog();
        initData(false);
        initListener();
    }

    private void showLoadRemindDialog() {
        mTaskDialog = new ProgressDialog(this);
        // The back key can cancel the progress dialog, but touching outside it cannot.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getString(R.string.remind_status_loading));
        mTaskDialog.show();
    }


    private void dismissLoadRemindDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    /**
     * 获取提醒状态
     *
     * @param b 是否由开启提醒触发
     */
    private void initData(final boolean b) {
        // On failure only a toast is shown. The progress dialog stays up until the user cancels
        // it.
        NetManager.getWxReminStatus(UserManager.getInstance().getUserInfo(), new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                RemindWXInfo loaded = (RemindWXInfo) params[0];
                // Switching the reminder back on keeps the hour picked on this screen.
                if (b && loaded != null && remindWXInfo != null) {
                    loaded.remindtime = remindWXInfo.remindtime;
                }
                remindWXInfo = loaded;
                /**
                 * 加载提醒状态失败
                 */
                if (remindWXInfo == null) {
                    // A null result leaves remindWXInfo null and posts no message, so saveRemind
                    // later sends nothing.
                    dismissLoadRemindDialog();
                    return;
                }
                if (b) {
                    // The screen is updated in processMainHandleMessage, not in this callback,
                    // which only posts the message code.
                    sendMainHandlerMessage(GET_REMIND_STATUS_SUCCESS_CHECK, null);
                } else {
                    sendMainHandlerMessage(GET_REMIND_STATUS_SUCCESS, null);
                }
            }

            @Override
            public void onFailed(Object... params) {
                CommUtils.showToast(params[0].toString());
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_REMIND_STATUS_SUCCESS:
                // A bound account with status "1" shows as on. Any other status shows as off. An
                // unbound account always shows as off, and its hour picker is never built.
                if (remindWXInfo.bind) {
                    if (remindWXInfo.remindstatus.equals("1")) {
                        cb_open_remind_write.setChecked(true);
                        rl_remind_write_two.setVisibility(View.VISIBLE);
                    } else {
                        cb_open_remind_write.setChecked(false);
                        rl_remind_write_two.setVisibility(View.GONE);
                    }
                    // The label is filled from the remind_hour string with the stored hour, for
                    // example "8".
                    tv_show_time.setText(getString(R.string.remind_hour, remindWXInfo.remindtime));
                    initTimePicker(remindWXInfo.remindtime);
                } else {
                    cb_open_remind_write.setChecked(false);
                    rl_remind_write_two.setVisibility(View.GONE);
                }
                dismissLoadRemindDialog();
                break;
            case GET_REMIND_STATUS_SUCCESS_CHECK:
                if (remindWXInfo.bind) {
                    // The status is changed in memory only. It reaches the server when saveRemind
                    // runs on exit.
                    remindWXInfo.remindstatus = "1";
                    rl_remind_write_two.setVisibility(View.VISIBLE);
                } else {
                    // An unbound account cannot turn the reminder on, so the share dialog is shown
                    // instead.
                    showShareDialog();
                }
                break;
        }
    }

    private void initListener() {
        rl_remind_write_two.setOnClickListener(this);
        cb_open_remind_write.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    initData(true);
                } else {
                    // Turning the box off marks status "0" locally and hides the time row. Nothing
                    // is sent until exit.
                    remindWXInfo.remindstatus = "0";
                    rl_remind_write_two.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemind();
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.remind_write_title));

        rl_remind_write_two = (RelativeLayout) findViewById(R.id.rl_remind_write_two);
        LinearLayout layoutSelectTime = (LinearLayout) findViewById(R.id.layout_open_time_select);
        View viewBg = findViewById(R.id.view_bg);
        ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
        cb_open_remind_write = (CheckBox) findViewById(R.id.cb_open_remind_write);
        tv_show_time = (TextView) findViewById(R.id.tv_show_time);
        layoutOpenTimeSelect = new ValueAnimatorHelper(layoutSelectTime, viewBg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareTemplateLock.bindOAuthResume();
        shareTemplateLock.showIsBind();
    }

    //要显示的时间：小时
    private void initTimePicker(String remindTime) {

        // Builds an hour-only wheel inside ll_picker_time.
        DatePickerView pvTime = new DatePickerView(this, WheelDate.Type.HOURS, ll_picker_time);
        //设置选中时间
        pvTime.setTime(CommUtils.stringToDate("2017-01-01 " + remindTime + ":01:01", "yyyy-MM-dd HH:mm:ss"));
        //是否循环滚动
        pvTime.setCyclic(true);
        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mHour = CommUtils.DateToString(date, "H");
                tv_show_time.setText(getString(R.string.remind_hour, mHour));
                // Writes the pick straight into the loaded info. The picker only exists after a
                // bound status was loaded, so remindWXInfo is set by then.
                remindWXInfo.remindtime = mHour;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_remind_write_two:
                // Opens the animated time-selection panel. The back key closes it again in
                // onKeyDown.
                layoutOpenTimeSelect.showChangeLayout(true);
                break;
            // iv_close belongs to the share dialog. Closing it fetches the status again with b set
            // to false, so the checkbox falls back to the server's state, then dismisses the
            // dialog.
            case R.id.iv_close:
                initData(false);
                dismissLoadingmyDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the time panel open, back only closes it and returns false, without saving or
            // leaving.
            if (layoutOpenTimeSelect.getIsOpenChangeLayout()) {
                layoutOpenTimeSelect.showChangeLayout(false);
                return false;
            }
            // Saves before super handles the key, which closes the activity.
            saveRemind();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveRemind() {
        // Nothing was loaded, so there is nothing to upload.
        if (remindWXInfo == null) return;
        NetManager.updateWxReminStatus(UserManager.getInstance().getUserInfo(), remindWXInfo, new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                CommUtils.showToast(getString(R.string.remind_operate_success));
            }

            @Override
            public void onFailed(Object... params) {

            }
        });
    }

    /**
     * 弹出dialog，显示分享页面
     */
    private void showShareDialog() {
        myDialog = new Dialog(this, R.style.sharedialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_lock_share, null);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        // ShareTemplateLock fills in the dialog layout and receives the dialog itself.
        shareTemplateLock.setRemindDialogLayout(v, myDialog);
        myDialog.setContentView(v);
        Window window = myDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        myDialog.show();
        // With both cancel options off, the back key and outside touches do not dismiss the
        // dialog. iv_close does.
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dialog dismiss
     */
    private void dismissLoadingmyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            // Clearing the field makes a second call a no-op.
            myDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog windows from outliving the activity.
        dismissLoadingmyDialog();
        dismissLoadRemindDialog();
    }
}
