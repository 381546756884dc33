/*
 * Unpacks a zip file into a target folder on a background thread through ZipFileProcess.unZip,
 * passing the replace flag along. The zip is deleted only after a successful unpack, and the
 * result then decides on the UI thread whether the listener's onDownloadComplete is called.
 */
package com.weldario.webeditor.compoment;

import android.content.Context;
import android.os.AsyncTask;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.file.ZipFileProcess;

import java.io.File;

/**
 * Unpacks a downloaded font zip into the font folder off the UI thread, then tells the listener.
 * Existing files are kept unless replace.
 */
public class ZipExtractorTaskFont extends AsyncTask<Void, Void, Boolean> {
    private final File zip;
    private final File target;
    private final boolean replace;
    private final OnDownloadCompleteListener listener;

    public ZipExtractorTaskFont(String zipPath, String targetPath, Context context, boolean replace,
                                OnDownloadCompleteListener listener) {
        this.zip = new File(zipPath);
        this.target = new File(targetPath);
        this.replace = replace;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A failed unpack returns false at once, so the zip stays on disk and no completion is
        // reported.
        if (!ZipFileProcess.unZip(zip, target.getPath(), replace)) {
            return false;
        }
        zip.delete();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // The listener may be null, and a false result never reaches it, so callers hear nothing
        // on failure.
        if (ok && listener != null) {
            listener.onDownloadComplete();
        }
    }
}
