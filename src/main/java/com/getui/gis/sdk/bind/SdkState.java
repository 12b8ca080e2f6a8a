/*
 * Holds process-wide static state shared by the binding code: credentials, context, the last bind
 * outcome and cached device identifiers.
 */
package com.getui.gis.sdk.bind;

import android.content.Context;

import com.getui.gis.sdk.BuildConfig;

public class SdkState {
    public static boolean debugEnabled = BuildConfig.DEBUG;

    public static String appId;
    public static String appKey;
    public static Context context;

    public static long lastBindTime = 0L;
    public static boolean bindSuccess = false;
    public static boolean imeiMissing = false;
    public static String mac;
    public static String advertisingId;

    static String bindUrl = String.format("https://%s/bd", BuildConfig.URL_HTTP_SERVER);
}
