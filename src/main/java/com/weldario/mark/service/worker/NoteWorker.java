/*
 * Handles note records (data categories "1001" and "1009"), including the card-story form. On sync
 * it sends a download broadcast when the note's template or theme zip is missing on disk. It also
 * gives an unfiled "1001" note a fixed default notebook id and creates that notebook if it is
 * absent. ProcessNoteInfo copies the attachments of the note and card-story sub-metadata into a
 * target directory through the inherited ProcessFile and rewrites their paths in textContent. It
 * then recomputes the next reminder time and the location, and serialises the rebuilt metadata
 * into extMetaData.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.CardStoryInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.NotebookManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteWorker extends BaseWorker {

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbData){
        ArrayList<FileInfo> outList = new ArrayList<FileInfo>();

        NoteDataInfo noteInfo = new NoteDataInfo();
        noteInfo.init(dbData);
        // Returns the NoteDataInfo's own list, not a copy, when it has entries. A null or empty
        // list gives a new empty list, so callers never receive null.
        if(noteInfo.filelist != null && !noteInfo.filelist.isEmpty()){
            return noteInfo.filelist;
        }

        return outList;
    }

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbResponseData){
        if(!dbResponseData.dataCategory.equals("1001") && !dbResponseData.dataCategory.equals("1009")) return;

        NoteDataInfo noteInfo = new NoteDataInfo();
        noteInfo.init(dbResponseData);

        // 检测模板
        checkTemplate(noteInfo);

        // archiveNoteData must run before checkNoteBook so that a newly assigned default id is
        // seen there and the notebook is created in the same pass.
        archiveNoteData(dbResponseData);
        checkNoteBook(dbManager, dbResponseData);
    }

    /**
     * Does nothing when templateName is empty. An ntype that is null, empty or "note" means a
     * plain template, looked up under TEMPLATE_ZIP_PATH. Any other ntype names a theme whose zip
     * sits in a subfolder of THEME_ZIP_PATH; for example ntype "travel" with template "t1" gives
     * THEME_ZIP_PATH/travel/t1.zip. A broadcast is sent only when that zip is not on disk.
     */
    private static void checkTemplate(NoteDataInfo noteInfo) {

        if(noteInfo.templateName.equals("")) return;

        if(noteInfo.ntype == null || noteInfo.ntype.isEmpty() || noteInfo.ntype.equals("note")) {
            File templateFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, noteInfo.templateName+".zip");
            if(!templateFile.exists()){
                TemplateInfo tmpInfo = TemplateManager.getTemplateUrlByName(noteInfo.templateName);
                // No broadcast is sent when no download info is found for the template name.
                if(tmpInfo == null) return;
                // 发送广播
                TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(), tmpInfo);
            }
        }else{
            File templateFile = new File(ResourceManager.THEME_ZIP_PATH + File.separator + noteInfo.ntype,  noteInfo.templateName+".zip");
            if(!templateFile.exists()){
                TemplateInfo tmpInfo = TemplateManager.getThemeTemplateInfo(noteInfo.ntype, noteInfo.templateName);

                ThemeInfo themeInfo = new ThemeInfo();
                themeInfo.initFromTemplateInfo(tmpInfo);

                // 发送广播
                TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), themeInfo);
            }
        }

    }

    public static void checkNoteBook(DBManager dbManager, DbDataInfo dbNoteData) {
        // The constant is on the left so that a null notebookId just returns; this can happen for
        // "1009" records, which archiveNoteData leaves alone.
        if(!"1010_1470585600000".equals(dbNoteData.notebookId)) return;
        NotebookManager notebookManager = new NotebookManager(dbManager);
        NoteBookInfo nbInfo = notebookManager.getNoteBookInfo("1010_1470585600000");

        // 若无系统笔记本（情况合理），则补建
        if(nbInfo == null || nbInfo.bookId.equals("")) notebookManager.initDefaultNotebook("1010_1470585600000", 0, "");
    }

    public static Boolean ProcessNoteInfo(String pathname, DbDataInfo dbResponseData){

        // 1.筛选指定类型，获取扩展MetaData，否则返回false
        if(!dbResponseData.dataCategory.equals("1001")
                && !dbResponseData.dataCategory.equals("1009")) return false;

        JSONObject rootMetaData = dbResponseData.parseExtMetaData();
        if(rootMetaData == null)    return false;

        // 2.循环处理每个subMetaData，根据subMetaDataKey,获取subMetaDataValue
        //   ，将subMetaDataValue替换为新的subMetaDataValue
        try {
            if(rootMetaData.has("subMetaData") && rootMetaData.getJSONObject("subMetaData").
                    has("metaDataNewNoteInfo")){
                JSONObject noteInfoMetaData = rootMetaData.getJSONObject("subMetaData").
                        getJSONObject("metaDataNewNoteInfo");

                // 3.解析subMetaDataValue,获取相应的MetaData对象
                NoteDataInfo noteInfo = new NoteDataInfo();
                noteInfo.parseJSONObject(noteInfoMetaData);

                // 4.遍历对象的文件列表，处理每个文件,已经处理过的文件则跳过
                int fileCount = noteInfo.filelist.size();
                for (FileInfo fileInfo : noteInfo.filelist) {
                    String oldfilepath = fileInfo.getPathFilename();
                    if(ProcessFile(pathname, fileInfo, fileCount)){
                        dbResponseData.textContent = dbResponseData.textContent.replace(oldfilepath, fileInfo.getPathFilename());
                    }
                }

                // A remindTime of zero means no reminder. Otherwise the computed nextRemindTime is
                // copied into the record's nextTime.
                if(noteInfo.remindInfo.remindTime != 0){
                    RemindWorker.calculateNextRemindTime(noteInfo.remindInfo);
                    dbResponseData.nextTime = noteInfo.remindInfo.nextRemindTime;
                }

                // 如果当前定位信息无效，则获取定位信息
                if(!(noteInfo.locationInfo != null && noteInfo.locationInfo.flag)){
                    noteInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
                }

                // 5.替换字符串中的文件路径，并更新到数据库中
                rootMetaData.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteInfo.buildJSONObject());
            }

            if(rootMetaData.has("subMetaData") && rootMetaData.getJSONObject("subMetaData").
                    has("metaDataCardStoryInfo")){
                JSONObject cardStoryMetaData = rootMetaData.getJSONObject("subMetaData").
                        getJSONObject("metaDataCardStoryInfo");

                // 3.解析subMetaDataValue,获取相应的MetaData对象
                CardStoryInfo cardStoryInfo = new CardStoryInfo();
                cardStoryInfo.parseJSONObject(cardStoryMetaData);

                // 4.遍历对象的文件列表，处理每个文件,已经处理过的文件则跳过
                int fileCount = cardStoryInfo.sections.size();
                for (CardStoryInfo.SectionInfo sectionInfo : cardStoryInfo.sections) {
                    // Sections without a file are skipped before ProcessFile, though fileCount
                    // still counts them.
                    if(sectionInfo.fileInfo.filename.equals("")) continue;

                    String oldfilepath = sectionInfo.fileInfo.getPathFilename();
                    if(ProcessFile(pathname, sectionInfo.fileInfo, fileCount)){
                        dbResponseData.textContent = dbResponseData.textContent.replace(oldfilepath, sectionInfo.fileInfo.getPathFilename());
                    }
                }

                // 5.替换字符串中的文件路径，并更新到数据库中
                rootMetaData.getJSONObject("subMetaData").put("metaDataCardStoryInfo", cardStoryInfo.buildJSONObject());
            }
            // Written whenever the metadata parsed, even if neither sub-key exists. A
            // JSONException returns false and leaves extMetaData unchanged, though textContent may
            // already have been edited.
            dbResponseData.extMetaData = rootMetaData.toString();
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Only category "1001" gets the default notebook; a record with any non-empty notebookId keeps
     * it.
     */
    public static void archiveNoteData(DbDataInfo dbNoteData) {
        // 简单的归档，空boot，用默认
        if(!dbNoteData.dataCategory.equals("1001")) return;

        if(dbNoteData.notebookId != null && !dbNoteData.notebookId.equals("")) return;

        dbNoteData.notebookId = "1010_1470585600000";
    }

}
