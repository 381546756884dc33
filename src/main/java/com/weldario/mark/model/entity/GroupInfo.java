/*
 * Holds the same four fields as Countersign plus a member count and a name list. size is stored on
 * its own and is not computed from list.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 按接头暗号分的好友小组：暗号的字段，小组人数与成员用户名
 */
public class GroupInfo {
    public String countersign = "";
    public long createtime = 0;
    public int status = 0;
    public String expiretime = "";
    public int size = 0;
    public List<String> list = new ArrayList<String>();
}
