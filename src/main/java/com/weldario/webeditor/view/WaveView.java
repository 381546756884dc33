/*
 * Draws a translucent background circle, then the same circle in blue clipped to a band that runs
 * from a fill line down to the bottom, so the coloured part grows upward with the progress value.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress shown as a circle that fills from the bottom (0..100).
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
        paint.setColor(Color.argb(80, 0, 0, 0));
        canvas.drawCircle(w / 2, h / 2, r, paint);
        // Save and restore keep the clip from reaching anything drawn later on this canvas.
        canvas.save();
        // The band's top runs from the circle's bottom (progress 0) to its top (100); with w = h =
        // 200, r is 100 and progress 25 puts the top at 150, filling the lowest quarter.
        canvas.clipRect(0, h / 2 + r - 2 * r * progress / 100f, w, h);
        paint.setColor(Color.argb(160, 33, 150, 243));
        canvas.drawCircle(w / 2, h / 2, r, paint);
        canvas.restore();
    }
}
