/*
 * Drives the code-scan flow end to end in Robolectric with native graphics, so bitmaps compress to
 * real PNGs and keep their pixels. scan writes a picture to a temporary file and points the camera
 * frame source at it through a system property. It then opens the home screen's favourites page,
 * taps scan, runs the scanner until it finishes and feeds its answer back to the home screen.
 * readableCode makes a QR picture that zxing itself can decode. One test follows a shared link
 * through the preview's save to the server's change list, and the other follows a blank picture to
 * the failure toast.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.weldario.app.lib.zxing.camera.CameraFrameSource;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: the scan button, the camera's frame decoded, the preview and its "save". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeScannerActivityTest {
    /**
     * Home screen of the latest scan, kept so the scanner's answer can be delivered back to it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, which tearDown stops.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
        // The property is global to the JVM, so it is cleared to keep a later test's camera from
        // reading this test's frame.
        System.clearProperty(CameraFrameSource.FRAME_FILE_PROPERTY);
    }

    /** Shows the camera the picture, taps scan on the favourites page and hands the answer home. */
    private Intent scan(Bitmap picture) throws Exception {
        File frame = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CameraFrameSource.FRAME_FILE_PROPERTY, frame.getPath());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.iv_favorite_scan_code).performClick();
        // Drops the scanner launch from the plain started-activity queue, so the nextStarted call
        // at the end returns only what the scan answer opens.
        TestSupport.nextStarted();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(CodeScannerActivity.class, request.intent).setup().get();
        // The frame is decoded off the main thread, and waitFor keeps idling the main looper until
        // the scanner has answered and finished.
        TestSupport.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Delivers the scanner's answer to the home screen's onActivityResult, under the same
        // intent it was asked with.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // Null when the home screen starts nothing for this answer, as for a picture without a
        // code.
        return TestSupport.nextStarted();
    }

    /** The link drawn as a QR code. zxing's detector misses some perfect codes (about 3 in 100 of this link's ports),
     *  so the first error-correction level whose code it reads is drawn. */
    private static Bitmap readableCode(String link) throws Exception {
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
            int[] pixels = new int[240 * 240];
            // Pixel i lies at column i % 240 and row i / 240; for example, i = 481 reads module
            // (1, 2).
            for (int i = 0; i < pixels.length; i++) pixels[i] = code.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
            try {
                // Decodes the very pixels that will be drawn, and a NotFoundException moves on to
                // the next level.
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))));
                return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
            } catch (NotFoundException e) {
                // another level draws another pattern
            }
        }
        // Reached only when no level yields a decodable picture.
        throw new AssertionError("no readable code for " + link);
    }

    @Test
    public void aScannedLinkIsPreviewedAndSavedAsAFavourite() throws Exception {
        UserInfo user = TestSupport.signIn("13800000201");
        NoteDataInfo shared = new NoteDataInfo();
        shared.dataId = "1001_1500000000000";
        shared.dataTitle = "Trip";
        // On success the shared note carries its link in shareUrl, which is what gets encoded
        // below.
        assertTrue(NetManager.shareUrl(user, shared));
        Bitmap picture = readableCode(shared.shareUrl);

        Intent open = scan(picture);
        assertEquals(CodeScanPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(shared.shareUrl, open.getStringExtra("dataUrl"));
        CodeScanPreviewActivity preview = Robolectric.buildActivity(CodeScanPreviewActivity.class, open).setup().get();
        preview.findViewById(R.id.tv_save).performClick();
        // Saving runs in the background, so this waits for the result dialog's title view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.favorite_dialog_title_success),
                ((TextView) done.findViewById(R.id.tv_dialog_title)).getText().toString());
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(user, 0);
        // The newest change on the server should carry category id 1006, the same id the
        // favourites page's tag button passes.
        assertEquals("1006", changes.get(changes.size() - 1).getCategoryIdBydataId());
        done.findViewById(R.id.tv_dialog_footer).performClick();
        // The dialog's footer closes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeAnswersAFailure() throws Exception {
        TestSupport.signIn("13800000202");
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // The scanner still answers RESULT_OK, as scan asserts, yet nothing opens and the failure
        // toast is the only outcome.
        assertNull(scan(blank));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.collection_analysis_code_failure),
                ShadowToast.getTextOfLatestToast());
    }
}
