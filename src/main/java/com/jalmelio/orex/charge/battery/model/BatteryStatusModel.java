/*
 * Keeps one shared battery snapshot, the percent and a full flag, and notifies its observers on
 * every update. Writers call update with both values together; readers then ask for the percent,
 * the flag or the band the percent falls in.
 */
package com.jalmelio.orex.charge.battery.model;

import java.util.Observable;

/**
 * Battery level and fullness from the last battery broadcast; observers are the charging screen's views.
 */
public class BatteryStatusModel extends Observable {

    public enum BatteryPercentRange {
        BATTERY_PERCENT_UNDER_80, BATTERY_PERCENT_UNDER_100, BATTERY_PERCENT_EQUAL_100
    }

    private static final BatteryStatusModel instance = new BatteryStatusModel();
    private int percent;
    private boolean full;

    public static BatteryStatusModel getInstance() {
        return instance;
    }

    public void update(int percent, boolean full) {
        this.percent = percent;
        this.full = full;
        // Observable only notifies after setChanged, and notifyObservers clears the flag again, so
        // each update produces exactly one round of notifications.
        setChanged();
        notifyObservers();
    }

    public int getPercent() {
        return percent;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * Bands by percent alone: 79 gives UNDER_80, 80 to 99 give UNDER_100, 100 or more give
     * EQUAL_100; the full flag is not consulted.
     */
    public BatteryPercentRange getPercentRange() {
        if (percent < 80) {
            return BatteryPercentRange.BATTERY_PERCENT_UNDER_80;
        }
        return percent < 100 ? BatteryPercentRange.BATTERY_PERCENT_UNDER_100 : BatteryPercentRange.BATTERY_PERCENT_EQUAL_100;
    }
}
