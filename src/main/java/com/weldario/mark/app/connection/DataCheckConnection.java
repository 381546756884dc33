/*
 * Binds to the data service. On connect it starts location tracking, logs the user in when one was
 * supplied, then hands itself to the activity. On disconnect it stops location, logs that user out
 * and drops the binder; remote failures are ignored.
 */
package com.weldario.mark.app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.aidl.IDataService;

/**
 * 检查数据有更新
 */
public class DataCheckConnection implements ServiceConnection {

    private BaseActivity activity;
    /**
     * Holds the remote interface while connected; it is null before connecting and after
     * disconnecting.
     */
    public IDataService dataBinder = null;
    private UserInfo userInfo;

    public DataCheckConnection(UserInfo uinfo, BaseActivity activity) {
        this.activity = activity;
        userInfo = uinfo;
    }

    public void onServiceDisconnected(ComponentName name) {
        CommLog.e("DataService", "onServiceDisconnected");
        try {
            dataBinder.stopLocation();
            if (userInfo != null) {
                dataBinder.userLogout(userInfo.username);
            }
        } catch (RemoteException e) {
        }
        dataBinder = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        CommLog.d("DataService onServiceConnected...");
        dataBinder = IDataService.Stub.asInterface(service);
        try {
            dataBinder.startLocation();
            if(userInfo != null){
                dataBinder.userLogin(userInfo.username,userInfo.password);
            }
            // Runs last, so the activity gets the connection only after login was attempted; a
            // RemoteException earlier skips this call.
            activity.doData(this);
        } catch (RemoteException e) {
        }
    }
}
