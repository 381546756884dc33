/*
 * Binds to the reminder service. On connect it logs the user in and then asks the service to set
 * up reminder checks. On disconnect it removes the periodic event handler and clears the binder.
 * Login comes before setCheckRemind, so a RemoteException from login also skips the reminder
 * setup.
 */
package com.weldario.mark.app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.binder.IRemindBinder;

public class NoteServiceConnection implements ServiceConnection {

    public IRemindBinder remindBinder = null;
    private UserInfo userInfo;

    public NoteServiceConnection(UserInfo userinfo) {
        userInfo = userinfo;
    }

    public void onServiceDisconnected(ComponentName name) {
        CommLog.e("NoteService", "onServiceDisconnected");
        try {
            if (remindBinder != null) {
                remindBinder.removePeriodicEventHandler();
            }
        } catch (RemoteException e) {

        }
        remindBinder = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {

        remindBinder = IRemindBinder.Stub.asInterface(service);
        try {
            // Needs a non-null user from the constructor.
            remindBinder.userLogin(userInfo.username, userInfo.password);
            remindBinder.setCheckRemind();
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

}
