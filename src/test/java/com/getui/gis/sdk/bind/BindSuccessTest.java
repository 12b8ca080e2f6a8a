/*
 * Runs one bind against a server that knows app-1 and checks all its results: the listener's
 * giuid, the broadcast, the request the server decrypted, and the rows saved afterwards.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.getui.gis.sdk.support.HashUtil;

import bindserver.BindServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each bind test class runs in a JVM of its own (see pom.xml): the listener fires once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class BindSuccessTest {

    @Test
    public void successCallsBackBroadcastsAndSaves() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.start("app-1", "key-1");
            host.awaitCallback();

            // The expected giuid is HashUtil.hash of the app key, here key-1, which also goes out
            // as gicid below.
            assertEquals(HashUtil.hash("key-1"), host.giuid);
            assertNull(host.error);
            // The broadcast's action is com.getui.gis.action plus the app id; its extras carry a
            // fixed action name and the giuid.
            Intent broadcast = host.broadcast("app-1");
            assertEquals("com.getui.gis.action.GIUID_GENERATED", broadcast.getStringExtra("action"));
            assertEquals(host.giuid, broadcast.getStringExtra("giuid"));

            JSONObject data = server.takeRequest().getJSONObject("data");
            assertEquals("app-1", data.getString("app_id"));
            assertEquals("key-1", data.getString("gicid"));
            assertEquals("860000000000001", data.getString("imei"));
            // Play services are not installed here, so no advertising id is asked for or sent.
            assertFalse(data.has("advertising_id"));

            // Rows 2001 to 2003 are read only after awaitCallback, which waits for bindUser to
            // finish its writes.
            assertEquals(String.valueOf(SdkState.lastBindTime), HostApp.savedRow(2001));
            assertEquals("true", HostApp.savedRow(2002));
            assertEquals("false", HostApp.savedRow(2003));
        }
    }
}
