package com.bigkoo.pickerview;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.view.WheelDate;

import java.util.Date;

/**
 * Stands in for the Android-PickerView library's date picker, in the customised shape its callers
 * use (not served by any registry): date wheels placed inside the given container, reporting each
 * change at once. A new picker replaces the one before it in the container.
 */
public class DatePickerView {
    private final WheelDate mWheelDate;
    private OnTimeSelectListener mListener;

    public DatePickerView(Context context, WheelDate.Type type, ViewGroup parent) {
        mWheelDate = new WheelDate(context, type, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onTimeSelect(mWheelDate.getTime());
            }
        });
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (DatePickerView.class.equals(parent.getChildAt(i).getTag())) parent.removeViewAt(i);
        }
        mWheelDate.getView().setTag(DatePickerView.class);
        parent.addView(mWheelDate.getView());
    }

    public void setTime(Date date) {
        mWheelDate.setTime(date == null ? new Date() : date);
    }

    public void setCyclic(boolean cyclic) {
        mWheelDate.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
