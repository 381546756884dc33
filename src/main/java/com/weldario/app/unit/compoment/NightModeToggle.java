/*
 * Keeps the night-mode flag and the chosen color name in preferences and turns them into a theme
 * style resource. With no saved color, the default day or night style is used. Otherwise the color
 * name selects a night or day style, and an unknown name gives 0. getSaveColorValue and
 * getNeedSaveColorValue convert between the eight color names and the indexes 0 to 7.
 */
package com.weldario.app.unit.compoment;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;

public class NightModeToggle {
    public static void  switchOn(){
        CommUtils.savePreference("night_mode",true);
    }
    public static void  switchOff(){
        CommUtils.savePreference("night_mode",false);
    }


    /**
     * Defaults to day mode when the preference has never been saved.
     */
    public static boolean getState(){
       return CommUtils.getPreferenceBoolean("night_mode",false);
    }

    /**
     * An empty result means no color was ever chosen.
     */
    private static String getSelectColor(){
        return CommUtils.getPreference("current_theme_color_a","");
    }

    public static int getCurrentSystemTheme(){
        int mSystemTheme;
        // Each call reads the preferences again, so a new flag or color takes effect on the next
        // call.
        if(TextUtils.isEmpty(getSelectColor())){
            mSystemTheme=getState()? R.style.SkyNightDefault:R.style.SkyDayDefault;
        }else {
             mSystemTheme=getState()? getNightSelectColor():getDaySelectColor();
        }
        return mSystemTheme;
    }

    private static int getDaySelectColor(){
        // Stays 0 for a name outside the eight known colors, which is not a valid style resource.
        int mSystemTheme = 0;
        switch (getSelectColor()){
            case "sky_purple":
                mSystemTheme = R.style.SkyDayPurple;
                break;
            case "sky_yellow":
                mSystemTheme = R.style.SkyDayYellow;
                break;
            case "sky_green":
                mSystemTheme = R.style.SkyDayGreen;
                break;
            case "sky_blue":
                mSystemTheme = R.style.SkyDayBlue;
                break;
            case "sky_red":
                mSystemTheme = R.style.SkyDayRed;
                break;
            case "sky_pink":
                mSystemTheme = R.style.SkyDayPink;
                break;
            case "sky_gray":
                mSystemTheme = R.style.SkyDayGray;
                break;
            case "sky_khaki":
                mSystemTheme = R.style.SkyDaykhaki;
                break;
        }
        return mSystemTheme;
    }

    private static int getNightSelectColor(){
        int mSystemTheme = 0;
        switch (getSelectColor()){
            case "sky_purple":
                mSystemTheme = R.style.SkyNightPurple;
                break;
            case "sky_yellow":
                mSystemTheme = R.style.SkyNightYellow;
                break;
            case "sky_green":
                mSystemTheme = R.style.SkyNightGreen;
                break;
            case "sky_blue":
                mSystemTheme = R.style.SkyNightBlue;
                break;
            case "sky_red":
                mSystemTheme = R.style.SkyNightRed;
                break;
            case "sky_pink":
                mSystemTheme = R.style.SkyNightPink;
                break;
            case "sky_gray":
                mSystemTheme = R.style.SkyNightGray;
                break;
            case "sky_khaki":
                mSystemTheme = R.style.SkyNightkhaki;
                break;
        }
        return mSystemTheme;
    }

    /**
     * An unknown name also returns 0, the same as "sky_purple". A null color throws
     * NullPointerException, because a switch on a null String does.
     */
    public static int getSaveColorValue(String color){
        int value = 0;
        switch (color){
            case "sky_purple":
                value = 0;
                break;
            case "sky_yellow":
                value = 1;
                break;
            case "sky_green":
                value = 2;
                break;
            case "sky_blue":
                value = 3;
                break;
            case "sky_red":
                value = 4;
                break;
            case "sky_pink":
                value = 5;
                break;
            case "sky_gray":
                value = 6;
                break;
            case "sky_khaki":
                value = 7;
                break;
        }
        return value;
    }

    /**
     * The inverse of getSaveColorValue for 0 to 7. Any other number returns an empty string.
     */
    public static  String getNeedSaveColorValue(int number){
        String color = "";
        switch (number) {
            case 0:
                color= "sky_purple";
                break;
            case 1:
                color= "sky_yellow";
                break;
            case 2:
                color= "sky_green";
                break;
            case 3:
                color= "sky_blue";
                break;
            case 4:
                color= "sky_red";
                break;
            case 5:
                color= "sky_pink";
                break;
            case 6:
                color= "sky_gray";
                break;
            case 7:
                color= "sky_khaki";
                break;
        }
        return color;
    }
}
