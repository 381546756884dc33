package com.weldario.app.unit.compoment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for share thumbnails: scaling, sampled decoding and compression to bytes.
 */
public class BitmapProcessor {

    /**
     * Scales the bitmap to the given width, keeping its ratio. A null bitmap gives null.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newWidth) {
        if (bitmap == null || newWidth <= 0) return bitmap;
        int height = Math.max(1, bitmap.getHeight() * newWidth / Math.max(1, bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, newWidth, height, true);
    }

    /**
     * Compresses to JPEG bytes, or PNG when quality is 100, recycling the bitmap when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(quality >= 100 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) bmp.recycle();
        return output.toByteArray();
    }

    /**
     * Decodes the file with a sample size so that it is at least reqWidth wide (and reqHeight
     * high when reqHeight is above 0). Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth
                && (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
