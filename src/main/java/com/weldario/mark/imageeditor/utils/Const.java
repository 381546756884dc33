package com.weldario.mark.imageeditor.utils;

import android.os.Environment;

import java.io.File;

public class Const {
    /** Working folder of the image editor (ends with a separator). */
    public static final String FILE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "weldario" + File.separator + "imageeditor" + File.separator;
    /** Where the bundled Stickers.zip unpacks (its entries sit in a Stickers folder). */
    public static final String STICKERS_DIR = FILE_CACHE + "Stickers" + File.separator;
    /** Where the bundled card templates (Default.zip) are copied and unpacked. */
    public static final String C_ZIP_COPY_DIR = FILE_CACHE + "CardTemplates" + File.separator;
}
