package com.weldario.mark.yinjieditor.html;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A picture paragraph; uri is the picture's file path (without file://). */
public class BigImageTypeSpan extends ImageSpan {
    public String uri;

    public BigImageTypeSpan(Drawable drawable, String uri) {
        super(drawable, uri);
        this.uri = uri;
    }
}
