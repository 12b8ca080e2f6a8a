/*
 * Starts the SDK with a context whose assets are the system's, so the app's log config asset is
 * not found. The bind still succeeds, debugEnabled stays false, and nothing is logged under the
 * SDK's tag.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.getui.gis.sdk.GInsightManager;
import com.getui.gis.sdk.support.HashUtil;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogSwitchOffTest {

    @Test
    public void noAssetLeavesTheLogsOff() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            // An app without gtc.config.properties among its assets.
            ContextWrapper appWithoutAsset = new ContextWrapper(host.app) {
                @Override
                public AssetManager getAssets() {
                    return Resources.getSystem().getAssets();
                }
            };
            // Called directly rather than through host.start so that init gets the wrapper; host
            // is still the listener.
            GInsightManager.getInstance().init(appWithoutAsset, "app-1", "key-1", host);
            host.awaitCallback();

            assertEquals(HashUtil.hash("key-1"), host.giuid);
            assertFalse(SdkState.debugEnabled);
            assertTrue(ShadowLog.getLogsForTag("GInsight").isEmpty());
        }
    }
}
