/*
 * Wrapper over android.util.Log. The one-argument calls use a shared tag, which initLogger
 * replaces unless it is given null or an empty string; the other calls take a tag each time.
 * String.valueOf lets a null message be logged as "null".
 */
package com.weldario.mark.common.utils;

import android.util.Log;

/**
 * 日志工具：tag 默认为 initLogger 给的类名。
 */
public class CommLog {

    private static String sTag = "mark";

    public static void initLogger(String tag) {
        if (tag != null && tag.length() > 0) sTag = tag;
    }

    public static void d(String msg) {
        Log.d(sTag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
