package com.jalmelio.orex.open;

import android.app.Activity;
import android.view.View;

import com.jalmelio.orex.core.ui.splash.SplashListener;
import com.jalmelio.orex.core.ui.splash.SplashLoader;

/**
 * Adapts SplashLoader's callbacks to SplashActionListener, dropping the item, count and index
 * arguments.
 */
public class GoldSplash implements SplashListener {

    SplashLoader mSplash;

    SplashActionListener mListener;

    public GoldSplash(Activity activity, String es, View view, SplashActionListener listener){
        // The listener is stored before the loader is built, so callbacks fired during
        // construction still reach it.
        mListener = listener;
        mSplash = new SplashLoader(activity, es, view, this);
    }

    public View getView() {
        return mSplash==null?null:mSplash.getView();
    }

    @Override
    public void onPresented(GoldNative nativef, int quanitity, int idx) {
        if(mListener != null){
            mListener.onPresented();
        }
    }

    @Override
    public void onFailed(GoldNative native1) {
        if(mListener != null){
            mListener.onFailed();
        }
    }

    @Override
    public void onDismiss() {
        if(mListener != null){
            mListener.onDismiss();
        }
    }

    @Override
    public void onClicked(GoldNative nativef) {
        if(mListener != null){
            mListener.onClicked();
        }
    }

    /**
     * The tick value is passed through unchanged; a null listener drops every event.
     */
    @Override
    public void onTick(long tick) {
        if(mListener != null){
            mListener.onTick(tick);
        }
    }
}
