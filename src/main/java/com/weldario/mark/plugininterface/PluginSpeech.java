/*
 * Abstract speech plugin with two operations: setting up a utility from an app id and creating a
 * recognizer that reports to a listener.
 */
package com.weldario.mark.plugininterface;

import android.content.Context;

public abstract class PluginSpeech {

    public abstract Boolean createUtility(Context context,String appAppId);
    public abstract Boolean createRecognizer(Context context, PluginSpeechListener listener);

}
