/*
 * Builds the icon for a voice ImageSpan. The picture at the uri's path is used when that file
 * decodes; otherwise the bundled voice drawable is used. Either way the icon is sized to a 28dp
 * square. voiceSrc carries the recording separately from the icon source, and EditorHtml writes
 * and reads it as audiosrc.
 */
package com.weldario.mark.yinjieditor.html;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import com.weldario.mark.yinjieditor.R;

/** The voice icon inside the text; voiceSrc is the recording it plays. */
public class VoiceTypeSpan extends ImageSpan {
    public String voiceSrc = "";

    public VoiceTypeSpan(Activity activity, Uri uri) {
        super(icon(activity, uri), uri.toString());
    }

    private static Drawable icon(Activity activity, Uri uri) {
        Drawable drawable = uri.getPath() == null ? null : Drawable.createFromPath(uri.getPath());
        if (drawable == null) {
            drawable = activity.getResources().getDrawable(R.drawable.yj_voice_icon);
        }
        // Scales 28 by screen density, so a density of 2.0 gives 56 px.
        int size = (int) (28 * activity.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
