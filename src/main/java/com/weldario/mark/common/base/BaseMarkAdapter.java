/*
 * Base list adapter that keeps the context, a Handler for subclasses and a LayoutInflater built
 * once for row views. getItem returns null and getItemId returns the position, so subclasses
 * supply getCount and getView and override getItem when rows carry data.
 */
package com.weldario.mark.common.base;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：保存 context、handler 与 LayoutInflater
 */
public abstract class BaseMarkAdapter extends BaseAdapter {
    protected Context context;
    protected Handler handler;
    protected LayoutInflater mInflater;

    public BaseMarkAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
