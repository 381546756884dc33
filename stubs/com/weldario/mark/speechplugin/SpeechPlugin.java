/*
 * Stand-in for the downloadable speech-recognition plugin (the engine behind
 * com.weldario.mark.pluginlib.PluginSpeech). It recognises nothing: each listening session
 * begins, ends when stopped, and reports error 10118 ("nothing was heard").
 */
package com.weldario.mark.speechplugin;

import android.app.Activity;

import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.pluginlib.PluginSpeechListener;

public class SpeechPlugin extends PluginSpeech {
    public static final int ERROR_NO_SPEECH = 10118;

    private Activity activity;
    private PluginSpeechListener listener;

    @Override
    public void startListening(Activity activity, PluginSpeechListener listener, String wavPath, boolean online) {
        this.activity = activity;
        this.listener = listener;
        listener.onBeginOfSpeech();
    }

    @Override
    public void stopListening() {
        final PluginSpeechListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                l.onError(ERROR_NO_SPEECH);
            }
        });
    }
}
