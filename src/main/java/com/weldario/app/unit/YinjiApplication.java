/*
 * Application class that holds process-wide state and sets up shared services. Construction stores
 * the instance in a static field that getInstance returns. Nothing in the class calls init, which
 * runs the utility, image, storage, network, mail and push setup in that order. Share clients for
 * three SDKs are built lazily by static getters from app IDs that protected setters can replace
 * first. Push binding, ad IDs and image-load options are further helpers, and the many public
 * static flags are plain shared fields that any code in the process can read and reset.
 */
package com.weldario.app.unit;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * application.
 */
public class YinjiApplication extends MultiDexApplication {

    public static final String SINGLESHOW = "singleShow";

    private static YinjiApplication application;

    private static String currentAppType = "yinji";

    public static long currentSaveTime;

    public static float getNativeSize;

    public static boolean isFirstIn = true;

    public static boolean should_change_background = false;

    public static boolean isGesture = false;

    public static boolean isModeChanged = false;

    public static boolean isScreenShot = true;

    public static boolean should_change_ui_if_notebook_pwd_error = false;

    /**
     * The should_load_* flags start false and keep their value until code assigns them or the
     * process ends; nothing in this class sets them.
     */
    public static boolean should_load_story_again = false;

    public static boolean should_load_collect_again = false;

    public static boolean should_load_note_book_again = false;

    public static boolean should_load_collect_book_again = false;
    
    public static boolean should_load_short_cut_again = false;

    public static boolean should_load_note_again = false;

    public static boolean should_load_me_profile_again = false;

    public static Activity tempActivity;

    /**
     * Each instance created replaces the stored one, so the latest construction is what
     * getInstance returns.
     */
    protected YinjiApplication() {
        application = this;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static YinjiApplication getInstance() {
        // The running application registers itself when it is built; only without one is a bare
        // instance made here.
        if (application == null) {
            application = new YinjiApplication();
        }
        return application;
    }

    /**
     * 初始化工具类
     */
    public void init() {

        CommUtils.initUitls(this);

        GlideImageLoader.init(this);

        // Storage is pointed at a fixed endpoint and a fixed second setting, so changing either
        // means editing this call.
        OSSManager.init("http://oss-cn-hangzhou.aliyuncs.com", "notes-storage1");

        // The server address comes from the app.server system property when it is set, and
        // otherwise from the local default given here.
        NetManager.init(System.getProperty("app.server", "http://127.0.0.1:8790/index.php"));

        MailConfig.init("cn");

        // Any exception from push setup is caught and dropped without logging, so a push failure
        // never stops init from returning.
        try {
            initCloudChannel(this);
        } catch (Exception e) {

        }
    }

    private void initCloudChannel(Context applicationContext) {
        // The factory must be initialised before getCloudPushService is called. Registration
        // reports back asynchronously: success is ignored, and a failure is only logged with its
        // code and message.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                CommLog.e("tag", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 是否启用检测模式
     **/
    protected static final boolean DEVELOPER_MODE = false;

    /*******************************************************************************************************************
     *
     *   参数初始化
     *
     ********************************************************************************************************************/

    /* 主程序映射名称 */
    private static String mMainAction = "com.weldario.app.Main";

    /* 静态引用分享用参数 */
    private static String OPEN_WX_APPID = "YOUR_WX_APP_ID";
    /**
     * These IDs are read only when a getter first creates its client, so the protected setters
     * take effect only if they are called before that. A client that is already built keeps the ID
     * it was made with.
     */
    private static String OPEN_WEIBO_APPID = "YOUR_WEIBO_APP_ID";
    private static String OPEN_TENCENT_APPID = "YOUR_TENCENT_APP_ID";

    protected static void setOpenWxAppid(String appid) {
        OPEN_WX_APPID = appid;
    }

    protected static void setOpenWeiboAppid(String appid) {
        OPEN_WEIBO_APPID = appid;
    }

    protected static void setOpenTencentAppid(String appid) {
        OPEN_TENCENT_APPID = appid;
    }

    /*******************************************************************************************************************
     *
     *   微信分享
     *
     ********************************************************************************************************************/

    /** The constant mWXAPI. */
    private static IWXAPI mWXAPI;

    /**
     * Gets wxapi.
     *
     * @return the wxapi
     */
    public static IWXAPI getWXapi() {
        // Created on the first request and then reused; the client is registered under the same ID
        // right after creation.
        if (mWXAPI == null) {
            initWXShareTool(OPEN_WX_APPID);
        }
        return mWXAPI;
    }

    /**
     * Init wx share tool.
     *
     * @param APP_ID the app id
     */
    private static void initWXShareTool(String APP_ID) {
        // DEVELOPER_MODE, which is fixed at false, is passed as the final flag to createWXAPI.
        mWXAPI = WXAPIFactory.createWXAPI(CommUtils.getContext(), APP_ID, DEVELOPER_MODE);
        mWXAPI.registerApp(APP_ID);
    }

    /*******************************************************************************************************************
     *
     *   微博分享
     *
     ********************************************************************************************************************/

    /** The constant mWeiboShareAPI. */
    private static IWeiboShareAPI mWeiboShareAPI;

    /**
     * Gets wbapi.
     *
     * @return the wbapi
     */
    public static IWeiboShareAPI getWBapi() {
        // Unlike the other getters, this one can return null: creation is skipped while the
        // network is unavailable, and the next call tries again.
        if (mWeiboShareAPI == null) {
            initWeiBoShareTool(OPEN_WEIBO_APPID);
        }
        return mWeiboShareAPI;
    }

    /**
     * Init weibo share tool.
     *
     * @param APP_ID the app id
     */
    private static void initWeiBoShareTool(String APP_ID) {
        if (CommUtils.isNetAvailable(CommUtils.getContext())) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(CommUtils.getContext(), APP_ID);
            mWeiboShareAPI.registerApp();
        }
    }

    /*******************************************************************************************************************
     *
     *   腾讯分享
     *
     ********************************************************************************************************************/

    /**
     * The constant mTencent.
     */
    private static Tencent mTencent;

    /**
     * Gets tencent api.
     *
     * @return the tencent api
     */
    public static Tencent getTencentAPI() {
        if (mTencent == null) {
            initTencentShareTools(OPEN_TENCENT_APPID);
        }
        return mTencent;
    }

    /**
     * Init tencent share tools.
     *
     * @param APP_ID the app id
     */
    private static void initTencentShareTools(String APP_ID) {
        // The null check here repeats the caller's, so a direct call cannot replace an existing
        // instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, CommUtils.getContext());
        }
    }

    /*******************************************************************************************************************
     *
     *   微博授权信息
     *
     ********************************************************************************************************************/

    private static AuthInfo mWeiboAuthInfo;

    /**
     * Gets weibo auth info.
     *
     * @return the auth info
     */
    public static AuthInfo geWeiboAuthInfo() {
        // Built once from the Weibo app ID and then reused.
        if (mWeiboAuthInfo == null) {
            initWeiboAuth(OPEN_WEIBO_APPID);
        }
        return mWeiboAuthInfo;
    }

    /**
     * Init weibo auth.
     *
     * @param APP_ID the app id
     */
    private static void initWeiboAuth(String APP_ID) {
        // The AuthInfo takes a redirect URL and the permission scopes, which are joined into one
        // comma-separated string.
        if (mWeiboAuthInfo == null) {
            //使用新浪微博后台的回调URL
            mWeiboAuthInfo = new AuthInfo(CommUtils.getContext(), APP_ID, "http://www.sina.com", "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                    "follow_app_official_microblog," + "invitation_write");
        }
    }

    /**
     * Gets main action.
     *
     * @return the main action
     */
    public static String getmMainAction() {
        return mMainAction;
    }

    /**
     * Sets main action.
     *
     * @param mainAction the main action
     */
    protected void setmMainAction(String mainAction) {
        // Although this is an instance method, it writes a static field, so every caller of
        // getmMainAction sees the change.
        mMainAction = mainAction;
    }

    /***
     *
     * 广告
     *
     */

    /** 广告-appid. */
    private static String AD_APP_ID = "";

    /** 广告-闪屏中数据id. */
    private static String AD_SPLASH_ID = "";

    /** 广告-banner位id. */
    private static String AD_BANNER_ID = "";

    /**
     * Sets ad app id.
     * @param adapp the ad app id
     */
    protected void setADAppID(String adapp) {
        // Ad IDs are empty until their setters run, and like the other setters they write static
        // fields shared across the process.
        AD_APP_ID = adapp;
    }

    /**
     * Gets ad app id.
     *
     * @return the ad app id
     */
    public static String getADAppID() {
        return AD_APP_ID;
    }

    /**
     * Sets ad splash pos id.
     *
     * @param adSplashPosID the ad splash pos id
     */
    protected void setADSplashPosID(String adSplashPosID) {
        AD_SPLASH_ID = adSplashPosID;
    }

    /**
     * Gets ad splash pos id.
     *
     * @return the ad splash pos id
     */
    public static String getADSplashPosID() {
        return AD_SPLASH_ID;
    }

    /**
     * Sets ad banner pos id.
     *
     * @param adBannerPosID the ad banner pos id
     */
    protected void setADADBannerPosID(String adBannerPosID) {
        AD_BANNER_ID = adBannerPosID;
    }

    /**
     * Gets ad banner pos id.
     *
     * @return the ad banner pos id
     */
    public static String getADBannerPosID() {
        return AD_BANNER_ID;
    }

    /**
     * Sets current app type.
     *
     * @param currentAppType the current app type
     */
    protected void setCurrentAppType(String currentAppType) {
        // Writes the static field, which replaces the default app type for every later
        // getCurrentAppType call.
        YinjiApplication.currentAppType = currentAppType;
    }

    /**
     * Gets current app type.
     *
     * @return the current app type
     */
    public static String getCurrentAppType() {
        return currentAppType;
    }

    public static void initUnbindPush() {
        // Relies on PushServiceFactory having been initialised, which init does through
        // initCloudChannel; both outcomes are only logged.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                CommLog.e("tag", "unbind push success");

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                CommLog.e("tag", "unbind push failed");
            }
        });

    }

    public static void bindPush() {
        // A null or empty user id returns early, so no binding is attempted for a user without
        // one.
        String userId = UserManager.getInstance().getUserInfo().userid;
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Binds the push account to the user id; the outcome is only logged.
        PushServiceFactory.getCloudPushService().bindAccount(userId, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                CommLog.e("push bind success!:");
            }

            @Override
            public void onFailed(String s, String s1) {
                CommLog.e("push bind failed!");
            }
        });
    }

    /**
     * 旧版列表图片的加载选项(内存与磁盘缓存)，头像与模板缩略图同样
     */
    public DisplayImageOptions getOptions() {
        // Builds a new options object on each call, with memory and disk caching turned on.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public DisplayImageOptions getHeadOptions() {
        // Head and template images share this caching setup, and each call returns a new object.
        return getOptions();
    }

    public DisplayImageOptions getTempalteOptions() {
        return getOptions();
    }
}
