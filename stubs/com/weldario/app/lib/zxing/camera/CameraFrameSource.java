package com.weldario.app.lib.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera behind code scanning (a device is not rebuilt): it hands out
 * frames read from a picture file, whose path is the setting "camera.frame.file" (a system property).
 * With no such file the camera gives no frame.
 */
public class CameraFrameSource {
    public static final String FRAME_FILE_PROPERTY = "camera.frame.file";

    public static Bitmap nextFrame() {
        String path = System.getProperty(FRAME_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
