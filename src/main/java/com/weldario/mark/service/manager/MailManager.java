/*
 * Converts data records to and from mail. A DbDataInfo is written to an .eml file and sent over
 * SMTP. Received .eml files are parsed back into a DbDataInfo, which a category worker handles
 * before it is stored in the user's data table. convertMailPath gives the IMAP folder for a dataId
 * and getMailPath gives the local .eml location for a record. replaceOssPath uploads attachments
 * to OSS under a per-user prefix and deletes remote objects the record no longer lists.
 */
package com.weldario.mark.service.manager;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.service.worker.FavoriteWorker;
import com.weldario.mark.service.worker.FeedBackWorker;
import com.weldario.mark.service.worker.MarkDataWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.NotebookWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.RemindWorker;
import com.weldario.mark.service.worker.ShareWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 邮件管理类
 */
public class MailManager {

    /**
     * Its userid selects the data DAO and builds the OSS prefix, and it is passed to every worker
     * in mapMailToSQL.
     */
    private UserInfo userInfo;

    public MailManager(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Synchronized on this instance, so two saves through it never overlap. The JSON is built into
     * the shared cache directory before getMailInfo runs, and the mail goes to dbInfo.mailPath,
     * which must already be set.
     */
    public synchronized Boolean saveDbInfoToMail(DbDataInfo dbInfo, MailConfig mailConfig) {
        if (dbInfo == null)
            return false;
        dbInfo.buildJsonFile(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath());
        // dbInfo转mailInfo
        SendMailInfo mailInfo = dbInfo.getMailInfo();
        File mailFile = new File(dbInfo.mailPath);
        return MailSMTP.saveMailToFile(mailFile, mailInfo, mailConfig);
    }

    /**
     * -1 means a null path or a missing file; any other value is the code from
     * MailSMTP.sendMailFromFile.
     */
    public int sendMail(String mailpath, MailConfig mailConfig) {
        if (mailpath == null)
            return -1;
        File mailFile = new File(mailpath);
        if (!mailFile.exists())
            return -1;
        return MailSMTP.sendMailFromFile(mailFile, mailConfig);
    }

    /**
     * Sends a text mail straight from mailInfo with no file on disk; null is logged and gives
     * false.
     */
    public Boolean sendMail(MailInfo mailInfo, MailConfig mailConfig) {
        if (mailInfo == null) {
            CommLog.d("mail info is null ...");
            return false;
        }
        return MailSMTP.sendTextMail(mailInfo, mailConfig);
    }

    /**
     * 根据id获取搜索邮件
     */
    public File receiveMailToFileByDataId(String folder,String dataId, String emlDir, MailConfig mailConfig) {
        // Searches the given IMAP folder for dataId and downloads into emlDir, returning whatever
        // File MailIMAP produced.
        return MailIMAP.receiveMailToFileByDataId(folder,dataId, emlDir, mailConfig);
    }

    /**
     * eml文件Mail解析为DBinfo, 并按类别存入数据库
     */
    public boolean mapMailToSQL(DBManager manager, File eml, MailConfig mailConfig) {
        if (manager == null)
            return false;
        // Any exception from parsing, extraction, a worker or the DAO is printed and turned into
        // false.
        try {
            ReceiveMailInfo receiveMailInfo = new MailParse().mailParse(eml, mailConfig);
            DbDataInfo dbInfo = CacheManager.extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(),
                    receiveMailInfo);
            // A null extraction result ends here, before any database write.
            if (dbInfo == null) {
                return false;
            }
            dbInfo.mailPath = eml.getAbsolutePath();
            // Codes without a case, such as "1001", go to NoteWorker; e.g. "1007" goes only to
            // MarkDataWorker and then on to the shared steps below.
            switch (dbInfo.dataCategory) {
                case "1000":
                    ProfileWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                case "1002":
                    RemindWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                case "1004":
                    FeedBackWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                case "1006":
                    FavoriteWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                case "1007":
                    MarkDataWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                case "1010":
                    NotebookWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
                default:
                    NoteWorker.mapDataToDb(manager, userInfo, dbInfo);
                    break;
            }
            ShareWorker.mapDataToDb(manager, userInfo, dbInfo);
            // Every category except "1005" gets tags.
            if (!dbInfo.dataCategory.equals("1005")) {
                TagManager.addDataTag(manager, dbInfo);
            }

            // save to db
            manager.getDataDAO(userInfo.userid).deleteData(dbInfo.dataId);
            // Deleting by dataId first means importing the same mail again replaces the row
            // instead of duplicating it.
            manager.getDataDAO(userInfo.userid).addData(dbInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteMailByIMAP(String dataId, MailConfig mailConfig) {
        // Nothing to delete counts as success; the folder comes from convertMailPath.
        if (dataId == null || dataId.isEmpty())
            return true;
        return MailIMAP.deleteMail(convertMailPath(dataId), dataId, mailConfig);
    }

    /**
     * The first four characters are the category code and the text from index 5 is a number given
     * to paserTimeToYMD, skipping index 4. "1000", "1002" and "1004" map to a flat folder named
     * after the code; other codes give "yyyy_MM/" plus the code, filled from that number. Null or
     * empty input gives null.
     */
    public static String convertMailPath(String dataId) {
        if (dataId == null || dataId.equals(""))
            return null;
        String locPathName = "INBOX";
        try {
            String category = dataId.substring(0, 4);
            switch (category) {
                case "1004":
                case "1002":
                case "1000":
                    locPathName = category;
                    break;
                default:
                    locPathName = CommUtils.paserTimeToYMD(Long.parseLong(dataId.substring(5)) ,"yyyy_MM")
                            + "/" + category;
                    break;
            }
        } catch (Exception e) {
            // A dataId too short for the substrings, or a non-numeric tail in the dated case,
            // falls back to INBOX.
            locPathName = "INBOX";
        }
        return locPathName;
    }

    /**
     * Files already on OSS with the same MD5 are not uploaded again; an empty or null file list
     * returns the record untouched.
     */
    public DbDataInfo replaceOssPath(DbDataInfo dbInfo) {
        ArrayList<FileInfo> fileList = dbInfo.getNeedUploadFiles();
        if (fileList == null || fileList.isEmpty()) {
            return dbInfo;
        }
        String objectPath = "";
        try {
            // E.g. userid "abcdef12" and dataId "d9" give "ab/cd/ef/abcdef12/d9/"; a userid under
            // six characters falls back to "userid/dataId/".
            objectPath = userInfo.userid.substring(0, 2).concat("/") + userInfo.userid.substring(2, 4).concat("/")
                    + userInfo.userid.substring(4, 6).concat("/") + userInfo.userid.concat("/")
                    + dbInfo.dataId.concat("/");
        } catch (StringIndexOutOfBoundsException e) {
            objectPath = userInfo.userid.concat("/") + dbInfo.dataId.concat("/");
        }
        // Each key matched by a local file is removed below, so whatever remains afterwards is
        // referenced by no file in the list.
        HashMap<String, OSSObjectSummary> hashMap = OSSManager.getInstance().listObjects(objectPath);
        for (FileInfo file : fileList) {
            Boolean isOssObjectExist = false;
            try {
                // check whether the object already exists with the same content
                if (hashMap.containsKey(objectPath + file.filename)) {
                    // The local MD5 hex is compared case-insensitively with the ETag after its
                    // quotes are stripped.
                    if (BinaryUtil.calculateMd5Str(file.getPathFilename()).toLowerCase()
                            .equalsIgnoreCase(hashMap.get(objectPath + file.filename).getETag().replace("\"", ""))) {
                        isOssObjectExist = true;
                    }
                    // find the object, and remove it from the hashmap.
                    hashMap.remove(objectPath + file.filename);
                }
                // if the file does not exist, or is different, upload it.
                if (isOssObjectExist || OSSManager.getInstance().uploadImage(objectPath + file.filename, file.getPathFilename())) {
                    String ossAddr = "oss://" + OSSManager.getInstance().getBucketName() + "/" + objectPath;
                    // This receives the old local path, so it must run before filepath is
                    // overwritten with the prefix, which does not include the file name.
                    dbInfo.replaceOssImgLink(file.filepath);
                    file.filepath = ossAddr;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // keep the existing remote object when this attachment could not be handled
                hashMap.remove(objectPath + file.filename);
            }
        }
        dbInfo.replaceFileList(fileList);
        if (!hashMap.isEmpty()) {
            // delete remote objects that no longer belong to this data
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String objectKey = entry.getKey().toString();
                // Deletion is asynchronous with no callback, so the method returns without
                // waiting.
                OSSManager.getInstance().asyncDeleteObject(objectKey, null);
            }
        }
        return dbInfo;
    }

    /**
     * 根据类别和dataId生成路径
     */
    public static String getMailPath(String userId, DbDataInfo dbInfo) {
        File file;
        // E.g. category "1002" with dataId "X" gives categoryRemindPath/X.eml; codes without a
        // case, such as "1005", use categoryProfilePath.
        switch (dbInfo.dataCategory) {
            case "1000":
                file = new File(FileAccessor.getInstance(userId).categoryProfilePath, dbInfo.dataId.concat(".eml"));
                break;
            case "1001":
                file = new File(FileAccessor.getInstance(userId).categoryNotePath, dbInfo.dataId.concat(".eml"));
                break;
            case "1007":
                file = new File(FileAccessor.getInstance(userId).categoryMarkDataPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1002":
                file = new File(FileAccessor.getInstance(userId).categoryRemindPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1004":
                file = new File(FileAccessor.getInstance(userId).categoryFeedbackPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1006":
                file = new File(FileAccessor.getInstance(userId).categoryCollectionPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1003":
                file = new File(FileAccessor.getInstance(userId).categoryPicturePath, dbInfo.dataId.concat(".eml"));
                break;
            case "1008":
                file = new File(FileAccessor.getInstance(userId).categoryMemoPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1009":
                file = new File(FileAccessor.getInstance(userId).categoryCardStoryPath, dbInfo.dataId.concat(".eml"));
                break;
            case "1010":
                file = new File(FileAccessor.getInstance(userId).categoryNoteBookPath, dbInfo.dataId.concat(".eml"));
                break;
            default:
                file = new File(FileAccessor.getInstance(userId).categoryProfilePath, dbInfo.dataId.concat(".eml"));
                break;
        }
        return file.getAbsolutePath();
    }

    public static ReceiveMailInfo readMailInfoFromFile(File file, MailConfig mailConfig) {
        try {
            // Any read failure is printed and reported as null, so callers must check for null.
            return MailIMAP.readMailInfoFromFile(file, mailConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
