/*
 * Writes SDK logs under the tag GInsight, which the log tests look for. Every method reads
 * SdkState.debugEnabled at call time, so output follows the switch as soon as init applies it.
 */
package com.getui.gis.sdk.support;

import android.util.Log;

import com.getui.gis.sdk.bind.SdkState;

/**
 * 日志输出, 仅在日志开关打开时 (SdkState.debugEnabled) 输出
 */
public class Logger {

    private static final String TAG = "GInsight";

    public static void debug(String message) {
        if (SdkState.debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void error(Throwable throwable) {
        if (SdkState.debugEnabled) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void log(Object message) {
        if (SdkState.debugEnabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * Logs only String.valueOf of the argument, so a Throwable passed here loses its stack trace,
     * unlike error.
     */
    public static void logError(Object message) {
        if (SdkState.debugEnabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
