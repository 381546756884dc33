package com.weldario.mark.common.plugin;

import android.app.Activity;
import android.content.Context;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;
import com.weldario.mark.pluginlib.PluginSpeech;

import java.io.File;

/**
 * 语音插件资源。Stand-in for loading the downloaded plugin APK: once the plugin file is installed
 * (PluginManager.loadApk), its engine classes are taken from the app's own class path by name.
 */
public class PluginResource {
    private static final String SPEECH_CLASS = "com.weldario.mark.speechplugin.SpeechPlugin";
    /** The installed plugin file, null until initPluginResource finds one. */
    public static File plugInfo;
    private static PluginResource instance;
    private PluginSpeech pluginSpeech;

    public static synchronized PluginResource getInstance() {
        if (instance == null) {
            instance = new PluginResource();
        }
        return instance;
    }

    public void initPluginResource(Activity activity) {
        File apk = new File(activity.getDir("plugin_opt", Context.MODE_PRIVATE),
                PluginManager.getPhoneCPU() + PluginManager.PLUGIN_LAST_NAME);
        plugInfo = apk.exists() ? apk : null;
        pluginSpeech = null;
    }

    public PluginSpeech getPluginSpeech() {
        if (plugInfo != null && pluginSpeech == null) {
            try {
                pluginSpeech = (PluginSpeech) Class.forName(SPEECH_CLASS).newInstance();
            } catch (Exception e) {
                CommLog.e("getPluginSpeech " + e.toString());
            }
        }
        return plugInfo == null ? null : pluginSpeech;
    }

    public PluginLameMp3Encoder getPluginLameMp3Encoder() {
        return plugInfo == null ? null : new PluginLameMp3Encoder();
    }
}
