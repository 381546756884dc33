/*
 * Binds to the data service for a logged-in user. On connect it obtains the remote interface and
 * logs the user in; on disconnect it logs the same user out and clears the binder. Remote failures
 * are ignored in both cases.
 */
package com.weldario.mark.app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.aidl.IDataService;

/**
 * 登录系统后与数据服务器连接服务
 */
public class DataServiceConnection implements ServiceConnection {


    public IDataService dataBinder = null;
    private UserInfo userInfo;

    public DataServiceConnection(UserInfo uinfo) {
        userInfo = uinfo;
    }

    public void onServiceDisconnected(ComponentName name) {
        CommLog.e("DataService", "onServiceDisconnected");
        try {
            // userInfo is read here without a null check, so the constructor must receive a user.
            dataBinder.userLogout(userInfo.username);
        } catch (RemoteException e) {
        }
        dataBinder = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        CommLog.d("DataService onServiceConnected...");
        dataBinder = IDataService.Stub.asInterface(service);
        try {
            dataBinder.userLogin(userInfo.username, userInfo.password);
        } catch (RemoteException e) {
        }
    }
}
