/*
 * Downloads a template zip over HTTP into ResourceManager.TEMPLATE_ZIP_PATH, broadcasting progress
 * as it goes, and can ask a service to start such a download. A static map keyed by URL marks
 * downloads in progress, so a second request for the same URL returns false at once. The entry is
 * removed in finally whether the download succeeds or fails. Progress travels as an Intent extra:
 * a percentage, 100 on completion, or -2 on any exception.
 */
package com.weldario.mark.model.worker;

import android.content.Intent;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 模板下载
 */
public class DownloadWorker{
    /**
     * Maps template URL to template name for running downloads; only the keys are checked.
     */
    private static HashMap<String, String> Queue = new HashMap<String, String>();
	/**
	 * 模板下载
	 * @param templateName 模板名称
	 * @param templayeUrl 模板下载地址
	 * @return 是否下载完成
	 */
    public static boolean downloadTemplate(String templateName, String templayeUrl) {
        boolean result = false;
        if (templateName == null || templayeUrl == null || templateName.equals("") || templayeUrl.equals("")) {
            return result;
        }
        
        if (!Queue.isEmpty()) {
            if (Queue.containsKey(templayeUrl)) {
                return result;
            }
        }
        
        Intent intent = new Intent();
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            Queue.put(templayeUrl, templateName);
            URL url = new URL(templayeUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int contentLength = conn.getContentLength();
            
            File file = new File(ResourceManager.TEMPLATE_ZIP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            //创建目录, 在目录中创建文件
            File downandFile = new File(file.getPath(), templateName + ".zip");
            // The target must resolve inside the template directory. Comparing canonical paths
            // with a trailing separator rejects a name such as ../x, or one landing in a sibling
            // folder that shares the prefix. Such a name throws an IOException, which is reported
            // as -2.
            String basePath = file.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!downandFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid template name: " + templateName);
            }
            // An existing zip of the same name is replaced rather than appended to.
            if (downandFile.exists()) {
                downandFile.delete();
            }
            downandFile.createNewFile();
            
            // "rwd" writes content to storage synchronously. When a length is advertised, the file
            // is sized to it before data arrives.
            raf = new RandomAccessFile(downandFile, "rwd");
            if (contentLength >= 0) {
                raf.setLength(contentLength);
            }
            is = conn.getInputStream();
            byte[] buffer = new byte[1024*4];
            intent.setAction("com.weldario.mark.app.template.download");
            intent.putExtra("templateName", templateName);
            int length = 0;
            int total = 0;
            while ((length = is.read(buffer)) != -1) {
                raf.write(buffer, 0, length);
                total = total + length;
                // Progress is whole percent: with 8192 advertised bytes and 2048 read,
                // total*100/contentLength gives 25. Reaching exactly the advertised length sets
                // the result true and reports 100.
                if (contentLength == total) {
                    result = true;
                    intent.putExtra("progress_template", 100);
                }else if (contentLength > 0) {
                    intent.putExtra("progress_template", total*100/contentLength);
                }
                // One broadcast goes out per buffer read, each read at most 4 KB.
                CommUtils.getContext().sendBroadcast(intent);
            }
            // When the server sends no length (-1), percentages cannot be computed, so success and
            // 100 are reported once the stream ends.
            if (contentLength < 0) {
                result = true;
                intent.putExtra("progress_template", 100);
                CommUtils.getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent.putExtra("progress_template", -2);
            CommUtils.getContext().sendBroadcast(intent);
        }finally{
            // Removing the URL here lets the same template be requested again after either
            // outcome.
            Queue.remove(templayeUrl);
            try {
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 发送模板下载请求
     * @param templateInfo
     */
	public static void broadcastDownloadTemplate(TemplateInfo templateInfo) {
		Intent intent = new Intent();
		// The request carries the name with .zip already appended and is addressed to this app's
		// package.
		intent.putExtra("templateName", templateInfo.protocol_name+".zip");
		intent.putExtra("templateUrl", templateInfo.down_url);
		intent.setAction("com.weldario.mark.app.template.download");
		intent.setPackage(CommUtils.getContext().getPackageName());
		CommUtils.getContext().startService(intent);
	}
}
