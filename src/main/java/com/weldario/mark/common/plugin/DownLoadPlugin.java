/*
 * A static flag, false at start, that any code can read or set to track the plugin download.
 */
package com.weldario.mark.common.plugin;

/**
 * 语音插件下载状态
 */
public class DownLoadPlugin {
    public static boolean isDownloading = false;
}
