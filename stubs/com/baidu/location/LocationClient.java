package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (a device service): start and requestLocation report,
 * on the main thread, to every registered listener that there is no location.
 */
public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored, so a scan span brings no repeated reports, unlike the Baidu client.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        reportNoLocation();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (started) {
            reportNoLocation();
        }
    }

    private void reportNoLocation() {
        final BDLocation none = new BDLocation(BDLocation.TypeCriteriaException,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(none);
                }
            }
        });
    }
}
