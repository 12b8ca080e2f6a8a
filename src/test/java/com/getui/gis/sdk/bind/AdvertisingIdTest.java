/*
 * Checks that an id from the advertising-id service is kept in SdkState, saved in row 2005, and
 * sent with the bind after a restart.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the Play Store installed. Without it (BindSuccessTest) no id is asked for or sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {

    @Test
    public void idIsSavedAndSentInTheNextBind() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.givePlayServices("ad-id-42");
            host.start("app-1", "key-1");
            // Bound services connect through the main looper, so the id only arrives while this
            // pumps it.
            host.awaitAdvertisingId();

            assertEquals("ad-id-42", SdkState.advertisingId);
            assertEquals("ad-id-42", HostApp.savedRow(2005));

            host.awaitCallback();
            // A second start binds again, now with the saved id in hand.
            host.start("app-1", "key-1");
            server.takeRequest(); // the first bind, sent while the id was being asked for
            assertEquals("ad-id-42", server.takeRequest().getJSONObject("data").getString("advertising_id"));
        }
    }
}
