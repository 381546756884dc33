/*
 * Holds a tag's name, creation time and use count, which default to empty and zero.
 */
package com.weldario.mark.model.entity;

/**
 * 标签，Tag表
 */
public class TagInfo {
    public String tag_name = "";
    public long createTime = 0;
    public int tag_count = 0;
}
