/*
 * A title and a list of items. item is an inner, non-static class, so each one needs an enclosing
 * DeskInfo.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 桌面待办小组件：标题与事项
 */
public class DeskInfo {
    public String title = "";
    public ArrayList<item> doneList = new ArrayList<item>();

    public class item {
        public String status = "0";
        public String text = "";
    }
}
