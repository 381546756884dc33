/*
 * A radio button for one font whose tag holds the font file name. It looks that file up in
 * Const.FONT_PATH and draws itself in that font once the file exists and is not empty; until then
 * it is drawn at 0.6 alpha. downloadFont asks the app's font download service for the zipped font
 * and listens for progress broadcasts until a final value arrives. It then unzips the font and
 * calls initView again so the row takes its font. The downloading flag stays true from the request
 * until a failure or the end of extraction.
 */
package com.weldario.mark.imageeditor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.weldario.mark.common.utils.Const;
import com.weldario.webeditor.compoment.ZipExtractorTaskFont;

import java.io.File;

/**
 * A font choice in a font list. Its tag is the font file name ("kai.ttf"); the row is dimmed
 * until that file is in the font folder, and downloadFont fetches it through the app's download
 * service.
 */
public class SelectableView extends RadioButton {

    public interface OnDownloadCompleteListener {
        void onDownloadComplete();
    }

    private boolean downloading;

    public SelectableView(Context context) {
        this(context, null);
    }

    public SelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private File fontFile() {
        // A null tag gives the file name "null", because String.valueOf turns null into that text.
        return new File(Const.FONT_PATH, String.valueOf(getTag()));
    }

    /** The font, or null while it is not downloaded. */
    public Typeface getFontType() {
        File file = fontFile();
        // A zero-length file counts as not downloaded, so a download that is still empty is never
        // loaded as a Typeface.
        return file.isFile() && file.length() > 0 ? Typeface.createFromFile(file) : null;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** Size in bytes of the downloaded font file (0 while missing). */
    public long getFontSize() {
        // File.length returns 0 for a missing file, so no existence check is needed here.
        return fontFile().length();
    }

    /** Shows the row in its own font (getTypeface) once that is downloaded, dimmed before. */
    public void initView() {
        // The constructor calls this before any setTag, so it only dims the row. initView must be
        // called again after the tag is set for the font to show.
        Typeface font = getTag() == null ? null : getFontType();
        if (font != null) {
            setTypeface(font);
        }
        setAlpha(font != null ? 1f : 0.6f);
    }

    public void downloadFont(final OnDownloadCompleteListener listener) {
        final Context context = getContext();
        final String fontName = String.valueOf(getTag());
        downloading = true;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts for other fonts are ignored. The match uses the .ttf tag, while the
                // service request below carries the .zip name.
                if (!fontName.equals(intent.getStringExtra("tag"))) {
                    return;
                }
                int progress = intent.getIntExtra("progress", 0);
                // Progress values other than 100 and -2 leave the receiver registered and waiting.
                if (progress != 100 && progress != -2) {
                    return;
                }
                // Unregistering here keeps one receiver per download. On -2 the method stops
                // without extracting anything.
                context.unregisterReceiver(this);
                if (progress == -2) {
                    downloading = false;
                    return;
                }
                // For the tag "kai.ttf", this builds FONT_PATH + separator + "kai.zip".
                String zip = Const.FONT_PATH + File.separator + fontName.replace(".ttf", ".zip");
                // When extraction completes, the flag is cleared, the row is restyled, and then
                // the caller is told; listener must not be null.
                new ZipExtractorTaskFont(zip, Const.FONT_PATH, context, true,
                        new com.weldario.mark.common.component.OnDownloadCompleteListener() {
                            @Override
                            public void onDownloadComplete() {
                                downloading = false;
                                initView();
                                listener.onDownloadComplete();
                            }
                        }).execute();
            }
        };
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress");
        // From API 33 the RECEIVER_NOT_EXPORTED flag is passed, so this receiver takes broadcasts
        // only from within this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Intent intent = new Intent("com.weldario.mark.app.font.download");
        // Setting the package keeps the service intent inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("fontName", fontName.replace(".ttf", ".zip"));
        context.startService(intent);
    }
}
