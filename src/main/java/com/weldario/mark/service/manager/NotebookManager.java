/*
 * Reads and creates notebook records through the DBManager passed to the constructor, always using
 * an empty user id for the DAOs. initDefaultNotebook builds an unclassified notebook and ensures a
 * default cover image exists on disk. It then stores the record as both a data row and a notebook
 * row.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.io.File;

/**
 * 笔记本管理类
 */
public class NotebookManager {

    private DBManager   DBManager;

    public NotebookManager(DBManager manager) {
        this.DBManager = manager;
    }

    /**
     * Looks up by bookId, which for a default notebook equals its dataId.
     */
    public NoteBookInfo getNoteBookInfo(String bookId) {
        return DBManager.getNoteBookDAO("").findDataById(bookId);
    }

    /**
     * 创建默认笔记本, dataId同时作为bookId
     */
    public NoteBookInfo initDefaultNotebook(String dataId, int isMain, String ntype) {
        NoteBookInfo bookInfo = new NoteBookInfo();
        bookInfo.dataCategory = "1010";
        bookInfo.bookname = CommUtils.getContext().getResources().getString(R.string.unclassified);

        bookInfo.dataId = dataId;
        bookInfo.bookId = dataId;
        bookInfo.ntype = ntype;
        bookInfo.isMain = isMain;
        try {
            // The bundled cover is copied from assets only if it is not already on disk. A failure
            // is printed and creation continues, with the cover path set regardless.
            File path = new File(ResourceManager.NOTEBOOK_COVER_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }
            File coverFile = new File(ResourceManager.NOTEBOOK_COVER_PATH, "cover_default.png");
            if (!coverFile.exists()) {
                FileUtils.saveStreamToFile(CommUtils.getContext().getAssets().open("notebook/cover_default.png"), coverFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileInfo coverInfo = new FileInfo();
        coverInfo.setFile(ResourceManager.NOTEBOOK_COVER_PATH + File.separator + "cover_default.png");
        bookInfo.coverInfo.fileInfo = coverInfo;

        DbDataInfo dataInfo = new DbDataInfo();
        // The generic data row is written with replaceData before the notebook row is updated.
        bookInfo.initDbDataInfo(dataInfo);
        DBManager.getDataDAO("").replaceData(dataInfo);
        DBManager.getNoteBookDAO("").updateData(bookInfo);
        return bookInfo;
    }

}
