/*
 * Stand-in for the image-edit library's native photo filters (PhotoProcessing): the same
 * names and calls, with each filter done as a colour matrix in Java.
 */
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class PhotoProcessing {
    public static final String[] FILTERS = {"Original", "Grey", "Sepia", "Warm", "Cool", "Invert"};

    private static final float[][] MATRICES = {
            null,
            {0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 10, 0, 1, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 10, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
    };

    /** A filtered copy of the picture (position indexes FILTERS; 0 is a plain copy). */
    public static Bitmap filterPhoto(Bitmap bitmap, int position) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (position > 0 && position < MATRICES.length) {
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(MATRICES[position])));
        }
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
