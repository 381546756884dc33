/*
 * Holds the record of one theme package download: the expected byte size, the bytes received so
 * far, a state code, the source URL, a thumbnail location, the local zip path and the theme naming
 * fields. The static factory builds it from a TemplateInfo and picks the starting state by
 * checking whether the unpacked theme's info.json is already on disk. DownloadThemeManager then
 * changes state and currentLength while the transfer runs and passes this same object to its
 * observers.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;

/**
 * 下载实体类
 */
public class DownloadThemeInfo {

    /**
     * Set to protocol_name.hashCode(), the same key DownloadThemeManager uses for its info and
     * task maps.
     */
    private int id;

    /**
     * Expected size in bytes, taken from the template's KB string; stays 0 when that string cannot
     * be parsed.
     */
    private long size;

    /**
     * Bytes written to the zip so far; reset to 0 whenever the download ends in error.
     */
    private long currentLength;

    /**
     * Holds one of the DownloadThemeManager STATE_* codes.
     */
    private int state;

    private String downloadUrl;

    /**
     * Either the remote thumbnail URL or the path of the local thumbnail.jpg, depending on whether
     * the theme is already unpacked.
     */
    private String thumbnail_url;

    private String path;

    private String themeName;

    private String baseThemeName;

    private String protocol_name;

    /**
     * Builds a fresh record from a template without starting any download.
     */
    public static DownloadThemeInfo create(TemplateInfo templateInfo) {
        DownloadThemeInfo info = new DownloadThemeInfo();
        info.setId(templateInfo.protocol_name.hashCode());
        try{
            // Strips "KB" and scales by 1024, so "512KB" gives 524288 bytes; a value such as
            // "1.5KB" throws, the trace is printed and size stays 0.
            long size = Long.parseLong(templateInfo.size.replace("KB",""));
            info.setSize(size*1024);
        }catch (Exception e){
            e.printStackTrace();
        }
        info.setDownloadUrl(templateInfo.down_url);
        info.setCurrentLength(0);
        info.setTemplateName(templateInfo.template_name);
        info.setprotocol_name(templateInfo.protocol_name);
        info.setBaseName(templateInfo.theme_id);
        // An existing info.json under THEME_PATH/theme_id/protocol_name marks the theme as already
        // unpacked, so it starts as FINISH with the local thumbnail instead of NONE with the
        // remote one.
        File file = new File(ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name + File.separator + "info.json");
        if(file.exists()){
            info.setState(DownloadThemeManager.STATE_FINISH);
            info.setThumbnailUrl(ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name + File.separator + "thumbnail.jpg");
        }else{
            info.setState(DownloadThemeManager.STATE_NONE);
            info.setThumbnailUrl(templateInfo.thumbnail_url);
        }
        // The zip goes to THEME_ZIP_PATH/theme_id/protocol_name.zip; unZip later reads it from
        // this path.
        info.setPath(ResourceManager.THEME_ZIP_PATH + "/" + templateInfo.theme_id + "/" + templateInfo.protocol_name + ".zip");
        return info;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTemplateName() {
        return themeName;
    }

    public void setTemplateName(String templateName) {
        this.themeName = templateName;
    }

    public String getprotocol_name() {
        return protocol_name;
    }

    public void setprotocol_name(String protocol_name) {
        this.protocol_name = protocol_name;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public String getBaseName(){
        return baseThemeName;
    }

    public void setThumbnailUrl(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setBaseName(String baseThemeName){
        this.baseThemeName = baseThemeName;
    }
}
