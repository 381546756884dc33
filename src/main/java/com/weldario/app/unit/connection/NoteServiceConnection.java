/*
 * Holds the remind-service binder. On connect it logs the user in and then calls setCheckRemind.
 * On disconnect it removes the periodic event handler and clears the binder.
 */
package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.IRemindBinder;

public class NoteServiceConnection implements ServiceConnection {

    public IRemindBinder remindBinder = null;
    private UserInfo userInfo = null;

    public NoteServiceConnection(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommLog.e("RemindService", "onServiceDisconnected");

        // Guards against a disconnect arriving with no binder stored.
        if (remindBinder != null) {
            remindBinder.removePeriodicEventHandler();
        }
        remindBinder = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        remindBinder = (IRemindBinder) service;
        try {
            // Login comes first; if it throws, setCheckRemind is skipped and only a stack trace is
            // printed.
            remindBinder.userLogin(userInfo.userid, userInfo.password);
            remindBinder.setCheckRemind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
