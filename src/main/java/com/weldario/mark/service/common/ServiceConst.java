/*
 * Holds shared constants for the service and app code: broadcast and intent action strings,
 * handler message codes, sync and pull status codes, and record category codes. Values are
 * compared exactly, so each string must match in sender and receiver character for character.
 */
package com.weldario.mark.service.common;

public class ServiceConst {


    /**
     * Broadcast names use the com.weldario.mark.service prefix, while the intent actions below use
     * com.weldario.mark.app.service; the two prefixes are not interchangeable.
     */
    public final static String STATUS_BROADCAST_URI = "com.weldario.mark.service.data_status";

    public final static String SYNC_BROADCAST_URI = "com.weldario.mark.service.data_sync";

    public final static String PULL_BROADCAST_URI = "com.weldario.mark.service.data_pull";

    public final static String PULL_PUBLISH_BROADCAST_URI = "com.weldario.mark.service.data_publish_pull";

    public final static String SYNC_FRIEND_BROADCAST_URI = "com.weldario.mark.service.data_friend_sync";

    public final static String EXPORT_BROADCAST_URI = "com.weldario.mark.service.export_data";

    /**
     * Intent actions for data import, build, delete, share and delayed build requests.
     */
    public final static String INTENT_ACTION_IMPORT_DATA = "com.weldario.mark.app.service.IMPORT_DATA";

    public final static String INTENT_ACTION_BUILD_DATA = "com.weldario.mark.app.service.BUILD_DATA";

    public final static String INTENT_ACTION_DELETE_DATA = "com.weldario.mark.app.service.DELETE_DATA";

    public final static String INTENT_ACTION_BUILD_SHARE_DATA = "com.weldario.mark.app.service.BUILD_SHARE_DATA";

    public final static String INTENT_ACTION_DELAY_BUILD_DATA = "com.weldario.mark.app.service.DELAY_BUILD_DATA";


    public final static String INTENT_ACTION_PULL_LOST_DATA = "com.weldario.mark.app.service.PULL_DATA_AGAIN";

    public final static String INTENT_ACTION_PULL_PROFILE_DATA = "com.weldario.mark.app.service.PULL_PROFILE_DATA";

    public final static String INTENT_ACTION_SWAP_USER = "com.weldario.mark.app.service.SWAP_USER";

    public final static String INTENT_ACTION_SWAP_USER_TO_USER_ID = "com.weldario.mark.app.service.SWAP_USER_TO_ID";

    /**
     * Message codes run 100 to 113 with no repeats. They overlap numerically with the sync status
     * codes, so compare each only within its own group.
     */
    public final static int MSG_BUILD_DATA = 100;

    public final static int MSG_DEL_DATA = 101;

    public final static int MSG_DO_MANUAL_PULL_DATA = 102;

    public final static int MSG_DO_MANUAL_SYNC_DATA = 103;

    public final static int MSG_DO_PULL_PUBLISH_DATA = 104;

    public final static int MSG_DO_MANUAL_PULL_PUBLISH_DATA = 105;

    public final static int MSG_DO_MANUAL_PULL_AND_SYNC_DATA = 106;

    public final static int MSG_DO_AUTO_PULL_AND_SYNC_DATA = 107;

    public final static int MSG_DELAY_BUILD_DATA = 108;

    public final static int MSG_DELAY_DEL_DATA = 109;

    public final static int MSG_BUILD_SHARE_DATA = 110;//构建分享数据

    public final static int MSG_SYNC_LOCAL_LOG = 111;

    public final static int MSG_DO_PULL_LOST_DATA = 112;

    public final static int MSG_DO_PULL_PROFILE_DATA = 113;


    public static final String SYSTEM_PUBLISH_ACCOUNT = "publish_account@mark.example";//系统发布账号

    public final static String PREF_REG_DID_FLAG = "regdiduser";//注册DID标志位

    //以下定义数据同步回调状态
    public final static int SYNC_FLAG_FAIL = -100;   //失败，不明原因

    public final static int SYNC_FLAG_NO_NETWORK = -101;   //失败，网络不可用

    public final static int SYNC_FLAG_NEED_LOGIN = -102;   //失败，需要重新登录

    /**
     * Failures are negative (-100 to -102) and progress states positive (100 to 103), so a sign
     * test separates them.
     */
    public final static int SYNC_FLAG_DONE = 100;   //完成同步

    public final static int SYNC_FLAG_INIT = 101;   //初始化

    public final static int SYNC_FLAG_READY = 102;   //准备，包括检查本地更新情况，打包数据

    public final static int SYNC_FLAG_SYNCING = 103;  //正在同步


    /**
     * Pull statuses use the 200 range; the pull login failure is -202, distinct from the sync one
     * at -102.
     */
    public final static int PULL_FLAG_DONE = 200;   //完成同步

    public final static int PULL_FLAG_PULLING = 201;   //正在同步

    public final static int PULL_FLAG_NEED_LOGIN = -202;   //失败，需要重新登录


    public static final String USER_INFO_ERROR = "UserInfoError";

    /**
     * REMINDER_ALARM, REMINDER_STOP and UPDATE_NOTIFICATION select branches in
     * RemindService.doNotification, and REMINDER_INFO is the activity action the reminder screen
     * is opened with.
     */
    public static final String INTENT_ACTION_REMINDER_ALARM = "com.weldario.mark.app.REMINDER_ALARM";

    public static final String INTENT_ACTION_REMINDER_STOP = "com.weldario.mark.app.REMINDER_STOP";

    public static final String INTENT_ACTION_REMINDER_INFO = "com.weldario.mark.app.REMINDER_INFO";

    public static final String INTENT_ACTION_UPDATE_NOTIFICATION = "com.weldario.mark.app.UPDATE_NOTIFICATION";

    /**
     * Category codes are numeric strings from 1000 to 1010, compared with equals against a
     * record's dataCategory; NoteBinder passes 1001 records in the remind list to
     * updateRemindCategory.
     */
    public static final String MARK_CATEGORY_PROFILE = "1000"; // 个人资料

    public static final String MARK_CATEGORY_NOTE = "1001"; // 底层便签

    public static final String MARK_CATEGORY_REMIND = "1002"; // 提醒便签

    public static final String MARK_CATEGORY_PICTURE = "1003"; // 图片

    public static final String MARK_CATEGORY_FEEDBACK = "1004"; // 反馈

    public static final String MARK_CATEGORY_SYSTEMPUSH = "1005"; // 系统推送(限超级管理员)

    public static final String MARK_CATEGORY_COLLECTION = "1006"; // 收藏

    public static final String MARK_CATEGORY_MARKDATA = "1007"; // 抓取的网页

    public static final String MARK_CATEGORY_MEMO = "1008"; // 印记Mark

    public static final String MARK_CATEGORY_CARDSTORY = "1009"; // 故事卡片

    public static final String MARK_CATEGORY_NOTEBOOK = "1010"; // 共享笔记本

    /**
     * Download progress actions: each kind has its own string, so a receiver must register for
     * every one it wants.
     */
    public static final String INTENT_ACTION_DOWNLOADING_THEME = "com.weldario.mark.app.download_progress_theme";

    public static final String INTENT_ACTION_DOWNLOADING_TEMPLATE = "com.weldario.mark.app.download_progress_template";

    public static final String INTENT_ACTION_DOWNLOADING_FAVORITE_TEMPLATE = "com.weldario.mark.app.download_progress_favorite_template";

    public static final String INTENT_ACTION_DOWNLOADING_THEME_JS = "com.weldario.mark.app.download_progress_theme_js";

    public static final String INTENT_ACTION_DOWNLOADING_REMINDTEMPLATE = "com.weldario.mark.app.download_progress_remind";
}
