/*
 * File, bitmap and unit helpers for the editor. They save and convert bitmaps, decode pictures
 * sampled down to save memory, copy files and find a free file name.
 */
package com.weldario.mark.yinjieditor.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static void saveMyBitmap(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static Bitmap drawableToBitamp(Drawable drawable) {
        // The bounds already set are preferred, with the intrinsic size as fallback. The floor of
        // 1 keeps createBitmap from failing on drawables with no size, whose intrinsic size is -1.
        int w = Math.max(1, drawable.getBounds().width() > 0 ? drawable.getBounds().width() : drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getBounds().height() > 0 ? drawable.getBounds().height() : drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The old bounds are restored after drawing, so a drawable shared with a view keeps its
        // layout.
        android.graphics.Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    public static Uri createFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** Decodes a picture at half size (used when a full decode ran out of memory). */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halving width and height leaves a quarter of the pixels, and RGB_565 halves the bytes
        // per pixel against ARGB_8888 and drops alpha.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path.replace("file://", ""), options);
    }

    /** Decodes a picture sampled down to about the screen width. */
    public static Bitmap getBitmap(Activity activity, String path) {
        path = path.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // A 3000px-wide picture on a 1080px screen gives 3000/1080 = 2. A failed bounds pass
        // leaves outWidth at -1, which the floor turns into 1.
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screenWidth));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel, so 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean copyFileToFile(Activity activity, File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends on -1 at end of stream, and the > 0 test also ends it on a zero-length
            // read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // The caller gets false, and the stack trace goes to standard error.
            e.printStackTrace();
            return false;
        }
    }

    /** A file in dir named name, or name with "-1", "-2"... before its extension when taken. */
    public static File createUniqueFile(File dir, String name, boolean keepExtension) {
        File file = new File(dir, name);
        // With keepExtension false the suffix goes after the whole name. The dot > 0 test treats a
        // leading-dot name such as .nomedia as having no extension.
        int dot = keepExtension ? name.lastIndexOf('.') : -1;
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // If photo.png is taken this tries photo-1.png, then photo-2.png, and so on until a name
        // does not exist yet.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + ext);
        }
        return file;
    }
}
