package com.weldario.app.unit.lunarcalendar;

import android.content.Context;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers of the calendar pager, whose page index is month + (year - minimum year) * 12.
 */
public class DateUtil {

    public static String getYearByAdapterPos(int position, String minYear) {
        return String.valueOf(Integer.parseInt(minYear) + position / 12);
    }

    public static String getMonthByAdapterPos(Context context, int position) {
        return context.getResources().getStringArray(R.array.calendar_month_labels)[position % 12];
    }

    public static String getFormatDate(long timeInMillis, String pattern) {
        return CommUtils.formatDate(timeInMillis, pattern);
    }

    /** Today at 23:59:59. */
    public static long getTheDayOfLastSecondTimeMillis() {
        return getTheDayOfLastSecondTimeMillis(System.currentTimeMillis());
    }

    /** The given day at 23:59:59. */
    public static long getTheDayOfLastSecondTimeMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayOffsetTimeInMillis(long timeInMillis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** The year of a "yyyy-MM-dd…" string. */
    public static String getYear(String date) {
        return date.substring(0, 4);
    }

    /** The month (1-12, two digits) of a "yyyy-MM-dd…" string. */
    public static String getMonth(String date) {
        return date.substring(5, 7);
    }

    public static String getDay(String date) {
        return date.substring(8, 10);
    }

    /** Midnight of a "yyyy-MM-dd" date, or 0 when it cannot be read. */
    public static long getTimeMills(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
