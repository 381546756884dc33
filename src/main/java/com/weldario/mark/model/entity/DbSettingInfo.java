/*
 * Key and value strings plus status and two times, all starting empty or zero.
 */
package com.weldario.mark.model.entity;

/**
 * NewSetting表的一行
 */
public class DbSettingInfo {
    public String key = "";
    public String value = "";
    public String status = "";
    public long create_time = 0;
    public long modify_time = 0;
}
