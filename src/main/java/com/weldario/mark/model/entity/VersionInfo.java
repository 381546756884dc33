/*
 * Holds a newer version's download URL and description text.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * 新版本信息：下载地址与说明
 */
public class VersionInfo implements Serializable {
    public String url = "";
    public String info = "";
}
