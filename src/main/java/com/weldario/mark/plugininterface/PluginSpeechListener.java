/*
 * Callbacks for a speech recognizer: volume with audio bytes, speech start and end, partial or
 * last results, error codes and generic events.
 */
package com.weldario.mark.plugininterface;

import android.os.Bundle;

public interface PluginSpeechListener {

    void onVolumeChanged(int volume, byte[] data);
    void onBeginOfSpeech();
    void onEndOfSpeech();
    void onResult(String resultString, boolean isLast);
    void onError(int code);
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

}
