package com.weldario.webeditor.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Chinese lunar calendar date of a Calendar's moment.
 */
public class CalendarUtil {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The lunar year, as the Gregorian number of the year it began in (e.g. "2023" for 15 Jan 2024). */
    public static String getCurrentChinaYear(Calendar calendar) {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        return String.valueOf(lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637);
    }

    /** The lunar month and day, e.g. "正月初一" or "闰四月十五". */
    public static String getChinaMonthDay(Calendar calendar) {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayText;
        if (day == 10) {
            dayText = "初十";
        } else if (day == 20) {
            dayText = "二十";
        } else if (day == 30) {
            dayText = "三十";
        } else {
            dayText = new String[]{"初", "十", "廿"}[day / 10] + DIGITS[day % 10 - 1];
        }
        return leap + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayText;
    }
}
