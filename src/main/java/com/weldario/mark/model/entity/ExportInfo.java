/*
 * Three text fields, each starting empty, for one exported note.
 */
package com.weldario.mark.model.entity;

/**
 * 导出的笔记：数据ID、导出目录与正文
 */
public class ExportInfo {
    public String dataId = "";
    public String exportPath = "";
    public String textContent = "";
}
