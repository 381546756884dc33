/*
 * Checks that getRemideTime reads 凌晨 and 中午 phrases into a date and time, comparing results to the
 * minute. A phrase with no month, such as "12号", is expected to fall in the current month.
 */
package com.weldario.mark.common.media;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** Reminder times read from dated phrases with 凌晨 / 中午. */
public class TextContentProcessorTest {

    private static String at(String text) {
        long time = TextContentProcessor.getInstance().getRemideTime(text);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * Builds the expected time in the current year. A month below 0 means the current month, so
     * expect(-1, 12, 12, 0) is the 12th of this month at 12:00.
     */
    private static String expect(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month < 0 ? c.get(Calendar.MONTH) : month - 1, day, hour, minute);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }

    @Test
    public void datedDawnAndNoonPhrasesGiveThatDayAndHour() {
        assertEquals(expect(5, 3, 3, 0), at("5月3号凌晨3点开会"));
        // 中午 with 1点半 gives 13:30, while 中午12点 below stays at 12:00.
        assertEquals(expect(5, 3, 13, 30), at("5月3号中午1点半"));
        assertEquals(expect(-1, 12, 12, 0), at("12号中午12点"));
        assertEquals(expect(-1, 12, 4, 20), at("12号凌晨4:20"));
    }
}
