/*
 * Background service that owns the per-user mail handlers. onCreate registers
 * MarkUserHandlerReceiver for the build, import and delete mail actions. Each onStartCommand
 * initialises the utilities, loads the current user and has UserCenter build or keep that user's
 * handler. On destroy it unregisters the receiver, deactivates and removes every handler, then
 * starts itself again with the "weldario.mark.service" action; START_STICKY also asks the system
 * to recreate it after a kill.
 */
package com.weldario.mark.app.compoment;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.HashMap;
import java.util.Iterator;

public class MarkService extends Service {
	MarkUserHandlerReceiver markServiceReceiver;

	@Override
    public void onCreate() {
        super.onCreate();
		CommLog.d("MarkService onCreate...");
        initService();
    }

	void initService() {
		markServiceReceiver = new MarkUserHandlerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.weldario.mark.app.component.BUILD_MAIL");
		intentFilter.addAction("com.weldario.mark.app.component.IMPORT_USER_MAIL");
		intentFilter.addAction("com.weldario.mark.app.component.DELETE_MAIL");
		// From API 33 a runtime receiver must declare whether it is exported. NOT_EXPORTED limits
		// these actions to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(markServiceReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(markServiceReceiver, intentFilter);
		}
    }

	@Override
	public IBinder onBind(Intent intent) {
		CommLog.d("MarkService onBind...");
        return null;
    }

	@Override
    public void onDestroy() {
		CommLog.d("MarkService onDestroy...");
        super.onDestroy();
        unregisterReceiver(markServiceReceiver);
        HashMap<String, UserHandler> mapHandler = UserCenter.getInstance().getMapHandler();
        Iterator<String> iter = mapHandler.keySet().iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // cleared. isActive is set to false first, so each handler object is flagged as stopped.
        while (iter.hasNext()) {
            UserHandler usersubHandler = mapHandler.get(iter.next());
            usersubHandler.isActive = false;
            iter.remove();
			CommLog.d("quit:" + usersubHandler.userInfo.username);
        }
        Intent mIntent = new Intent();
        mIntent.setAction("weldario.mark.service");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommLog.d("MarkService onStartCommand...");
		// CommUtils is initialised before UserManager runs. Repeated start commands do not create
		// a second handler for a user whose handler is still active.
		CommUtils.initUitls(getApplication());
        UserInfo userInfo = UserManager.initUser();
        UserCenter.getInstance().buildUserHandler(userInfo);
        return START_STICKY;
	}

}
