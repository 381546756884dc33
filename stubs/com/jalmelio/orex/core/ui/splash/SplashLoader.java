package com.jalmelio.orex.core.ui.splash;

import android.app.Activity;
import android.view.View;

/** Stand-in for the orex SDK's splash-ad loader: there is no ad, so it reports a failure at once. */
public class SplashLoader {

    private final View view;

    public SplashLoader(Activity activity, String es, View view, SplashListener listener) {
        this.view = view;
        if (listener != null) {
            listener.onFailed(null);
        }
    }

    public View getView() {
        return view;
    }
}
