/*
 * Paints coloured bands across the seek bar before its normal drawing, so the track and thumb are
 * drawn over them. Each item takes its percentage of the width between the paddings, starting
 * where the previous band ended.
 */
package com.weldario.mark.yinjieditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.weldario.mark.yinjieditor.item.ProgressItem;

import java.util.List;

/** A seek bar whose track is drawn as coloured bands (colour resources, widths in percent). */
public class CustomSeekBar extends SeekBar {
    private List<ProgressItem> items;
    private final Paint paint = new Paint();

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(List<ProgressItem> items) {
        this.items = items;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (items != null && !items.isEmpty()) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            for (ProgressItem item : items) {
                // On a 200px track, items of 30 and 70 percent give bands 0–60 and 60–200 from the
                // left padding.
                float right = left + width * item.progressItemPercentage / 100f;
                // item.color is a colour resource id, resolved on every draw.
                paint.setColor(getResources().getColor(item.color));
                canvas.drawRect(left, 0, right, getHeight(), paint);
                left = right;
            }
        }
        super.onDraw(canvas);
    }
}
