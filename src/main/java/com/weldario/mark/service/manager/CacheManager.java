/*
 * Moves note data between stored records and on-disk cache folders. extractDataInfoToCache hands a
 * record to a worker chosen by its category code. extractMailToCache unpacks a mail's attachments
 * into a folder named after its subject and rebuilds a DbDataInfo from the JSON attachment. Both
 * extractMailToCache and processOssImg use isInsideDir to keep every written file under its base
 * folder. processOssImg then fetches OSS-hosted files that are absent or whose checksum differs.
 * The remaining methods convert bodies that have no p tags into paragraph form and copy a record's
 * files into a per-user export folder.
 */
package com.weldario.mark.service.manager;

import android.net.Uri;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ExportInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.service.worker.FeedBackWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.PhotoWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.RemindWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CacheManager {

    /**
     * The cache folder is dataCacheDir/dataId and is created before dispatch, so each worker
     * receives an existing directory. Any category code not listed falls through to NoteWorker.
     */
    public static void extractDataInfoToCache(DbDataInfo data) {
        if (data==null) {
            return;
        }
        File path = GlobalFileAccessor.getInstance().dataCacheDir;
        File dir = new File(path.getAbsolutePath(), data.dataId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        switch (data.dataCategory) {
            case "1003":
                PhotoWorker.ProcessPicInfo(dir.getAbsolutePath(), data);
                break;
            case "1002":
                RemindWorker.ProcessRemindInfo(dir.getAbsolutePath(), data);
                break;
            case "1004":
                FeedBackWorker.ProcessNoteInfo(dir.getAbsolutePath(), data);
                break;
            case "1000":
                ProfileWorker.ProcessPicInfo(dir.getAbsolutePath(), data);
                break;
            default:
                NoteWorker.ProcessNoteInfo(dir.getAbsolutePath(), data);
                break;
        }
    }

    /**
     * Returns null when the subject is empty, when there are no attachments, when a name escapes
     * the folder, or when saving or JSON parsing fails. Otherwise it returns a record whose file
     * paths point into path/subject.
     */
    public static DbDataInfo extractMailToCache(String path, ReceiveMailInfo mailInfo) {
        if (mailInfo == null) {
            return null;
        }

        if (mailInfo.subject == null || mailInfo.subject.equals("")) {
            return null;
        }

        if (mailInfo.attachFileNames == null || mailInfo.attachFileNames.size() == 0){
            CommLog.d("extracMailToCache: mailInfo.attachFileNames size 0  mail is bad!!! pull delete");
            return null;
        }

        // The subject becomes a folder name, so it is checked against path before anything is
        // created.
        final File dir = new File(path, mailInfo.subject);
        try {
            if (!isInsideDir(new File(path, ""), dir)) {
                CommLog.d("extracMailToCache: mailInfo.subject is bad!!!");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            CommLog.d("extracMailToCache ex:" + e.toString());
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        DbDataInfo dataInfo = new DbDataInfo();
        ArrayList<String> froms = new ArrayList<>();
        // The single sender is wrapped in a list, so dataFrom is stored as a JSON array in the
        // same form as dataTo.
        froms.add(mailInfo.from);
        dataInfo.dataFrom = new Gson().toJson(froms);
        dataInfo.dataTo = new Gson().toJson(mailInfo.receivers);
        dataInfo.textContent = mailInfo.content;
        try {
            Iterator<String> iter = mailInfo.attachFileNames.iterator();
            File jsonFile = null;
            while (iter.hasNext()) {
                String filename = iter.next();

                File tmpFile = new File(dir, filename);
                if (!isInsideDir(dir, tmpFile)) {
                    CommLog.d("extracMailToCache: attach file name is bad!!!");
                    return null;
                }
                FileUtils.saveStreamToFile(mailInfo.attachFilePart.get(filename).getInputStream(),
                        tmpFile);
                // Only the attachment named exactly subject + ".json" is parsed; for subject "abc"
                // that is "abc.json". If no attachment matches, the record keeps only the sender,
                // receivers and content.
                if (filename.equals(mailInfo.subject + ".json")) {
                    jsonFile = tmpFile;
                }

            }
            if(jsonFile != null) {
                if(!dataInfo.parseJSON(FileUtils.getFileContent(jsonFile.getAbsolutePath()))) {
                    return null;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            CommLog.d("extracMailToCache ex:" + e.toString());
            return null;
        }

        // OSS images are fetched before replaceFilePath, so the parsed file list still carries its
        // OSS paths when processOssImg reads it.
        CacheManager.processOssImg(dataInfo, dir.getAbsolutePath());
        dataInfo.replaceFilePath(dir.getAbsolutePath());
        return dataInfo;
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the check. A separator
     * is appended to the base so that base /a/b rejects /a/bc/x, which would otherwise pass the
     * prefix test. The base folder itself also fails the test, because its canonical path lacks
     * the trailing separator.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Only files flagged as OSS files are handled. A failure on one file is printed, and the loop
     * moves on to the next file.
     */
    public static void processOssImg(DbDataInfo dataInfo, String path) {
        if (dataInfo == null) {
            return;
        }
        ArrayList<FileInfo> fileInfos= dataInfo.getFileList();
        if (!fileInfos.isEmpty()) {
            for (FileInfo fileInfo: fileInfos) {
                if (fileInfo.isOssFile()) {
                    try {
                        File file = new File(path, fileInfo.filename);
                        if (!isInsideDir(new File(path), file)) {
                            CommLog.d("processOssImg: file name is bad!!!");
                            continue;
                        }
                        // The object key is the path part of filepath with filename appended, for
                        // example filepath "x/imgs" and filename "a.png" give "x/imgs/a.png".
                        String suff = Uri.withAppendedPath(Uri.parse(fileInfo.filepath), fileInfo.filename).getPath();
                        if (file.exists()) {
                            String md5 = BinaryUtil.calculateMd5Str(file.getAbsolutePath());
                            ObjectMetadata metadata = OSSManager.getInstance().getObjectHeadInfo(fileInfo.getOssBucket(), suff);
                            // The download is skipped only when the remote ETag matches the local
                            // MD5, ignoring case. A missing local file or missing metadata always
                            // leads to a fetch.
                            if (metadata!=null && metadata.getETag().equalsIgnoreCase(md5)) {
                                continue;
                            }
                        }
                        OSSManager.getInstance().GetImage(fileInfo.getOssBucket(), suff, file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only category "1001" is checked; every other category is treated as not old.
     */
    public static Boolean isOldData(DbDataInfo dbDataInfo) {
        if (!dbDataInfo.dataCategory.equals("1001")) {
            return false;
        }
        Document documentBody = Jsoup.parse(dbDataInfo.textContent);
        Elements pTagList = documentBody.select("p");
        if (pTagList.isEmpty()) {                                 //文档内容中没有p标签，说明是老数据
            return true;
        }
        return false;
    }

    /**
     * Rewrites the body in two passes, splitting first on "<br>" and then, after jsoup
     * reserializes the body, on "<br/>", and wraps each piece in a p tag. For "a<br>b", the first
     * pass gives "<p>\na</p>\n<p>\nb</p>\n". A pass that finds no separator still wraps the whole
     * text once as a single piece.
     */
    public static Boolean doOldDataProcess(DbDataInfo dbDataInfo) {
        if (!dbDataInfo.dataCategory.equals("1001")) {
            return false;
        }
        Document documentBody = Jsoup.parse(dbDataInfo.textContent);
        Element bodyTag = documentBody.body();
        String bodyHtmlText = bodyTag.html();

        String formatBodyText0 = "";
        String[] paragraphArray = bodyHtmlText.split("<br>");
        for (String paragraph: paragraphArray) {
            formatBodyText0 += "<p>\n" + paragraph + "</p>\n";
        }

        bodyTag.html(formatBodyText0);
        String bodyHtmlText0 = bodyTag.html();

        String formatBodyText = "";
        String[] paragraphArray0 = bodyHtmlText0.split("<br/>");
        for (String paragraph: paragraphArray0) {
            formatBodyText += "<p>\n" + paragraph + "</p>\n";
        }

        bodyTag.html(formatBodyText);
        // The whole document is written back, so textContent gains html, head and body tags around
        // the new paragraphs.
        dbDataInfo.textContent = documentBody.toString();
        return true;
    }

    /**
     * Returns null for a null record or an empty dataId. Files are copied into
     * noteExportPath/dataId of the given user, and any source file that no longer exists is
     * skipped.
     */
    public static ExportInfo recoverDbDataInfoToExport(UserInfo userInfo, DbDataInfo dbDataInfo) {
        if (dbDataInfo == null ) {
            return null;
        }
        if (dbDataInfo.dataId.equals("")) {
            return null;
        }
        FileAccessor tmpFileAccessor = FileAccessor.getInstance(userInfo.userid);
        File exportPath = tmpFileAccessor.noteExportPath;
        String exportMissionPath = exportPath.getAbsolutePath();
        File tmpPath = new File(exportMissionPath, dbDataInfo.dataId);
        if (!tmpPath.exists()) {
            tmpPath.mkdirs();
        }
        ExportInfo exportInfo = new ExportInfo();
        // exportPath holds only the dataId, a folder name relative to the user's export directory
        // rather than a full path.
        exportInfo.exportPath = dbDataInfo.dataId;
        exportInfo.dataId = dbDataInfo.dataId;

        ArrayList<FileInfo> fileList = dbDataInfo.getFileList();
        if (fileList!=null && !fileList.isEmpty()) {
            for (FileInfo fileInfo: fileList) {
                File destFile = new File(tmpPath, fileInfo.filename);
                File file = new File(fileInfo.getPathFilename());
                if (!file.exists()) {
                    continue;
                }
                FileUtils.fileChannelCopy(file, destFile);
            }
            // This changes the caller's record, so its file paths now point into the export
            // folder, and the exported textContent read below uses them.
            dbDataInfo.replaceFilePath(tmpPath.getAbsolutePath());
        }

        exportInfo.textContent = dbDataInfo.textContent;

        return exportInfo;
    }
}
