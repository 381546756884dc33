/*
 * Locations and installation for the speech plugin. The local folder comes from GlobalFileAccessor
 * and the download base from system property mark.plugin.url, both fixed when the class loads. A
 * plugin file is named by CPU ABI plus PLUGIN_LAST_NAME, and loadApk copies a downloaded one into
 * the private plugin_opt folder.
 */
package com.weldario.mark.common.plugin;

import android.content.Context;
import android.os.Build;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

/**
 * 语音插件：下载目录、下载地址（设置 mark.plugin.url，默认指向本机）、按 CPU 命名与安装
 */
public class PluginManager {
    public static final String PLUGIN_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "plugin";
    public static final String DOWNLOAD_PATH = System.getProperty("mark.plugin.url", "http://127.0.0.1:8080/plugin/");
    public static final String PLUGIN_LAST_NAME = "_speech_plugin.apk";

    public static String getPhoneCPU() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The preferred ABI comes first in SUPPORTED_ABIS; CPU_ABI is used only when that list is
        // null or empty.
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    /**
     * Installs the downloaded plugin: copies it into the private "plugin_opt" folder under its own
     * name, where PluginResource loads it from.
     */
    public static boolean loadApk(String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            CommLog.e("loadApk missing " + apkPath);
            return false;
        }
        File optDir = CommUtils.getContext().getDir("plugin_opt", Context.MODE_PRIVATE);
        // The copy keeps apk.getName(), so a lookup by the CPU-based name finds it only if the
        // download already had that name.
        FileUtils.fileChannelCopy(apk, new File(optDir, apk.getName()));
        return true;
    }
}
