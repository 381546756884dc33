package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stands in for the date wheels of the Android-PickerView library (a customised copy that
 * registries do not serve): one NumberPicker per field the type shows, side by side.
 */
public class WheelDate {
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, HOURS
    }

    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private final LinearLayout mView;
    private final NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private final Calendar mCalendar = Calendar.getInstance();

    public WheelDate(Context context, Type type, final Runnable onChange) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        boolean date = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
        boolean time = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN || type == Type.HOURS;
        mYear = date ? wheel(context, START_YEAR, END_YEAR) : null;
        mMonth = date || type == Type.MONTH_DAY_HOUR_MIN ? wheel(context, 1, 12) : null;
        mDay = type != Type.YEAR_MONTH && (date || type == Type.MONTH_DAY_HOUR_MIN) ? wheel(context, 1, 31) : null;
        mHour = time ? wheel(context, 0, 23) : null;
        mMinute = time && type != Type.HOURS ? wheel(context, 0, 59) : null;
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                onChange.run();
            }
        };
        for (NumberPicker picker : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            if (picker != null) picker.setOnValueChangedListener(listener);
        }
    }

    private NumberPicker wheel(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        mView.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public LinearLayout getView() {
        return mView;
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker picker : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            if (picker != null) picker.setWrapSelectorWheel(cyclic);
        }
    }

    public void setTime(Date date) {
        mCalendar.setTime(date);
        set(mYear, mCalendar.get(Calendar.YEAR));
        set(mMonth, mCalendar.get(Calendar.MONTH) + 1);
        set(mDay, mCalendar.get(Calendar.DAY_OF_MONTH));
        set(mHour, mCalendar.get(Calendar.HOUR_OF_DAY));
        set(mMinute, mCalendar.get(Calendar.MINUTE));
        updateDays();
    }

    private void set(NumberPicker picker, int value) {
        if (picker != null) picker.setValue(value);
    }

    /** The shown day wheel ends with the month's last day. */
    private void updateDays() {
        if (mDay == null) return;
        mDay.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void readWheels() {
        int day = mDay != null ? mDay.getValue() : mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        if (mYear != null) mCalendar.set(Calendar.YEAR, mYear.getValue());
        if (mMonth != null) mCalendar.set(Calendar.MONTH, mMonth.getValue() - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mHour != null) mCalendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
        if (mMinute != null) mCalendar.set(Calendar.MINUTE, mMinute.getValue());
        updateDays();
    }

    public Date getTime() {
        return mCalendar.getTime();
    }
}
