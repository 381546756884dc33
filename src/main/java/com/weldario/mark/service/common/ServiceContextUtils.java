/*
 * Static helpers for service-side code that forward network, device id and preference calls to
 * CommUtils. initUitls must run before hasInternet, which reads the stored context, while isWifi
 * uses the context passed in.
 */
package com.weldario.mark.service.common;

import android.content.Context;

import com.weldario.mark.common.utils.CommUtils;

/**
 * 服务端使用的工具方法（偏好与设备号与界面共用CommUtils的存储）
 */
public class ServiceContextUtils {

    private static Context mContext;

    public static void initUitls(Context context) {
        // The application context lives as long as the process, so the static field does not hold
        // on to a short-lived Activity or Service.
        mContext = context.getApplicationContext();
    }

    public static boolean hasInternet() {
        return CommUtils.isNetAvailable(mContext);
    }

    public static boolean isWifi(Context context) {
        return CommUtils.isWifi(context);
    }

    public static String getDeviceId() {
        return CommUtils.getDeviceId();
    }

    public static String getPreference(String key) {
        return CommUtils.getPreference(key);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return CommUtils.getPreferenceBoolean(key, defValue);
    }

    public static void savePreference(String key, Object value) {
        CommUtils.savePreference(key, value);
    }
}
