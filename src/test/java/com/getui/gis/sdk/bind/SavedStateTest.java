/*
 * Binds once with an IMEI, a MAC and an advertising id, then acts out a new process by resetting
 * SdkState and starting again. Checks that init restores the bind time, bind flags, MAC and
 * advertising id from the database.
 */
package com.getui.gis.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.getui.gis.sdk.db.DbHelper;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void nextStartRestoresTheSavedState() throws Exception {
        HostApp host;
        try (BindServer server = new BindServer("app-1")) {
            host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.giveWifiMac("aa:bb:cc:dd:ee:ff");
            host.givePlayServices("ad-id-7");
            host.start("app-1", "key-1");
            host.awaitAdvertisingId();
            host.awaitCallback();
        }
        long bindTime = SdkState.lastBindTime;
        // A zero time would equal the reset value below and prove nothing.
        assertNotEquals(0L, bindTime);
        try (Cursor cursor = DbHelper.getInstance().getReadableDatabase()
                .rawQuery("select b from r where s = ?", new String[] {"2004"})) {
            assertTrue(cursor.moveToFirst());
            // Row 2004 holds the MAC, but not as its plain bytes.
            assertFalse(Arrays.equals("aa:bb:cc:dd:ee:ff".getBytes(), cursor.getBlob(0)));
        }

        // A new process: the state is back to its defaults (imeiMissing set the other way, so that
        // its restore shows), the app's data stays. The server is gone and the Wi-Fi MAC has
        // changed, so this start's bind can't set what is checked.
        SdkState.lastBindTime = 0L;
        SdkState.bindSuccess = false;
        SdkState.imeiMissing = true;
        SdkState.mac = null;
        SdkState.advertisingId = null;
        host.giveWifiMac("00:00:00:00:00:01");
        // There is no await: the checks below hold as soon as init returns, before any bind could
        // run.
        host.start("app-1", "key-1");

        assertEquals(bindTime, SdkState.lastBindTime);
        assertTrue(SdkState.bindSuccess);
        assertFalse(SdkState.imeiMissing);
        // The restored MAC is the saved one, not the changed Wi-Fi MAC, so it came from the
        // database.
        assertEquals("aa:bb:cc:dd:ee:ff", SdkState.mac);
        assertEquals("ad-id-7", SdkState.advertisingId);
    }
}
