/*
 * Holds a data list and one DeskInfo in static fields, so every caller shares one copy.
 */
package com.weldario.app.unit.compoment;

import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DeskInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Storage implements Serializable {
	public static ArrayList<BaseDataInfo> list;
	public static DeskInfo widgetInfo;
}
