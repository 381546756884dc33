/*
 * Holds one album's time label, photo and data lists and time range, and serializes itself to JSON
 * with Gson. Its comparator orders albums by their time string, largest string first.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;

public class AlbumInfo {
	public String time;
	public ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
	public ArrayList<DataInfo> pictures = new ArrayList<DataInfo>();
	public long begintime = 0;
	public long lasttime = 0;
	
	public String buildJSONString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static class SortClass implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
				AlbumInfo albumInfo1 = (AlbumInfo)lhs;
				AlbumInfo albumInfo2 = (AlbumInfo)rhs;
				String timestamp1=albumInfo1.time;
				String timestamp2=albumInfo2.time;
				// The arguments are swapped, so sorting is descending by plain string order; a
				// null time throws NullPointerException.
				return timestamp2.compareTo(timestamp1);
	    }
	}
}
