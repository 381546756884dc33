/*
 * Clips the normal ImageView drawing to the largest circle centred in the view. If a ring colour
 * is set, it then strokes a ring 2 dp wide just inside that circle.
 */
package com.weldario.multiphoto.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView cut to a circle (avatars), with an optional coloured ring. */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // Colour 0, fully transparent, means no ring; onDraw checks for exactly that value.
        border.setColor(0);
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // save and restore limit the clip to the picture, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (border.getColor() != 0) {
            // The radius is pulled in by half the stroke width so the whole ring stays inside the
            // circle.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - border.getStrokeWidth() / 2, border);
        }
    }
}
