/*
 * Reports the connection type, keeps a per-key response cache and downloads a URL to a file.
 * Cached content lives in a file under the app cache dir, named by the key's md5, and the ETag
 * sits in preferences under the key itself. formatURL builds the key, and saveUrlCacheToLocal and
 * readUrlCacheFromLocal must be given the same one.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态、URL 缓存（ETag 存在设置中，内容存在缓存目录）与文件下载
 */
public class NetworkUtils {

    /** 0 no network, 1 wifi, 2 other. */
    public static int getNetworkState(Context context) {
        NetworkInfo info = CommUtils.activeNetwork(context);
        // No active network, or one that is not connected, gives 0. Any connected type other than
        // wifi counts as 2.
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The cache key of a URL; requests that send the login cookie are kept apart per cookie. */
    public static String formatURL(String url, boolean isSetCookie) {
        if (!isSetCookie) return url;
        // Appending a hash of the stored cookie gives each login its own cache entry for the same
        // URL.
        return url + "#" + CommUtils.md5(String.valueOf(CommUtils.getPreference("cookie")));
    }

    public static void saveUrlCacheToLocal(String key, String eTag, String content) {
        FileUtils.saveContentToFile(content, cacheFile(key));
        // Content is written before the ETag, and a null ETag is stored as an empty string.
        CommUtils.savePreference(key, eTag == null ? "" : eTag);
    }

    public static String readUrlCacheFromLocal(String key) {
        File file = cacheFile(key);
        // Null means nothing was cached. A file that exists but fails to read yields a possibly
        // empty string instead.
        return file.exists() ? FileUtils.getFileContent(file.getAbsolutePath()) : null;
    }

    private static File cacheFile(String key) {
        return new File(new File(CommUtils.getContext().getCacheDir(), "url_cache"), CommUtils.md5(key));
    }

    public static void getFileFromServerByGet(String url, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        try {
            // getResponseCode sends the request. Any status but 200, e.g. 304 or 404, throws
            // before the target file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream does not create parent folders, so the folder of path must already
            // exist.
            OutputStream out = new FileOutputStream(path);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
