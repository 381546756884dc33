/*
 * Reads the cycle year, month, day and leap flag from an android.icu ChineseCalendar once, in the
 * constructor, and turns them into Chinese text on request.
 */
package com.weldario.app.unit.lunarcalendar;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * The Chinese lunar date of a moment: the sexagenary year (e.g. 甲辰), the month (正…腊, with 闰
 * for a leap month) and the day (初一…三十).
 */
public class Lunar {
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int mCycleYear, mMonth, mDay;
    private final boolean mLeap;

    public Lunar(long timeInMillis) {
        ChineseCalendar calendar = new ChineseCalendar(new Date(timeInMillis));
        mCycleYear = calendar.get(ChineseCalendar.YEAR);
        mMonth = calendar.get(ChineseCalendar.MONTH);
        mDay = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        mLeap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    public String getLunarYear() {
        // YEAR is the 1-based place in the sixty-year cycle, so subtracting one indexes both
        // tables: year 41 gives GAN[0] and ZHI[4], that is 甲辰.
        return GAN[(mCycleYear - 1) % 10] + ZHI[(mCycleYear - 1) % 12];
    }

    public String getLunarMonth() {
        return (mLeap ? "闰" : "") + MONTHS[mMonth];
    }

    public String getLunarDay() {
        // Whole tens have their own words; the other days split into a tens prefix and a units
        // digit, so 15 gives 十五 and 21 gives 廿一.
        if (mDay == 10) return "初十";
        if (mDay == 20) return "二十";
        if (mDay == 30) return "三十";
        String[] tens = {"初", "十", "廿"};
        return tens[mDay / 10] + DIGITS[mDay % 10 - 1];
    }
}
