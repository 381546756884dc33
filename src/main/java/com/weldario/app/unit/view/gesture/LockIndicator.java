/*
 * Draws nine circles in a 3x3 square, filling each one whose digit 1-9 appears in the path string.
 */
package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 preview of a gesture code: the points of the code are filled.
 */
public class LockIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mPath = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        // Null shows no points.
        mPath = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells come from the shorter side, so the grid stays square and sits at the top-left.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // Only whether a digit is present counts: order, repeats and other characters change
            // nothing.
            boolean on = mPath.indexOf((char) ('1' + i)) >= 0;
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(on ? Color.rgb(0x4a, 0x90, 0xe2) : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 4, mPaint);
        }
    }
}
