/*
 * Reads app configuration: manifest meta-data values, a key file in the app's private files
 * directory, and a device id file on external storage. buildAppKey ties these together. It hashes
 * three meta-data values with the package name and XORs the result with the bytes of the private
 * file, so both the manifest entries and that file must be present. Each method logs failures and
 * returns null or an empty string instead of throwing.
 */
package com.getui.gis.sdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * app相关配置信息
 */
public class AppConfigUtils {

    /**
     * Returns the full contents of files/init.pid in the app's data directory. Returns null when
     * the file does not exist or reading fails.
     */
    private static byte[] readPidFile(Context context) {
        String file_path = "/data/data/" + context.getPackageName() + "/" + "files/" + "init.pid";
        File file_obj = new File(file_path);
        if (file_obj.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream bo = null;
            try {
                fis = new FileInputStream(file_path);
                bo = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1, so a file of any size is read
                // whole.
                while ((len = fis.read(buffer)) != -1) {
                    bo.write(buffer, 0, len);
                }
                return bo.toByteArray();
            } catch (Throwable e) {
                Logger.logError(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (bo != null) {
                        bo.close();
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        }
        return null;
    }

    /**
     * Scans the manifest meta-data keys for an exact match and returns its value as text, so an
     * integer value 5 comes back as "5". Returns "" when there is no meta-data, the key is absent
     * or the lookup throws, so callers test with TextUtils.isEmpty rather than for null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                for (String k : bundle.keySet()) {
                    if (k.equals(key)) {
                        return bundle.get(k).toString();
                    }

                }
            }
            return "";

        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    public static String buildAppKey(Context context) {
        try {
            byte[] sourceApp_secret = null;
            String appid = getMetaData(context, "PUSH_APPID");
            String appsecret = getMetaData(context, "PUSH_APPSECRET");
            String appkey = getMetaData(context, "PUSH_APPKEY");
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appsecret) &&
                    !TextUtils.isEmpty(appkey)) {
                // The hash input is a plain concatenation: appid "a", secret "b", key "c" and
                // package "p" give "abcp".
                String cryptoString = (appid + appsecret + appkey + context.getPackageName());
                String digested = HashUtil.digest(cryptoString);
                if (!TextUtils.isEmpty(digested)) {
                    sourceApp_secret = digested.getBytes();
                }
            }
            if (sourceApp_secret == null) {
                return null;
            }
            // A missing or unreadable pid file yields null here. The length check then throws into
            // the catch below, which also returns null.
            byte[] protectedApp_secret = readPidFile(context);
            // The two arrays are combined position by position, so they must be the same length.
            // Any mismatch gives null rather than a partial key.
            if (sourceApp_secret.length != protectedApp_secret.length) {
                return null;
            }
            byte[] secret = new byte[protectedApp_secret.length];
            // Each output byte is the XOR of the two inputs at the same index, e.g. 0x41 ^ 0x03 =
            // 0x42.
            for (int i = 0; i < secret.length; i++) {
                secret[i] = (byte) (sourceApp_secret[i] ^ protectedApp_secret[i]);
            }
            return new String(secret);
        } catch (Throwable e) {
            Logger.logError(e);
            return null;
        }
    }


    /**
     * Reads a device id from a fixed file on external storage. The decoded UTF-8 text must look
     * like "V1|<id>|...", and only the second field is returned. For example "V1|abc" gives "abc",
     * while "V2|abc", text with no '|', or a missing or unreadable file gives null.
     */
    public static String readDeviceIdFile() {
        String file_path = "/sdcard/libs/" + "com.getui.sdk.deviceId.db";
        File file_obj = new File(file_path);
        if (file_obj.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream bo = null;
            try {
                fis = new FileInputStream(file_path);
                bo = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                while ((len = fis.read(buffer)) != -1) {
                    bo.write(buffer, 0, len);
                }
                byte[] deviceBytes = bo.toByteArray();
                String deviceString = new String(HashUtil.decode(deviceBytes), "utf-8");
                // The bar is escaped because split takes a regular expression, in which a bare '|'
                // would match the empty string.
                String[] strArray = deviceString.split("\\|");
                if (strArray.length > 1 && "V1".equals(strArray[0])) {
                    return strArray[1];
                }
            } catch (Throwable e) {
                Logger.log(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (bo != null) {
                        bo.close();
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        }
        return null;
    }
}
