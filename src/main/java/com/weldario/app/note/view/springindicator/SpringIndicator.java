/*
 * Draws one dot per page of a ViewPager and a rounded mark over the current page that stretches to
 * the next dot during a swipe and then shrinks onto it. The listener added in setViewPager stores
 * the scroll position and offset and redraws; onDraw derives the dot layout from the view's size
 * and the adapter's page count. Page events are passed on to an optional delegate, since the
 * indicator keeps the pager's listener for itself.
 */
package com.weldario.app.note.view.springindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.weldario.app.note.R;

/**
 * A dot per page of a ViewPager; the current page's mark stretches towards the next dot while
 * swiping, like a spring.
 */
public class SpringIndicator extends View {
    private ViewPager viewPager;
    /**
     * Receives every page event after the indicator has used it, so callers set this instead of
     * adding their own pager listener.
     */
    private ViewPager.OnPageChangeListener delegateListener;
    private int position;
    private float positionOffset;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint springPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF springRect = new RectF();

    public SpringIndicator(Context context) {
        this(context, null);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.spring_indicator_dot));
        springPaint.setColor(ContextCompat.getColor(context, R.color.spring_indicator_selected));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /**
     * Each call adds a new listener, so calling it twice on one pager would deliver each event
     * twice.
     */
    public void setViewPager(ViewPager viewPager) {
        setViewPager2(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stores the scroll state and redraws; the mark's shape is computed from these two
                // fields in onDraw.
                SpringIndicator.this.position = position;
                SpringIndicator.this.positionOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Takes the pager again after its page count changed, without adding a second listener.
     */
    public void setViewPager2(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Resets to the pager's current page with no offset so the mark sits exactly on one dot.
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or adapter, or zero pages, nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Example: height 20 gives radius 5 and a step of 20 between dot centres; with width 200
        // and 3 pages the first centre is (200 - 40) / 2 = 80, so dots sit at 80, 100 and 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, radius, dotPaint);
        }
        // The head reaches the next dot in the first half of the swipe and the tail follows in the
        // second: offset 0.25 gives head 1.5 and tail 1 from page 1, offset 0.75 gives head 2 and
        // tail 1.5, and offset 0 makes both equal, a circle over one dot.
        float head = position + Math.min(1f, positionOffset * 2);
        float tail = position + Math.max(0f, positionOffset * 2 - 1);
        // Spans from the tail dot's left edge to the head dot's right edge, so radius-rounded
        // corners keep both ends round.
        springRect.set(left + step * tail - radius, cy - radius, left + step * head + radius, cy + radius);
        canvas.drawRoundRect(springRect, radius, radius, springPaint);
    }
}
