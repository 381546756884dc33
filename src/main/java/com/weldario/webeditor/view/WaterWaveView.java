/*
 * A view that draws three stroked rings at the centre while started. Their radii cycle with a
 * shared phase, and each ring fades as it grows. Each onDraw advances the phase and schedules the
 * next frame, so the animation keeps going only while started stays true.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording indicator: while started, rings spread out from the centre in the wave colour.
 */
public class WaterWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private int waveColor = Color.parseColor("#afdafe");
    /**
     * Always kept in 0..99 by the modulo in onDraw.
     */
    private int phase;

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setStart(boolean start) {
        started = start;
        invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void resetWave() {
        // Restarts the rings from the centre without changing the started flag.
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            // Returning before the delayed invalidate stops the frame loop, so setStart(false)
            // halts it after one more pass.
            return;
        }
        float w = getWidth(), h = getHeight(), max = Math.min(w, h) / 2;
        paint.setColor(waveColor);
        for (int i = 0; i < 3; i++) {
            // The rings are 33 phase steps apart; with phase 10 and max 100 the radii are 10, 43
            // and 76.
            float r = ((phase + i * 33) % 100) / 100f * max;
            // setAlpha comes after setColor, which replaces the whole ARGB value; at r 43 of 100
            // the alpha is 255 × 0.57 ≈ 145.
            paint.setAlpha((int) (255 * (1 - r / max)));
            canvas.drawCircle(w / 2, h / 2, r, paint);
        }
        // At 2 steps every 40 ms a ring needs 50 frames, about 2 s, to go from centre to edge.
        phase = (phase + 2) % 100;
        postInvalidateDelayed(40);
    }
}
