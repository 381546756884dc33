/*
 * Picture helpers on BitmapFactory and Canvas: sampled decoding from a path, thumbnails, rounded
 * and circular cut-outs, a view snapshot, a download and saving. getSampledBitmap is the shared
 * first step: extractThumbNail scales its result further, and CommUtils.getBitmap calls it with
 * the screen size.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片解码、缩放、圆角、截图与保存
 */
public class BitmapUtils {

    /** Decodes path sampled down by powers of two while both sides stay at least reqHeight x reqWidth. */
    public static Bitmap getSampledBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outHeight and outWidth without allocating pixels. For an
        // unreadable file both are -1, so the sample size stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(int height, int width, int reqHeight, int reqWidth) {
        int size = 1;
        // A 3000-high, 4000-wide picture asked for 800 x 1000 gets 2, because at 4 the height
        // would be 750, below 800. A request of 0 or less keeps 1.
        while (reqHeight > 0 && reqWidth > 0 && (height / (size * 2) >= reqHeight && width / (size * 2) >= reqWidth)) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap getProperSizeBmp(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A thumbnail of exactly width x height (centre-cropped when crop, else fitted inside). */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        Bitmap sampled = getSampledBitmap(path, height, width);
        if (sampled == null) return null;
        // Covering takes the larger ratio and fitting the smaller. A picture 2000 wide and 1500
        // high, sized into 300 x 200, scales by 0.15 to 300 x 225 when cropping, or by about 0.133
        // to 267 x 200 otherwise.
        float scale = crop ? Math.max(width * 1f / sampled.getWidth(), height * 1f / sampled.getHeight())
                : Math.min(width * 1f / sampled.getWidth(), height * 1f / sampled.getHeight());
        // At least one pixel on each side, as createScaledBitmap rejects a zero size.
        int w = Math.max(1, Math.round(sampled.getWidth() * scale));
        int h = Math.max(1, Math.round(sampled.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, w, h, true);
        if (!crop) return scaled;
        // Cuts out the centred box; in the 300 x 225 case the top edge is (225 - 200) / 2 = 12.
        return Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
                Math.min(w, width), Math.min(h, height));
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx, float roundPy) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps picture pixels only
        // inside it, so the corners of the ARGB_8888 output stay transparent.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPy, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** A friend's avatar: the picture's centre square cut to a circle. */
    public static Bitmap getFriendAva(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Takes the centre square of the shorter side: a 300 x 200 picture starts at x 50 and is
        // 200 wide. A corner radius of half the side then turns the square into a circle.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return getRoundedCornerBitmap(square, side / 2f, side / 2f);
    }

    public static Bitmap getNetBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            CommLog.e("getNetBitmap " + url + " " + e.toString());
            return null;
        }
    }

    public static DisplayMetrics getScreenPixels(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static Bitmap getViewBitmap(View view) {
        // Before layout a view is 0 wide or high, which createBitmap rejects, so each side is at
        // least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves bitmap as Const.SAVE_DIR + name + ".jpg". */
    public static void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) return;
        FileUtils.saveBitmapToFile(bitmap, Const.SAVE_DIR + name + ".jpg");
    }
}
