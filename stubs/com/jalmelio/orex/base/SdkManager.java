package com.jalmelio.orex.base;

import android.content.Context;

/** Stand-in for the orex ad SDK's core manager (ad and keep-alive services): init does nothing. */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
