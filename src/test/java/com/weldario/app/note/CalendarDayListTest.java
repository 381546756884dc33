/*
 * Robolectric tests of CalendarListViewActivity. Helpers lay out the day list to read its row
 * titles, tap a day cell in the shown month, and drag the header with one finger. The first test
 * checks folding through the header's top padding: 0 when open and minus the fold range when
 * folded. The second stores two notes and checks which one the day list shows for today, for a
 * chosen day and for the day after it.
 */
package com.weldario.app.note;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.view.CalendarVerticalScrollView;
import com.weldario.app.unit.lunarcalendar.MonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The calendar: today's notes first, then the notes of a day chosen in the month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDayListTest {

    private static List<String> dayTitles(RecyclerView days) {
        // Rows are bound only after layout, so the list is measured and laid out before its
        // children are read.
        days.measure(1080, 1920);
        days.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView title = (TextView) days.getChildAt(i).findViewById(R.id.tv_title);
            // Rows without a title view are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void tap(MonthView month, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapDay(CalendarListViewActivity calendar, int dayOfMonth) {
        // The month view of the page currently shown.
        MonthView month = calendar.pageAdapter.getMonthViewCache(calendar.mCurrentMonthPosition);
        // A width of 700 makes each of the seven columns 100 px wide, which the x below relies on.
        month.measure(700, 2000);
        month.layout(0, 0, 700, month.getMeasuredHeight());
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // One tap on the day's cell (weeks start on Sunday), so that no other day's list arrives after it.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 2 + dayOfMonth;
        // The tap hits the centre of the cell: for a month starting on Wednesday (DAY_OF_WEEK 4),
        // day 15 gives cell 17, which is column 3 and row 2; the y takes each week row as 52 dp.
        tap(month, (cell % 7 + 0.5f) * 100, (cell / 7 + 0.5f) * 52 * calendar.getResources().getDisplayMetrics().density);
    }

    /** Drags one finger on the header from y to y + dy and lets the release animation run out. */
    private static void drag(CalendarVerticalScrollView header, float y, float dy) {
        long now = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theHeaderFoldsOnALongPushAndOpensOnALongPull() throws Exception {
        CalendarListViewActivity calendar = Robolectric.buildActivity(CalendarListViewActivity.class).setup().get();
        CalendarVerticalScrollView header = (CalendarVerticalScrollView) calendar.ll_main_parent;
        // Idling lets pending layout run, so the heights read below are real.
        shadowOf(Looper.getMainLooper()).idle();
        int label = calendar.act_calendar_weekday_label.getHeight();
        // The fold range is the header's full height minus the weekday label, which stays visible
        // when folded.
        int range = calendar.calendar_beauty_top.getHeight() - label;

        drag(header, range + label / 2, 0);
        assertEquals("a tap leaves the calendar open", 0, header.getPaddingTop());
        drag(header, range + label / 2, range);
        assertEquals("pulling the open calendar down leaves it open", 0, header.getPaddingTop());
        // A push 10 px short of the full range must still snap all the way to folded.
        drag(header, range + label / 2, -range + 10);
        assertEquals("a long push folds it to the week line", -range, header.getPaddingTop());
        drag(header, label / 2, -range - 10);
        assertEquals("pushing the week line up leaves it folded", -range, header.getPaddingTop());
        // Likewise a pull 10 px short of the range must snap fully open.
        drag(header, label / 2, range - 10);
        assertEquals("a long pull opens it", 0, header.getPaddingTop());
    }

    @Test
    public void todaysNotesShowFirstAndAChosenDayShowsItsOwn() throws Exception {
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        String book = addNotebook("Work").dataId;
        addNote(book, "today", day.getTimeInMillis());
        // The chosen day is the 15th, or the 16th when today is the 15th, so it always differs
        // from today.
        day.set(Calendar.DAY_OF_MONTH, today == 15 ? 16 : 15);
        // 23:59 puts the note at the very end of its day, which the final tap checks.
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        addNote(book, "chosen", day.getTimeInMillis());

        final CalendarListViewActivity calendar = Robolectric.buildActivity(CalendarListViewActivity.class).setup().get();
        final RecyclerView days = calendar.mDayDataContainer;
        // The list loads asynchronously, so the test waits for exactly one row before checking it.
        waitFor(() -> dayTitles(days).size() == 1);
        assertEquals(singletonList("today"), dayTitles(days));

        tapDay(calendar, day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> dayTitles(days).contains("chosen"));
        assertEquals(singletonList("chosen"), dayTitles(days));
        // The 23:59 note is its own day's and not the next day's, whatever the clock time.
        tapDay(calendar, day.get(Calendar.DAY_OF_MONTH) + 1);
        // The next day's list must drop the chosen note.
        waitFor(() -> !dayTitles(days).contains("chosen"));
    }
}
