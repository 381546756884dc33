package com.jalmelio.orex.open;

import android.content.Context;

import com.jalmelio.orex.base.SdkManager;
import com.jalmelio.orex.base.util.BatteryLog;
import com.jalmelio.orex.core.ui.charge.ChargeScreen;

public class GoldMine {

    /**
     * A null context throws here, unlike GoldFactory, which silently does nothing.
     */
    public static void init(Context context){
        if (context==null){
            throw  new RuntimeException("please set context info");
        }
        SdkManager.getInstance().init(context);
    }

    /**
     * Logs before the null check. ChargeScreen.setup takes es before appname, the reverse of this
     * method's order.
     */
    public static void setupBatteryChargingScreen(Context context, String appname, String es){
        BatteryLog.log("screensaver", "setup battery charging screen----------->" + appname  + " ===>" + es);

        if (context==null){
            throw  new RuntimeException("please set context info");
        }

        ChargeScreen.setup(context,es,appname);
    }
}
