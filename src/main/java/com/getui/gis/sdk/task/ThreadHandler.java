/*
 * Runs a single background HandlerThread whose Handler receives posted runnables and messages. A
 * message with what 1 that carries a Runnable is handed on to the TaskScheduler pool, so it runs
 * there rather than on the handler thread. Any other message is ignored. Posted runnables run on
 * the handler thread itself, one at a time and in order.
 */
package com.getui.gis.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.getui.gis.sdk.BuildConfig;
import com.getui.gis.sdk.support.Logger;

/**
 * 线程通知机制
 */
public class ThreadHandler {

    private static volatile ThreadHandler instance;

    private Handler handler;

    private ThreadHandler() {
        // The thread is named after the build's version name.
        HandlerThread thread = new HandlerThread(BuildConfig.VERSION_NAME) {
            @Override
            public void run() {
                Logger.log("GinHandlerThread" + " thread id:" + Thread.currentThread().getId());
                super.run();
            }
        };
        thread.start();

        // getLooper blocks until the thread has prepared its looper, so the handler is bound to
        // the background thread and not to the caller's thread.
        handler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Logger.log("thread id:" + Thread.currentThread().getId());
                if (msg.what == 1) {
                    if (msg.obj instanceof Runnable) {
                        Logger.log("处理主包绑定任务");
                        TaskScheduler.getInstance().execute((Runnable) msg.obj);
                    }
                }
            }
        };
    }


    /**
     * Uses double-checked locking. The volatile field makes the fully built instance visible to
     * other threads.
     */
    public static ThreadHandler getInstance() {
        if (instance == null) {
            synchronized (ThreadHandler.class) {
                if (instance == null) {
                    instance = new ThreadHandler();
                }
            }
        }
        return instance;

    }


    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        try {
            if (handler != null) {
                handler.postDelayed(runnable, delayMillis);
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }
    }

    /**
     * Messages are queued in order and handled one at a time on the background thread.
     */
    public void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * A null obj sends an empty message, which handleMessage ignores because it acts only on
     * Runnable payloads.
     */
    public void sendMessageDelayed(long delayMillis, int what, Object obj) {
        if (obj == null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        } else {
            handler.sendMessageDelayed(Message.obtain(handler, what, obj), delayMillis);
        }
    }
}
