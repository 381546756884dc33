package com.weldario.mark.yinjieditor.html;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An emoji picture inside the text; uri is its png file, size its side in pixels. */
public class ImageTypeSpan extends ImageSpan {
    public int size;

    public ImageTypeSpan(Drawable drawable, String uri) {
        super(drawable, uri);
        size = drawable.getBounds().width();
    }
}
