/*
 * execute wraps each Runnable in a new AsyncTask whose background step only runs it, and submits
 * that task to the shared pool with executeOnExecutor. Tasks therefore run in parallel rather than
 * one at a time, and they report no result or progress.
 */
package com.weldario.mark.common.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在共享的固定线程池（50个线程）上通过AsyncTask执行后台任务。
 */
public class AsyncTaskUtils {

    private static ExecutorService exec = Executors.newFixedThreadPool(50);

    public static void execute(final Runnable runnable){
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected String doInBackground(Object... nothing) {
                runnable.run();
                return "";
            }
        }.executeOnExecutor(exec,0);
    }
}
