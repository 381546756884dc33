/*
 * Holds a tag attached to a friend, with its source, status, creation time and use count.
 */
package com.weldario.mark.model.entity;

/**
 * 好友(用户)标签，UserTag表
 */
public class UserTagInfo {
    public String user_name = "";
    public String email = "";
    public String tag_name = "";
    public String tag_from = "";
    public String status = "";
    public long createTime = 0;
    public int tag_count = 0;
}
