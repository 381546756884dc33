package com.jalmelio.orex.open;

/**
 * Item-free splash events, forwarded by GoldSplash.
 */
public interface SplashActionListener {

    void onPresented();
    void onFailed();
    void onDismiss();
    void onClicked();
    void onTick(long tick);
}
