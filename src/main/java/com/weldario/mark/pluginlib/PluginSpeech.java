package com.weldario.mark.pluginlib;

import android.app.Activity;

/**
 * Speech-to-text as the downloaded speech plugin offers it: listening records into wavPath and
 * reports to the listener (results are JSON {"ws":[{"cw":[{"w":"..."}]}]}).
 */
public abstract class PluginSpeech {
    public abstract void startListening(Activity activity, PluginSpeechListener listener, String wavPath, boolean online);

    public abstract void stopListening();
}
