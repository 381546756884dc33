/*
 * In its constructor, builds a 24-hour TimePicker for TYPE_TIME, or a DatePicker for any other
 * type, starting at the given defaults. It adds the picker to the host view, which must be a
 * ViewGroup. The listener is called only when the user changes the value, not with the defaults.
 */
package com.weldario.mark.app.compoment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 在对话框视图里放一个日期(TYPE_DATE，"yyyy-MM-dd")或时间(TYPE_TIME，"HH:mm")选择器，
 * 每次改动把结果交给监听者；defaults为{年,月,日}或{时,分}
 */
public class DatePickerDialogBuilder {
    public static final int TYPE_DATE = 10;
    public static final int TYPE_TIME = 11;

    public interface GetPickResultListener {
        void onGetResult(String result);
    }

    public DatePickerDialogBuilder(Activity activity, int type, final GetPickResultListener listener, View host, String[] defaults) {
        View picker;
        // Any type other than TYPE_TIME falls through to the date picker.
        if (type == TYPE_TIME) {
            TimePicker timePicker = new TimePicker(activity);
            timePicker.setIs24HourView(true);
            // The defaults must be numeric strings; parseInt throws NumberFormatException
            // otherwise.
            timePicker.setCurrentHour(Integer.parseInt(defaults[0]));
            timePicker.setCurrentMinute(Integer.parseInt(defaults[1]));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    // Both fields are zero-padded: hour 9, minute 5 becomes "09:05".
                    listener.onGetResult(String.format(Locale.US, "%02d:%02d", hour, minute));
                }
            });
            picker = timePicker;
        } else {
            DatePicker datePicker = new DatePicker(activity);
            // DatePicker months start at 0, so the 1-based month default is lowered by one here
            // and raised by one on output; month index 0 is written as "01".
            datePicker.init(Integer.parseInt(defaults[0]), Integer.parseInt(defaults[1]) - 1, Integer.parseInt(defaults[2]),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            listener.onGetResult(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                        }
                    });
            picker = datePicker;
        }
        ((ViewGroup) host).addView(picker);
    }
}
