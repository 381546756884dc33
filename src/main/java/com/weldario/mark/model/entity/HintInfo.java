/*
 * Hint row fields, with status starting as "0" and the numbers at zero.
 */
package com.weldario.mark.model.entity;

/**
 * 提示(红点)信息，Hint表
 */
public class HintInfo {
    public int hintid = 0;
    public String hintType = "";
    public String hintContent = "";
    public String status = "0";
    public long createTime = 0;
}
