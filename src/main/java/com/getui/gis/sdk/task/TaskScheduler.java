/*
 * A lazily created singleton wraps one ScheduledThreadPoolExecutor that runs both one-off tasks
 * and fixed-rate repeating tasks. Both methods log failures and report them through the return
 * value rather than by throwing.
 */
package com.getui.gis.sdk.task;

import com.getui.gis.sdk.support.Logger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程任务
 */
public class TaskScheduler {

    private static TaskScheduler instance = null;

    private ScheduledThreadPoolExecutor executor;

    private TaskScheduler() {
        executor = new ScheduledThreadPoolExecutor(0);
    }


    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * Returns true once the task is handed to the executor. Returns false when the executor
     * throws, for example a RejectedExecutionException.
     */
    public boolean execute(Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return false;
    }


    /**
     * Delay and period are in milliseconds. A period of 0 or less makes scheduleAtFixedRate throw,
     * which shows up as the null return. If one run throws, later runs are suppressed.
     */
    public ScheduledFuture scheduleRepeating(Runnable runnable, long initialDelay, long period) {
        try {
            return executor.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return null;
    }
}
