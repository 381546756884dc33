/*
 * Implements IDataService as a local Binder that forwards each client call to the UserManager or
 * LocationManager singleton. Every method except the two count queries returns true as soon as the
 * manager call returns. That boolean therefore shows the request was handed off, not that it
 * succeeded. The count queries pass the manager's integer through unchanged.
 */
package com.weldario.mark.service;

import android.os.Binder;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.manager.UserManager;

/**
 * 服务接口实现
 */
public class DataServiceBinder extends Binder implements IDataService {

    /**
     * The body is empty, so all arguments are ignored.
     */
    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {}

    // 用户登录
    @Override
    public boolean userLogin(String username, String pwd) {
        CommLog.d("DataService userLogin...");
        // The fixed true hides any failure reported inside userLogin, though an exception thrown
        // there still propagates to the caller.
        UserManager.getInstance().userLogin(username, pwd);
        return true;
    }

    // 用户登出
    @Override
    public boolean userLogout(String username) {
        CommLog.d("DataService userLogout...");
        UserManager.getInstance().userLogout(username);
        return true;
    }

    // 拉取全部数据
    @Override
    public boolean doPullData(String username) {
        CommLog.d("DataService doPullData...");
        UserManager.getInstance().doPullData(username);
        return true;
    }

    // 同步数据
    @Override
    public boolean doSyncData(String username) {
        CommLog.d("DataService doSyncData...");
        UserManager.getInstance().doSyncData(username);
        return true;
    }

    // 拉取并同步数据
    @Override
    public boolean doPullAndSyncData(String username) {
        CommLog.d("DataService doPullAndSyncData...");
        UserManager.getInstance().doPullAndSyncData(username);
        return true;
    }

    // 自动拉取并同步数据
    @Override
    public boolean doAutoPullAndSyncData(String username) {
        CommLog.d("DataService doPullAndSyncData...");
        // Same flow as doPullAndSyncData, but it goes to the manager's automatic variant.
        UserManager.getInstance().doAutoPullAndSyncData(username);
        return true;
    }

    // 拉取发布数据
    @Override
    public boolean doPullPublish(String username) {
        CommLog.d("DataService doSyncPublish...");
        UserManager.getInstance().doPullPublish(username);
        return true;
    }

    // 同步好友数据
    @Override
    public boolean doSyncFriend(String username) {
        CommLog.d("DataService doSyncFriend...");
        UserManager.getInstance().doSyncFriend(username);
        return true;
    }

    // 生成数据
    @Override
    public boolean doBuildData(String username, String data) {
        CommLog.d("DataService doBuildData...");
        UserManager.getInstance().doBuildData(username, data);
        return true;
    }

    // 生成分享数据
    public boolean doBuildShareData(String username, String data) {
        CommLog.d("DataService doBuildData...");
        // The receiver's BUILD_SHARE_DATA action reaches this same manager method, so both entry
        // points produce the same work.
        UserManager.getInstance().doBuildShareData(username, data);
        return true;
    }

    // 延迟生成数据
    @Override
    public boolean doDelayBuildData(String username, String data) {
        CommLog.d("DataService doDelayBuildData...");
        // Any delay is handled inside UserManager; this call returns as soon as that method does.
        UserManager.getInstance().doDelayBuildData(username, data);
        return true;
    }

    // 删除数据
    @Override
    public boolean doDelData(String username, String data) {
        CommLog.d("DataService doDelData...");
        UserManager.getInstance().doDelData(username, data);
        return true;
    }

    // 延迟删除数据
    @Override
    public boolean doDelayDelData(String username, String data) {
        CommLog.d("DataService doDelayDelData...");
        UserManager.getInstance().doDelayDelData(username, data);
        return true;
    }

    // 账号切换
    @Override
    public boolean swapUser(String fromUserId, String toUserId) {
        CommLog.d("DataService doSwapUser...");
        // Used when the target account already exists; swapUserData below handles a newly
        // registered target, the same split DataServiceReceiver makes on isToUserNewReg.
        UserManager.getInstance().doSwapUser(fromUserId, toUserId);
        return true;
    }

    // 账号切换（新注册账号）
    @Override
    public boolean swapUserData(String fromUserId, String toUserId){
        CommLog.d("DataService swapUserData...");
        UserManager.getInstance().swapUserData(fromUserId, toUserId);
        return true;
    }

    // 检查拉取数据数量
    @Override
    public int checkPullDataNum(String username) {
        CommLog.d("DataService checkPullDataNum...");
        // Returns UserManager's count as it is, with no fallback value for a null username.
        return UserManager.getInstance().checkPullDataNum(username);
    }

    // 检查同步数据数量
    @Override
    public int checkSyncDataNum(String username) {
        CommLog.d("DataService checkSyncDataNum...");
        return UserManager.getInstance().checkSyncDataNum(username);
    }

    // 开始定位
    @Override
    public boolean startLocation() {
        // Takes no username, because location tracking is held in the single shared
        // LocationManager instance rather than per user.
        LocationManager.getInstance().startLocation();
        return true;
    }

    // 停止定位
    @Override
    public boolean stopLocation() {
        LocationManager.getInstance().stopLocation();
        return true;
    }
}
