/*
 * Drives the SDK from the test side. The constructor sets the bind url, and the give methods set
 * the phone's facts through Robolectric shadows before start. start runs init with this object as
 * listener. The await and read methods let a test wait for the bind, then inspect the callback,
 * broadcasts and saved rows.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.gis.sdk.GInsightManager;
import com.getui.gis.sdk.db.DbHelper;
import com.getui.gis.sdk.listener.IGInsightEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import playservices.AdIdService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host app for the tests and the start example: points the SDK at a bind server, gives
 * the phone's facts through Robolectric's shadows, starts the SDK and listens to it.
 */
public class HostApp implements IGInsightEventListener {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts down once on either callback; later callbacks leave it at zero, so awaitCallback
     * waits only for the first.
     */
    private final CountDownLatch called = new CountDownLatch(1);
    /**
     * Volatile because the task thread writes these and the test thread reads them.
     */
    public volatile String giuid;
    public volatile String error;

    public HostApp(String bindUrl) {
        // Set before start so that init's bind goes to this server; it stays in the shared
        // SdkState for later starts.
        SdkState.bindUrl = bindUrl;
    }

    public void givePhoneImei(String imei) {
        // The permission comes first; without it the IMEI read fails and gives null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    public void giveWifiMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /**
     * Installs the Play Store and registers the advertising-id service stand-in with this id.
     */
    public void givePlayServices(String advertisingId) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Any bindService for this action and package now connects to an AdIdService that answers
        // with the given id.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdIdService"), new AdIdService(advertisingId, false));
    }

    public void start(String appId, String appKey) {
        GInsightManager.getInstance().init(app, appId, appKey, this);
    }

    /**
     * Waits for the listener's call, then for the bind that made it to finish.
     */
    public void awaitCallback() throws InterruptedException {
        // Fails the test after 20 seconds without a callback instead of hanging.
        assertTrue("the listener was not called", called.await(20, TimeUnit.SECONDS));
        // The listener is called while bindUser holds this lock, so without this empty block a
        // test could read saved rows before the bind's last writes.
        synchronized (UserBinder.getInstance()) {
            // bindUser holds this lock until it returns
        }
    }

    /**
     * Lets the main looper deliver the service connection until the SDK holds an advertising id.
     */
    public void awaitAdvertisingId() throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds; on timeout it returns quietly and leaves
        // the caller's assertions to fail.
        for (int i = 0; i < 200 && TextUtils.isEmpty(SdkState.advertisingId); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Row key of table r in the SDK's database, as text, or null.
     */
    public static String savedRow(int key) {
        try (Cursor cursor = DbHelper.getInstance().getReadableDatabase()
                .rawQuery("select b from r where s = ?", new String[] {String.valueOf(key)})) {
            // The first row for the key, or null when none was saved.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The broadcast the SDK sent for this app id, or null.
     */
    public Intent broadcast(String appId) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Returns the first match, so a repeated broadcast for the same app id is not seen.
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
