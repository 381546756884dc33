/*
 * Sets up app-wide state when the process starts. onCreate runs init(), which first runs the
 * parent's init and then fills in account, ad and app-type identifiers through the inherited
 * setters. It then starts DataService, replaces the default serif font, prepares the ZXing display
 * and starts Umeng analytics. After init, onCreate starts the ad SDK with the ad app ID that
 * initConfig stored.
 */
package com.weldario.mark.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.weldario.app.lib.zxing.activity.ZXingLibrary;
import com.weldario.app.note.compoment.TTAdManagerHolder;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.FontsOverride;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.DataService;
import com.umeng.commonsdk.UMConfigure;

public class AppApplication extends YinjiApplication {
    private Handler handler;

    /**
     * 旧版提醒列表通知首页的消息总线，没有首页监听时为null
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // This must stay after init(), because getADAppID returns the value that initConfig sets
        // during init.
        TTAdManagerHolder.init(getApplicationContext(), getADAppID());
    }

    @Override
    public void init() {
        super.init();
        initConfig();
        initDataService(this);
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Roboto-Light-subset.ttf");
        ZXingLibrary.initDisplayOpinion(this);
        // The Umeng channel comes from CommUtils.getChannel, so analytics are split by channel.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", CommUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public void initDataService(Context context) {
        // If startService throws, the exception is swallowed and startup goes on without
        // DataService.
        try {
            context.startService(new Intent(context, DataService.class));
        } catch (Exception ex) {
        }
    }

    private void initConfig() {
        setmMainAction("com.weldario.app.Main");

        setOpenWxAppid("YOUR_WX_APPID");
        setOpenTencentAppid("YOUR_TENCENT_APPID");
        setOpenWeiboAppid("YOUR_WEIBO_APPID");

        setADAppID("YOUR_AD_APPID");
        setADSplashPosID("YOUR_AD_SPLASH_POS_ID");
        setADADBannerPosID("YOUR_AD_BANNER_POS_ID");

        setCurrentAppType("yinji");
    }
}
