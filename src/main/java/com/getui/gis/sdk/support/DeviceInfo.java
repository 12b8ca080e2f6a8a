/*
 * Reads device and app facts for the bind request. Each getter asks one system service or the
 * package manager on its own. On any Throwable it logs through Logger, which prints only when the
 * log switch is on, and returns its fallback, so a missing permission or service never stops the
 * bind.
 */
package com.getui.gis.sdk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息; 每项获取失败时返回null (versionCode 返回0)
 */
public class DeviceInfo {

    /**
     * Without the phone permission Android throws SecurityException, which the catch turns into
     * null.
     */
    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Only the first signing certificate counts; its char string is MD5-hashed to 32 lowercase hex
     * chars, as DeviceFactsTest checks.
     */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return HashUtil.digest(info.signatures[0].toCharsString());
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Falls back to 0 rather than null, since versionCode is an int.
     */
    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Throwable e) {
            Logger.logError(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Reads the GI_CHANNEL entry of the app's manifest meta-data; DeviceFactsTest sets it to
     * channel-1.
     */
    public static String getChannel(Context context) {
        return AppConfigUtils.getMetaData(context, "GI_CHANNEL");
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getMac(Context context) {
        try {
            // Fetched through the application context; a null manager or connection info ends in
            // the catch and gives null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Flag 0 asks for no extra package fields; version code and name are filled regardless.
     */
    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
