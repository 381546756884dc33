/*
 * Takes a single frame from CameraFrameSource, shows it, tries to decode a barcode from it with
 * ZXing, and then closes. The result always comes back with RESULT_OK. The bundle's result_type
 * tells the caller whether text was found, and result_string carries the text or an empty string.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.weldario.app.lib.zxing.camera.CameraFrameSource;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommLog;

/**
 * 扫描二维码：从相机取帧解码，结果以 result_type (1 成功 / 2 失败) 和 result_string 返回
 */
public class CodeScannerActivity extends BaseFragmentActivity {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private ImageView iv_scan_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_scanner);
        iv_scan_frame = (ImageView) findViewById(R.id.iv_scan_frame);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanFrame();
            }
        });
    }

    private void scanFrame() {
        Bitmap frame = CameraFrameSource.nextFrame();
        String text = null;
        // With no frame, decoding is skipped and the failure result is returned.
        if (frame != null) {
            iv_scan_frame.setImageBitmap(frame);
            text = decode(frame);
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", text == null ? RESULT_FAILED : RESULT_SUCCESS);
        bundle.putString("result_string", text == null ? "" : text);
        data.putExtras(bundle);
        // RESULT_OK is set for a failed scan too, so callers must check result_type.
        setResult(RESULT_OK, data);
        finish();
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Pixels are read as packed ARGB ints, one per pixel, row by row, which is the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            CommLog.d("no code in frame");
            return null;
        }
    }
}
