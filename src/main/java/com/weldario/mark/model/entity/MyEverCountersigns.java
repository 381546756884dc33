/*
 * Both levels start non-null, so reading data.items finds a list even when the response omits
 * those keys.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户创建过的全部接头暗号(服务器应答的data.items)，Gson解析
 */
public class MyEverCountersigns {
    public Data data = new Data();

    public static class Data {
        public List<Countersign> items = new ArrayList<Countersign>();
    }
}
