/*
 * Keeps the crop frame in bitmap pixel coordinates and maps it onto the screen only when drawing.
 * onDraw recomputes the fit-to-view scale and the centring offsets on every draw. onTouchEvent
 * uses those same values to turn touch points back into bitmap coordinates, so touches are ignored
 * until the first draw. A down event chooses a corner to resize or the inside to move, move events
 * apply that choice clamped to the bitmap, and any other action ends the gesture.
 */
package com.weldario.multiphoto.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop frame. Dragging inside the frame moves it, dragging near a corner
 * resizes it (keeping aspectX:aspectY when the proportion is fixed). The frame is kept in the
 * picture's own pixels.
 */
public class CropImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private final RectF crop = new RectF();
    /**
     * Width divided by height to keep while resizing; 0 means the frame resizes freely.
     */
    private float ratio;
    /**
     * Written in onDraw: a bitmap pixel times scale, plus the offset, gives its view coordinate.
     */
    private float scale, offsetX, offsetY;
    /**
     * 0 is top-left, 1 top-right, 2 bottom-left, 3 bottom-right and -1 none, following the order
     * of the corners array in onTouchEvent.
     */
    private int corner = -1;
    private boolean moving;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** aspectX/aspectY give the frame's first shape; fixed keeps it while resizing. */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY, boolean fixed) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Without a valid aspect, the frame covers the centred 80% of each side.
        float cw = w * 0.8f, ch = h * 0.8f;
        if (aspectX > 0 && aspectY > 0) {
            float r = (float) aspectX / aspectY;
            // Takes the widest frame of ratio r that fits. For example, 1000x500 at 1:1 gives cw =
            // min(1000, 500) = 500 and ch = 500, so the frame fills the short side completely
            // rather than 80% of it.
            cw = Math.min(w, h * r);
            ch = cw / r;
            // The ratio is kept only when fixed is set; otherwise the aspect shapes only the first
            // frame.
            ratio = fixed ? r : 0;
        }
        crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        Rect r = new Rect();
        crop.round(r);
        // Rounding can push the frame a pixel past the bitmap, so it is clipped. Width and height
        // are floored at 1 because createBitmap rejects zero sizes.
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Fits the whole bitmap inside the view. For example, 2000x1000 in a 1000x1000 view gives
        // scale = min(0.5, 1) = 0.5, offsetX = 0 and offsetY = (1000 - 500) / 2 = 250.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF dst = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, dst, null);
        RectF frame = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 0, 0, 0));
        // Four bands darken the picture outside the frame: one above it, one below it, then one on
        // the left and one on the right between its top and bottom, so no area is shaded twice.
        canvas.drawRect(dst.left, dst.top, dst.right, frame.top, paint);
        canvas.drawRect(dst.left, frame.bottom, dst.right, dst.bottom, paint);
        canvas.drawRect(dst.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, dst.right, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // scale stays 0 until onDraw has run, and the mapping below divides by it.
        if (bitmap == null || scale == 0) {
            return false;
        }
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner grab radius is 32 dp on screen, converted to bitmap pixels by
                // dividing by scale.
                float touch = 32 * getResources().getDisplayMetrics().density / scale;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                corner = -1;
                // Later corners overwrite earlier ones, so when corners overlap on a small frame
                // the last one that matches wins.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < touch && Math.abs(y - corners[i][1]) < touch) {
                        corner = i;
                    }
                }
                // Corners take priority over moving. A down event outside the frame and away from
                // the corners starts nothing, but still returns true so the view keeps getting the
                // gesture.
                moving = corner < 0 && crop.contains(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // Clamps the step so the frame stays inside the bitmap. For example, left at
                    // 10 with a drag of -30 gives dx = max(-10, -30) = -10.
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (corner >= 0) {
                    // The finger point is clamped to the bitmap before the resize.
                    resize(Math.max(0, Math.min(bitmap.getWidth(), x)), Math.max(0, Math.min(bitmap.getHeight(), y)));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up, cancel and every other action end the gesture.
            default:
                corner = -1;
                moving = false;
                return true;
        }
    }

    /**
     * The corner opposite the dragged one stays fixed; width and height are the finger's distance
     * from it, at least 20 bitmap pixels each. With a fixed ratio the height follows the width,
     * and if that crosses the top or bottom edge the height is cut to the room left and the width
     * is recomputed. For example, ratio 2, a top corner, fixedY 100 and w 300 give h 150 > 100, so
     * h becomes 100 and w becomes 200.
     */
    private void resize(float x, float y) {
        float min = 20;
        boolean left = corner == 0 || corner == 2, top = corner == 0 || corner == 1;
        float fixedX = left ? crop.right : crop.left, fixedY = top ? crop.bottom : crop.top;
        float w = Math.max(min, Math.abs(x - fixedX)), h = Math.max(min, Math.abs(y - fixedY));
        if (ratio > 0) {
            h = w / ratio;
            if (top ? fixedY - h < 0 : fixedY + h > bitmap.getHeight()) {
                h = top ? fixedY : bitmap.getHeight() - fixedY;
                w = h * ratio;
            }
        }
        crop.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
