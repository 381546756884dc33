package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Pangle ad SDK's manager: its loaders serve no ad and it asks for no permission. */
public class TTAdManager {

    private static final String NO_AD = "no ad";

    public TTAdNative createAdNative(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeoutMillis) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(TTAdConstant.NO_AD, NO_AD);
                    }
                });
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(TTAdConstant.NO_AD, NO_AD);
                    }
                });
            }
        };
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
