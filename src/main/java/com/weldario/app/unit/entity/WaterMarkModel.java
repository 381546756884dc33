package com.weldario.app.unit.entity;

import com.weldario.app.unit.R;

/**
 * One watermark style: its tag ("1" or "2") and preview icon.
 */
public class WaterMarkModel {
    public String tag;
    public int icon;

    public static final String WATER_MARK_ITEM_JSON = "{'data':[{'tag':'1','icon':" + R.mipmap.water_mark_style_one + "},{'tag':'2','icon':" + R.mipmap.water_mark_style_two + "}]}";
}
