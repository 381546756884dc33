/*
 * Listens for the broadcast sent when system dialogs close, and opens the gesture verification
 * screen when the reason extra says the Home key was pressed or the screen was locked. Recent-apps
 * and assist reasons are only logged. checkGesture makes the decision from two static application
 * flags and the stored gesture. It sets YinjiApplication.isGesture before starting the activity,
 * so later Home or lock events launch nothing while that flag stays true. The activity is started
 * with the context given to the constructor.
 */
package com.weldario.app.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class HomeKeyEventReceiver extends BroadcastReceiver{

    /**
     * Context supplied at construction; checkGesture uses it, not the context passed to onReceive,
     * to build and start the verification intent.
     */
    private Context mContext;
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_HOME_KEY_LONG = "recentapps";
    private String SYSTEM_DIALOG_REASON_LOCK = "lock";//锁屏
    private String SYSTEM_DIALOG_REASON_ASSIST = "assist";//长按Home键

    public HomeKeyEventReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //系统对话框关闭广播
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // TextUtils.equals accepts a null reason, so a broadcast without this extra matches no
            // branch and does nothing.
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                //home键
                CommLog.e("MainActivity","表示按了home键,程序到了后台");
                // Home passes true, so the verification intent carries the "home" extra and
                // FLAG_ACTIVITY_CLEAR_TOP; the lock branch passes false and starts the plain
                // intent.
                checkGesture(true);

            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                //表示长按home键,显示最近使用的程序列表
                CommLog.e("MainActivity","表示长按home键,显示最近使用的程序列表");
            } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)) {
                //锁屏
                CommLog.e("MainActivity","表示锁屏");
                checkGesture(false);
            } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)) {
                //samsung 长按Home键
                CommLog.e("MainActivity","三星    长按home");
            }
        }
    }

    /**
     * The screen is launched only when neither static flag is set, a non-empty gesture is stored,
     * and the gesture type is "gesture_senior". A missing or empty type is replaced by
     * "gesture_senior" and saved first. For example, a stored gesture with a null type becomes
     * "gesture_senior", is persisted, and verification opens.
     */
    private void checkGesture(boolean isHome){
        String gesture = UserManager.getGesture();
        /**
         * 判断是否新安装 => 判断本地是否有手势密码
         */
        if(!YinjiApplication.isGesture && !YinjiApplication.isFirstIn) {
            if (null != gesture && !gesture.equals("")) {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo.gestureType == null || userInfo.gestureType.isEmpty()) {
                    userInfo.gestureType = "gesture_senior";
                    UserManager.setGestureType(userInfo.gestureType);
                }
                if (userInfo.gestureType.equals("gesture_senior")){
                    CommLog.e("MainActivity","后台跳转了");
                    Intent toGesture = new Intent(mContext, GestureVerifyActivity.class);
                    // Set before startActivity so that any further event that reaches this method
                    // is stopped by the first condition.
                    YinjiApplication.isGesture = true;
                    if (isHome) {
                        toGesture.putExtra("home",true);
                        toGesture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    mContext.startActivity(toGesture);
                }

            }
        }
    }
}
