/*
 * Handles favorite records (data category "1006"). It lists their attachments and rewrites
 * attachment paths inside the stored content. On sync it gives an unfiled favorite a fixed
 * notebook id and creates that notebook if it is missing. Each method rebuilds a FavoriteInfo from
 * the DbDataInfo, so no state is kept between calls.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.NotebookManager;

import java.io.File;
import java.util.ArrayList;

public class FavoriteWorker extends BaseWorker {

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbData){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();

        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.init(dbData);
        for(FileInfo fi : favoriteInfo.filelist) {
            outList.add(fi);
        }

        return outList;
    }

    public static void replaceFilePath(String path, DbDataInfo dbData){
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.init(dbData);

        for(FileInfo fi : favoriteInfo.filelist) {
            String oldFilepath = fi.getPathFilename();
            // The old full path is read before fi.filepath changes, so each occurrence in
            // dataContent is replaced by path, a separator and the same filename; for example
            // "/a/b/x.jpg" with path "/c" becomes "/c/x.jpg" when the separator is '/'.
            favoriteInfo.dataContent = favoriteInfo.dataContent.replace(oldFilepath, path + File.separator + fi.filename);
            fi.filepath = path;
            favoriteInfo.dataContent = MailParse.filterMailToHtmlFileName(favoriteInfo.dataContent, fi.filename, fi.getPathFilename());
        }

        // Writes the edited content and file list back into dbData; without this the changes stay
        // in the local FavoriteInfo.
        favoriteInfo.initDbDataInfo(dbData);
    }

    public static Boolean mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1006")) return false;

        // archiveData must run first so that an empty notebook id is filled before checkNoteBook
        // compares it; it also makes notebookId non-null before checkNoteBook calls equals on it.
        archiveData(dbResponseData);
        checkNoteBook(dbManager, dbResponseData);

        return true;
    }

    private static void archiveData(DbDataInfo dbNoteData) {
        if(!dbNoteData.dataCategory.equals("1006")) return;

        if(dbNoteData.notebookId != null && !dbNoteData.notebookId.equals("")) return;

        // 未归档的收藏，放入收藏笔记本
        dbNoteData.notebookId = "1010_1470585600008";
    }

    private static void checkNoteBook(DBManager dbManager, DbDataInfo dbNoteData) {
        if(!dbNoteData.notebookId.equals("1010_1470585600008")) return;

        NotebookManager notebookManager = new NotebookManager(dbManager);
        NoteBookInfo nbInfo = notebookManager.getNoteBookInfo("1010_1470585600008");

        // 若无系统笔记本（情况合理），则补建
        if(nbInfo == null || nbInfo.bookId.equals("")) notebookManager.initDefaultNotebook("1010_1470585600008", 0, "favorite");
    }

}
