/*
 * Holds a date string with its DataTypeInfo entries and sorts by plain string comparison of that
 * date.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/***
 * 日历数据对象封装类
 *
 */
public class CalendarInfo implements Comparable<CalendarInfo> {
	public String date;
	public ArrayList<DataTypeInfo> dataTypeInfoList;
	public CalendarInfo(){
		date = "";
		dataTypeInfoList = new ArrayList<DataTypeInfo>();
	}
	@Override
	public int compareTo(CalendarInfo other) {
		return this.date.compareTo(other.date);
	}


	
}
