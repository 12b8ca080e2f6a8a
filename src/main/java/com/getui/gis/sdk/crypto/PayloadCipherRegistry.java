/*
 * Encryption-side counterpart to CipherRegistry. The private constructor forces callers through
 * create(), which registers a single RandomKeyCipher under its id "0". A PayloadCipher turns plain
 * bytes into a Payload, which carries the ciphertext together with the string parameters a
 * receiver needs to rebuild the key.
 */
package com.getui.gis.sdk.crypto;

import com.getui.gis.sdk.crypto.cipher.RandomKeyCipher;

import java.util.HashMap;
import java.util.Map;

public class PayloadCipherRegistry {

    private Map<String, PayloadCipher> ciphers;

    private PayloadCipherRegistry() {}

    /**
     * A null id or an unknown id yields null.
     */
    public PayloadCipher getCipher(String cipherId) {
        if (cipherId == null) return null;
        return ciphers.get(cipherId);
    }

    public static PayloadCipherRegistry create() {
        PayloadCipherRegistry registry = new PayloadCipherRegistry();
        registry.registerDefaults();
        return registry;
    }

    @SuppressWarnings("unchecked")
    private void registerDefaults() {
        ciphers = new HashMap();

        PayloadCipher cipher = RandomKeyCipher.create();
        ciphers.put(cipher.getId(), cipher);
    }

    public static interface PayloadCipher {

        String getId();

        Payload encrypt(byte[] plain);

        /**
         * Plain holder: it stores the given map and array as they are and returns them unchanged
         * from the getters.
         */
        class Payload {
            private Map<String, String> params;
            private byte[] data;

            public Payload(Map<String, String> params, byte[] data) {
                this.params = params;
                this.data = data;
            }

            public Map<String, String> getParams() {
                return params;
            }

            public byte[] getData() {
                return data;
            }
        }
    }
}
