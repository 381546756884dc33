/*
 * Unpacks a downloaded template archive on an AsyncTask. doInBackground extracts the input file
 * into the output folder through ZipFileProcess. onPostExecute then runs on the main thread and
 * notifies the listener only when the background step returned true.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.os.AsyncTask;

import com.weldario.mark.common.file.ZipFileProcess;

import java.io.File;

/**
 * 把下载的模板zip解压到模板目录，成功后通知监听者
 */
public class ZipExtractorTaskTemplate extends AsyncTask<Void, Void, Boolean> {
    private final File input;
    private final String output;
    private final boolean replaceAll;
    private final DownLoadTemplate.OnDownloadCompleteListener listener;

    public ZipExtractorTaskTemplate(String in, String out, Context context, boolean replaceAll,
                                    DownLoadTemplate.OnDownloadCompleteListener listener) {
        this.input = new File(in);
        this.output = out;
        this.replaceAll = replaceAll;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With replaceAll false, an existing output folder counts as installed: nothing is
        // unpacked, and the listener still fires.
        if (!replaceAll && new File(output).exists()) {
            return true;
        }
        return ZipFileProcess.unZip(input, output);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // A failed extraction calls nothing, and a null listener is allowed.
        if (ok && listener != null) {
            listener.onDownloadComplete();
        }
    }
}
