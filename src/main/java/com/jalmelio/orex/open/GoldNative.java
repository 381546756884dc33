package com.jalmelio.orex.open;

import android.view.View;

import java.util.List;

/**
 * One loaded item, either an article or an app, as delivered to GoldListener.goldLoaded.
 */
public interface GoldNative {

    //普通文章类型
    public static final int INFO_TYPE_NORMAL= 0;
    //应用类型
    public static final int INFO_TYPE_APP = 1;


    //应用没下载
    public static final int INFO_APP_NODL = 0;
    //应用已安装
    public static final int INFO_APP_INSTALLED = 1;
    //应用下载中
    public static final int INFO_APP_DLING = 4;
    //应用下载完成
    public static final int INFO_APP_DLED = 8;
    //应用下载失败
    public static final int INFO_APP_DLFAIL = 16;


    /**
     * Values for getShowType(); THREE is the three-image layout.
     */
    public static final int INFO_SHOWTYPE_NORMAL = 0;
    public static final int INFO_SHOWTYPE_SMALL = 1;
    public static final int INFO_SHOWTYPE_LARGE = 2;
    //展示形式 三图
    public static final int INFO_SHOWTYPE_THREE = 3;


    String getTitle();
    String getDesc();
    String getIcon();
    String getMainCover();
    List<String> getCovers();
    String getInfoSource();

    int getInfoType();

    /**
     * One of the INFO_APP_* values; the download states are the single bits 4, 8 and 16.
     */
    int getAppStatus();
    int getDlProgress();
    int getShowType();

    float getAppPrice();
    float getAppScore();

    int getDlCount();
    int getReadCount();
    int getSaleCount();

    float getSalePrice();
    float getComPrice();

    String getMark();
    String getInfoTag();

    /**
     * Both take the view showing this item.
     */
    void onExpose(View view);
    void onClick(View view);
}
