/*
 * Checks that the bind request carries every device and app fact, and how the cid and device id
 * are read from their files. The full test sets each fact through shadows, meta-data and the two
 * files, binds, and compares the decrypted request. The other two call AppConfigUtils directly.
 * Written files and folders are tracked so each test leaves the file system as it found it.
 */
package com.getui.gis.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.getui.gis.sdk.bind.HostApp;

import bindserver.BindServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Writes the fixed paths the SDK reads (init.pid, the device-id file) and removes them, with the
 * folders it made, afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private static final String PID_FILE = "/data/data/com.getui.gis.sdk/files/init.pid";
    private static final String DEVICE_ID_FILE = "/sdcard/libs/com.getui.sdk.deviceId.db";
    /**
     * 32 hex chars, the length of the MD5 hex digest the pid bytes are XORed with.
     */
    private static final String CID = "0123456789abcdef0123456789abcdef";

    /**
     * Stack of what write made, newest on top, so popping deletes files before their folders.
     */
    private final Deque<File> written = new ArrayDeque<>();

    @After
    public void removeWrittenFiles() {
        while (!written.isEmpty()) {
            // Deleting a non-empty folder fails, so removal runs in reverse order of creation to
            // empty each folder first.
            written.pop().delete();
        }
    }

    @Test
    public void requestCarriesTheDeviceAndAppFacts() throws Exception {
        try (BindServer server = new BindServer("app-1")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.giveWifiMac("aa:bb:cc:dd:ee:ff");
            shadowOf(host.app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
            Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
            PackageInfo info = giveMetaData();
            // The package info is changed in place, so these values are what the SDK's package
            // manager calls return.
            info.versionCode = 7;
            info.versionName = "7.0";
            info.signatures = new Signature[] {new Signature("abcdef0123")};
            write(PID_FILE, pidBytesFor(CID));
            // The device-id file holds the Base64 of a V1 line; the device id is its second
            // |-separated field, as the last check shows.
            write(DEVICE_ID_FILE, Base64.encode("V1|device-1|x".getBytes(), Base64.DEFAULT));

            host.start("app-1", "key-1");
            host.awaitCallback();

            JSONObject data = server.takeRequest().getJSONObject("data");
            assertEquals("860000000000001", data.getString("imei"));
            assertEquals("460001234567890", data.getString("imsi"));
            assertEquals("android-id-1", data.getString("android_id"));
            assertEquals("aa:bb:cc:dd:ee:ff", data.getString("mac"));
            assertEquals(android.os.Build.BRAND, data.getString("phone_brand"));
            assertEquals(android.os.Build.MODEL, data.getString("phone_model"));
            assertEquals(android.os.Build.VERSION.RELEASE, data.getString("system_version"));
            assertEquals(7, data.getInt("version_code"));
            assertEquals("7.0", data.getString("version_name"));
            assertEquals("channel-1", data.getString("channel"));
            assertEquals("com.getui.gis.sdk", data.getString("pkg"));
            assertEquals("GI-3.1.9.0", data.getString("giVersion"));
            assertEquals(HashUtil.digest(new Signature("abcdef0123").toCharsString()), data.getString("sign"));
            assertEquals(CID, data.getString("cid"));
            assertEquals("device-1", data.getString("device_id"));
        }
    }

    @Test
    public void cidNeedsAPidFileAsLongAsTheDigest() throws Exception {
        giveMetaData();
        // No pid file exists yet, so no cid can be built.
        assertNull(AppConfigUtils.buildAppKey(RuntimeEnvironment.getApplication()));
        // 31 bytes, one short of the 32-char digest, still gives null.
        write(PID_FILE, new byte[31]);
        assertNull(AppConfigUtils.buildAppKey(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void deviceIdIsReadFromV1FilesOnly() throws Exception {
        // Same layout as the V1 file in the full test; only the version prefix differs, and that
        // alone gives null.
        write(DEVICE_ID_FILE, Base64.encode("V2|device-2|x".getBytes(), Base64.DEFAULT));
        assertNull(AppConfigUtils.readDeviceIdFile());
    }

    private PackageInfo giveMetaData() {
        // The host's own package, so the SDK finds this meta-data when it reads its manifest.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.getui.gis.sdk");
        Bundle meta = new Bundle();
        meta.putString("PUSH_APPID", "push-id");
        meta.putString("PUSH_APPSECRET", "push-secret");
        meta.putString("PUSH_APPKEY", "push-key");
        // GI_CHANNEL feeds the channel field; the three PUSH entries feed the digest used for the
        // cid.
        meta.putString("GI_CHANNEL", "channel-1");
        info.applicationInfo.metaData = meta;
        return info;
    }

    /**
     * The init.pid bytes that the SDK XORs with its digest of the meta-data into this cid.
     */
    private static byte[] pidBytesFor(String cid) {
        // The digest input is id, secret, key and package name concatenated; getBytes gives its 32
        // hex chars as bytes.
        byte[] digest = HashUtil.digest("push-id" + "push-secret" + "push-key" + "com.getui.gis.sdk").getBytes();
        byte[] pid = new byte[digest.length];
        for (int i = 0; i < pid.length; i++) {
            // XOR undoes itself: XORing pid[i] with digest[i] again gives cid.charAt(i) back, e.g.
            // 0x61 ^ 0x30 = 0x51 and 0x51 ^ 0x61 = 0x30.
            pid[i] = (byte) (digest[i] ^ cid.charAt(i));
        }
        return pid;
    }

    private void write(String path, byte[] bytes) throws Exception {
        File file = new File(path);
        List<File> missing = new ArrayList<>();
        // Walks up to the first folder that exists, inserting each missing one at the front so
        // they are made top-down.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            missing.add(0, dir);
        }
        for (File dir : missing) {
            dir.mkdir();
            // Pushed after mkdir, and the file is pushed last, so removal runs file first, then
            // folders bottom-up.
            written.push(dir);
        }
        Files.write(file.toPath(), bytes);
        written.push(file);
    }
}
