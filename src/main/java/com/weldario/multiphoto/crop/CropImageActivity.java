/*
 * Loads the source picture downsampled so its longer side is at most 2048 pixels, and hands it to
 * a CropImageView with the requested frame shape. On save it writes the view's crop to dest. A
 * missing or unreadable source ends the screen at once with RESULT_CANCELED. crop_need_back is
 * static, so setting it changes what back returns for every later crop screen until it is cleared.
 */
package com.weldario.multiphoto.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.weldario.mark.app.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture. Extras: image-source-file, image-dest-file (where the crop is written; .png
 * keeps PNG, anything else JPEG), aspectX/aspectY (first shape of the frame) and isFixedProportion
 * (keep that shape). Saving returns RESULT_OK with both paths; going back returns 10014 ("pick
 * another picture") while crop_need_back is set, RESULT_CANCELED otherwise.
 */
public class CropImageActivity extends Activity {
    public static final int RESULT_PICK_AGAIN = 10014;
    public static boolean crop_need_back = false;

    private CropImageView cropView;
    private String source;
    private String dest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_crop_image);
        source = getIntent().getStringExtra("image-source-file");
        dest = getIntent().getStringExtra("image-dest-file");
        // A null source skips decoding; both a null source and a failed decode end in the toast
        // below.
        Bitmap bitmap = source == null ? null : decode(source, 2048);
        if (bitmap == null) {
            Toast.makeText(this, R.string.multiphoto_crop_unreadable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = (CropImageView) findViewById(R.id.crop_view);
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0),
                getIntent().getBooleanExtra("isFixedProportion", false));
        findViewById(R.id.tv_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Reads only the bounds first, then doubles inSampleSize until the longer side fits. For
     * example, 5000x3000 with maxSide 2048: 5000/1 = 5000 and 5000/2 = 2500 are both too big,
     * 5000/4 = 1250 fits, so sample size 4 decodes roughly 1250x750.
     */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        // The format follows the destination's extension, ignoring case; quality 90 matters only
        // for JPEG, since PNG is lossless.
        boolean png = dest.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(dest)) {
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.multiphoto_crop_unwritable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both paths go back so the caller can match the crop to its source.
        setResult(RESULT_OK, new Intent().putExtra("image-source-file", source).putExtra("image-dest-file", dest));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back and the cancel button both come here; the static flag decides between asking the
        // caller for another picture and a plain cancel.
        setResult(crop_need_back ? RESULT_PICK_AGAIN : RESULT_CANCELED);
        finish();
    }
}
