/*
 * Two x,y points and a highlight flag that defaults to "0".
 */
package com.weldario.mark.model.entity;

/**
 * 网页选区菜单位置，Gson解析
 */
public class MarkMenuInfo {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public String highlight = "0";
}
