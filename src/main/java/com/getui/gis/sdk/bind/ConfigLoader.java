/*
 * Reads an optional boolean switch, all_file_log, from the gtc.config.properties asset once,
 * through a lazily created process-wide instance. applyLogSwitch then copies it into
 * SdkState.debugEnabled. Any failure while opening, loading or parsing is logged and leaves the
 * flag at BuildConfig.DEBUG.
 */
package com.getui.gis.sdk.bind;

import android.content.Context;

import com.getui.gis.sdk.BuildConfig;
import com.getui.gis.sdk.support.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件加载器
 */
public class ConfigLoader {

    private static volatile ConfigLoader instance;

    /**
     * Defaults to BuildConfig.DEBUG, which is false here, so a missing or unreadable asset keeps
     * full logging off.
     */
    private boolean allFileLog = BuildConfig.DEBUG;


    private ConfigLoader(Context context) {
        InputStream in = null;
        Properties properties = null;
        try {
            in = context.getAssets().open("gtc.config.properties");
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (in == null) {
            return;
        }
        try {
            Properties loaded = new Properties();
            loaded.load(in);
            properties = loaded;
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            try {
                in.close();
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
        // properties stays null when load threw, so parsing is skipped.
        if (properties == null) {
            return;
        }
        try {
            // parseBoolean gives true only for "true" in any letter case; any other value or a
            // missing key gives false.
            this.allFileLog = Boolean.parseBoolean(properties.getProperty("all_file_log", "false"));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static ConfigLoader getInstance(Context context) {
        // Only the first call's context is used; later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 全量打开log开关 取自配置文件开关
     */
    public void applyLogSwitch() {
        SdkState.debugEnabled = this.allFileLog;
    }

}
