/*
 * Holds a single type string, empty by default.
 */
package com.weldario.mark.model.entity;

/**
 * 数据分类
 */
public class DataTypeInfo {
    public String type = "";
}
