/*
 * Points the SDK at a server that has already closed, so the request fails in transport. The
 * listener gets the network-error message and row 2002 stays unwritten.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindNoServerTest {

    @Test
    public void noServerReportsANetworkError() throws Exception {
        String url;
        // Closing right away leaves a url with no one listening.
        try (BindServer server = new BindServer("app-1")) {
            url = server.url();
        }
        HostApp host = new HostApp(url);
        host.givePhoneImei("860000000000001");
        host.start("app-1", "key-1");
        host.awaitCallback();

        assertEquals("网络请求异常", host.error);
        assertNull(HostApp.savedRow(2002));
    }
}
