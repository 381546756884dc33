/*
 * Holds one shared timestamp for the clock and the date, formatted on demand. update stamps the
 * current time and notifies observers; the getCurrent variants stamp it too but notify nobody, so
 * a view can read fresh text without triggering other observers.
 */
package com.jalmelio.orex.charge.battery.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Observable;

/**
 * Clock and date of the charging screen; TimeReceiver updates it on every time broadcast.
 */
public class TimeInfoModel extends Observable {

    private static final TimeInfoModel instance = new TimeInfoModel();
    private long time = System.currentTimeMillis();

    public static TimeInfoModel getInstance() {
        return instance;
    }

    public void update() {
        time = System.currentTimeMillis();
        setChanged();
        notifyObservers();
    }

    public String getTime(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    public String getDate() {
        // Formats with a fixed pattern rather than the device's date format, for example a full
        // weekday, a full month name and the day number without a leading zero.
        return DateFormat.format("EEEE, MMMM d", time).toString();
    }

    /**
     * Overwrites the shared timestamp, so later getTime or getDate calls from any caller see this
     * newer time.
     */
    public String getCurrentTime(Context context) {
        time = System.currentTimeMillis();
        return getTime(context);
    }

    public String getCurrentDate() {
        time = System.currentTimeMillis();
        return getDate();
    }
}
