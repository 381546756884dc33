package com.jalmelio.orex.core.ui.charge;

import android.content.Context;

/** Stand-in for the orex SDK's charging-screen service: keeps the source tag; it opens no screen by itself. */
public class ChargeScreen {

    public static void setup(Context context, String es, String appname) {
        context.getSharedPreferences("orex_prefs", Context.MODE_PRIVATE).edit().putString("charge_es", es).apply();
    }
}
