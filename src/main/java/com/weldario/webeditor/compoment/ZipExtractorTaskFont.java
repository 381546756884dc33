package com.weldario.webeditor.compoment;

import android.content.Context;
import android.os.AsyncTask;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !replace) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            zip.delete();
            return true;
        } catch (Exception e) {
            CommLog.e("ZipExtractorTaskFont", "unzip failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && listener != null) {
            listener.onDownloadComplete();
        }
    }
}
