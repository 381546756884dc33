package com.jalmelio.orex.task.base;

import android.content.Context;

import com.jalmelio.orex.open.GoldNative;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the orex SDK's ad-request task: a load answers its callback with no items. */
public abstract class Task {

    public interface Callback {
        void taskCallback(Task task);
    }

    protected final Context context;
    private final Callback callback;

    protected Task(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void load(String es) {
        if (callback != null) {
            callback.taskCallback(this);
        }
    }

    public void complete() {
    }

    public List<Object> getData() {
        return new ArrayList<Object>();
    }

    public List<GoldNative> getGoldList() {
        return new ArrayList<GoldNative>();
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
