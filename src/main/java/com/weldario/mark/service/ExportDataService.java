/*
 * Exports a user's notes as standalone HTML pages, run as an IntentService handling "all_note"
 * requests that carry a user id. ExportAllNoteData loads the user, fetches the note records and
 * sends a progress broadcast for each one. It then exports each record through either the
 * plain-template path or the theme path, chosen by the note type. Both paths copy a template
 * folder, shared scripts, styles, fonts and audio icons into the note's own folder, then use jsoup
 * to inject the content and tags into the template's index.html. The noteExportPath field and the
 * tag-string fields are rewritten for each note and read by the helpers, so they must be set
 * before those helpers run. The IndexInfo entries collected along the way feed ExportNoteIndex,
 * which writes one linking page after the loop.
 */
package com.weldario.mark.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ExportInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.CacheManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * ExportDataService
 *          将用户笔记导出为html文件的服务
 */
public class ExportDataService extends IntentService {
    
    /**
     * One link of the index page: title is the link text, and exportPath and exportFile are joined
     * under export_note to form the relative href.
     */
    class IndexInfo {
        public String title      = "";
        public String exportPath = "";
        public String exportFile = "";
    }
    
    
    /**
     * Set true for the whole of ExportAllNoteData and false at its end; onHandleIntent does
     * nothing while it is true.
     */
    public Boolean  isExporting      = false; 
    /**
     * Per-note output folder, reassigned by ExportNoteData or ExportNoteDataForTheme before
     * copyRecordImg and the template copy read it. The loop broadcasts it before that assignment,
     * so each progress message carries the previous note's folder, or an empty string for the
     * first note.
     */
    private String  noteExportPath   = "";
    /**
     * These string fields hold ready-made script, link and style tags inserted into pages.
     * getThemeHtmlContent or getTemplateHtmlContent rebuilds them for each note, and
     * processHtmlDate reuses whatever values they last held.
     */
    private String  jqueryScript     = "";                 //jquery
    private String  jqueryCss;                             //tool css
    private String  baseCss;                               //base css
    /**
     * Relative link to style/index.css, which resolves against the style folder copied from the
     * template into the note folder.
     */
    private String  indexCss         = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style/index.css\"> \n";
    private String  lookJsScript;                          //view js
    private String  jsExportNote     = "";

    private String  fontTypeface     = "";
    private String  themejqueryCss     = "";  
    private String  newBrowsterScript     = "";  
    private String jsExport                ="";//主题js
    private String   jsBrowsedPagePath =""; 
    private String themeScript = "";
    /**
     * default constuctor
     */
    public ExportDataService() {
        // IntentService needs a worker-thread name; an empty one is passed here.
        super("");
    }
    
    /**
     * constuctor
     *
     * @param name
     */
    public ExportDataService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, where queued intents are handled one after
        // another.
        if(isExporting == true){
            return;
        }
        
        intent.getStringExtra("username");
        String userId     = intent.getStringExtra("userid");
        // Every later step is keyed by the user id, so requests without one are dropped.
        if(userId == null || userId.isEmpty()){
            return;
        }
        
        String method        = intent.getStringExtra("method");
        // Only "all_note" starts work; any other method value does nothing.
        switch(method){
            case "all_note":
                ExportAllNoteData(userId);
                break;
            default:
                break;
        }
        
    }

    /**
     * 导出用户的所有笔记
     */
    public Boolean ExportAllNoteData(String userid){
        // Always returns true once it finishes, even when individual notes fail to export; those
        // notes simply get no index entry.
        isExporting          = true;
        
        ArrayList<IndexInfo> iNArray = new ArrayList<IndexInfo>();

        UserInfo uinfo = new UserInfo();
        uinfo.userid   = userid;
        // The user record replaces the stub, so the id must be set on the stub first for the
        // lookup to work.
        uinfo          = initUser(this, uinfo);           //cur user

        DBManager dbManager                  = new DBManager(this, uinfo);

        // The list order from this query becomes the order of links in the index page.
        ArrayList<DbDataInfo> dbDataList     = dbManager.getDataDAO(uinfo.userid).findDataByAll("1001");   //导出的备忘录
        
        int i = 0;
        // export_current_num is zero-based and sent before the note is exported. With 3 records
        // the broadcasts carry 0, 1 and 2, and the final broadcast carries 3.
        for(DbDataInfo info : dbDataList){
            // 广播在当前界面显示
            Intent mIntent = new Intent();
            mIntent.setAction("com.weldario.mark.service.export_data");
            mIntent.putExtra("export_dataid", info.dataId);
            mIntent.putExtra("export_current_num", i);
            mIntent.putExtra("export_diary_path", noteExportPath);
            mIntent.putExtra("export_total_num", dbDataList.size());
            sendBroadcast(mIntent);
            
            i++;
            /*
             * 非主题笔记和主题笔记差别导出
             */
            NoteDataInfo data = new NoteDataInfo();
            data.init(info);
            /**
             * 1、增加判断条件：ntype是note。记为普通笔记，导出使用模板html；ntype不是note，导出为主题样式。
             * 2、ntype不存在。还是为普通笔记。
             */
            if(data.ntype == null || data.ntype.isEmpty() || data.ntype.equals("note")){
                ExportNoteData(uinfo, info, iNArray, data);
            }else{
                ExportNoteDataForTheme(uinfo, info, iNArray, data);
            }

            // The template copy also places an index.html in the note folder; it is deleted so
            // that <dataId>.html is the page left for that note.
            File indexFileTemp = new File(this.noteExportPath, "index.html");
            if(indexFileTemp.exists()){
                indexFileTemp.delete();
            }

        }
        // Must come after the loop, because it reads the entries added by the per-note exports.
        ExportNoteIndex(uinfo, iNArray);

        // 广播在当前界面显示
        Intent mIntent = new Intent();
        // The final broadcast adds export_status 0 and a message but carries no export_dataid.
        mIntent.setAction("com.weldario.mark.service.export_data");
        mIntent.putExtra("export_current_num", i);
        mIntent.putExtra("export_total_num", dbDataList.size());
        mIntent.putExtra("export_status", 0);
        mIntent.putExtra("export_diary_path", noteExportPath);
        mIntent.putExtra("export_msg", "Export Data Finish");
        sendBroadcast(mIntent);

        isExporting          = false;
        return true;
    }

    /*
     * 主题导出
     * Export Note Data
     */
    private boolean ExportNoteDataForTheme(UserInfo uinfo,DbDataInfo info, ArrayList<IndexInfo> iNArray, NoteDataInfo data) {
        // 通过CACHE获得数据路径以及模板路径
        // get cache recover data info
        String themeRoot = data.ntype + "/" + data.templateName;

        // Returns false and adds no index entry when the cache gives no export info or the theme
        // folder is absent. For ntype "diary" and templateName "blue", the source folder is
        // THEME_PATH/diary/blue.
        IndexInfo iNInfo   = new IndexInfo();
        // Supplies the dataId, exportPath and textContent used below.
        ExportInfo oInfo   = CacheManager.recoverDbDataInfoToExport(uinfo, info);
        if(oInfo == null){
            return false;
        }

        // Stored in the field rather than a local because copyRecordImg reads the folder from it.
        this.noteExportPath                = FileAccessor.getInstance(uinfo.userid).noteExportPath.getAbsolutePath() + File.separator + oInfo.exportPath;
        //模板物理路径以及模板文件名
        String showFilePath               = ResourceManager.THEME_PATH + File.separator + themeRoot;
        //模板文件不存在
        File showFile = new File(showFilePath);
        if(showFile.exists() == false)
            return false;

        // Receives the copied scripts, css, font file and theme.js that the injected tags point
        // to.
        File commonStyle = new File(this.noteExportPath,"common_style");
        if(commonStyle.exists() == false){
            commonStyle.mkdirs();
        }
        // Copies the audio icons from the app assets into img/ under the note folder.
        copyRecordImg("voice_playenter.png"); //复制录音默认未播放图片进入文件夹
        copyRecordImg("voice_playing.png"); //复制录音默认播放图片进入文件夹
        copyRecordImg("play_audio.png");  //复制录音默认播放图片进入文件夹

        // 将 file://path 替换为 ./
        String cachePath       = GlobalFileAccessor.getInstance().dataCacheDir         + "/" + oInfo.dataId;
        oInfo.textContent = oInfo.textContent.replace("file://" + this.noteExportPath , ".");
        oInfo.textContent = oInfo.textContent.replace("file://" + cachePath       , ".");

        //构建文件，模板复制失败或缺少index.html时内容为空
        String htmlContent      = "";
        // The page is built from index.html in the source theme folder, not the copy. If the copy
        // fails or that file is absent, an empty page is still written.
        if (copyTemplateFileToExport2(showFilePath, this.noteExportPath)){
            File newFile = new File(showFilePath, "index.html");
            if(newFile.exists()){
                htmlContent      = getThemeHtmlContent(commonStyle.getAbsolutePath(),newFile, oInfo.textContent,data);
            }
        }
        /*
        * 复制js文件
        */ 
        String filePath=ResourceManager.THEME_PATH+ File.separator+ data.ntype+"/theme.js";
        // theme.js is taken per ntype, not per template. A copy failure is only printed, and the
        // export continues.
        File themeJs=new File(filePath);
        if(themeJs.exists()){
            try {
                FileUtils.copyFile(themeJs,new File(this.noteExportPath+ File.separator +"common_style/theme.js"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // 保存文件
        oInfo.textContent = htmlContent;

        // write content to a file
        String htmlName = oInfo.dataId + ".html";
        File htmlFile   = new File(this.noteExportPath, htmlName);
        // The page is named after the record, e.g. dataId 42 gives 42.html in the note folder.
        FileUtils.saveContentToFile(oInfo.textContent, htmlFile);

        // 添加文件索引
        iNInfo.title       = getIndexTitle2(info);
        iNInfo.exportPath  = oInfo.exportPath;
        iNInfo.exportFile  = htmlName;
        iNArray.add(iNInfo);

        return true;
    }

    private void copyRecordImg(String resName) {
        // Writes into img/ under the current noteExportPath and skips icons already present. Any
        // exception, e.g. a missing asset, is ignored so the note export goes on.
        File commonStyle = new File(this.noteExportPath,"img");
        if(commonStyle.exists() == false){
            commonStyle.mkdirs();
        }
        
        InputStream iStream = null;
        try {
            File recordImgFile = new File(commonStyle, resName);
            if (!recordImgFile.exists()){
                iStream = CommUtils.getContext().getAssets().open("img/"+resName);
                FileUtils.saveStreamToFile(iStream, recordImgFile);
            }
        } catch (Exception e) {
            
        }
    }
    
    /*
     * 主题导出
     * 取出模板html中content，将笔记内容放入
     */
    private String getThemeHtmlContent(String csPath,File newFile, String content, NoteDataInfo info) {
        // Copies jquery, tool_theme.css, export.js and browsedPage.js from SCRIPT_PATH into
        // common_style; copyJsToFile skips any source that does not exist.
        String filesPath=ResourceManager.SCRIPT_PATH;
        copyJsToFile(filesPath,csPath,"/jquery-1.11.3.min.js");//复制jquery到common_style 文件
        //添加css文件
        copyJsToFile(filesPath,csPath,"/tool_theme.css");
        //添加js文件
        copyJsToFile(filesPath,csPath,"/export.js");
        copyJsToFile(filesPath,csPath,"/browsedPage.js");
        jqueryScript      ="<script src=\""+ "common_style" + "/jquery-1.11.3.min.js"+"\"></script>\n";//直接调用jquery-1.11.3.min.js
        themejqueryCss    =   "<link rel=\"stylesheet\" type=\"text/css\" href=\""+"common_style" + "/tool_theme.css"+"\">\n";
        this.jsExport ="<script src=\""+"common_style"+ "/export.js"+"\"></script>\n" ;
        this.jsBrowsedPagePath="<script src=\"js/browsedPage.js\"></script>\n";
        themeScript ="<script src=\""+"common_style"+ "/theme.js"+"\"></script>\n" ;//直接调取common_style 中主题的js
        String publicJs="";
        //去除音频前的圆点路径
        content=parseJsonAudioImg(content);
        // The content is placed inside a single-quoted JavaScript string after
        // CommUtils.formatThemeHtml, and cj_editor.init is called with the "android" argument.
        publicJs="<script>\n"+
               "cj_editor.init('"+ CommUtils.formatThemeHtml(content)+"','android');\n"+
               "</script>";
        fontTypeface = "";
        // Copies <fontName>.ttf from FONT_PATH and adds an @font-face rule plus a script call with
        // that family name.
        if(info.fontName != null && !info.fontName.isEmpty()){
            //添加字体文件
            copyJsToFile(ResourceManager.FONT_PATH,csPath,"/" + info.fontName + ".ttf");
            fontTypeface = "<style type=\"text/css\">\n" + "@font-face {font-family: \"" + info.fontName + "\";" +
                    "src:url(\""+ "common_style/" +  info.fontName + ".ttf\") format('truetype');}\n" + "</style>\n";
            publicJs  +=   "<script>\n"+
                    "javascript:zss_editor.setFontFaMily('"+ info.fontName+ "')"+"</script>";
            
        }
        Document doc = null;
        try {
            // If the template cannot be read, doc stays null and the method returns "".
            doc = Jsoup.parse(newFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(doc != null){
            Element headElement=doc.head();
            // Each prepend goes to the start of body, so the final order is fontTypeface,
            // themejqueryCss, jqueryScript. Appends keep call order, so the init script in
            // publicJs comes after jquery, export.js and theme.js.
            doc.body().prepend(jqueryScript);
            doc.body().prepend(themejqueryCss);
            doc.body().append(jsExport);
            doc.body().append(themeScript);
            doc.body().prepend(fontTypeface);
            doc.body().append(jsBrowsedPagePath);
            doc.body().append(publicJs);
            // The note's colour settings are turned into markup by parseDefaultThemeJsonStyle and
            // added to head.
            String str=info.contentStyle;
            if(str!=null&&!str.isEmpty()){
                str=CommUtils.parseDefaultThemeJsonStyle(str);//加载配色
                headElement.append(str);
            }
                return doc.toString();
            }
        
        return "";
    }
    private String parseJsonAudioImg(String str){
        // For each top-level value that is an object with "type" equal to "text", its "value" is
        // rewritten by getAudioSrcAndImgPath. The result is stored back as a JSON object when it
        // parses, otherwise as a string. E.g. {"a":{"type":"text","value":"…"}} has only a.value
        // rewritten.
        try{
            JSONObject json=new JSONObject(str);
            Iterator keys=json.keys();
            while(keys.hasNext()){
                Object key1 = keys.next();
             Object objVal = json.get(key1.toString());
                if(objVal instanceof JSONObject){
                    JSONObject strval1 = (JSONObject) objVal;
                    boolean flag=false;
                    if(strval1.has("type")){
                        if("text".equals(strval1.getString("type"))){
                            flag=true;
                        }
                    }
                    if(flag){
                     String temp=  strval1.get("value").toString();
                     temp=CommUtils.getAudioSrcAndImgPath(temp);
                     // An empty rewrite returns the untouched input string, discarding edits
                     // already made to other entries.
                     if(TextUtils.isEmpty(temp)){
                         return str;
                     }
                     try{
                         JSONObject to=new JSONObject(temp);
                         strval1.put("value", to);
                     }catch(Exception js){
                         strval1.put("value", temp);
                     }
                    
                    }
                  
            }
            }
            // Any parse or type error lands in the catch and yields "".
            return json.toString();
        }catch(Exception jso){
            
        }
        return "";
    }
    /*
     * 普通笔记导出
     * 取出模板html中content，将笔记内容放入
     */
    private String getTemplateHtmlContent(String csPath,File newFile, String content, NoteDataInfo info) {
        
        // Copies tool_theme.css, base.css, jquery, export_note.js and video_look_v7.js into
        // common_style and builds the tags for the first four.
        String filesPath=ResourceManager.SCRIPT_PATH;
        copyJsToFile(filesPath,csPath,"/tool_theme.css");
        copyJsToFile(filesPath,csPath,"/base.css");
        copyJsToFile(filesPath,csPath,"/jquery-1.11.3.min.js");
        copyJsToFile(filesPath,csPath,"/export_note.js");
        copyJsToFile(filesPath,csPath,"/video_look_v7.js");
        jqueryCss         =    "<link rel=\"stylesheet\" type=\"text/css\" href=\""+"common_style" + "/tool_theme.css"+"\">\n";
        baseCss           =    "<link rel=\"stylesheet\" type=\"text/css\" href=\""+"common_style" + "/base.css"+"\">\n";
        jqueryScript      =    "<script src=\""+"common_style" +"/jquery-1.11.3.min.js"+"\"></script>\n";
        jsExportNote   =    "<script src=\""+"common_style"+"/export_note.js"+"\"></script>\n";
        String template = ""   ;
        // Media paths are rewritten first, then CommUtils.formatHtml prepares the text for the
        // single-quoted setHTML string below.
        content=CommUtils.formatHtml(CommUtils.getAudioSrcAndImgPath(content));
        template  +="<script>\n"+
               "javascript:zss_editor.setHTML('"+ content+"')\n"+
               "</script>";
        fontTypeface = "";
        if(info.fontName != null && !info.fontName.isEmpty()){
            //添加字体文件
            copyJsToFile(ResourceManager.FONT_PATH,csPath,"/" + info.fontName + ".ttf");
            fontTypeface = "<style type=\"text/css\">\n" + "@font-face {font-family: \"" + info.fontName + "\";" +
                    "src:url(\""+ "common_style/" +  info.fontName + ".ttf\") format('truetype');}\n" + "</style>\n";

            template  +=   "<script>\n"+
                    "javascript:zss_editor.setFontFaMily('"+ info.fontName+ "')"+"</script>";  
            
        }
        Document doc = null;
        try {
            doc = Jsoup.parse(newFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(doc != null){
            //添加移出本地css文件
            doc.body().prepend(jqueryScript);
            doc.body().prepend(jqueryCss);
            doc.body().prepend(fontTypeface);
            //添加移出本地js文件
            doc.body().append(jsExportNote);
            //移除head中原有的link样式
            Elements es = doc.head().select("link");
            for(Element e : es){
                e.remove();
            }
            doc.head().append(baseCss);
            //index处理
            doc.head().append(indexCss);
         
            String str=info.contentStyle;
            if(str!=null&&!str.isEmpty()){
                str=CommUtils.parseDefaultJsonStyle(str);
                doc.head().append(str);
            }
           
            // Appended last, after export_note.js, so setHTML and the font call run once the
            // scripts they rely on are loaded.
            doc.body().append(template);
            
           return doc.toString();
        }
        
        return "";
    }
    
    /**
     * @param tempName
     * @param path
     * @param newName
     */
    private void copyJsToFile(String tempName ,String path, String newName){
       // tempName is the source folder and path the target. Paths are joined by plain
       // concatenation, so newName must begin with "/". A missing source is skipped.
       File tempFile=new File(tempName+newName);
       File  newFile=new File(path+newName);
       if(tempFile.exists()){
          FileUtils.fileChannelCopy(tempFile, newFile); 
       }
        
    } 
    /*
     * 普通笔记导出
     * Export Note Data
     */
    public Boolean ExportNoteData(UserInfo uinfo,DbDataInfo info, ArrayList<IndexInfo> iNArray, NoteDataInfo data) {
        //通过CACHE获得数据路径以及模板路径
        //get cache recover data info
        String templdateRoot = data.templateName;
        // Same flow as the theme path but uses TEMPLATE_PATH, copies no theme.js, and takes titles
        // from the HTML text.
        CommLog.e("exportData", "--------" +templdateRoot);
        IndexInfo iNInfo   = new IndexInfo();
        ExportInfo oInfo   = CacheManager.recoverDbDataInfoToExport(uinfo, info);
        if(oInfo == null){
            return false;
        }
        
        this.noteExportPath    = FileAccessor.getInstance(uinfo.userid).noteExportPath.getAbsolutePath() + File.separator + oInfo.exportPath;
        
        // An empty or null template name falls back to the "TheClassic" folder.
        if(templdateRoot == null || templdateRoot.isEmpty()){
            templdateRoot = "TheClassic";
        }
        
        //模板物理路径以及模板文件名
        String showFilePath               = ResourceManager.TEMPLATE_PATH + File.separator + templdateRoot;
        //模板文件不存在
        File showFile = new File(showFilePath);
        if(showFile.exists() == false)
            return false;
        
        File commonStyle = new File(this.noteExportPath,"common_style");
        if(commonStyle.exists() == false){
            commonStyle.mkdirs();
        }
        copyRecordImg("voice_playenter.png"); //复制录音默认未播放图片进入文件夹  
        copyRecordImg("voice_playing.png"); //复制录音默认播放图片进入文件夹
        copyRecordImg("play_audio.png");  //复制录音默认播放图片进入文件夹
        // 将 file://path 替换为 ./
        String cachePath       = GlobalFileAccessor.getInstance().dataCacheDir         + "/" + oInfo.dataId;
        oInfo.textContent = oInfo.textContent.replace("file://" + this.noteExportPath , ".");
        oInfo.textContent = oInfo.textContent.replace("file://" + cachePath       , ".");
        
        //构建文件，模板复制失败或缺少index.html时内容为空
        String htmlContent                   = "";
        if(copyTemplateFileToExport2(showFilePath, this.noteExportPath)){
            File newFile = new File(showFilePath, "index.html");
            if(newFile.exists()){
                htmlContent      = getTemplateHtmlContent(commonStyle.getAbsolutePath(),newFile, oInfo.textContent,data);
            }
        }
        
        // 保存文件
        oInfo.textContent = htmlContent;
        
        // write content to a file
        String htmlName = oInfo.dataId + ".html";
        File htmlFile   = new File(this.noteExportPath, htmlName);
        FileUtils.saveContentToFile(oInfo.textContent, htmlFile);

        // 添加文件索引
        iNInfo.title       = getIndexTitle(info);
        iNInfo.exportPath  = oInfo.exportPath;
        iNInfo.exportFile  = htmlName;
        iNArray.add(iNInfo);
       
        return true;
    }
    
    public Boolean ExportNoteIndex(UserInfo uinfo, ArrayList<IndexInfo> iNArray){
        // Writes index.html in userExportPath with one link per entry. Each href is
        // export_note/<exportPath>/<exportFile>, so exportPath "p1" and file "42.html" give
        // export_note/p1/42.html when the separator is "/". Link text is HTML-encoded.
        String userExportPath = FileAccessor.getInstance(uinfo.userid).userExportPath;
        
        File file      = new File(userExportPath, "index.html");
        
        String content = "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">\n</head>\n<body>\n";
        String tmp     = "";
        for(IndexInfo iNInfo : iNArray){
            // 添加文件索引
            tmp  = "<a href=\"export_note" + File.separator + iNInfo.exportPath + File.separator + iNInfo.exportFile + "\" >" + TextUtils.htmlEncode(iNInfo.title) + "</a><br>\n";
            content            += tmp;
        }
        
        
        content    += "\n</body>\n</html>";
        
        FileUtils.saveContentToFile(content, file);

        return true;
    }
    
    /*
     * 复制模板文件目录（images、style）到指定文件夹
     * copy Template to File List
     */
    public Boolean copyTemplateFileToExport(String srcPath, String desPath){
        // Both images and style must exist. A missing folder or a failed copy returns false, and
        // images copied before a style failure stay in place.
        String imgPath      =  srcPath + File.separator + "images";
        String stylePath    =  srcPath + File.separator + "style";
        if(new File(imgPath).exists())   {
            try {
                //imgPath copy to desPath + File.separator + "images" directory
                FileUtils.copyDirectiory(imgPath,desPath + File.separator + "images");
            } catch (IOException e) {   return false;  }
        }else{ return false; }
        
        if(new File(stylePath).exists())   {
            try {
                //stylePath copy to desPath/style directory
                FileUtils.copyDirectiory(stylePath,desPath + File.separator + "style");
            } catch (IOException e) {   return false;  }
        }else{ return false; }
        
        return true;
    }
    /*
     * 复制模板文件下所有目录以及文件到指定路径
     */
    public Boolean copyTemplateFileToExport2(String srcPath, String desPath){
        // Copies every entry of srcPath: folders recursively and files one by one. The first
        // failure returns false and leaves earlier copies in place.
        File  fileSource =new File(srcPath);
        
        String    filenames[]=fileSource.list();
        
           for(String filename :filenames){
               String file =srcPath +File.separator+filename;
               if(new File(file).isDirectory() ){
                   String fileDes=desPath+File.separator+filename;
                   if(new File(file).exists())   {
                       try {
                           FileUtils.copyDirectiory(file,fileDes);
                       } catch (IOException e) {   return false;  }
                   }else{ return false; }
               }else{
                   String  fileDes=desPath+File.separator+filename;
                   try {
                       FileUtils.copyFile(  new File(file),new File(fileDes)); 
                   } catch (IOException E) {
                       return false;
                   }
               }
           }
        
        return true;
    }
    
    public String composeTemplateHtml(String showHtmlPath, String content){
        String showHtml = "";
        if(showHtmlPath == null || showHtmlPath.isEmpty()){
            showHtml    = content;
        }else{
            // Jsoup.parse(String) treats its argument as HTML markup, not as a file path. The
            // content goes into the element with id template_content, or is returned alone when no
            // such element exists.
            Document doc = Jsoup.parse(showHtmlPath);
            Element sub = doc.getElementById("template_content");
            if(sub != null){
                sub.html(content);
                showHtml = doc.toString();
            }else{
                showHtml = content;
            }
        }
        return showHtml;
    }
    
    /*
     * 处理主题界面填充
     * 在showHtmlPath填充数据，并返回
     */
    public String processHtmlDate(String showHtmlPath, DbDataInfo dbinfo){
        // Inserts the current tag fields into the given markup in the same order as
        // getTemplateHtmlContent, so it depends on a page already built there.
        Document doc = Jsoup.parse(showHtmlPath);
        if(doc != null){
            doc.body().prepend(jqueryScript);
            doc.body().prepend(jqueryCss);
            doc.body().prepend(fontTypeface);

            //添加移出本地js文件
            doc.body().append(lookJsScript);
            //移除head中原有的link样式
            Elements es = doc.head().select("link");
            for(Element e : es){
                e.remove();
            }
            doc.head().append(baseCss);
            //index处理
            doc.head().append(indexCss);
            return doc.toString();
        }
        
        return showHtmlPath;
    }

    public String getIndexTitle(DbDataInfo info){
        // 创建时间
        String dateStr    = CommUtils.paserTimeToYMD(info.createTime, "yyyy/MM/dd HH:mm");
        
        // 备忘录内容
        String title   = "";
        if(info.dataTitle != null && !info.dataTitle.isEmpty()){
            title = info.dataTitle;
        }else{
            // 获取笔录的内容
            title   = Jsoup.parse(info.textContent).text();
            
            // 只取前20个字作为标题
            if(title.length() >= 20){
                // Text of 20 or more characters keeps its first 20 and gains "..."; 19 characters
                // stay as they are.
                title = title.substring(0, 20) + "...";
            }
        }

        // 标题
        String resTitle = dateStr + "  " + title;
        return resTitle;
    }
    
    /*
     * 获取主题列表中内容
     */
    public String getIndexTitle2(DbDataInfo info){
        // 创建时间
        String dateStr    = CommUtils.paserTimeToYMD(info.createTime, "yyyy/MM/dd HH:mm");
        
        // 备忘录内容
        String title   = "";
        if(info.dataTitle != null && !info.dataTitle.isEmpty()){
            title = info.dataTitle;
        }else{
            JSONObject j;
            try {
                j = new JSONObject(info.textContent);
                // An unparsable body, or one missing yinji_title, throws JSONException and leaves
                // the title empty, so the link shows only the date.
                title=j.getString("yinji_title");
            } catch (JSONException e) {
                e.printStackTrace();
                title   = "";
            }
            
            // 只取前20个字作为标题
            if(title.length() >= 20){
                title = title.substring(0, 20) + "...";
            }
        }

        // 标题
        String resTitle = dateStr + "  " + title;
        return resTitle;
    }
    
    /**
     * @param context
     *
     *            @param user
     */
    public UserInfo initUser(Context context, UserInfo user) {
        // Returns null when the stub has no user id; otherwise it returns the user record loaded
        // from the user's database.
        UserInfo cUser = null;
        
        if(user.userid != null && !user.userid.isEmpty()){
            DBManager dbManager = new DBManager(context, user);
            cUser = dbManager.getNewUserDAO(user.userid).getUserInfo();
        }

        return cUser;
    }

}
