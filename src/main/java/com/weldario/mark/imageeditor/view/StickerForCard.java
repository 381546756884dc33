package com.weldario.mark.imageeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A sticker on a card: shows its picture, a frame while it is being edited, and keeps the
 * unfiltered picture (the ghost) that filters start from.
 */
public class StickerForCard extends ImageView {
    private Bitmap ghost;
    private boolean frame;
    private final Paint paint = new Paint();

    public StickerForCard(Context context) {
        this(context, null);
    }

    public StickerForCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        if (ghost == null) {
            ghost = bitmap;
        }
        setImageBitmap(bitmap);
    }

    public Bitmap getGhostBitmap() {
        return ghost;
    }

    public void drawRectFrame(boolean draw) {
        frame = draw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame) {
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        }
    }
}
