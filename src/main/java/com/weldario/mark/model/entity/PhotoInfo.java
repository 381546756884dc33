/*
 * Photo record with location, path, times and size that converts to and from JSON through Gson,
 * plus a comparator that orders photos by calendar day.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.utils.CommUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class PhotoInfo implements Serializable {

    //mediastore ID
    public String dataId;
    public double latitude;
    public double longitude;
    public String path;
    public long timestamp;
    public long createTime;
    public int width;
    public int height;

    /**
     * Returns the time in seconds as milliseconds; for example, 1600000000 gives 1600000000000.
     * The zone settings do not change that number, but they do switch the process-wide default
     * zone to Asia/Shanghai.
     */
    public static long getCreateTime(long time) {
        // 将默认时区设为上海，time 为秒
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        Date date = new Date(time * 1000L);
        return date.getTime();
    }

    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    /**
     * Returns null when Gson rejects the syntax.
     */
    public static PhotoInfo getInstanceFromJsonString(String jsonStr) {
        Gson gson = new Gson();
        PhotoInfo info = null;
        try {
            info = gson.fromJson(jsonStr, PhotoInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

    /**
     * Sorts the newest day first by comparing yyyy-MM-dd strings in reverse order. Photos from the
     * same day compare as equal whatever their time. Arguments that are not PhotoInfo fail the
     * cast.
     */
    public static class SortClass implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            PhotoInfo item1 = (PhotoInfo) o1;
            PhotoInfo item2 = (PhotoInfo) o2;
            String time1 = null;
            time1 = CommUtils.formatDate(item1.createTime, "yyyy-MM-dd");
            String time2 = null;
            time2 = CommUtils.formatDate(item2.createTime, "yyyy-MM-dd");
            return time2.compareTo(time1);
        }
    }

}
