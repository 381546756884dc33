/*
 * Lazily created singleton around a pool of three threads fed by an unbounded queue, so tasks
 * beyond the third wait instead of being rejected; null tasks are ignored.
 */
package com.weldario.mark.common.component;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务线程池：未开始的任务可取消
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) executor.execute(runnable);
    }

    public void cancel(Runnable runnable) {
        // remove only takes a task still waiting in the queue; a task already running keeps going,
        // and then the call has no effect.
        if (runnable != null) executor.remove(runnable);
    }
}
