/*
 * Reads and writes boolean flags in one private preferences file named by the caller.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个命名的偏好文件中的开关，未保存过的键为true(如"第一次进入页面"的引导)
 */
public class SharedPreferencesHelper {
    private final SharedPreferences preferences;

    public SharedPreferencesHelper(String name, Context context) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key never written reads as true.
        return preferences.getBoolean(key, true);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }
}
