package com.weldario.mark.yinjieditor.html;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/** Loads an &lt;img&gt; source from a local file; a missing file gives a grey box. */
public class EditorImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = source == null ? null : Drawable.createFromPath(source.replace("file://", ""));
        if (drawable == null) {
            drawable = new ColorDrawable(Color.LTGRAY);
            drawable.setBounds(0, 0, 64, 64);
        } else {
            drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        }
        return drawable;
    }
}
