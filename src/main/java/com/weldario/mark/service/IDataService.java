/*
 * Declares the data operations of the local user: friend and data sync, building and deleting data
 * from JSON, delayed variants, login, logout and user switching. It also covers pulling pushed
 * data, location start and stop, and counting pending pull and sync items. Most methods report
 * success as a boolean.
 */
package com.weldario.mark.service;

/**
 * 
 * IDataService
 *          本地用户数据操作接口（内存态）
 */
public interface IDataService {
    // UI call
    // 对UI提供用户数据or操作的接口方法
    public boolean doSyncFriend(String username);
    /**
     * 对doBuildData操作的合并，包括Cloud PUSH和Local set
     */
    public boolean doBuildData(String username, String json);
    /**
     * 对doDelData操作的合并，包括Cloud DELETE和Local set
     */
    public boolean doDelData(String username, String json);
    
    /**
     * Take the same username and JSON arguments as doBuildData and doDelData.
     */
    public boolean doDelayBuildData(String username, String json);
    public boolean doDelayDelData(String username, String json);

    // sync call
    // 用户管理、初始化
    public boolean userLogin(String username, String password);
    public boolean userLogout(String username);
    public boolean swapUser(String oldUsername, String newUsername);
    public boolean swapUserData(String oldUsername, String newUsername);
    
    // 云端向客户端推送push信息
    public boolean doPullPublish(String username);
    
    // 云端向客户端推送数据
    public boolean doPullData(String json);
    
    // 定位接口
    public boolean startLocation();
    public boolean stopLocation();
    
    // network call
    public int  checkPullDataNum(String username);
    /**
     * Return counts as int rather than a success flag.
     */
    public int  checkSyncDataNum(String username);
    public boolean doAutoPullAndSyncData(String username);
    public boolean doPullAndSyncData(String username);
    public boolean doSyncData(String username);

	public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
            double aDouble, String aString);
}
