/*
 * Holds one photo with its time label and a header id, all replaceable through setters.
 */
package com.weldario.mark.app.compoment;

import com.weldario.mark.model.entity.PhotoInfo;

public class GridItemBeen {
    private PhotoInfo photoInfo;
    private String time;
    private int headerId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * headerId is not set here and stays 0 until setHeaderId is called.
     */
    public GridItemBeen(PhotoInfo photoInfo, String time){
        this.photoInfo = photoInfo;
        this.time = time;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }
}
