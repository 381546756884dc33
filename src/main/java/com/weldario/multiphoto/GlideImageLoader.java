/*
 * Static helpers over the Universal Image Loader singleton. init configures it once with shared
 * options, and the display methods queue a load into an ImageView with either those options or a
 * rounded variant. init must run before any display call, and repeated init calls do nothing.
 */
package com.weldario.multiphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The app's picture loader (file:// and http:// uris into ImageViews), handed on to Universal
 * Image Loader.
 */
public class GlideImageLoader {
    /**
     * Enables memory caching and EXIF orientation, and decodes to RGB_565, which uses two bytes
     * per pixel and has no alpha.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Copies OPTIONS and changes only the displayer, which rounds corners with a 16 px radius.
     */
    private static final DisplayImageOptions ROUND_OPTIONS = new DisplayImageOptions.Builder()
            .cloneFrom(OPTIONS).displayer(new RoundedBitmapDisplayer(16)).build();

    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Passes the application context so the long-lived singleton keeps no Activity.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(OPTIONS).build());
        }
    }

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
    }

    public static void displayImageRound(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, ROUND_OPTIONS);
    }

    /** Shows a GIF's first frame. */
    public static void displayImageGif(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
    }

    public static void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
