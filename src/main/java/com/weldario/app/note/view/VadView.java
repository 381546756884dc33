/*
 * Custom view that animates a waveform from random 16-bit samples. The constructor sets up the
 * paint and a layout listener that records the view's size. Each onDraw refills the samples,
 * writes one more segment into a shared coordinate array, draws every stored segment and calls
 * invalidate, so frames keep coming while the view is shown.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Random;

/**
 * VAD view.
 */
public class VadView extends View {
    private static final String TAG = "VadView";

    public VadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(0xff888888);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Both values stay 0 until the first layout pass, so earlier frames map every
                // sample to y = 0.
                widthPixels = getWidth();
                heightPixels = getHeight();
            }
        });
    }

    int widthPixels;

    int heightPixels;
    int audioSampleNum = 32000;
    //以屏幕左上角为原点，最右端方向x+, 正下方是y+
    short[] audio;
    /**
     * Holds four floats per segment (start x, start y, end x, end y), the layout that drawLines
     * expects.
     */
    float[] points;
    int i = 0;
    Paint paint;

    protected void drawWave2(Canvas canvas, short[] audio) {
        // Each pass fills one segment, from sample i to sample i + 1
        for (int i = 0; i < 29 + 30; i++) {
            points[i * 4] = i;
            // Maps a sample to a y around the midline: with height 200, -32768 gives 100 - 100 =
            // 0, 0 gives 100, and 16384 gives 150.
            points[i * 4 + 1] = heightPixels / 2 + audio[i] / 32768f * heightPixels / 2;
            points[i * 4 + 2] = i + 1;
            points[i * 4 + 3] = heightPixels / 2 + audio[i + 1] / 32768f * heightPixels / 2;

            canvas.drawLines(points, paint);
            invalidate();
        }
    }

    protected void drawWave1(Canvas canvas, short[] audio) {
        for (int j = 0; j < audio.length - 1; j++) {
            // Spreads audioSampleNum samples across the full width: with width 640, sample 16000
            // sits at x = 320.
            canvas.drawLine(widthPixels * (j / (float) audioSampleNum), heightPixels / 2 + audio[j] / 32768f * heightPixels / 2,
                    widthPixels * ((j + 1) / (float) audioSampleNum), heightPixels / 2 + audio[j + 1] / 32768f * heightPixels / 2, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (this.points == null) {
            points = new float[audioSampleNum * 4];
            audio = new short[audioSampleNum * 4];
        }
        Random r = new Random();
        for (int i = 0; i < audioSampleNum; i++) {
            // nextInt(65536) yields 0 to 65535, so subtracting 32768 gives the full short range,
            // -32768 to 32767.
            audio[i] = (short) (r.nextInt(65536) - 32768);
        }

        // This uses the field i, not the loop variable. Each frame writes one segment, and
        // earlier segments stay in points until i wraps back to the start.
        points[i * 4] = i;
        points[i * 4 + 1] = heightPixels / 2 + audio[i] / 32768f * heightPixels / 2;
        points[i * 4 + 2] = i + 1;
        // When i is 31999 this reads index 32000, which exists because audio holds four times
        // audioSampleNum entries.
        points[i * 4 + 3] = heightPixels / 2 + audio[i + 1] / 32768f * heightPixels / 2;

        canvas.drawLines(points, paint);
        // Wraps to 0 after the last slot, so new segments overwrite the oldest ones.
        i = (i + 1) % audioSampleNum;
        invalidate();
    }
}
