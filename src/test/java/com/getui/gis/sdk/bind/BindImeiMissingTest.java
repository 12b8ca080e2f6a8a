/*
 * Without givePhoneImei the phone permission is never granted and no IMEI is sent, so the server
 * answers with error code 250. The listener gets the IMEI-missing message and no giuid,
 * imeiMissing is set, and rows 2003 and 2002 save true and false.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindImeiMissingTest {

    @Test
    public void errorCode250ReportsTheImeiAndSavesIt() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.start("app-1", "key-1");
            host.awaitCallback();

            assertEquals("获取不到IMEI, 无法查询画像", host.error);
            assertNull(host.giuid);
            assertTrue(SdkState.imeiMissing);
            assertEquals("true", HostApp.savedRow(2003));
            assertEquals("false", HostApp.savedRow(2002));
        }
    }
}
