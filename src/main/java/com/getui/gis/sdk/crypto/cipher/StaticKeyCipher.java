/*
 * Decrypts data produced by RandomKeyCipher. loadKeys builds a map from each shared KeyIv key to
 * its iv. decrypt reads the key id and timestamp from the parameters, finds the iv, rebuilds the
 * same hash of id, iv and timestamp, and runs CryptoUtil.crypt with it. Use create() so the map
 * exists before decrypt is called.
 */
package com.getui.gis.sdk.crypto.cipher;

import android.text.TextUtils;

import com.getui.gis.sdk.crypto.CipherRegistry.Cipher;
import com.getui.gis.sdk.support.CryptoUtil;
import com.getui.gis.sdk.support.HashUtil;
import com.getui.gis.sdk.support.Logger;

import java.util.HashMap;
import java.util.Map;

public class StaticKeyCipher implements Cipher {

    private Map<String, String> keyMap;

    @Override
    public String getId() {
        return "0";
    }

    @Override
    public byte[] decrypt(byte[] data, Map<String, String> params) {
        if (params == null) return null;
        String cipherId = params.get("GT_C_T");
        String keyId = params.get("GT_C_K");
        String timestamp = params.get("GT_T");
        // The cipher type is only checked for presence; the hash always uses this cipher's own id.
        // Any missing or empty parameter returns null.
        if (TextUtils.isEmpty(cipherId) || TextUtils.isEmpty(keyId) || TextUtils.isEmpty(timestamp)) return null;
        String staticKey = keyMap.get(keyId);
        // A key id that is not among the five shared keys returns null.
        if (staticKey == null) return null;
        byte[] plainText = null;
        try {
            // The timestamp is used exactly as the string received, so it must match the digits
            // the sender hashed. A crypt failure is logged and null is returned.
            plainText = CryptoUtil.crypt(data, deriveKey(timestamp, staticKey).getBytes());
        } catch (Throwable e) {
            Logger.error(e);
        }
        return plainText;
    }

    private String deriveKey(String timestamp, String staticKey) {
        return HashUtil.digest(getId() + staticKey + timestamp);
    }

    public static StaticKeyCipher create() {
        StaticKeyCipher cipher= new StaticKeyCipher();
        cipher.loadKeys();
        return cipher;
    }

    private void loadKeys() {
        KeyIv[] keyIvs = KeyIv.loadKeys();
        keyMap = new HashMap();
        for (int i = 0; i < keyIvs.length; i++) {
            KeyIv keyIv = keyIvs[i];
            // Each key is one map entry; if two pairs had the same key, the later iv would win.
            keyMap.put(keyIv.getKey(), keyIv.getIv());
        }
    }
}
