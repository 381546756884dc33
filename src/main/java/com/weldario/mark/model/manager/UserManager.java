/*
 * Tracks the current user: either the device (guest) user, whose id is the device id, or a
 * logged-in account. A UserInfo is cached in a static field and rebuilt whenever the "userid"
 * preference no longer matches it. Account operations call NetManager on an AsyncTaskUtils thread.
 * On success they write the account to that user's own NewUserDAO database, reload the cache and
 * call back. On failure an IOException becomes NET_ERROR, and other failures keep the server's
 * errorMsg or fall back to a default message. Web tokens live in preferences under tokenKey. The
 * class also keeps per-user settings: profile extData JSON (shortcuts, background), the gesture
 * lock, and sync versions and times.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.model.worker.UserWorker;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 当前用户管理：设备(游客)用户与登录用户的切换、账号、令牌、手势与背景设置
 */
public class UserManager {
    /**
     * Message used for every IOException, and errorOf keeps it because it is non-empty.
     */
    private static final String NET_ERROR = "网络异常";
    /**
     * isNeedUpdateUserInfo compares this preference with USER_INFO_VERSION;
     * expireNeedUpdateUserInfo writes that value, after which the check is false.
     */
    private static final String KEY_USER_INFO_VERSION = "userInfoVersion";
    private static final String USER_INFO_VERSION = "1";

    /**
     * Holds no state; every field and most methods are static.
     */
    private static UserManager _um = null;
    /**
     * Cached current user, written under the class lock by getUserInfo, reloadUserInfo and
     * swapUser.
     */
    private static UserInfo userInfo = null;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (_um == null) {
            synchronized (UserManager.class) {
                if (_um == null) {
                    _um = new UserManager();
                }
            }
        }
        return _um;
    }

    /**
     * 当前用户：偏好中的userid，没有时为设备用户；userid为""(已退出)时返回null
     */
    public static synchronized UserInfo getUserInfo() {
        // The cache is rebuilt when it is empty, when no userid preference exists, or when the ids
        // differ; preference "u2" with cached "u1" rebuilds.
        String userid = CommUtils.getPreference("userid", null);
        if (userInfo == null || userid == null || !userid.equals(userInfo.userid)) {
            userInfo = UserWorker.initUser();
        }
        return userInfo;
    }

    private static synchronized void reloadUserInfo() {
        // Clearing first forces a rebuild even when the ids match, so fresh database writes become
        // visible.
        userInfo = null;
        getUserInfo();
    }

    public static Boolean isDidUser() {
        UserInfo user = getUserInfo();
        // A guest is a user whose id equals the device id.
        return user != null && isDidUser(user.userid);
    }

    public static Boolean isDidUser(String userId) {
        return userId != null && userId.equals(CommUtils.getDeviceId());
    }

    public static Boolean isLogin() {
        UserInfo user = getUserInfo();
        // Logged in means a non-empty id that is not the device id.
        return user != null && user.userid != null && !user.userid.isEmpty() && !isDidUser(user.userid);
    }

    /**
     * 切换当前用户；isToUserNewReg为true时，后台把原用户的全部数据交给新用户
     */
    public static void swapUser(String toUserId, boolean isToUserNewReg) {
        UserInfo fromUser = getUserInfo();
        SwapUserInfo swapUserInfo = new SwapUserInfo();
        // With no current user the swap is recorded as from the target itself.
        swapUserInfo.fromUser = fromUser == null ? toUserId : fromUser.userid;
        swapUserInfo.toUser = toUserId;
        swapUserInfo.isToUserNewReg = isToUserNewReg;
        synchronized (UserManager.class) {
            // The cache is set straight to the target user instead of waiting for getUserInfo to
            // notice the change.
            userInfo = UserWorker.initUser(toUserId);
        }
        if (!isDidUser(toUserId)) {
            // Switching to an account marks its local profile as current, so isNeedUpdateUserInfo
            // turns false.
            expireNeedUpdateUserInfo();
        }
        CommLog.d("swapUser " + swapUserInfo.fromUser + " -> " + toUserId);
        // Broadcast last, after the cache already holds the new user.
        BaseWorker.broadcastSwapUser(toUserId, swapUserInfo);
    }

    /**
     * 同一账号换了用户ID：切换并把本地数据迁到新ID下
     */
    public static void swapUserToUserId(UserInfo user) {
        // The account is written to the new id's database before the swap, and the swap hands the
        // old user's data over.
        saveLoginUser(user);
        swapUser(user.userid, true);
    }

    /**
     * 登录用户的本地资料来自旧版本(未更新)时需重新登录
     */
    public static Boolean isNeedUpdateUserInfo() {
        return isLogin() && !USER_INFO_VERSION.equals(CommUtils.getPreference(KEY_USER_INFO_VERSION, ""));
    }

    /**
     * 重新登录的账号与本地旧资料的用户ID不同，需要迁移数据
     */
    public static Boolean isNeedUpdateUserInfo(UserInfo user) {
        UserInfo current = getUserInfo();
        // True only when an update is pending and the re-logged account has a different id from
        // the current one.
        return isNeedUpdateUserInfo() && !current.userid.equals(user.userid);
    }

    public static void expireNeedUpdateUserInfo() {
        CommUtils.savePreference(KEY_USER_INFO_VERSION, USER_INFO_VERSION);
    }

    /**
     * 把服务器返回的账号资料写入该用户自己的数据库
     */
    private static void saveLoginUser(UserInfo user) {
        // An account without an id is not saved.
        if (user.userid == null || user.userid.isEmpty()) return;
        NewUserDAO dao = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
        // An existing row is updated with login fields, otherwise the account is added.
        if (dao.existUser()) {
            dao.loginUpdateUser(user);
        } else {
            dao.addUser(user);
        }
        // The cache reloads only when the saved account is the current user.
        if (userInfo != null && user.userid.equals(userInfo.userid)) {
            reloadUserInfo();
        }
    }

    static String tokenKey(String userid) {
        // For user "u1" the preference key is "token_u1".
        return "token_" + userid;
    }

    private static void failed(ICallBack callBack, Object msg) {
        // Lets getToken run with a null callback.
        if (callBack != null) callBack.onFailed(msg);
    }

    private static String errorOf(UserInfo user, String def) {
        // Server message when present, otherwise the default given.
        return user.errorMsg == null || user.errorMsg.isEmpty() ? def : user.errorMsg;
    }

    /**
     * 账号密码登录，成功后user带回服务器上的资料，失败时onFailed(user)，user.errorMsg为原因
     */
    public static void login(final UserInfo user, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order on success: save account, fetch and save token, then call back with
                    // the filled user.
                    if (NetManager.login(user)) {
                        saveLoginUser(user);
                        saveToken(user);
                        callBack.onSuccess(user);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                // Failure passes the UserInfo itself, with its errorMsg set, rather than a string.
                user.errorMsg = errorOf(user, "登录失败");
                callBack.onFailed(user);
            }
        });
    }

    private static void saveToken(UserInfo user) {
        try {
            String token = NetManager.getTokenByUserInfo(user);
            // Only a non-empty token is stored; on error or empty result the earlier token stays.
            if (token != null && !token.isEmpty()) {
                CommUtils.savePreference(tokenKey(user.userid), token);
            }
        } catch (IOException e) {
            CommLog.e("saveToken " + e.getMessage());
        }
    }

    public static void loginOAuth(final String authJson, final String channel, final String openId,
                                  final String unionId, final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh UserInfo is filled by the server call; failure passes it like login
                // does.
                UserInfo user = new UserInfo();
                try {
                    if (NetManager.loginOAuth(user, authJson, channel, openId, unionId, packageName)) {
                        saveLoginUser(user);
                        saveToken(user);
                        callBack.onSuccess(user);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                user.errorMsg = errorOf(user, "登录失败");
                callBack.onFailed(user);
            }
        });
    }

    public static void bindOAuth(final String authJson, final String channel, final String openId,
                                 final String unionId, final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Binds the channel to the current user; failure passes only the message string.
                UserInfo user = getUserInfo();
                try {
                    if (NetManager.bindOAuth(user, authJson, channel, openId, unionId, packageName)) {
                        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).loginUpdateUser(user);
                        reloadUserInfo();
                        callBack.onSuccess(user);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "绑定失败"));
            }
        });
    }

    /**
     * 解除绑定：which为wx、qq或email
     */
    public static void splitBindOAuth(final UserInfo user, final String which, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.splitBindOAuth(user, which)) {
                        // Only the local field for which is cleared; another value changes nothing
                        // locally, yet the row is still rewritten and success reported.
                        if ("wx".equals(which)) user.userwx = "";
                        else if ("qq".equals(which)) user.userqq = "";
                        else if ("email".equals(which)) user.useremail = "";
                        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUser(user);
                        reloadUserInfo();
                        callBack.onSuccess(which);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "解绑失败"));
            }
        });
    }

    public static void checkLoginPassword(final String loginname, final String password, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Only verifies the password; nothing is saved.
                UserInfo user = new UserInfo();
                user.loginname = loginname;
                user.password = password;
                try {
                    if (NetManager.checkLoginPassword(user)) {
                        callBack.onSuccess("密码验证成功");
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "密码错误"));
            }
        });
    }

    /**
     * 向user.phoneNumber发送注册验证码
     */
    public static void sendRegisterPhoneNumber(final UserInfo user, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.sendRegisterPhoneNumber(user)) {
                        // Success reports the number the code was sent to.
                        callBack.onSuccess(user.phoneNumber);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "验证码发送失败"));
            }
        });
    }

    /**
     * 校验验证码并注册，成功后user为新账号并保存其令牌
     */
    public static void phoneCheckAndRegister(final UserInfo user, final String code, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.phoneCheckAndRegister(user, code)) {
                        // Same order as login: save account, save token, call back.
                        saveLoginUser(user);
                        saveToken(user);
                        callBack.onSuccess(user);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "注册失败"));
            }
        });
    }

    public static void sendSetPasswordBySms(final String phoneNumber, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Works on a scratch user, since only the phone number is needed.
                UserInfo user = new UserInfo();
                user.phoneNumber = phoneNumber;
                try {
                    if (NetManager.sendSetPasswordBySms(user)) {
                        callBack.onSuccess(phoneNumber);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "验证码发送失败"));
            }
        });
    }

    /**
     * 用短信验证码重设密码；两次输入的密码须一致
     */
    public static void SetPasswordBySms(final UserInfo userInfo, final String phoneNumber, final String code,
                                        final String password, final String passwordConfirm, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Checked before any network call; a null password also fails here.
                if (password == null || !password.equals(passwordConfirm)) {
                    callBack.onFailed("两次密码不一致");
                    return;
                }
                UserInfo user = new UserInfo();
                user.phoneNumber = phoneNumber;
                user.newPassword = password;
                try {
                    if (NetManager.setPasswordBySms(user, code)) {
                        // The local account changes only when the given user has this phone
                        // number; otherwise only the server changes.
                        if (userInfo != null && phoneNumber.equals(userInfo.phoneNumber)) {
                            userInfo.password = password;
                            DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).updateUser(userInfo);
                            reloadUserInfo();
                        }
                        callBack.onSuccess(phoneNumber);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "重设密码失败"));
            }
        });
    }

    public static void sendBindPhoneNumber(final UserInfo user, final String phoneNumber, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only sends the code; bindPhoneNumber completes the bind.
                    if (NetManager.sendBindPhoneNumber(user, phoneNumber)) {
                        callBack.onSuccess(phoneNumber);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "验证码发送失败"));
            }
        });
    }

    public static void bindPhoneNumber(final String phoneNumber, final String code, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Binds to the current user and stores the number locally after the server accepts
                // it.
                UserInfo user = getUserInfo();
                try {
                    if (NetManager.bindPhoneNumber(user, phoneNumber, code)) {
                        user.phoneNumber = phoneNumber;
                        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUser(user);
                        reloadUserInfo();
                        callBack.onSuccess(phoneNumber);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "绑定失败"));
            }
        });
    }

    /**
     * 修改密码：user.password为原密码，user.newPassword为新密码(均为md5)
     */
    public static void asyncModifyPassword(final UserInfo user, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.modifyPassword(user)) {
                        // The new password is stored before the token is fetched again with it.
                        user.password = user.newPassword;
                        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUser(user);
                        saveToken(user);
                        reloadUserInfo();
                        callBack.onSuccess("修改成功");
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                // The cache is reloaded on failure too.
                reloadUserInfo();
                callBack.onFailed(errorOf(user, "修改失败"));
            }
        });
    }

    /**
     * 服务器已更新的资料写入本地
     */
    public static void modifyUserInfo(UserInfo user) {
        // Runs on the caller's thread.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUserInfo(user);
        reloadUserInfo();
    }

    /**
     * 注销服务器上的账号
     */
    public static void deleteUser(final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo user = getUserInfo();
                try {
                    if (NetManager.deleteUser(user)) {
                        // On success only the saved token is cleared; the current user is not
                        // switched.
                        CommUtils.savePreference(tokenKey(user.userid), "");
                        callBack.onSuccess(user.userid);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "注销失败"));
            }
        });
    }

    /**
     * 取访问网页用的令牌并保存；callBack可为null(只刷新)。取不到时用已保存的令牌
     */
    public static void getToken(final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo user = getUserInfo();
                // Guests and the no-user case fail without a network call.
                if (user == null || !isLogin()) {
                    failed(callBack, "未登录");
                    return;
                }
                // Refreshes first, then reads the preference, so a failed refresh still returns
                // the earlier saved token.
                saveToken(user);
                String token = CommUtils.getPreference(tokenKey(user.userid), "");
                if (token.isEmpty()) {
                    failed(callBack, "令牌获取失败");
                } else if (callBack != null) {
                    callBack.onSuccess(token);
                }
            }
        });
    }

    /**
     * 用保存的令牌向服务器取最新资料(含VIP状态)并写入本地
     */
    public static void getUserInfo(final UserInfo user, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Without a saved token this fails with the default message, unless errorMsg is
                // already set.
                String token = CommUtils.getPreference(tokenKey(user.userid), "");
                try {
                    if (!token.isEmpty() && NetManager.getUserInfoByToken(user, token)) {
                        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).loginUpdateUser(user);
                        reloadUserInfo();
                        callBack.onSuccess(user);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "令牌已失效"));
            }
        });
    }

    public static void getIndexNotice(final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoticeInfo noticeInfo = NetManager.getIndexNotice(getUserInfo(), packageName);
                    if (noticeInfo != null && noticeInfo.notice != null) {
                        // The home dialog decodes img as a local file: the picture is fetched into the cache first.
                        File img = new File(GlobalFileAccessor.getInstance().cacheDir, "notice_" + FileInfo.getFileName(noticeInfo.notice.img));
                        try {
                            NetworkUtils.getFileFromServerByGet(noticeInfo.notice.img, img.getAbsolutePath());
                        } catch (IOException e) {
                            CommLog.e("getIndexNotice " + e.getMessage());
                        }
                        noticeInfo.notice.img = img.getAbsolutePath();
                        callBack.onSuccess(noticeInfo);
                        return;
                    }
                } catch (IOException e) {
                    CommLog.e("getIndexNotice " + e.getMessage());
                }
                // No notice, or a request error, fails with an empty message.
                callBack.onFailed("");
            }
        });
    }

    /**
     * 把笔记作为漂流瓶分享
     */
    public static void shareBottle(final UserInfo user, final String dataId, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success echoes the shared dataId.
                    if (NetManager.shareBottle(user, dataId)) {
                        callBack.onSuccess(dataId);
                        return;
                    }
                } catch (IOException e) {
                    user.errorMsg = NET_ERROR;
                }
                callBack.onFailed(errorOf(user, "分享失败"));
            }
        });
    }

    /**
     * 本地邮件数据占用的空间(M)
     */
    public static void getUsedMemory(final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo user = getUserInfo();
                long size = 0;
                // Sums the mail file sizes of every row, deleted ones included; File.length gives
                // 0 for an absent file.
                for (DbDataInfo info : DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataByAll()) {
                    if (info.mailPath != null && !info.mailPath.isEmpty()) {
                        size += new File(info.mailPath).length();
                    }
                }
                // Bytes to megabytes: 3145728 bytes gives 3.0.
                callBack.onSuccess(Float.valueOf(size / 1024f / 1024f));
            }
        });
    }

    /**
     * 未同步的数据条数
     */
    public static int getUnSyncCount() {
        UserInfo user = getUserInfo();
        // 0 when there is no current user.
        if (user == null) return 0;
        return SyncManager.getInstance(user).getSyncDataCount();
    }

    /**
     * 用户资料extData(JSON，随资料同步)中的一项，没有时为null
     */
    static Object getProfileExtData(String key) {
        UserInfo user = getUserInfo();
        if (user == null) return null;
        try {
            ProfileInfo profileInfo = ProfileManager.getProfile(user.userid);
            if (profileInfo.extData != null && !profileInfo.extData.isEmpty()) {
                // opt gives null for an absent key; any error, such as malformed extData, is
                // logged and also gives null.
                return new JSONObject(profileInfo.extData).opt(key);
            }
        } catch (Exception e) {
            CommLog.e("getProfileExtData " + e.getMessage());
        }
        return null;
    }

    static void editProfileExtData(String key, Object value) {
        UserInfo user = getUserInfo();
        try {
            ProfileInfo profileInfo = ProfileManager.getProfile(user.userid);
            // Read-modify-write of the whole JSON: other keys are kept, and a null value removes
            // the key.
            JSONObject obj = profileInfo.extData == null || profileInfo.extData.isEmpty()
                    ? new JSONObject() : new JSONObject(profileInfo.extData);
            obj.put(key, value);
            profileInfo.extData = obj.toString();
            ProfileManager.editProfile(profileInfo);
        } catch (Exception e) {
            // Failures are only logged; callers get no signal.
            CommLog.e("editProfileExtData " + e.getMessage());
        }
    }

    /**
     * 首页背景，未设置时为null
     */
    public static FileInfo getBackground() {
        Object obj = getProfileExtData("background");
        // Any value that is not a JSON object counts as unset.
        if (!(obj instanceof JSONObject)) return null;
        FileInfo fileInfo = new FileInfo();
        fileInfo.parseJSONObject((JSONObject) obj);
        return fileInfo;
    }

    public static void setBackground(FileInfo fileInfo) {
        // Stored as a JSON object under "background", which getBackground parses back.
        editProfileExtData("background", fileInfo.buildJSONObject());
    }

    public static String getGesture() {
        // All gesture calls target the current user's database.
        return DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).getGesture();
    }

    public static void setGesture(String gesture) {
        DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).setGesture(gesture);
        // The gesture setters and reset reload the cache; setGestureError does not.
        reloadUserInfo();
    }

    public static void setGestureType(String gestureType) {
        DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).setGestureType(gestureType);
        reloadUserInfo();
    }

    public static int getGestureError() {
        return DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).getGestureError();
    }

    public static void setGestureError(int count) {
        DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).setGestureError(count);
    }

    public static void resetGesture() {
        DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).resetGestureAndError();
        reloadUserInfo();
    }
    public static UserInfo initUser() {
        // Forces a rebuild and returns the fresh cache.
        reloadUserInfo();
        return userInfo;
    }

    public static void getVersion(UserInfo user) {
        // The DAO fills the version fields of the given user.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).getVersion(user);
    }

    public static void updateMinVersion(UserInfo user, long version) {
        // Both update methods set the field in memory and in the user's database.
        user.minVersion = version;
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateMinVersion(version);
    }

    public static void updateMaxVersion(UserInfo user, long version) {
        user.maxVersion = version;
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateMaxVersion(version);
    }

    public static String getSyncTime() {
        return DBManager.getNewUserDAO(CommUtils.getContext(), getUserInfo().userid).getSyncTime();
    }

    public static void setSyncTime(UserInfo user) {
        // The stored time is chosen by the DAO; user only selects the database.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUserSyncTime();
    }

    public static void getFriendUpdateTime(UserInfo user) {
        // The DAO fills the friend update time of the given user.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).getFriendUpdateTime(user);
    }

    public static void setFriendUpdateTime(UserInfo user) {
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateFriendUpdateTime(user);
    }
}
