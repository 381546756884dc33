/*
 * Holds one image entry of the editor's list. It stores a file path and has helpers that decode
 * that file into a downsampled Bitmap and place it in an ItemImageView. The path is set by setUrl
 * or loadImage(String), and is read by loadImage(ItemImageView) and getHtmlContent, so one of the
 * setters must run first. Plain and spannable text show the image as Const.CONTENT_IMAGE_STAMP,
 * and HTML shows it as an img tag pointing at the file. Taking focus registers the entry with the
 * adapter as its current content.
 */
package com.weldario.mark.yinjieditor.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.base.Const;
import com.weldario.mark.yinjieditor.base.Content;
import com.weldario.mark.yinjieditor.base.Utils;
import com.weldario.mark.yinjieditor.item.ItemImageView;
import com.weldario.mark.yinjieditor.listview.ListViewAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewContent extends Content {

    /**
     * Owning list adapter: onFocus writes this entry into its currentContent, and
     * getSampledBitmap2 passes its mActivity to the out-of-memory fallback.
     */
    private ListViewAdapter adapter;
    private String fileUrl = "";
    private String type = "";
    /**
     * Used to build new ItemImageView instances and to load the placeholder resource in
     * getSampledBitmap2.
     */
    private Context context;

    public ImageViewContent(Context c, ListViewAdapter lvAdapter) {
        context = c;
        adapter = lvAdapter;
    }

    public Boolean setUrl(String url) {
        fileUrl = url;
        return true;
    }
    public String getUrl() {
        return fileUrl;
    }

    public Boolean setType(String type_) {
        type = type_;
        return true;
    }

    @Override
    public View getNewView(Activity activity) {
        return null;
    }

    public ItemImageView loadImage(String path) {
        // The 720 by 1280 bounds only choose the sampling factor, as traced in getSampledBitmap,
        // so the bitmap can still be larger than these bounds.
        Bitmap bitmap = getSampledBitmap(path, 720, 1280);
        ItemImageView iiv = new ItemImageView(context);
        iiv.setImageBitmap(bitmap);
        iiv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Remembered so that getHtmlContent and loadImage(ItemImageView) later use this same path.
        fileUrl = path;

        return iiv;
    }

    public ItemImageView loadImage(ItemImageView iiv) {
        // Reuses the stored fileUrl, so setUrl or loadImage(String) must have set it first.
        Bitmap bitmap = getSampledBitmap(fileUrl, 720, 1280);
        iiv.setImageBitmap(bitmap);
        iiv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Copies the path onto the view so the view itself records which file it shows.
        iiv.fileUrl = fileUrl;

        return iiv;
    }

    public Boolean loadImage(File img) {
        return true;
    }

    @Override
    public String getStringContent() {
        // Plain text holds the stamp value in place of the whole image, matching
        // getSpannableStringContent.
        return String.valueOf(Const.CONTENT_IMAGE_STAMP);
    }

    @Override
    public SpannableStringBuilder getSpannableStringContent() {
        return new SpannableStringBuilder(String.valueOf(Const.CONTENT_IMAGE_STAMP));
    }

    @Override
    public String getHtmlContent() {
        String content = "<p><img ";

        content += "src=\"file://" + fileUrl + "\"";

        content += " /></p>";

        return content;
    }

    @Override
    public Boolean backDelContent() {
        return true;
    }

    @Override
    public Boolean setFocusable(Boolean focus) {
        return true;
    }

    @Override
    public Boolean onFocus() {
        adapter.currentContent = this;

        return true;
    }

    /**
     * 根据所需宽度与高度 计算适合的过采样
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public Bitmap getSampledBitmap(String url, int reqWidth, int reqHeight) {
        url = url.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(url, options);

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Landscape images divide height by reqHeight, and others divide width by reqWidth,
        // rounded to the nearest integer. For example, 4000x3000 gives floor(3000/1280+0.5)=2, and
        // 1080x1920 gives floor(1080/720+0.5)=2. An image within both bounds keeps 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = (int) Math.floor((float)height / (float)reqHeight + 0.5f);
            } else {
                inSampleSize = (int) Math.floor((float)width / (float)reqWidth + 0.5f);
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (OutOfMemoryError e){
            bitmap = Utils.getBitmap(url);
        }

        return bitmap;
    }

    /**
     * 由文件路径获取bitmap
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public Bitmap getSampledBitmap2(String url, int reqWidth, int reqHeight, int width) {
        url = url.replace("file://", "");

        Bitmap bitmap = null;
        File file = new File(url);

        // A missing file returns null before any decoding.
        if (!file.exists()) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(url, options);

        int h = options.outHeight;
        int w = options.outWidth;
        int inSampleSize = 1;

        if (h > reqHeight || w > reqWidth) {
            if (w > h) {
                inSampleSize = (int) Math.floor((float)h / (float)reqHeight + 0.5f);
            } else {
                inSampleSize = (int) Math.floor((float)w / (float)reqWidth + 0.5f);
            }
        }

        // If only the height exceeds its bound, no sampling is applied.
        if (h > reqHeight && w<=reqWidth) {
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap bitmap_ = null;
        try {
            bitmap_ = BitmapFactory.decodeFile(url, options);
        } catch (OutOfMemoryError e){
            // Out of memory falls back to Utils.getBitmap with the adapter's activity. A
            // NullPointerException substitutes the unknown_image resource.
            bitmap_ = Utils.getBitmap(adapter.mActivity, url);
        } catch (NullPointerException e){
            bitmap_ = BitmapFactory.decodeResource(context.getResources(), R.mipmap.unknown_image);
        }

        // Rescales to width minus 200 pixels and keeps the aspect ratio with integer math,
        // multiplying before dividing. For example, a 720x1280 decode with width 1280 becomes 1080
        // by 1280*1080/720=1920. A null decode makes getHeight throw NullPointerException, and the
        // placeholder is used.
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap_,
                    width - 200,
                    bitmap_.getHeight() * (width - 200) / bitmap_.getWidth(),
                    true);
        } catch (OutOfMemoryError e){
            bitmap = Utils.getBitmap(adapter.mActivity, url);
        } catch (NullPointerException e){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.unknown_image);
        }

        return bitmap;
    }

    public Bitmap decodeFile(Context context, String path, int width) throws IOException {
        Bitmap mCurrentBitmap;

        String url = "file://" + path;

        Uri uri = Uri.parse(url);
        InputStream resolveInputStream = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options justBoundsOptions = new BitmapFactory.Options();
        justBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(resolveInputStream, null, justBoundsOptions);
        resolveInputStream.close();
        int rawHeight = justBoundsOptions.outHeight;
        int rawWidth = justBoundsOptions.outWidth;

        // The bounds pass consumed the first stream, so a second stream is opened for the real
        // decode.
        resolveInputStream = context.getContentResolver().openInputStream(uri);

        // An image whose sides both fit within width is decoded at full size with default options.
        if (rawHeight <= width && rawWidth <= width) {
            mCurrentBitmap = BitmapFactory.decodeStream(resolveInputStream);

        } else {
            // Both sides are compared with the same limit and the larger ratio is truncated. For
            // example, 3000x2000 with width 1080 gives max(2.78, 1.85), so inSampleSize is 2.
            // Ratios between 1 and 2 truncate to 1.
            float widthScale = (float) rawWidth / width;

            float heightScale = (float) rawHeight / width;

            float scaleToUse = Math.max(widthScale, heightScale);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // 采样率 scaleToUse = inSampleSize
            options.inSampleSize = (int) scaleToUse;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                // inNativeAlloc is set by reflection. If the running platform lacks the field, the
                // exception is printed and decoding goes on without it.
                BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options,
                        true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            mCurrentBitmap = BitmapFactory.decodeStream(resolveInputStream,
                    null, options);
        }

        // Closes the second stream. IOException from opening either stream goes to the caller.
        if (resolveInputStream != null) {
            resolveInputStream.close();
        }

        return mCurrentBitmap;
    }

}
