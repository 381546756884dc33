package com.weldario.app.unit.lunarcalendar;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarTest {

    private static Lunar lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return new Lunar(calendar.getTimeInMillis());
    }

    @Test
    public void namesTheYearMonthAndDayIncludingLeapMonths() {
        Lunar newYear = lunar(2024, 2, 10);
        assertEquals("甲辰", newYear.getLunarYear());
        assertEquals("正", newYear.getLunarMonth());
        assertEquals("初一", newYear.getLunarDay());
        Lunar leap = lunar(2023, 3, 22);
        assertEquals("癸卯", leap.getLunarYear());
        assertEquals("闰二", leap.getLunarMonth());
        Lunar winter = lunar(2024, 1, 1);
        assertEquals("冬", winter.getLunarMonth());
        assertEquals("二十", winter.getLunarDay());
        assertEquals("廿一", lunar(2024, 3, 1).getLunarDay());
    }

    @Test
    public void pagerPositionsMapToTheirMonth() {
        CalendarPageAdapter adapter = new CalendarPageAdapter(RuntimeEnvironment.getApplication());
        int may2024 = adapter.getIndexOfMonth(2024, Calendar.MAY);
        assertEquals("2024", DateUtil.getYearByAdapterPos(may2024, "2000"));
        assertEquals("5", DateUtil.getMonthByAdapterPos(RuntimeEnvironment.getApplication(), may2024));
        assertEquals(0, adapter.getIndexOfMonth(2000, Calendar.JANUARY));
    }
}
