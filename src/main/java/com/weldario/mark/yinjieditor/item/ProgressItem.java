/*
 * Plain data holder pairing a color with the size of one progress segment.
 */
package com.weldario.mark.yinjieditor.item;

public class ProgressItem {
    //每个进度的颜色
    public int color;
    //每个进度的大小
    public float progressItemPercentage;
}
