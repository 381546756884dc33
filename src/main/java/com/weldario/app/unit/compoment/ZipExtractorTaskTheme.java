package com.weldario.app.unit.compoment;

import android.content.Context;
import android.os.AsyncTask;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                if (entry.isDirectory()) continue;
                if (file.exists() && !mReplaceAll) continue;
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(file);
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) return;
        mInput.delete();
        TemplateManager.getThemeTemplateInfo(baseName, themeName, new ICallBack() {
            @Override
            public void onSuccess(Object... objs) {
                TemplateManager.initThemeJsonFile((TemplateInfo) objs[0]);
            }

            @Override
            public void onFailed(Object... objs) {
            }
        });
        if (mListener != null) mListener.onDownloadComplete();
    }
}
