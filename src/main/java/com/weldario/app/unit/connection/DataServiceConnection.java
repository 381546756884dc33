/*
 * Keeps a data-service binder and ties the user's login to its lifetime: it logs in when the
 * service connects and logs out when it disconnects. It starts no location updates and notifies no
 * caller.
 */
package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.IDataService;

public class DataServiceConnection implements ServiceConnection {

    public IDataService dataBinder = null;
    private UserInfo userInfo = null;

    public DataServiceConnection(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommLog.e("DataService", "onServiceDisconnected");

        // Logout errors are ignored, so dataBinder is still reset to null.
        try {
            dataBinder.userLogout(userInfo.userid);
        } catch (Exception e) {
        }

        dataBinder = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommLog.d("DataService onServiceConnected...");
        dataBinder = (IDataService) service;
        try {
            // A failed login is only logged; dataBinder stays set.
            dataBinder.userLogin(userInfo.userid, userInfo.password);
        } catch (Exception e) {
            CommLog.e("DataService", "userLogin failed: " + e);
        }
    }
}
