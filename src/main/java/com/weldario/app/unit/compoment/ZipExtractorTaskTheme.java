/*
 * Runs the unzip on a background thread. Back on the main thread, it deletes the archive, requests
 * the theme template's info so its json file is written, and notifies the listener.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;
import android.os.AsyncTask;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;

/**
 * Unzips a downloaded theme into its folder, then writes the theme template's info.json and tells
 * the listener.
 */
public class ZipExtractorTaskTheme extends AsyncTask<Void, Integer, Boolean> {
    private final File mInput;
    private final File mOutput;
    private final boolean mReplaceAll;
    private final OnDownloadCompleteListener mListener;
    private final String baseName;
    private final String themeName;

    public ZipExtractorTaskTheme(String in, String out, Context context, boolean replaceAll,
                                 OnDownloadCompleteListener listener, String baseName, String themeName) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
        mListener = listener;
        this.baseName = baseName;
        this.themeName = themeName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return ZipFileProcess.unZip(mInput, mOutput.getPath(), mReplaceAll);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // On a failed unzip the archive is kept and the listener is not called.
        if (!ok) return;
        mInput.delete();
        // The listener below is called as soon as this request returns, without waiting for its
        // callback; a failed lookup is ignored and writes no json.
        TemplateManager.getThemeTemplateInfo(baseName, themeName, new ICallBack() {
            @Override
            public void onSuccess(Object... objs) {
                // The first callback argument is taken to be the TemplateInfo.
                TemplateManager.initThemeJsonFile((TemplateInfo) objs[0]);
            }

            @Override
            public void onFailed(Object... objs) {
            }
        });
        if (mListener != null) mListener.onDownloadComplete();
    }
}
