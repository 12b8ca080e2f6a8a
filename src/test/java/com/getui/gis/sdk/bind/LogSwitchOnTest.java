/*
 * Starts the SDK in the host app, whose assets carry the log config. Checks that init turned
 * debugEnabled on and that the SDK wrote at least one log line under its tag.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host app's asset src/test/assets/gtc.config.properties sets all_file_log=true.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSwitchOnTest {

    @Test
    public void assetTurnsTheLogsOn() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.start("app-1", "key-1");
            host.awaitCallback();

            assertTrue(SdkState.debugEnabled);
            // ShadowLog records Log calls, so a non-empty list means Logger's switch check passed.
            assertFalse(ShadowLog.getLogsForTag("GInsight").isEmpty());
        }
    }
}
