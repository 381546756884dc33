/*
 * Plain holder for one notice with url, img, time, date and num fields, and no behavior.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

public class NoticeInfo implements Serializable {
    public Notice notice;

    public class Notice implements Serializable{
        public String url;
        public String img;
        public String time;
        public String date;
        public int num;
    }
}
