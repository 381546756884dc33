/*
 * Checks CropImageActivity. Saving with a fixed 1:1 proportion writes a square crop to the
 * destination file and returns that path with RESULT_OK. Back returns RESULT_PICK_AGAIN only while
 * the static crop_need_back flag is set. setUp writes a 40 by 30 source PNG and builds the intent
 * with the source and destination paths.
 */
package com.weldario.multiphoto.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weldario.mark.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private Intent intent;
    private File dest;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        dest = new File(dir, "dest.png");
        intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image-source-file", source.getPath()).putExtra("image-dest-file", dest.getPath());
    }

    @After
    public void tearDown() {
        // crop_need_back is static, so it is reset after every test to keep it from carrying into
        // other tests in the same JVM.
        CropImageActivity.crop_need_back = false;
    }

    @Test
    public void fixedProportionCropKeepsTheSlotShape() {
        // An aspect of 100 to 100 is a 1:1 ratio, and isFixedProportion keeps the crop box at that
        // shape.
        intent.putExtra("aspectX", 100).putExtra("aspectY", 100).putExtra("isFixedProportion", true);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        crop.findViewById(R.id.tv_crop_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(dest.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-dest-file"));
        Bitmap out = BitmapFactory.decodeFile(dest.getPath());
        assertEquals(30, out.getWidth());
        // 30 by 30: the square takes the source's shorter side, its 30-pixel height.
        assertEquals(30, out.getHeight());
    }

    @Test
    public void backAsksForAnotherPictureOnlyWhileCropNeedBack() {
        // The flag is set before the activity is built and pressed.
        CropImageActivity.crop_need_back = true;
        CropImageActivity again = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        again.onBackPressed();
        assertEquals(CropImageActivity.RESULT_PICK_AGAIN, shadowOf(again).getResultCode());

        // Cleared before the second activity is built, so its Back press cancels instead.
        CropImageActivity.crop_need_back = false;
        CropImageActivity cancel = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        cancel.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }
}
