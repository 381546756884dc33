/*
 * Names the lunar month and day for a Gregorian year, 1-based month and day using ICU's
 * ChineseCalendar, putting 闰 before a leap month.
 */
package com.weldario.mark.common.utils;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * 公历日期转农历月日，如 2024-02-10 为 "正月初一"
 */
public class ChineseDateUtil {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] TENS = {"初", "十", "廿", "三"};

    public static String oneDay(int year, int month, int day) {
        // Gregorian months start at 0, hence month - 1; the lunar MONTH is 0-based too, so index 0
        // is 正.
        ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH);
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return leap + MONTHS[lunarMonth] + "月" + dayName(lunarDay);
    }

    private static String dayName(int day) {
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        // Tens pick the prefix and units the digit: 1 gives 初一, 15 gives 十五 and 21 gives 廿一. Days
        // 10, 20 and 30 return above, because day % 10 - 1 would be -1 for them.
        return TENS[day / 10] + DIGITS[day % 10 - 1];
    }
}
