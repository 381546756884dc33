/*
 * A search result list that starts empty, plus an error message that starts as an empty string.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 按账号或手机号搜索用户的结果；没有找到时errorMsg说明原因
 */
public class FriendSearchResult {
    public String errorMsg = "";
    public ArrayList<FriendInfo> listFriendsSearchResults = new ArrayList<FriendInfo>();
}
