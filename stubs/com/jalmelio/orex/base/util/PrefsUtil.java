package com.jalmelio.orex.base.util;

import android.content.Context;

/** Stand-in for the orex SDK's preferences: the charging screen's source tag that ChargeScreen.setup keeps. */
public class PrefsUtil {

    static final String PREFS = "orex_prefs";

    public static String getChargeEs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("charge_es", null);
    }
}
