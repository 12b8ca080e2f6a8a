/*
 * Binds this device and app to a server account. bindUser gathers app and device identifiers into
 * a BindUserRequest, posts it as JSON to SdkState.bindUrl, and records the outcome in SdkState and
 * ConfigTable. Results reach the caller through the optional listener, gated by
 * ConfigTable.claimFirst(). A success also sends a package-scoped broadcast carrying the hashed
 * app key. fetchAdvertisingId caches the advertising ID in SdkState asynchronously, so later binds
 * can include it. Both methods read SdkState.appId, appKey and context, which should be set first.
 */
package com.getui.gis.sdk.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.getui.gis.sdk.BuildConfig;
import com.getui.gis.sdk.db.ConfigTable;
import com.getui.gis.sdk.listener.IGInsightEventListener;
import com.getui.gis.sdk.support.AdIdFetcher;
import com.getui.gis.sdk.support.AppConfigUtils;
import com.getui.gis.sdk.support.BindUserRequest;
import com.getui.gis.sdk.support.DeviceInfo;
import com.getui.gis.sdk.support.HashUtil;
import com.getui.gis.sdk.support.HttpClient;
import com.getui.gis.sdk.support.Logger;
import com.getui.gis.sdk.support.NetworkUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserBinder {

    /**
     * Gets the bind outcome only when ConfigTable.claimFirst() returns true on that path; anything
     * it throws is caught and printed.
     */
    private IGInsightEventListener listener;

    public IGInsightEventListener getListener() {
        return listener;
    }

    public void setListener(IGInsightEventListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized on the singleton, so concurrent callers bind one at a time. Every Throwable,
     * including JSON errors such as a missing "data" key, is caught and logged here. When that
     * happens, SdkState may be left partly updated.
     */
    public synchronized void bindUser(Context context) {
        try {
            Logger.debug("thread id:" + Thread.currentThread().getId());
            // giUid is the hash of appKey, the same value later handed to the listener and
            // broadcast. gtcVersion comes from reflection and is null when that class can't be
            // read.
            BindUserRequest.Builder requestBuilder = new BindUserRequest.Builder()
                    .setAppId(SdkState.appId )
                    .setImei( DeviceInfo.getImei(context) )
                    .setImsi( DeviceInfo.getImsi(context) )
                    .setPhoneModel( Build.MODEL )
                    .setPackageName( context.getPackageName() )
                    .setSign( DeviceInfo.getSign(context) )
                    .setGicId( SdkState.appKey )
                    .setGiUid( HashUtil.hash(SdkState.appKey) )
                    .setSystemVersion( Build.VERSION.RELEASE )
                    // versionCode
                    .setVersionCode( DeviceInfo.getVersionCode( context ) )
                    .setPlatform( 0 )
                    .setAndroidId( DeviceInfo.getAndroidId( context ) )
                    .setGiVersion( BuildConfig.VERSION_NAME )
                    .setGtcVersion( readVersionName( "com.getui.gtc.BuildConfig" ) )
                    .setChannel( DeviceInfo.getChannel( context ) )
                    .setVersionName( DeviceInfo.getVersionName( context ) );
            requestBuilder.setPhoneBrand( DeviceInfo.getPhoneBrand() );

            // The advertising ID is sent only after fetchAdvertisingId's callback has cached it,
            // so earlier binds go without it.
            if (!TextUtils.isEmpty(SdkState.advertisingId)) {
                requestBuilder.setAdvertisingId(SdkState.advertisingId);
            }

            // Each optional identifier gets its own try, so a failure drops just that field
            // instead of the whole request.
            try {
                requestBuilder.setCid( AppConfigUtils.buildAppKey(context));
            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                requestBuilder.setDeviceId( AppConfigUtils.readDeviceIdFile());
            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                // The MAC lookup runs only when no mac is cached, and the value is persisted
                // only while the network is available.
                if(TextUtils.isEmpty(SdkState.mac)) {
                    SdkState.mac = DeviceInfo.getMac(context);
                }
                if(!TextUtils.isEmpty(SdkState.mac)) {
                    requestBuilder.setMac(SdkState.mac);
                    if(NetworkUtils.isNetworkAvailable(context)) {
                        ConfigTable.getInstance().saveMac();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }

            BindUserRequest bindRequest = requestBuilder.build();

            // toJsonObject is called twice, once for the log and once for the body; both use the
            // same built request.
            Logger.debug("【http request】 " + SdkState.bindUrl + "\n" + bindRequest.toJsonObject().toString());
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("api_version", "2");
            // The body is the JSON text in the platform default charset. A null response is
            // treated as a network failure further down.
            byte[] response = HttpClient.post(SdkState.bindUrl, bindRequest.toJsonObject().toString().getBytes(), headers, true);
            if (response != null) {
                String resp = new String(response);
                Logger.debug("【http response】 " + resp);
                // Only an "error_info" key marks failure. For example, {"data":{"result":false}}
                // takes the first branch but records nothing and fires no callback.
                JSONObject respJson = new JSONObject(resp);
                // Recomputed from appKey rather than read from the response.
                String giuid = HashUtil.hash(SdkState.appKey);
                if (!respJson.has("error_info")) {
                    JSONObject data = respJson.getJSONObject("data");
                    if (data.getBoolean("result")) {
                        Logger.debug("bind user success!");
                        // If the hash is empty, neither the listener nor the broadcast fires, but
                        // the success state below is still recorded.
                        if (!TextUtils.isEmpty(giuid)) {
                            // 回调giuid
                            if (listener != null && ConfigTable.getInstance().claimFirst()) {
                                try {
                                    listener.onSuccess(giuid);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // 发送广播
                            sendGiuidBroadcast(context, giuid);
                        }
                        // Success clears imeiMissing and stamps lastBindTime with the current
                        // wall-clock milliseconds, before the three argument-less ConfigTable
                        // saves run.
                        SdkState.bindSuccess = true;
                        SdkState.imeiMissing = false;
                        SdkState.lastBindTime = System.currentTimeMillis();
                        ConfigTable.getInstance().saveBindTimestamp();
                        ConfigTable.getInstance().saveBindResult();
                        ConfigTable.getInstance().saveImeiBindResult();
                    }
                } else {
                    // 注册失败
                    SdkState.bindSuccess = false;
                    ConfigTable.getInstance().saveBindResult();
                    JSONObject errorObj = respJson.getJSONObject("error_info");
                    // getString throws if error_msg or error_code is absent. The outer catch then
                    // skips the remaining steps, after bindSuccess has already been saved as
                    // false.
                    String errorMsg = errorObj.getString("error_msg");
                    String errorCode = errorObj.getString("error_code");
                    // 获取不到IMEI
                    if ("250".equals(errorCode)) {
                        // Code 250 swaps the server's message for a fixed one. Unlike other
                        // errors, it also stamps lastBindTime and saves the bind timestamp.
                        errorMsg = "获取不到IMEI, 无法查询画像";
                        SdkState.imeiMissing = true;
                        ConfigTable.getInstance().saveImeiBindResult();
                        SdkState.lastBindTime = System.currentTimeMillis();
                        ConfigTable.getInstance().saveBindTimestamp();
                    } else {
                        SdkState.imeiMissing = false;
                        ConfigTable.getInstance().saveImeiBindResult();
                    }
                    // The same claimFirst() gate guards the success, server-error and
                    // network-failure callbacks.
                    if (listener != null && ConfigTable.getInstance().claimFirst()) {
                        try {
                            listener.onError(errorMsg);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Written to the platform log whatever the debug switch says.
                    Log.e("GInsight", errorMsg);
                }

            } else {
                // 请求失败
                if (listener != null && ConfigTable.getInstance().claimFirst()) {
                    // Reached on a null response; SdkState and ConfigTable stay untouched, so the
                    // previous bind result still stands.
                    try {
                        listener.onError("网络请求异常");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error( e );
        }

    }

    private void sendGiuidBroadcast(Context context, String giuid) {
        if (TextUtils.isEmpty(giuid)) return;
        try {
            // The action is built per app ID; for example, appId "abc" gives
            // "com.getui.gis.action.abc". setPackage uses SdkState.context rather than the
            // argument, limiting delivery to that package. The event name travels in the "action"
            // extra.
            Intent broadcastIntent = new Intent("com.getui.gis.action." + SdkState.appId);
            broadcastIntent.setPackage(SdkState.context.getPackageName());
            broadcastIntent.putExtra("action", "com.getui.gis.action.GIUID_GENERATED");
            broadcastIntent.putExtra("giuid", giuid);
            Logger.debug("sendBroadcast giuid = " + giuid);
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Lazily creates the single instance, with double-checked locking on the class.
     */
    public static UserBinder getInstance() {
        if (instance == null) {
            synchronized (UserBinder.class) {
                if (instance == null) {
                    instance = new UserBinder();
                }
            }
        }
        return instance;
    }

    private static UserBinder instance;

    private UserBinder() {
    }

    /**
     * Does nothing once an ID is cached. Otherwise it starts an asynchronous lookup with
     * SdkState.context, whose callback may run after a bind has already gone out without the ID.
     */
    public void fetchAdvertisingId() {
        if (TextUtils.isEmpty(SdkState.advertisingId)) {
            try {
                AdIdFetcher.bindAdIdServiceAsync(SdkState.context, new AdIdFetcher.AdIdCallback() {
                    @Override
                    public void onAdIdReceived( AdIdFetcher.AdIdResult result ) {
                        try {
                            String id = result.getAdvertisingId();
                            Logger.debug("get advertsing id:" + id);
                            // Null or empty results are ignored, leaving the field empty so a
                            // later call tries again.
                            if (!TextUtils.isEmpty(id)) {
                                SdkState.advertisingId = id;
                                ConfigTable.getInstance().saveAdvertisingId();
                            }
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onAdIdFailed() {
                        Logger.debug("get advertising id failed.");
                    }
                });
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Reads a static VERSION_NAME from a class that may be absent; any failure, such as a missing
     * class or field, yields null. For a static field, get ignores its argument.
     */
    private String readVersionName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField("VERSION_NAME");
            field.setAccessible(true);
            return (String) field.get(clazz);
        } catch (Throwable e) {
            return null;
        }
    }
}
