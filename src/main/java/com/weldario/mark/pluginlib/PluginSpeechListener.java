package com.weldario.mark.pluginlib;

/** Callbacks of the speech plugin (volume, begin, end, results as JSON, errors, events). */
public interface PluginSpeechListener extends com.weldario.mark.plugininterface.PluginSpeechListener {
}
