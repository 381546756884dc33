package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 旧版提醒列表的一组：组名(今天、明天…)、时间格式与组内的提醒
 */
public class RemindListInfo {
    private String groupName;
    private String timeFormat;
    private boolean showCountdown;
    private ArrayList<DataInfo> childList = new ArrayList<DataInfo>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    public ArrayList<DataInfo> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<DataInfo> childList) {
        this.childList = childList;
    }
}
