/*
 * Editor helpers for marking a picked picture, checking connectivity and mapping the colour seek
 * bar. getProgressItemList splits the bar into equal bands, one per colour, and matchedColor turns
 * a progress value back into the index of a band.
 */
package com.weldario.mark.yinjieditor.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldario.mark.yinjieditor.item.ProgressItem;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /** A copy of the picture dimmed and framed, marking it as the picked one. */
    public static Bitmap drawCupBitmap(Activity activity, Bitmap bitmap) {
        // Drawing goes onto a mutable ARGB copy, so the caller's bitmap keeps its pixels.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        // A translucent black wash at alpha 60 of 255 dims the whole picture.
        canvas.drawColor(Color.argb(60, 0, 0, 0));
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.rgb(33, 150, 243));
        frame.setStrokeWidth(6);
        // The rectangle is inset by half the 6px stroke, so the whole frame lies inside the bitmap
        // edges.
        canvas.drawRect(3, 3, copy.getWidth() - 3, copy.getHeight() - 3, frame);
        return copy;
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Equal bands, one per colour resource, for the colour seek bar. */
    public static List<ProgressItem> getProgressItemList(int[] colorValues) {
        List<ProgressItem> items = new ArrayList<>();
        for (int color : colorValues) {
            ProgressItem item = new ProgressItem();
            item.color = color;
            // Four colours give each band 25 percent. An empty array gives an empty list, because
            // the loop never reaches this division.
            item.progressItemPercentage = 100f / colorValues.length;
            items.add(item);
        }
        return items;
    }

    /** Index into Const.COLOR_VALUES of the band under a seek bar progress of 0..100. */
    public static int matchedColor(int progress) {
        int count = Const.COLOR_VALUES.length;
        // With 5 colours, progress 50 gives 50*5/100 = 2. Progress 100 gives 5, which is clamped
        // to the last index 4, and values below 0 end at 0.
        return Math.max(0, Math.min(count - 1, progress * count / 100));
    }
}
