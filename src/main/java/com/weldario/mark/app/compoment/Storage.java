/*
 * Keeps two single DataInfo values and one DataInfo list in public static fields, readable
 * anywhere in the process.
 */
package com.weldario.mark.app.compoment;

import com.weldario.mark.model.entity.DataInfo;

import java.util.ArrayList;

//用于一些特殊情况下的暂存
public class Storage {
    public static DataInfo info = null;
    public static DataInfo sharedinfo = null;
    public static ArrayList<DataInfo> list = null;
}
