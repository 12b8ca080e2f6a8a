/*
 * Holds the decryption ciphers keyed by their id. create() builds an instance and registers one
 * StaticKeyCipher, whose id is "0", and getCipher then looks ciphers up by that id.
 */
package com.getui.gis.sdk.crypto;

import com.getui.gis.sdk.crypto.cipher.StaticKeyCipher;

import java.util.HashMap;
import java.util.Map;

public class CipherRegistry {
    private Map<String, Cipher> ciphers;

public  interface Cipher {
        String getId();
        byte[] decrypt(byte[] data, Map<String, String> params);
    }

    /**
     * Returns null for a null id or for an id with no registered cipher. It relies on the map that
     * registerDefaults fills, and only create() calls registerDefaults.
     */
    public Cipher getCipher(String cipherId) {
        if (cipherId == null) return null;
        return ciphers.get(cipherId);
    }

    public static CipherRegistry create() {
        CipherRegistry registry = new CipherRegistry();
        registry.registerDefaults();
        return registry;
    }

    @SuppressWarnings("unchecked")
    private void registerDefaults() {
        ciphers = new HashMap();

        Cipher cipher = StaticKeyCipher.create();
        ciphers.put(cipher.getId(), cipher);
    }

}
