package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.getui.gis.sdk.GInsightManager;
import com.getui.gis.sdk.listener.IGInsightEventListener;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host app for the tests and the start example: points the SDK at a bind server, gives
 * the phone's facts through Robolectric's shadows, starts the SDK and listens to it.
 */
public class HostApp implements IGInsightEventListener {

    public final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch called = new CountDownLatch(1);
    public volatile String giuid;
    public volatile String error;

    public HostApp(String bindUrl) {
        SdkState.bindUrl = bindUrl;
    }

    public void givePhoneImei(String imei) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    public void start(String appId, String appKey) {
        GInsightManager.getInstance().init(app, appId, appKey, this);
    }

    /**
     * Waits for the listener's call, then for the bind that made it to finish.
     */
    public void awaitCallback() throws InterruptedException {
        assertTrue("the listener was not called", called.await(20, TimeUnit.SECONDS));
        synchronized (UserBinder.getInstance()) {
            // bindUser holds this lock until it returns
        }
    }

    /**
     * The broadcast the SDK sent for this app id, or null.
     */
    public Intent broadcast(String appId) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (("com.getui.gis.action." + appId).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Override
    public void onSuccess(String giuid) {
        this.giuid = giuid;
        called.countDown();
    }

    @Override
    public void onError(String message) {
        this.error = message;
        called.countDown();
    }
}
