/*
 * Shows the full-screen reminder screen for writing a new entry through a RemindInfoNewController.
 * The controller is registered in otherControllers and re-initialised whenever the activity
 * restarts. Back sets result 500 and finishes. On destroy, any running reminder is stopped and the
 * controller's timer is torn down.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.RemindInfoNewController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.service.common.ReminderUtils;

/**
 * 日程（写日记）的activity
 *
 */
public class RemindInfoNewActivity extends BaseActivity {

    /**
     * This field hides the inherited field of the same name, so base-class code reading
     * baseController does not see this controller. It is typed as RemindInfoNewController so
     * timer, timerTask and initView are reachable without casts.
     */
    public RemindInfoNewController baseController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 读取布局
        setContentView(R.layout.activity_remind_info_new);

        // 设置控制器
        baseController = new RemindInfoNewController(this);
        // This list is how the base activity can reach the controller, since the hiding field
        // above is not the inherited one.
        otherControllers.add(baseController);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the views when the user comes back to a stopped activity, so the screen
        // reflects changes made elsewhere.
        baseController.initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always sets result 500 before finishing.
                // super.onKeyDown still runs afterwards for every key.
                setResult(500);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Stops reminder playback before tearing down the controller's timer, so nothing keeps
        // running after the screen is gone.
        ReminderUtils.stopReminder();
        if (baseController.timer != null) {
            // Timer.cancel also discards its scheduled tasks, so the task reference below only
            // needs to be cleared, not cancelled.
            baseController.timer.cancel();
            baseController.timer = null;
        }
        if (baseController.timerTask != null) {
            baseController.timerTask = null;
        }
        super.onDestroy();
    }
}
