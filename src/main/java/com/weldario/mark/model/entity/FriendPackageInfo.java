/*
 * Four share strings for the invite package, each starting empty.
 */
package com.weldario.mark.model.entity;

/**
 * 好友邀请礼包的分享信息
 */
public class FriendPackageInfo {
    public String packageUrl = "";
    public String imgUrl = "";
    public String shareTitle = "";
    public String content = "";
}
