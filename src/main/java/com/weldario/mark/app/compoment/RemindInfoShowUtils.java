/*
 * Renders a note inside a DiaryViewer web view by merging the note's HTML into a local template
 * page. showInfo registers an audio bridge for page scripts and a detach listener. It then picks
 * the note's template name, or "Default" when that is blank, and hands off to display. display
 * either loads a remote URL, shows the raw content, or parses the template with Jsoup and rewrites
 * the note's img and font tags. It then fills date, time and reminder placeholders by element id,
 * adds the font and lightbox resources, and loads the result. The lazily created MediaPlayer is
 * the one piece of state shared by the bridge and the listener.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RemindInfoShowUtils {
    /**
     * Tags for jQuery, underscore and pinchzoom, prepended to the rendered body before
     * bugPrePicScript is prepended ahead of them.
     */
    private String bugPicScript;
    private String bugPrePicScript;
    private String bugPicLink;
    /**
     * Stays null unless setRemoteTemplateUrl is called; it is used only when the chosen template's
     * index.html is missing.
     */
    private String remoteTemplateUrl = null;
    private String footerScript;
    private String footerPreScript;
    private Context mContext;
    private DataInfo mDataInfo;
    private DataInfo mUserInfo;
    private DiaryViewer mDiaryView;
    /**
     * Created on the first playAudio call and released and nulled on detach, so a later call
     * builds a fresh player.
     */
    private MediaPlayer mediaPlayer;
    private String defaultTemplateName = "Default";
    /**
     * Parallel to eng_months by index, so a two-digit month such as "03" at index 2 maps to "Mar".
     */
    private String[] cn_months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    private String[] eng_months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Parallel to eng_weeks by index and matched exactly against the text CommUtils.getWeekOfDate
     * returns.
     */
    private String[] cn_weeks = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
    private String[] eng_weeks = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};

    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String src) {
            String s = src.replace("file://", "");
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // Resetting returns a reused player to the idle state that setDataSource requires,
                // so a new clip stops the one playing.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(s);
                // prepare blocks the bridge thread until the file is ready. Any failure here is
                // printed and swallowed, and no sound plays.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RemindInfoShowUtils(DataInfo dataInfo, DiaryViewer diaryViewer, DataInfo userInfo) {
        this.bugPicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/underscore-min.js\"></script>\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/pinchzoom-min.js\"></script>\n";
        this.bugPrePicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/yinji_common.js\"></script>\n";
        this.bugPicLink = "<link rel=\"stylesheet\" href=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/css/lightbox1_1.css\" media=\"screen\"/>";
        this.footerScript = "\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/lightbox-2.8.2.min.js\"></script>\n"
                + "<script type=\"text/javascript\">$(function () {$(\"div.lb-container img\").each(function(){new RTP.PinchZoom($(this),{});});})</script>";
        this.footerPreScript = "\n<script type=\"text/javascript\">jietubegin();if(document.getElementById(\"yinji_defoult_logo\")){\n  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n}</script>";
        this.mDataInfo = dataInfo;
        this.mDiaryView = diaryViewer;
        this.mUserInfo = userInfo;
    }

    public RemindInfoShowUtils(Context context, DataInfo dataInfo, DiaryViewer diaryViewer, DataInfo userInfo) {
        this.bugPicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/underscore-min.js\"></script>\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/pinchzoom-min.js\"></script>\n";
        this.bugPrePicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/yinji_common.js\"></script>\n";
        this.bugPicLink = "<link rel=\"stylesheet\" href=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/css/lightbox1_1.css\" media=\"screen\"/>";
        this.footerScript = "\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/lightbox-2.8.2.min.js\"></script>\n"
                + "<script type=\"text/javascript\">$(function () {$(\"div.lb-container img\").each(function(){new RTP.PinchZoom($(this),{});});})</script>";
        this.footerPreScript = "\n<script type=\"text/javascript\">jietubegin();if(document.getElementById(\"yinji_defoult_logo\")){\n  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n}</script>";
        this.mContext = context;
        this.mDataInfo = dataInfo;
        this.mDiaryView = diaryViewer;
        this.mUserInfo = userInfo;
    }

    /**
     * Must be set before showInfo for display to use the remote fallback.
     */
    public void setRemoteTemplateUrl(String url) {
        this.remoteTemplateUrl = url;
    }

    /**
     * Each call adds one more detach listener and registers the bridge again before loading a
     * page.
     */
    public void showInfo() {
        // The player is made on the first playAudio and released when the viewer leaves its window.
        this.mDiaryView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        // The bridge is added before display loads a page, because the web view exposes it to the
        // next page it loads.
        this.mDiaryView.addJavascriptInterface(new PlayAudio(), "PlayAudio");
        if (this.mDataInfo.metaDataNewNoteInfo.templateName != null && !this.mDataInfo.metaDataNewNoteInfo.templateName.isEmpty()) {
            display(this.mDataInfo, this.mDataInfo.metaDataNewNoteInfo.templateName);
        } else {
            display(this.mDataInfo, defaultTemplateName);
        }
    }

    /**
     * Chooses among three outcomes by which index.html files exist. Any missing files are handed
     * to ResourceManager.checkLoadFileList without waiting, and rendering goes on with what is
     * present now.
     */
    private void display(DataInfo dataInfo, String templateName) {
        // A missing info.json is only requested here; it does not change which branch runs below.
        String tempInfoPath = ResourceManager.REMIND_TEMPLATE_PATH + File.separator + templateName + File.separator + "info.json";
        if (!new File(tempInfoPath).exists()) {
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add("file://" + tempInfoPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        }
        // A null fullContent becomes an empty string, so the Jsoup parsing further down never gets
        // null.
        String content = dataInfo.fullContent == null ? "" : dataInfo.fullContent;
        String tempPath = ResourceManager.getInstance().REMIND_TEMPLATE_PATH + File.separator + templateName + File.separator + "index.html";
        String defaultTempPath = ResourceManager.getInstance().REMIND_TEMPLATE_PATH + File.separator + defaultTemplateName + File.separator + "index.html";
        File tempFile = new File(tempPath);
        File defaultTempFile = new File(defaultTempPath);
        // When the template is missing and a remote URL is set, that page is shown while the local
        // template is requested.
        if (!tempFile.exists() && this.remoteTemplateUrl != null) {
            this.mDiaryView.loadUrl(this.remoteTemplateUrl);
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add("file://" + tempPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        } else if (!tempFile.exists() && !defaultTempFile.exists()) {
            this.mDiaryView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add("file://" + tempPath);
            loadFileList.add("file://" + defaultTempPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        } else {
            if (!tempFile.exists()) {
                // The base URL must follow the template actually parsed, so falling back to
                // Default also switches the folder used for relative paths.
                templateName = defaultTemplateName;
            }
            Document document = null;
            // defaultTempFile becomes the file to parse, which is the chosen template whenever it
            // exists.
            if (tempFile.exists())
                defaultTempFile = tempFile;
            try {
                // An IOException leaves document null, and then nothing is loaded into the viewer.
                document = Jsoup.parse(defaultTempFile, "UTF-8", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Document oriDoc = Jsoup.parse(content);
            if (document != null) {
                Element contentDiv = document.getElementById("template_content");
                Element yearDiv = document.getElementById("template_year");
                Element monthDayDiv = document.getElementById("template_month_day");
                Element dayDiv = document.getElementById("template_day");
                Element chineseDateDiv = document.getElementById("template_n_month_day");
                Element weekDiv = document.getElementById("template_week");
                Element engWeekDiv = document.getElementById("template_eng_week");
                Element engMonthDiv = document.getElementById("template_eng_month");
                Element timeDiv = document.getElementById("template_hour_minute");
                Element remindStatus = document.getElementById("remind_status");
                // The creation time is formatted as "yyyy/MM/dd HH:mm" and split on the space and
                // then the slashes. This yields year, a two-digit month, a two-digit day and an
                // HH:mm time.
                String showTime = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy/MM/dd HH:mm");
                String date = showTime.split(" ")[0];
                String time = showTime.split(" ")[1];
                String[] dataArr = date.split("/");
                String year = dataArr[0];
                String month = dataArr[1];
                String day = dataArr[2];
                // parseInt drops the zero padding, so "03" passes 3 to the lunar date helper.
                String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                String weekDay = CommUtils.getWeekOfDate(dataInfo.createTime);
                // The body is reparsed as a separate fragment, and that fragment is what later
                // fills template_content.
                Document body = Jsoup.parseBodyFragment(oriDoc.body().toString());
                Iterator<Element> imgIterator = body.getElementsByTag("img").iterator();
                while (true) {
                    if (!imgIterator.hasNext()) {
                        break;
                    }
                    Element img = imgIterator.next();
                    // An image that carries audiosrc gets the class play_audio and is never
                    // wrapped or size-checked.
                    String audioSrc = img.attr("audiosrc");
                    String src = img.attr("src");
                    String imgPath = src.replace("file://", "");
                    if (!audioSrc.isEmpty()) {
                        img.attr("class", "play_audio");
                    } else {
                        File imgFile = new File(imgPath);
                        // Images whose local file is absent are left exactly as written.
                        if (!imgFile.exists()) {
                            continue;
                        }
                        try {
                            // Larger images open in the lightbox, small ones only get the imgT style
                            Bitmap bitmap = CommUtils.getBitmapTo2(imgPath);
                            if (bitmap != null) {
                                // Only images at least 50 pixels in both directions are wrapped in
                                // a lightbox link; all of them share the set "example-set". A
                                // 120x40 image gets imgT instead, because its height is under 50.
                                // If the bitmap is null, the image is left unchanged.
                                if (bitmap.getHeight() >= 50 && bitmap.getWidth() >= 50) {
                                    img.wrap("<a href=\"file://" + imgPath + "\" data-lightbox=\"example-set\"></a>");
                                } else {
                                    img.attr("class", "imgT");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Iterator<Element> fontIterator = body.getElementsByTag("font").iterator();
                while (true) {
                    if (fontIterator.hasNext()) {
                        Element font = fontIterator.next();
                        String style = font.attr("style");
                        // Only the exact text "font-size:18px" is removed. A style such as
                        // "font-size: 18px;" with a space, or one with other rules, is kept.
                        if (!style.isEmpty() && style.equals("font-size:18px")) {
                            font.removeAttr("style");
                        }
                    } else {
                        break;
                    }
                }

                // The icon path is relative and resolves against the template folder base URL.
                // When showRemind returns empty, the element is removed from the page.
                if (remindStatus != null) {
                    String remindPath = showRemind(dataInfo);
                    if(!remindPath.isEmpty()){
                        remindStatus.attr("src", remindPath);
                    } else {
                        remindStatus.remove();
                    }
                }

                // Each placeholder is filled only when the template has that id, so a template may
                // use any subset of them.
                if (contentDiv != null)
                    contentDiv.html(body.toString());
                if (yearDiv != null)
                    yearDiv.html(year);
                if (monthDayDiv != null)
                    monthDayDiv.html(month + "/" + day);
                if (dayDiv != null)
                    dayDiv.html(day);
                if (chineseDateDiv != null)
                    chineseDateDiv.html(chineseDate);
                if (weekDiv != null)
                    weekDiv.html(weekDay);
                if (engMonthDiv != null) {
                    // Returns an empty string when the month matches no entry, leaving the element
                    // empty.
                    String engMonth = getEngMonth(month);
                    engMonthDiv.html(engMonth);
                }
                if (timeDiv != null) {
                    timeDiv.html(time);
                }
                if (engWeekDiv != null) {
                    String engWeekDay = getEngWeekDay(weekDay);
                    engWeekDiv.html(engWeekDay);
                }
                Element head = document.head();
                head.append(this.bugPicLink);
                // fontName must be non-null here. When it is neither empty nor "default", the face
                // loads from FONT_PATH/<fontName>.ttf and applies to the div.box div.mess div.text
                // selector.
                String fontName = dataInfo.metaDataNewNoteInfo.fontName;
                if (!fontName.isEmpty() && !fontName.equals("default")) {
                    head.append("<style type=\"text/css\">\n" +
                            "@font-face {" +
                            "font-family: '" + fontName + "';" +
                            "src: url('file://" + ResourceManager.FONT_PATH + File.separator + fontName + ".ttf');" +
                            "font-weight: normal;" +
                            "font-style: normal;" +
                            "}\ndiv.box div.mess div.text {font-family: '" + fontName + "';}\n</style>\n");
                }
                // With this order of prepends and appends, the body starts with yinji_common.js
                // and then jQuery, underscore and pinchzoom. It ends with lightbox, the pinch-zoom
                // setup and the jietubegin call, so jQuery loads before the scripts that use it.
                document.body().prepend(this.bugPicScript);
                document.body().append(this.footerScript);
                document.body().prepend(this.bugPrePicScript);
                document.body().append(this.footerPreScript);
                DiaryViewer diaryViewer = this.mDiaryView;
                // The trailing separator makes relative paths such as images/remind_true.png
                // resolve inside the template folder.
                String currentTempPath = ResourceManager.getInstance().REMIND_TEMPLATE_PATH + File.separator + templateName + File.separator;
                diaryViewer.loadDataWithBaseURL("file://" + currentTempPath, document.toString(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Matches with contains, not equals, against each two-digit entry in order and returns the
     * first hit, or an empty string when none matches.
     */
    private String getEngMonth(String month) {
        for (int i=0;i<cn_months.length;i++) {
            if (month.contains(cn_months[i])) {
                return eng_months[i];
            }
        }
        return "";
    }

    /**
     * Returns an empty string when the weekday text matches no entry, for example if it is not one
     * of the listed names.
     */
    private String getEngWeekDay(String weekDay) {
        for (int i=0;i<cn_weeks.length;i++) {
            if (weekDay.equals(cn_weeks[i])) {
                return eng_weeks[i];
            }
        }
        return "";
    }

    /**
     * A remindTime of 0 means no reminder and yields an empty path. Otherwise isAddSystemAlarm 0
     * picks remind_true.png and -1 picks remind_false.png, and any other value yields an empty
     * path, so display removes the icon.
     */
    private String showRemind(DataInfo info) {
        String remindPath = "";

        if (info.metaDataNewNoteInfo.remindInfo.remindTime != 0L) {
            if (info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) {
                remindPath = "images" + File.separator + "remind_true.png";
            }

            if (info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == -1){
                remindPath = "images" + File.separator + "remind_false.png";
            }
        }
        return remindPath;
    }
}
