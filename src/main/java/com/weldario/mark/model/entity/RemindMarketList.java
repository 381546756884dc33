/*
 * Wraps the reminder-market entries in a list that starts empty.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 提醒广场的列表
 */
public class RemindMarketList {
    public ArrayList<RemindMarketInfo> remindMarketInfoList = new ArrayList<RemindMarketInfo>();
}
