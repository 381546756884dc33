/*
 * Fetches a URL with GET into TEMPLATE_PATH under the given name, replacing any existing file. It
 * broadcasts the template name and a percent under the action DownLoadTemplate listens for. It
 * sends 100 on completion and -2 on any exception. The call blocks on network I/O, so it must run
 * off Android's main thread.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * description: http下载帮助类，带进度通知
 */
public class HttpDownLoadHelper {

    /**
     * Bytes written so far; it is never reset, so each instance serves a single download.
     */
    private int completeSize;
    private int fileSize;

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }


    /**
     * 根据URL下载文件，并广播下载进度
     *
     * @param context      用于发送广播
     * @param templateName 保存到本地的文件名
     * @param templateUrl  下载地址
     */
    public void downLoadFile(final Context context,final String templateName, String templateUrl) {
        // A null name returns before any broadcast, so listeners receive no result.
        if (templateName == null)
            return;
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;
        Intent it = new Intent();
        it.setPackage(context.getPackageName());
        try {
            connection = (HttpURLConnection) new URL(templateUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // This is -1 when the server sends no length; the file is then not preallocated, and
            // the check after the loop reports 100.
            int fileLenght = connection.getContentLength();
            setFileSize(fileLenght);
            File file = new File(ResourceManager.TEMPLATE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(file.getPath(), templateName);
            if (file1.exists()) {
                file1.delete();
            }
            file1.createNewFile();
            // "rwd" mode writes file content through to storage on every write.
            randomAccessFile = new RandomAccessFile(file1, "rwd");
            if (getFileSize() >= 0) {
                randomAccessFile.setLength(getFileSize());
            }
            is = connection.getInputStream();
            byte[] b = new byte[1024 * 4];
            int len;
            it.setAction("com.weldario.mark.app.download_progress_template");
            it.putExtra("templateName", templateName);
            while ((len = is.read(b)) != -1) {
                randomAccessFile.write(b, 0, len);
                completeSize += len;
                // An exact match sends 100; otherwise the integer percent is sent, for example
                // 8192 of 10000 bytes gives 81. With an unknown length of -1 the value is
                // negative, which DownLoadTemplate's receiver ignores.
                if(fileSize == completeSize) {
                    it.putExtra("progress_template", 100);
                } else {
                    it.putExtra("progress_template", (completeSize * 100) / fileSize);
                }
                context.sendBroadcast(it);
            }
            // Without a content length the end of the stream is the only sign that the file is whole.
            if (fileSize < 0) {
                it.putExtra("progress_template", 100);
                context.sendBroadcast(it);
            }
        } catch (Exception e) {
            // Any failure, including one mid-stream, reports -2 and leaves the partly written file
            // on disk.
            it.putExtra("progress_template", -2);
            context.sendBroadcast(it);
        } finally {
            // Close errors are only printed and do not change the result already broadcast.
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
