/*
 * Keeps one shared registry of theme package downloads, keyed by the hash of each template's
 * protocol_name, and drives each one on a pool thread. A record in downloadInfoMap is reused
 * across calls, and its state decides whether download submits a new DownloadTask. The task
 * streams the zip to the record's path, unpacks it into THEME_PATH/baseName/protocol_name, and
 * builds the theme json, deleting the zip if that succeeds. The record is mutated on the pool
 * thread while callers read it, and every state or progress change is pushed to the registered
 * observers on that same thread.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 关于下载
 * 1,首先通过initInfo按照模板信息初始化一个DownloadThemeInfo，放入downloadInfoMap中。
 * 2,download方法中传入一个模板信息。
 * 3,在这里会先检查downloadInfoMap是否存在对应的key与value，不存在就先创建。
 * 4,只有初始化状态或错误状态时，才会创建一个下载任务，设置成等待状态，加入线程池，执行下载。
 * 5,那么在更改下载状态后，会调用notifyDownloadStateChange，也就是注册的所有观察者都会被调用回调onDownloadStateChange。
 * 6,那么在progress状态更改的情况下，notifyDownloadProgressChange就会被调用，同样性质，执行所有观察者的onDownloadProgressChange。
 * 7,然后就会执行到DownloadTask中的run方法，设置成下载状态，接着调用notifyDownloadStateChange，再下载并解压主题包。
 */

public class DownloadThemeManager {

    // 初始化状态
    public static final int STATE_NONE = 0;
    // 等待状态
    public static final int STATE_WAITTING = 1;
    // 下载状态
    public static final int STATE_DOWNLOADING = 2;
    // 完成状态
    public static final int STATE_FINISH = 4;
    // 错误状态
    public static final int STATE_ERROR = 5;

    /**
     * Created eagerly when the class loads, so the constructor's directory creation runs once at
     * that point.
     */
    private static DownloadThemeManager mInstance = new DownloadThemeManager();
    // 记录下载任务
    public ConcurrentHashMap<Integer, DownloadThemeInfo> downloadInfoMap = new ConcurrentHashMap<>();

    // 记录子线程（下载线程）
    private ConcurrentHashMap<Integer, DownloadTask> downloadTaskMap = new ConcurrentHashMap<>();

    // 观察者集合
    private ArrayList<DownloadObserver> observerList = new ArrayList<>();

    private DownloadThemeManager(){
        File file = new File(ResourceManager.THEME_ZIP_PATH);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    public static DownloadThemeManager getInstance(){
        return mInstance;
    }

    /**
     * Returns the existing record or registers a new one, but never submits a task; the caller can
     * use it to show a state before any download.
     */
    public DownloadThemeInfo initInfo(TemplateInfo templateInfo){
        DownloadThemeInfo info = downloadInfoMap.get(templateInfo.protocol_name.hashCode());
        if (info == null){
            info = DownloadThemeInfo.create(templateInfo);
            downloadInfoMap.put(templateInfo.protocol_name.hashCode(), info);
        }
        return info;
    }

    /**
     * 下载
     * @param templateInfo 主题模板信息
     */
    public void download(TemplateInfo templateInfo) {
        DownloadThemeInfo info = downloadInfoMap.get(templateInfo.protocol_name.hashCode());
        if (info == null) {// 是新的注册的下载任务
            info = DownloadThemeInfo.create(templateInfo);
            downloadInfoMap.put(templateInfo.protocol_name.hashCode(), info);
        }

        // 状态为none时或者 状态为error时，才能进行下载
        if (info.getState() == STATE_NONE || STATE_ERROR == info.getState()) {
            info.setState(STATE_WAITTING);
            notifyDownloadStateChange(info);  // 等待状态
            // 创建子线程，开始下载
            DownloadTask task = new DownloadTask(info);
            // Stored under the same hash key, so removeTaskFromPool can find it from a
            // TemplateInfo.
            downloadTaskMap.put(info.getId(), task);

            // 提交给子线程池去执行
            ThreadPoolManager.getInstance().execute(task);
        }
    }

    /**
     * 下载主题压缩包
     */
    private void downLoadTemplate(DownloadThemeInfo info) {
        if (info == null){
            info.setState(STATE_ERROR);
            info.setCurrentLength(0);
            new File(info.getPath()).delete();
            notifyDownloadStateChange(info);
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        // Stays -1 when no length is known, which turns off the size check after the transfer.
        long total = -1;
        try {
            URL url = new URL(info.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();
            // 超时时间
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // 使用GET请求
            conn.setRequestMethod("GET");
            info.setCurrentLength(0);
            file = new File(info.getPath());
            // Any earlier partial zip is replaced by an empty file before writing.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();// 创建文件，直接输出到文件中
            info.setCurrentLength(0);
            fos = new FileOutputStream(file);
            is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length header.
            total = conn.getContentLength();
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            // The loop also ends as soon as the state leaves DOWNLOADING, leaving a short file
            // that the size check below can catch.
            while ((len = is.read(buffer)) != -1 && info.getState() == STATE_DOWNLOADING) {
                fos.write(buffer, 0, len);// 读取多少，就写到文件中多少
                fos.flush();// 刷新到文件中
                info.setCurrentLength(info.getCurrentLength() + len);
                CommLog.e("manager", "下载"+info.getCurrentLength()+len);
                // 通知进度发生改变
                notifyDownloadProgressChange(info);
            }
        } catch (Exception e) {
            // Any failure here, such as a bad URL, timeout or stream error, resets the counter,
            // deletes the partial file and reports ERROR.
            info.setState(STATE_ERROR);
            info.setCurrentLength(0);
            if (file != null) {
                file.delete();// 如果中断，删除垃圾文件
            }
            notifyDownloadStateChange(info);
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
                if (conn != null)
                    conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Worked case: the server announces 20480 bytes but the file holds 16384, so the record
        // becomes ERROR and the file is deleted; the check is skipped when total is -1 or an error
        // was already reported.
        if (file != null && info.getState() != STATE_ERROR && total >= 0 && file.length() != total){
            info.setState(STATE_ERROR);
            info.setCurrentLength(0);
            file.delete();// 如果中断，删除垃圾文件
            notifyDownloadStateChange(info);
        }
    }

    /** 解压主题
     *
     */
    private long unZip(DownloadThemeInfo info){
        long size = 0;
        String path = info.getPath();
        String targetPath = ResourceManager.THEME_PATH + File.separator + info.getBaseName() + File.separator + info.getprotocol_name();
        File srcFile = new File(path);
        File destDirectory = new File(targetPath);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile);
            Enumeration<?> entryEnum = zipFile.entries();
            ZipEntry entry;
            while (entryEnum.hasMoreElements()) {
                entry = (ZipEntry) entryEnum.nextElement();
                if (!entry.isDirectory()) {
                    File file = new File(destDirectory, entry.getName());
                    // 跳过解压目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(destDirectory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Directory entries are skipped, so parent folders for nested entries are
                    // created here.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int c = copy(zipFile.getInputStream(entry), fos);
                        // copy signals failure with -1; rethrowing sends the whole extraction to
                        // the ERROR branch.
                        if (c < 0) {
                            throw new IOException("copy failed: " + entry.getName());
                        }
                        size += c;
                    } finally {
                        fos.close();
                    }
                }
            }

            info.setState(STATE_FINISH);
            notifyDownloadStateChange(info);
            return size;
        } catch (ZipException e) {
            e.printStackTrace();
            info.setState(STATE_ERROR);
            notifyDownloadStateChange(info);
        } catch (IOException e) {
            e.printStackTrace();
            info.setState(STATE_ERROR);
            notifyDownloadStateChange(info);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Moves input to output in 8 KB chunks through buffered wrappers and returns the byte count,
     * or -1 if a read or write fails. Both wrapped streams are closed before returning, so the
     * caller's own close of the output runs on an already closed stream.
     */
    private int copy(InputStream input, OutputStream output) {
        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        BufferedInputStream bis = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream bos = new BufferedOutputStream(output, BUFFER_SIZE);
        int n = 0;
        try {
            while ((n = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bos.write(buffer, 0, n);
                count += n;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            count = -1;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 删除线程池中的任务
     */
    private void removeTaskFromPool(TemplateInfo templateInfo) {
        // Looks the task up by the same hash key used when download stored it, then hands it to
        // the pool for cancelling.
        DownloadTask task = downloadTaskMap.get(templateInfo.protocol_name.hashCode());
        ThreadPoolManager.getInstance().cancel(task);
    }

    /**
     * 获取下载信息
     */
    public DownloadThemeInfo getDownloadInfo(TemplateInfo templateInfo) {
        return downloadInfoMap.get(templateInfo.protocol_name.hashCode());
    }

    /**
     * 通知所有观察者，状态发生改变
     */
    public void notifyDownloadStateChange(DownloadThemeInfo info) {
        // Iterates a copy taken under the lock, so an observer can register or unregister inside
        // its callback without disturbing this pass.
        for (DownloadObserver observer : snapshotObservers()) {
            observer.onDownloadStateChange(info);
        }
    }

    /**
     * 通知所有观察者，下载进度发生改变
     */
    public void notifyDownloadProgressChange(DownloadThemeInfo info) {
        for (DownloadObserver observer : snapshotObservers()) {
            observer.onDownloadProgressChange(info);
        }
    }

    private ArrayList<DownloadObserver> snapshotObservers() {
        synchronized (observerList) {
            return new ArrayList<>(observerList);
        }
    }

    /**
     * 注册下载状态观察者
     */
    public void registerDownloadObserver(DownloadObserver observer) {
        synchronized (observerList) {
            // The contains check keeps duplicates out, so each observer gets one callback per
            // event.
            if (!observerList.contains(observer)) {
                observerList.add(observer);
            }
        }
    }

    /**
     * 注销下载状态观察者
     */
    public void unregisterDownloadObserver(DownloadObserver observer) {
        synchronized (observerList) {
            if (observerList.contains(observer)) {
                observerList.remove(observer);
            }
        }
    }

    class DownloadTask implements Runnable {
        private DownloadThemeInfo info;

        public DownloadTask(DownloadThemeInfo info) {
            super();
            this.info = info;
        }

        @Override
        public void run() {
            // Must come before downLoadTemplate, whose read loop only continues while the state is
            // DOWNLOADING.
            info.setState(STATE_DOWNLOADING);
            notifyDownloadStateChange(info);

            downLoadTemplate(info);
            // Runs whatever the download's outcome.
            unZip(info);
            try {
                // Reads the template back from the unpacked files; the zip is deleted only when
                // the theme json is set up, and any exception is swallowed so the task is still
                // removed below.
                TemplateInfo templateInfo = TemplateManager.getThemeTemplateInfo(info.getBaseName(),info.getprotocol_name());
                boolean ret = TemplateManager.initThemeJsonFile(templateInfo);
                if (ret){
                    FileUtils.deleteFile(info.getPath());
                }
            }catch (Exception e){

            }
            // Frees the id so a later retry can store a new task under it.
            downloadTaskMap.remove(info.getId());
        }
    }

    /**
     * Both callbacks receive the shared, live record and run on whichever thread changed it,
     * usually the pool thread.
     */
    public interface DownloadObserver {
        public void onDownloadStateChange(DownloadThemeInfo info);

        public void onDownloadProgressChange(DownloadThemeInfo info);
    }
}
