package com.jalmelio.orex.core.ui.splash;

import com.jalmelio.orex.open.GoldNative;

/** Stand-in for the orex SDK's splash-ad callbacks. */
public interface SplashListener {

    void onPresented(GoldNative nativef, int quanitity, int idx);

    void onFailed(GoldNative native1);

    void onDismiss();

    void onClicked(GoldNative nativef);

    void onTick(long tick);
}
