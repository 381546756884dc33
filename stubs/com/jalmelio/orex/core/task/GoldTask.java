package com.jalmelio.orex.core.task;

import android.content.Context;

import com.jalmelio.orex.task.base.Task;

/** Stand-in for the orex SDK's feed/ad task (GoldFactory's): no ad server, so it loads no items. */
public class GoldTask extends Task {

    public GoldTask(Context context, Callback callback) {
        super(context, callback);
    }
}
