/*
 * Holds the wx reminder state; by default it is unbound, switched off ("0") and has no time.
 */
package com.weldario.mark.model.entity;

/**
 * 微信提醒状态：是否绑定、开关("1"为开)与提醒时刻
 */
public class RemindWXInfo {
    public boolean bind = false;
    public String remindstatus = "0";
    public String remindtime = "";
}
