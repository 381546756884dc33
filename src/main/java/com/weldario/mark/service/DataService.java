/*
 * Background service that sets up the user-data and location managers, gives bound clients a
 * DataServiceBinder, and listens for the app's broadcasts that trigger data work. onCreate calls
 * initService once. initService prepares the shared context utilities, then the UserManager and
 * LocationManager singletons, and registers the DataServiceReceiver last, so no broadcast reaches
 * a manager before it is initialized.
 */
package com.weldario.mark.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.manager.UserManager;

/**
 * 数据服务
 */
public class DataService extends Service {

    /**
     * Replaced by a new binder on every onBind call; only the latest one is kept.
     */
    private DataServiceBinder dataServiceBinder;

    @Override
    public IBinder onBind(Intent intent) {
        CommLog.d("DataService onBind...");
        dataServiceBinder = new DataServiceBinder();
        return dataServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommLog.d("DataService onCreate...");
        this.initService(this);
    }

    /**
     * 初始化服务
     */
    private Boolean initService(Context context) {
        ServiceContextUtils.initUitls(this);

        UserManager.getInstance().init(this);
        LocationManager.getInstance().init(this);

        DataServiceReceiver receiver = new DataServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weldario.mark.app.service.SWAP_USER");
        filter.addAction("com.weldario.mark.app.service.BUILD_DATA");
        filter.addAction("com.weldario.mark.app.service.DELAY_BUILD_DATA");
        filter.addAction("com.weldario.mark.app.service.MANUAL_SYNC_DATA");
        filter.addAction("com.weldario.mark.app.service.PULL_DATA_AGAIN");
        filter.addAction("com.weldario.mark.app.service.PULL_PROFILE_DATA");
        filter.addAction("com.weldario.mark.app.service.DELETE_DATA");
        filter.addAction("com.weldario.mark.app.service.BUILD_SHARE_DATA");
        filter.addAction("com.weldario.mark.app.service.IMPORT_DATA");
        // Below API 33 the receiver takes only broadcasts whose sender holds the app's own
        // signature permission (declared in the manifest), so other apps can't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // The result is always true, and onCreate ignores it.
        return true;
    }

    @Override
    public void onDestroy() {

        CommLog.d("MarkService onDestroy...");
        super.onDestroy();

        /** 服务挂掉后重启服务 */
        Intent intent = new Intent();
        // setPackage confines the restart intent to this app's own components, which Android
        // requires when a service is started by action.
        intent.setAction("weldario.mark.service");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, calling
        // onStartCommand again with a null intent; the intent is never read here.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells the system not to call onRebind when clients bind again later.
        return false;
    }
}
