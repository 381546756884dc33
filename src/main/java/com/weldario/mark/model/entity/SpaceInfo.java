/*
 * Holds the space total and its award records, with amounts kept as strings. Gson fills it from
 * the server's data object by matching key names.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 云空间：总量(M)与获得记录，Gson解析
 */
public class SpaceInfo {
    public String sum = "0";
    public ArrayList<spaceItem> items = new ArrayList<spaceItem>();

    public static class spaceItem {
        public String createdate = "";
        public String num = "0";
    }
}
