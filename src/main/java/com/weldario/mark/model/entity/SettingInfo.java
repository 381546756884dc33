/*
 * Holds user settings as plain fields with defaults. The watermark status starts at "0" and its
 * style at "1"; every other field starts empty, zero or false.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * 设置参数，字段名即NewSetting表的key
 */
public class SettingInfo implements Serializable {
    public String currentVersion = "";
    public long lastPullTime = 0;
    public boolean gestureOpen = false;
    public String pullNetWorkType = "";
    public String fontColor = "";
    public String fontFamily = "";
    public int fontSize = 0;
    public String templateName = "";
    public String waterMarkStatus = "0";
    public String waterMarkText = "";
    public String waterMarkStyle = "1";
}
