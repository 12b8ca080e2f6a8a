/*
 * Starts the SDK for a host app. init fills the shared SdkState with the context, app id and key,
 * then applies the log switch. It restores saved state, sets the listener and asks for the
 * advertising id, all on the calling thread. It then posts the user bind to the task thread, which
 * reports to the listener later.
 */
package com.getui.gis.sdk;

import android.content.Context;

import com.getui.gis.sdk.bind.ConfigLoader;
import com.getui.gis.sdk.bind.SdkState;
import com.getui.gis.sdk.bind.UserBinder;
import com.getui.gis.sdk.db.ConfigTable;
import com.getui.gis.sdk.listener.IGInsightEventListener;
import com.getui.gis.sdk.task.ThreadHandler;

/**
 * SDK入口, 由接入的应用调用
 */
public class GInsightManager {

    private static GInsightManager instance;

    private GInsightManager() {
    }

    public static GInsightManager getInstance() {
        if (instance == null) {
            synchronized (GInsightManager.class) {
                if (instance == null) {
                    instance = new GInsightManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化: 记录上下文与应用标识, 应用日志开关, 恢复保存的状态, 获取广告id, 然后在任务线程上绑定用户
     */
    public void init(Context context, String appId, String appKey, IGInsightEventListener listener) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the life of the process.
        SdkState.context = context.getApplicationContext();
        SdkState.appId = appId;
        SdkState.appKey = appKey;
        ConfigLoader.getInstance(context).applyLogSwitch();
        ConfigTable.getInstance().loadConfig();
        UserBinder.getInstance().setListener(listener);
        UserBinder.getInstance().fetchAdvertisingId();
        ThreadHandler.getInstance().sendMessage(1, new Runnable() {
            @Override
            public void run() {
                UserBinder.getInstance().bindUser(SdkState.context);
            }
        });
    }
}
