/*
 * Runs template and theme downloads through one shared instance. download() creates or reuses a
 * DownloadInfo. Only when its state is NONE or ERROR does it move the item to WAITTING and hand a
 * DownloadTask to the thread pool. The task fetches the zip over HTTP into the item's zip path,
 * unpacks it into the template or theme folder, refreshes the cached json and marks the item
 * FINISH, and it removes itself from the task map on success and on error. Both maps are keyed by
 * protocol_name.hashCode(), and the static isTheme flag selects the folders for every path check
 * and target. Registered observers get state and progress callbacks from whichever thread changes
 * the record.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.common.component.ThreadPoolManager;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.TemplateInfo;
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
 * 下载管理类，单例
 */
public class DownloadManager {

    /**
     * State codes stored in DownloadInfo; codes 6 to 8 are lock states set by DownloadInfo.create,
     * and download() starts work only from 0 or 5.
     */
    public final static int STATE_ERROR = 5;// 错误
    public final static int STATE_FINISH = 4;// 完成
    public final static int STATE_DOWNLOADING = 2;// 下载中
    public final static int STATE_WAITTING = 1; // 等待下载
    public final static int STATE_NONE = 0;// 没有下载
    public final static int STATE_LOCK = 6;// 锁状态，需要兑换码解锁
    public final static int STATE_LOCK_NEED_REPLY = 7;// 锁状态，需要回复 解锁
    public final static int STATE_LOCK_NEED_TASK = 8;// 锁状态，需要完成任务解锁

    /**
     * Static paths read when the class loads; the constructor creates both folders if they are
     * missing.
     */
    public static String DOWNLOAD_DIR = ResourceManager.TEMPLATE_ZIP_PATH;// 下载目录
    public static String DOWNLOAD_THEME_DIR = ResourceManager.THEME_ZIP_PATH;
    /**
     * Shared mode switch read by DownloadInfo.create, unZip and hasValidZipPath; each read takes
     * the mode current at that moment.
     */
    public static boolean isTheme = false; // 是否是主题下载

    /**
     * Built eagerly during class loading, so the constructor's folder creation happens on first
     * use of the class.
     */
    private static DownloadManager mInstance = new DownloadManager();
    // 下载对象信息集合
    public ConcurrentHashMap<Integer, DownloadInfo> downloadInfoMap = new ConcurrentHashMap<>();
    // 下载对象集合
    private ConcurrentHashMap<Integer, DownloadTask> downloadTaskMap = new ConcurrentHashMap<>();
    // 管理状态－观察者 的集合
    private ArrayList<DownloadObserver> observerList = new ArrayList<>();

    /**
     * 构造函数，创建下载目录
     */
    private DownloadManager() {
        //如果目录不存在，就创建
        File downloadDirFile = new File(DOWNLOAD_DIR);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
        //创建主题下载目录
        File downloadThemeDirFile = new File(DOWNLOAD_THEME_DIR);
        if (!downloadThemeDirFile.exists()) {
            downloadThemeDirFile.mkdirs();
        }
    }

    /**
     * 返回 DownloadManager 实例
     */
    public static DownloadManager getInstance() {
        return mInstance;
    }

    /**
     * 初始化 信息类 downloadInfoMap
     */
    public DownloadInfo initInfo(TemplateInfo templateInfo) {
        // Returns the cached record when one exists, so its state survives across calls; a new
        // record is built and cached only on a miss.
        DownloadInfo downloadInfo = downloadInfoMap.get(templateInfo.protocol_name.hashCode());
        if (downloadInfo == null) {//如果下载信息类不存在，就创建 downloadInfo，并加入到 downloadInfoMap
            downloadInfo = DownloadInfo.create(templateInfo);
            downloadInfoMap.put(templateInfo.protocol_name.hashCode(), downloadInfo);
        }
        return downloadInfo;
    }

    /**
     * 下载
     */
    public void download(TemplateInfo templateInfo) {

        DownloadInfo downloadInfo = downloadInfoMap.get(templateInfo.protocol_name.hashCode());
        if (downloadInfo == null) {//如果下载信息类不存在，就创建
            downloadInfo = DownloadInfo.create(templateInfo);
            //放到map下载信息
            downloadInfoMap.put(templateInfo.protocol_name.hashCode(), downloadInfo);
        }

        //如果文件不存在，或上一次下载错误
        if (STATE_NONE == downloadInfo.getState() || STATE_ERROR == downloadInfo.getState()) {
            // Reached only from NONE or ERROR; any other state, e.g. DOWNLOADING, FINISH or a
            // lock, makes the call do nothing, so repeat calls start no second task.
            downloadInfo.setState(STATE_WAITTING);//设置等待模式
            notifyDownloadStateChange(downloadInfo);//变更状态 通知观察者

            //创建下载任务
            DownloadTask downloadTask = new DownloadTask(downloadInfo);
            // Stored by id so the task can be found for cancelling and removed when it ends.
            downloadTaskMap.put(downloadInfo.getId(), downloadTask);

            //执行下载任务
            ThreadPoolManager.getInstance().execute(downloadTask);

        }

    }

    /**
     * 下载模板文件
     */
    private void downLoadTemplate(DownloadInfo downloadInfo) {
        URL url;
        HttpURLConnection connection = null;

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        File file = null;
        long total = -1;
        if (downloadInfo != null) {
            // The zip path is checked before anything is deleted or written, so a path resolving
            // outside the zip folder ends as ERROR with no file touched.
            if (!hasValidZipPath(downloadInfo)) {
                downloadInfo.setState(STATE_ERROR);//状态错误
                downloadInfo.setCurrentLength(0);//当前进度为0
                notifyDownloadStateChange(downloadInfo);//当前状态改变 通知观察者
                return;
            }
            try {
                url = new URL(downloadInfo.getDownloadUrl());
                connection = (HttpURLConnection) url.openConnection();
                // 5000 ms limit for opening the connection and for each read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");

                // Progress restarts at 0 on each attempt, and any old zip is deleted and recreated
                // empty before the first byte arrives.
                downloadInfo.setCurrentLength(0);
                file = new File(downloadInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    if (!file.getParentFile().mkdirs()) {
                        return;
                    }
                }
                file.createNewFile();
                downloadInfo.setCurrentLength(0);

                fileOutputStream = new FileOutputStream(file);
                inputStream = connection.getInputStream();
                // getContentLength returns -1 when the server sends no length, and then the size
                // check after the try is skipped.
                total = connection.getContentLength();

                byte[] buffer = new byte[1024 * 4];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {//读取数据
                    // Checked before each chunk is written, so another thread that sets any state
                    // other than DOWNLOADING ends the loop after the current read.
                    if (downloadInfo.getState() != STATE_DOWNLOADING) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, length);
                    fileOutputStream.flush();
                    //长度变化
                    downloadInfo.setCurrentLength(downloadInfo.getCurrentLength() + length);
                    notifyDownloadProgressChange(downloadInfo);//当前下载进度改变
                }
            } catch (Exception e) {
                // Any failure, including a timeout after 5000 ms, marks ERROR, resets progress and
                // deletes the partial zip; returning here skips the size check.
                downloadInfo.setState(STATE_ERROR);//状态错误
                downloadInfo.setCurrentLength(0);//当前进度为0
                if (file != null) {
                    file.delete();
                }
                notifyDownloadStateChange(downloadInfo);//当前状态改变 通知观察者
                return;
            } finally {
                // Closing runs on every path out of the try, including the early return when
                // folders cannot be created.
                try {
                    if (inputStream != null) {
                        inputStream.close();//关闭输入
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();//关闭输出
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            downloadInfo.setState(STATE_ERROR);//状态错误
            downloadInfo.setCurrentLength(0);//当前进度为0
            file.delete();
            notifyDownloadStateChange(downloadInfo);//当前状态改变 通知观察者
            return;
        }

        // The file is kept unless the server declared a length it does not match. The listed size
        // is whole KB, so it cannot tell a truncated file.
        if (total >= 0 && file.length() != total) {
            // Example: a declared length of 10240 with 8192 bytes on disk marks ERROR and deletes
            // the zip, so run() skips unpacking.
            downloadInfo.setState(STATE_ERROR);//状态错误
            downloadInfo.setCurrentLength(0);//当前进度为0
            file.delete();
            notifyDownloadStateChange(downloadInfo);//当前状态改变 通知观察者
        }

    }

    /**
     * 解压缩
     */
    private long unZip(DownloadInfo downloadInfo) {
        //打开目标zip
        String zipFilePath = downloadInfo.getPath();
        String targetPath;
        if (DownloadManager.isTheme) {
            // Theme items unpack to THEME_PATH/theme_id/protocol_name, template items to
            // TEMPLATE_PATH/protocol_name.
            targetPath = ResourceManager.THEME_PATH + File.separator + downloadInfo.getBaseName() + File.separator + downloadInfo.getprotocol_name();
        } else {
            targetPath = ResourceManager.TEMPLATE_PATH + File.separator + downloadInfo.getprotocol_name();
        }
        File homeDir = DownloadManager.isTheme
                ? new File(ResourceManager.THEME_PATH + File.separator + downloadInfo.getBaseName())
                : new File(ResourceManager.TEMPLATE_PATH);
        // Rejects a theme_id or protocol_name that resolves outside its home folder, e.g. one
        // containing .., and rechecks the zip path before any entry is written; the result 0 then
        // means nothing was extracted.
        if ((DownloadManager.isTheme && !isInside(new File(ResourceManager.THEME_PATH), homeDir))
                || !isInside(homeDir, new File(targetPath))
                || !hasValidZipPath(downloadInfo)) {
            downloadInfo.setState(STATE_ERROR);
            notifyDownloadStateChange(downloadInfo);
            return 0;
        }

        //获取文件，并在目标路径里面创建目标dir
        File targetFile = new File(zipFilePath);
        File targetDir = new File(targetPath);
        long size = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(targetFile);//文件解析对象
            Enumeration<?> entries = zipFile.entries();//返回 ZIP 文件条目的枚举
            while (entries.hasMoreElements()) {//枚举 to 文件
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Directory entries are skipped because each file's parent folders are created on
                // demand below.
                if (entry.isDirectory()) {//如果是文件夹，就跳过，这里过滤了 zip内文件的文件夹
                    continue;
                }
                //得到 一个新的input文件，并新建目录
                File file = new File(targetDir, entry.getName());
                //跳过会写到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    // The trailing separator stops a sibling folder whose name merely begins with
                    // the target's name from passing; an entry such as ../x is dropped without
                    // failing the unpack.
                    continue;
                }
                // Entry names may contain subfolders, so each file's parent is created before
                // writing.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                //解析
                FileOutputStream fos = new FileOutputStream(file);

                // 使用拷贝流拷贝
                int copied = copy(zipFile.getInputStream(entry), fos);
                // copy closes the stream itself before this close; a -1 result becomes an
                // IOException that marks the item ERROR.
                fos.close();
                if (copied < 0) {
                    throw new IOException("Failed to extract " + entry.getName());
                }
                // The total is returned even after an error, and then holds only the bytes written
                // before it.
                size += copied;
            }
        } catch (ZipException e) {
            e.printStackTrace();

            // A corrupt or non-zip file lands here; the ERROR state lets run() stop before
            // touching the json cache.
            downloadInfo.setState(STATE_ERROR);
            notifyDownloadStateChange(downloadInfo);
        } catch (IOException e) {
            e.printStackTrace();
            downloadInfo.setState(STATE_ERROR);
            notifyDownloadStateChange(downloadInfo);
        } finally {
            //最后关闭文件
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
     * 下载文件路径是否位于下载目录之内
     */
    private boolean hasValidZipPath(DownloadInfo downloadInfo) {
        // In theme mode the zip must sit under THEME_ZIP_PATH/theme_id, and that folder under
        // THEME_ZIP_PATH; in template mode it must sit under TEMPLATE_ZIP_PATH.
        File zipDir = new File(DownloadManager.isTheme ? ResourceManager.THEME_ZIP_PATH : ResourceManager.TEMPLATE_ZIP_PATH);
        File baseDir = DownloadManager.isTheme
                ? new File(ResourceManager.THEME_ZIP_PATH + File.separator + downloadInfo.getBaseName())
                : zipDir;
        return (!DownloadManager.isTheme || isInside(zipDir, baseDir))
                && isInside(baseDir, new File(downloadInfo.getPath()));
    }

    /**
     * 判断 file 是否位于 base 目录之内
     */
    private static boolean isInside(File base, File file) {
        // Canonical paths resolve .. and symbolic links before comparing, so a path is judged by
        // where it really points.
        try {
            String basePath = base.getCanonicalPath();
            // Appending the separator makes /data/a accept /data/a/f but not /data/ab/f; the base
            // itself, lacking the separator, does not count as inside.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * 工具类 输入输出流 转换
     */
    @SuppressWarnings("resource")
    private int copy(InputStream in, OutputStream out) {
        // 输入也需要是buffer的
        byte[] buffer = new byte[8192];
        in = new BufferedInputStream(in, buffer.length);
        // out也需要
        out = new BufferedOutputStream(out, buffer.length);
        // Copies through 8 KB buffers and returns the bytes copied, or -1 if a read or write
        // fails; both streams are closed on every path, so callers must not reuse them.
        int len = -1;
        int size = 0;
        try {
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
                size += len;
            }
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            size = -1;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }//最后一个记得关闭
        }
        return size;
    }


    /**
     * 从下载线程池移除下载对象
     */
    private void removeTaskFromPool(TemplateInfo info) {
        // Looks up the task by the same protocol_name hash used in download() and asks the pool to
        // cancel it.
        DownloadTask downloadTask = downloadTaskMap.get(info.protocol_name.hashCode());
        ThreadPoolManager.getInstance().cancel(downloadTask);
    }

    /**
     * 根据 TemplateInfo 获取已有的下载信息类 DownloadInfo
     */
    public DownloadInfo getDownloadInfo(TemplateInfo downloadInfo) {
        return downloadInfoMap.get(downloadInfo.protocol_name.hashCode());
    }

    /**
     * 观察者模式 观察状态
     */
    public void notifyDownloadStateChange(DownloadInfo downloadInfo) {
        // Iterates over a copy, so observers can register or unregister inside a callback and the
        // lock is not held while callbacks run.
        for (DownloadObserver observer : snapshotObservers()) {
            observer.onDownloadStateChange(downloadInfo);
        }
    }

    /**
     * 观察者模式 观察进度
     */
    public void notifyDownloadProgressChange(DownloadInfo downloadInfo) {
        for (DownloadObserver observer : snapshotObservers()) {
            observer.onDownloadProgressChange(downloadInfo);
        }
    }

    /**
     * Copies the list under the same lock that registration uses, so each notification sees one
     * consistent set of observers.
     */
    private ArrayList<DownloadObserver> snapshotObservers() {
        synchronized (observerList) {
            return new ArrayList<>(observerList);
        }
    }

    /**
     * 注册状态、进度观察者
     */
    public void registerDownloadObserver(DownloadObserver observer) {
        synchronized (observerList) {
            // Duplicate registrations are ignored, so an observer receives each event once.
            if (!observerList.contains(observer)) {
                observerList.add(observer);
            }
        }
    }

    /**
     * 反注册 状态、进度观察者
     */
    public void unregisterDownloadObserver(DownloadObserver observer) {
        synchronized (observerList) {
            // Removing an observer that was never registered has no effect.
            if (observerList.contains(observer)) {
                observerList.remove(observer);
            }
        }
    }


    /**
     * 下载状态、进度观察者
     */
    public interface DownloadObserver {
        /**
         * 下载状态发生变化
         */
        void onDownloadStateChange(DownloadInfo downloadInfo);

        /**
         * 下载进度发生变化
         */
        void onDownloadProgressChange(DownloadInfo downloadInfo);
    }


    /**
     * 下载任务的实现
     */
    class DownloadTask implements Runnable {
        private DownloadInfo downloadInfo;

        public DownloadTask(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void run() {

            // DOWNLOADING must be set before downLoadTemplate, whose read loop stops as soon as
            // the state differs.
            downloadInfo.setState(STATE_DOWNLOADING);// 视为正在下载
            notifyDownloadStateChange(downloadInfo);//通知观察者,状态变化
            downLoadTemplate(downloadInfo);//下载模板
            // Unpacking runs only after a successful download; the second check catches an error
            // from either step.
            if (downloadInfo.getState() != STATE_ERROR) {
                unZip(downloadInfo);//执行解压
            }
            if (downloadInfo.getState() == STATE_ERROR) {
                // On error the task entry is removed but the record stays cached in ERROR, so a
                // later download() call can start again.
                downloadTaskMap.remove(downloadInfo.getId());//任务移除线程
                return;
            }

            // 更新缓存json文件
            if (DownloadManager.isTheme) {
                // The theme json is refreshed through a callback; a failure reported to onFailed
                // is ignored and does not prevent the FINISH below.
                TemplateManager.getThemeTemplateInfo(downloadInfo.getBaseName(), downloadInfo.getprotocol_name(), new ICallBack() {
                    @Override
                    public void onSuccess(Object... params) {
                        TemplateInfo info = (TemplateInfo) params[0];
                        TemplateManager.initThemeJsonFile(info);
                    }

                    @Override
                    public void onFailed(Object... params) {

                    }
                });
            } else {
                // Template mode writes the TemplateInfo kept by create straight to the json cache.
                TemplateManager.initWriteTemplateJsonFile(downloadInfo.initTemplateInfo());
            }

            // FINISH is set after the cache step, and download() ignores items in this state from
            // then on.
            downloadInfo.setState(STATE_FINISH);//视为完成
            notifyDownloadStateChange(downloadInfo);//通知观察者，状态变化
            downloadTaskMap.remove(downloadInfo.getId());//任务移除线程
        }
    }
}
