/*
 * Groups string constants for an app ID and for splash and banner position IDs, with a second set
 * of the same three marked DIARY.
 */
package com.weldario.app.unit.util;

public class ADConstants {

    public static final String APPID_DIARY = "YOUR_DIARY_APP_ID";
    public static final String APPID = "YOUR_APP_ID";

    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";

    public static final String SplashPosID_DIARY = "YOUR_DIARY_SPLASH_POS_ID";
    public static final String BannerPosID_DIARY = "YOUR_DIARY_BANNER_POS_ID";


}
