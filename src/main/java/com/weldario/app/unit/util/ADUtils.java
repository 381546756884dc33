/*
 * Holds an activity and a view container passed in at construction, and reads the banner position
 * ID and the app ID through private helpers that delegate to static getters on YinjiApplication.
 */
package com.weldario.app.unit.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.weldario.app.unit.YinjiApplication;

public class ADUtils {

    private Activity activity;


    private String posId;

    private ViewGroup viewContainer;

    public ADUtils(Activity activity, ViewGroup viewGroup) {
        this.viewContainer = viewGroup;
        this.activity = activity;


    }

    private String getPosID() {
        return YinjiApplication.getADBannerPosID();
    }

    private String getAppID() {
        return YinjiApplication.getADAppID();
    }

}
