/*
 * Rebuilds and fills the local file cache for stored data items, reading the files back out of
 * saved mail messages and downloading those kept in OSS. The path for a database record runs from
 * recoveryDataInfo, which points its file entries at a folder under the data cache directory named
 * by dataId. If any file is missing there, recoveryDbDataInfoToCache reads the saved mail file and
 * extractMailToCache writes its attachments into a folder named by the subject. processOssImg then
 * downloads OSS files whose local copy is absent or differs. When the mail file is absent or
 * unreadable, a pull of the lost data is broadcast instead.
 */
package com.weldario.mark.model.manager;

import android.net.Uri;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.model.worker.FeedBackWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.weldario.mark.model.worker.PhotoWorker;
import com.weldario.mark.model.worker.ProfileWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheManager {

    /**
     * 恢复dbDatainfo实例
     * @param dbDataInfo  数据库中查找出的db实例,但没有文件信息
     */
    public static void recoveryDataInfo(DbDataInfo dbDataInfo) {
        // Records that are null or have no dataId are dropped with no work done.
        if(dbDataInfo == null || dbDataInfo.dataId.equals("")){
            //TODO err
            return;
        }

        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        // Without a logged-in user there is no mail path to recover from, so the record is left as
        // found.
        if(userInfo == null || userInfo.userid == null) return ;

        // For example, a cache dir of /c and a dataId of abc give /c/abc, and every file entry of
        // the record is moved under that folder before the check.
        String path = new File(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), dbDataInfo.dataId).getAbsolutePath();
        dbDataInfo.replaceFilePath(path);
        // A non-null result means at least one file is missing from the cache, which triggers a
        // rebuild from mail; a record with no files is never rebuilt.
        FileInfo fileInfo = CheckDbDataInfoCache(dbDataInfo);
        if(fileInfo != null) {
            //缓存被逐出或丢失
            recoveryDbDataInfoToCache(userInfo, dbDataInfo);
        }
    }

    /** 恢复一组数据并转为旧版的DataInfo */
    public static ArrayList<DataInfo> recoveryDataInfo(ArrayList<DbDataInfo> dbDataInfos) {
        ArrayList<DataInfo> list = new ArrayList<DataInfo>();
        for (DbDataInfo dbDataInfo : dbDataInfos) {
            DataInfo info = new DataInfo();
            recoveryDataInfo(dbDataInfo, info);
            list.add(info);
        }
        return list;
    }

    /** 恢复数据并重读旧版的info */
    public static void recoveryDataInfo(DbDataInfo dbDataInfo, DataInfo info) {
        // The record's paths are fixed and its cache refilled before info copies from it, so info
        // sees the local paths.
        recoveryDataInfo(dbDataInfo);
        info.init(dbDataInfo);
    }

    /**
     * 只恢复缓存，不恢复实例
     * @param userInfo 当前用户信息
     * @param dbDataInfo  数据库中查找出的db实例
     */
    public static Boolean recoveryDbDataInfoToCache(UserInfo userInfo, DbDataInfo dbDataInfo){
        if(dbDataInfo == null || dbDataInfo.dataId.equals("")){
            //TODO err
            return false;
        }

        // The user's mail settings are needed to parse the saved message file.
        UserMailConfig userMailConfig = new UserMailConfig(userInfo.getMailUserInfo());
        String mailFile = MailManager.getMailPath(userInfo.userid, dbDataInfo);
        File tmpmailfile = new File(mailFile);
        try {
            if (tmpmailfile.exists()) {
                ReceiveMailInfo mailInfo = MailIMAP.readMailInfoFromFile(tmpmailfile, userMailConfig);
                extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), mailInfo);
            } else {
                //缓存文件和邮件文件没了，通知重新pull丢失的数据
                BaseWorker.broadcastPullLostData(userInfo.userid, dbDataInfo.dataId);
            }
        }catch (Exception e){
            e.printStackTrace();
            //邮件文件无法读取，通知重新pull丢失的数据
            BaseWorker.broadcastPullLostData(userInfo.userid, dbDataInfo.dataId);
        }
        // Returns true for both the mail and the pull-request branches; only a rejected record
        // gives false.
        return true;
    }

    public static void extractDbDataInfoToCache(DbDataInfo dbDataInfo) {
        if(dbDataInfo == null) return;

        // The folder is named by dataId and created before any worker writes into it.
        File tmpProFile = new File(GlobalFileAccessor.getInstance().dataCacheDir, dbDataInfo.dataId);
        if(!tmpProFile.exists()){
            tmpProFile.mkdirs();
        }
        // Categories 1001 and 1002 both go to NoteWorker; a category matching no case only gets
        // the folder created.
        switch (dbDataInfo.dataCategory) {
            case "1001":
                NoteWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;
            case "1002":
                NoteWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;
            case "1003":
                PhotoWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;
            case "1004":
                FeedBackWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;
            case "1000":
                ProfileWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;
            case "1010":
                NotebookWorker.ProcessPicData(tmpProFile.getAbsolutePath(), dbDataInfo);
                break;

        }
    }

    //清除文件文件
    private static Boolean ClearFileList(ArrayList<FileInfo> fileInfos) {

        if(fileInfos.isEmpty()) return true;

        File delFile;
        for(FileInfo frm : fileInfos) {
            delFile = new File(frm.filepath, frm.filename);
            if(delFile.exists()) {
                FileUtils.deleteFile(delFile);
            }
        }

        return true;
    }


    public static DbDataInfo extractMailToCache(String cachePath, ReceiveMailInfo mailInfo) {
        if(mailInfo == null) return null;
        // The subject names the cache folder and the JSON attachment, so a mail without one cannot
        // be placed.
        if(mailInfo.subject == null || mailInfo.subject.equals("")){
            //TODO LogErr 标题错误
            return null;
        }

        if(mailInfo.attachFileNames == null || mailInfo.attachFileNames.size() == 0){
            //TODO LogErr 邮件错误
            CommLog.d("extracMailToCache: mailInfo.attachFileNames size 0  mail is bad!!! pull delete");
            return null;
        }

        File dataCacheDir = new File(cachePath, mailInfo.subject);
        // Rejects subjects that resolve outside cachePath, such as ../x.
        if(!isWithinDir(new File(cachePath), dataCacheDir)){
            CommLog.d("extracMailToCache: mailInfo.subject is bad!!!");
            return null;
        }
        if(!dataCacheDir.exists()){
            dataCacheDir.mkdirs();
        }


        DbDataInfo dbDataInfo = new DbDataInfo();
        //User
        List<String> from = new ArrayList<>();
        from.add(mailInfo.from);
        dbDataInfo.dataFrom = new Gson().toJson(from);
        dbDataInfo.dataTo = new Gson().toJson(mailInfo.receivers);
        dbDataInfo.textContent = mailInfo.content;

        File jsonFile = null;
        try {
            Iterator iter = mailInfo.attachFileNames.iterator();
            while (iter.hasNext()) {
                String fName = (String)iter.next();
                File savefile = new File(dataCacheDir, fName);
                // The same containment check applies to each attachment name, and one bad name
                // aborts the whole mail even if earlier attachments were already written.
                if (!isWithinDir(dataCacheDir, savefile)) {
                    CommLog.d("extracMailToCache: attach file name is bad!!!");
                    return null;
                }
                FileUtils.saveStreamToFile(mailInfo.attachFilePart.get(fName).getInputStream(), savefile);

                // The record's metadata attachment is found by name, for example subject abc gives
                // abc.json; without it the result keeps only sender, receivers and content.
                if (fName.equals(mailInfo.subject + ".json")) {
                    jsonFile = savefile;
                }
            }

            if(jsonFile != null) {
                String content = FileUtils.getFileContent(jsonFile.getAbsolutePath());
                // A JSON that fails to parse makes the whole extraction return null, while the
                // attachments already saved stay on disk.
                if (!dbDataInfo.parseJSON(content)) {
                    return null;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            CommLog.d("extracMailToCache ex:" + e.toString());
            return null;
        }


        // Runs after parsing because the file list it walks comes from the JSON.
        processOssImg(dbDataInfo, dataCacheDir.getAbsolutePath());

        // File entries are pointed at the local folder only after downloads, so the returned
        // record refers to the cached copies.
        dbDataInfo.replaceFilePath(dataCacheDir.getAbsolutePath());
        return dbDataInfo;
    }

    public static void processOssImg(DbDataInfo dbDataInfo, String cacheFilePath) {
        if(dbDataInfo == null) return;

        ArrayList<FileInfo> list = dbDataInfo.getFileList();
        if(list.isEmpty()) return;
        for(FileInfo fileinfo : list) {
            if(fileinfo.isOssFile()){
                try {
                    File cacheFileObj = new File(cacheFilePath, fileinfo.filename);
                    // Entries whose name would resolve outside the cache folder are skipped, not
                    // downloaded.
                    if(!isWithinDir(new File(cacheFilePath), cacheFileObj)) {
                        continue;
                    }

                    // The remote key is filepath with filename appended, read back as a URI path.
                    String fpth = Uri.withAppendedPath(Uri.parse(fileinfo.filepath), fileinfo.filename).getPath();

                    if(cacheFileObj.exists()) {
                        // 本地文件存在时，比较MD5
                        String localMd5 = BinaryUtil.calculateMd5Str(cacheFileObj.getAbsolutePath());
                        ObjectMetadata objectMeta = OSSManager.getInstance().getObjectHeadInfo(fileinfo.getOssBucket(), fpth);
                        // The remote ETag is matched to the local MD5 hex ignoring case; a match
                        // keeps the local file, while a missing header or a mismatch falls through
                        // to a fresh download.
                        if(objectMeta != null && objectMeta.getETag().equalsIgnoreCase(localMd5)) {
                            // 和远程文件一样，不用下载
                            continue;
                        }
                    }
                    OSSManager.getInstance().GetImage(fileinfo.getOssBucket(), fpth, cacheFileObj.getAbsolutePath());
                }catch (Exception e){
                    // Failures are caught per file, so one bad download does not stop the rest of
                    // the list.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first; the trailing
     * separator stops /cache2/x from passing as inside /cache, and the folder itself does not
     * count as inside itself.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    // 返回第一个缓存中缺失的文件，全部存在时返回null
    private static FileInfo CheckDbDataInfoCache(DbDataInfo dbDataInfo) {
        FileInfo frm = null;
        for(FileInfo fileInfo : dbDataInfo.getFileList()) {
            frm = fileInfo;
            File file = new File(frm.filepath, frm.filename);
            if(!file.exists()) {
                return frm;
            }
        }
        return null;
    }

    /**
     * 旧版：DataInfo的附件放入缓存
     */
    public static void extractDataInfoToCache(com.weldario.mark.model.entity.DataInfo info) {
        // The old-style info is copied into a new database record so the category dispatch above
        // can serve it too.
        DbDataInfo dbDataInfo = new DbDataInfo();
        info.initDbDataInfo(dbDataInfo);
        extractDbDataInfoToCache(dbDataInfo);
    }
}
