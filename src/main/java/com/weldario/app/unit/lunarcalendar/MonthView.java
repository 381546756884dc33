/*
 * Draws one CalendarListMonth as a grid seven cells wide and one 52 dp row per week, and keeps the
 * index of the selected cell. The selection starts at today, or at the month's first day, and
 * moves through the setters or a tap on a day of the month; a tap also tells the listener. Each
 * cell shows the day number, the lunar day from Lunar, a dot when the markers map holds its date,
 * and a circle when selected.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * Draws one month as rows of weeks, each day with its lunar day beneath, a mark on days that hold
 * data and a circle on the selected day (filled for check style 4, a ring otherwise). A tap on a
 * day of the month selects it and reports its time.
 */
public class MonthView extends View {
    private final CalendarListMonth mMonth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * Cell index, row by row from the grid's top-left: row = index / 7, column = index % 7.
     */
    private int mSelectedIndex;
    private int mCheckStyle;
    private HashMap<String, Integer> mMarkers;
    private CalendarPageAdapter.OnEventListener mListener;

    public MonthView(Context context, CalendarListMonth month) {
        super(context);
        mMonth = month;
        mDensity = context.getResources().getDisplayMetrics().density;
        resetSelectedDay();
    }

    public void resetSelectedDay() {
        int today = mMonth.getIndexOfToday();
        // A negative index means today is not in the grid, so the month's first day is selected
        // instead.
        mSelectedIndex = today >= 0 ? today : mMonth.getIndexOfDayInCurMonth(1);
        invalidate();
    }

    public void setSelectedDay(int dayOfMonth) {
        int index = mMonth.getIndexOfDayInCurMonth(dayOfMonth);
        // A day not found (negative index) leaves the selection as it was.
        if (index >= 0) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    public void setTodayIndex() {
        int today = mMonth.getIndexOfToday();
        if (today >= 0) {
            mSelectedIndex = today;
            invalidate();
        }
    }

    public long getSelectedDayTimeInMillis() {
        return mMonth.getMonthDay(mSelectedIndex).getCalendar().getTimeInMillis();
    }

    /** The space above and below the selected week, so that it can be shown alone. */
    public int[] getMarginTopAndBottom() {
        // Example: five weeks and selected index 17 give row 2, so two rows of space above and 5 -
        // 2 - 1 = 2 rows below.
        int row = mSelectedIndex / 7;
        int cell = getCellHeight();
        return new int[]{row * cell, (mMonth.getWeeksInMonth() - row - 1) * cell};
    }

    void setCheckStyle(int checkStyle) {
        mCheckStyle = checkStyle;
        invalidate();
    }

    void setMarkers(HashMap<String, Integer> markers) {
        mMarkers = markers;
        invalidate();
    }

    void setOnEventListener(CalendarPageAdapter.OnEventListener listener) {
        mListener = listener;
    }

    private int getCellHeight() {
        return (int) (52 * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the week count, so a five-week month is one row shorter than a six-week
        // one; width is whatever the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getCellHeight() * mMonth.getWeeksInMonth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        int cellHeight = getCellHeight();
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mMonth.getWeeksInMonth() * 7; i++) {
            MonthDay day = mMonth.getMonthDay(i);
            float cx = (i % 7 + 0.5f) * cellWidth;
            float top = (i / 7) * cellHeight;
            if (i == mSelectedIndex) {
                mPaint.setColor(Color.rgb(0x4a, 0x90, 0xe2));
                // Check style 4 fills the circle, so its day number is drawn white below; other
                // styles draw a ring and keep the normal text colour.
                mPaint.setStyle(mCheckStyle == 4 ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaint.setStrokeWidth(2 * mDensity);
                canvas.drawCircle(cx, top + cellHeight / 2f, cellHeight * 0.42f, mPaint);
                // Back to fill, so the text and dots drawn after it are not outlines.
                mPaint.setStyle(Paint.Style.FILL);
            }
            boolean selectedFill = i == mSelectedIndex && mCheckStyle == 4;
            mPaint.setColor(selectedFill ? Color.WHITE : day.isCheckable() ? Color.DKGRAY : Color.LTGRAY);
            mPaint.setTextSize(16 * mDensity);
            canvas.drawText(String.valueOf(day.getCalendar().get(java.util.Calendar.DAY_OF_MONTH)), cx, top + cellHeight * 0.45f, mPaint);
            mPaint.setTextSize(10 * mDensity);
            canvas.drawText(new Lunar(day.getCalendar().getTimeInMillis()).getLunarDay(), cx, top + cellHeight * 0.75f, mPaint);
            // Markers are keyed by the date as yyyy-MM-dd; days outside the month never get a dot,
            // and a value of 2 draws a larger dot than any other value.
            Integer star = mMarkers == null || !day.isCheckable() ? null
                    : mMarkers.get(DateUtil.getFormatDate(day.getCalendar().getTimeInMillis(), "yyyy-MM-dd"));
            if (star != null) {
                mPaint.setColor(star == 2 ? Color.rgb(0xf5, 0xa6, 0x23) : Color.rgb(0x7e, 0xd3, 0x21));
                canvas.drawCircle(cx, top + cellHeight * 0.9f, (star == 2 ? 3 : 2) * mDensity, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN is what lets the view receive the later ACTION_UP; the selection
        // only changes on UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        int column = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / getCellHeight());
        // Row and column are clamped to the grid, so a touch at the bottom or right edge maps to
        // the last row or column.
        MonthDay day = mMonth.getMonthDay(Math.min(row, mMonth.getWeeksInMonth() - 1), Math.min(column, 6));
        if (day != null && day.isCheckable()) {
            mSelectedIndex = Math.min(row, mMonth.getWeeksInMonth() - 1) * 7 + Math.min(column, 6);
            invalidate();
            // The listener receives the new selection's time passed through
            // DateUtil.getTheDayOfLastSecondTimeMillis.
            if (mListener != null) mListener.onDayClick(DateUtil.getTheDayOfLastSecondTimeMillis(getSelectedDayTimeInMillis()));
        }
        return true;
    }
}
