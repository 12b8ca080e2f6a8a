/*
 * Starts with an app id the server was not built for, so the server answers with an error other
 * than the IMEI one. The listener gets the server's own message, no broadcast goes out, and
 * neither bindSuccess nor imeiMissing is set.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindErrorCodeTest {

    @Test
    public void otherErrorCodeReportsTheServersMessage() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.start("app-2", "key-2");
            host.awaitCallback();

            assertEquals("unknown app_id: app-2", host.error);
            assertNull(host.broadcast("app-2"));
            assertFalse(SdkState.bindSuccess);
            assertFalse(SdkState.imeiMissing);
        }
    }
}
