package com.weldario.webeditor.utils;

import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;

import java.io.File;

public class EditorConst {

    /** Request codes of the editor's media actions. */
    public enum MediaAction {
        PICK_PICTURE(101),
        CAPTURE_PICTURE(104),
        PICK_MORE_PICTURE(107);

        private final int mRequestCode;

        MediaAction(int requestCode) {
            mRequestCode = requestCode;
        }

        public int requestCode() {
            return mRequestCode;
        }
    }

    /** Pixel sizes of the font size levels 1..7 (index + 1 is the level the page takes). */
    public static final int[] SIZE_VALUES = {12, 14, 16, 18, 20, 24, 28};

    /** Unicode emoji offered in the emoji pages (code points). */
    public static final int[] MYEMOJ_VALUES = new int[48];

    static {
        for (int i = 0; i < MYEMOJ_VALUES.length; i++) {
            MYEMOJ_VALUES[i] = 0x1F600 + i;
        }
    }

    /** Raw picture stickers of the two sticker tabs. */
    public static final int[] MYEMOJ_VALUES_ONE = {R.drawable.sticker_morning, R.drawable.sticker_hope,
            R.drawable.sticker_surprise, R.drawable.sticker_roar};
    public static final int[] MYEMOJ_VALUES_two = {R.drawable.sticker_blink, R.drawable.sticker_graphics,
            R.drawable.sticker_majesty_read};

    /** Properties files mapping an installed template (or theme template) to its group tab. */
    public static final String TEMPLATE_PROPERTY_PATH = ResourceManager.TEMPLATE_PATH + File.separator + "template.properties";
    public static final String THEME_PROPERTY_PATH = ResourceManager.THEME_PATH + File.separator + "theme.properties";

    /** Base themes whose notes may switch between the theme's templates. */
    public static final String[] THEME_NAME = {"DiaryTheme", "PictureStoryTheme", "IndesignTheme"};
}
