/*
 * Plain fields with empty or zero defaults, which Gson keeps for any key missing from the JSON.
 */
package com.weldario.mark.model.entity;

/**
 * 用户创建过的一个接头暗号：创建时间(秒)，status为1时有效，expiretime为剩余有效期的文字，Gson解析
 */
public class Countersign {
    public String countersign = "";
    public long createtime = 0;
    public int status = 0;
    public String expiretime = "";
}
