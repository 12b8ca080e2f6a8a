/*
 * Pairs a key string with an iv string and builds the fixed set of five pairs that both ciphers
 * share. loadKeys slices one embedded byte string into five 48-byte blocks and picks bytes from
 * them in a set pattern. Because of this, StaticKeyCipher and RandomKeyCipher always derive the
 * same pairs.
 */
package com.getui.gis.sdk.crypto.cipher;

import android.text.TextUtils;

public class KeyIv {
    private String key;
    private String iv;

    public KeyIv(String key, String iv) {
        // A null or empty key or iv is rejected with NullPointerException, so every KeyIv holds
        // two non-empty strings.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) throw new NullPointerException();
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    public static KeyIv[] loadKeys() {
        KeyIv[] keys = new KeyIv[5];
        byte[] key = "DvKxdmUwvK7QHs7tkaHYWTwa9UimDPLzI9dbjQRbLpNq1k30XBdF1ohdEVPSUZeQ3e9tGuXyJdZZ4vdufzY8Yzey2grrOXxCBeBlcilCrVQdbl3kC4XU1jCu3bC8eNUgG9FTqDb73HzKiMZLXJobQdYj0JB1XZNlsO2NrccNHYdWcUYwOYvz5yyjsPR813aDVWC69jfr7oMlIr8qiz4lRhoxbAPqEKYwERbU4vAEO2QjPDqF".getBytes();
        final int KEY_SIZE = 16;
        final int IV_SIZE = 32;
        final int BLOCK_SIZE = KEY_SIZE + IV_SIZE; // == 48
        final int KEY_COUNT = 5;

        byte[] keyBuffer = new byte[KEY_SIZE];
        byte[] ivBuffer  = new byte[IV_SIZE];

        // Key i reads block i and iv i reads block 4-i. The highest index touched is 4*48+47 =
        // 239, so the embedded string must be at least 240 bytes long.
        for (int i = 0; i < KEY_COUNT; i++) {   // i == 0, 1, 2, 3, 4
            for (int j = 0; j < IV_SIZE; j++) { // j == 0, 1, 2, 3, ..., 31
                // key 取自第 i 个块
                if (j < KEY_SIZE) {
                    // Even positions read from the second part of the block, stepping by two; odd
                    // positions read from the first part. For i=0: j=0 reads byte 16, j=1 reads
                    // byte 1, j=2 reads byte 20, and j=14 reads byte 44.
                    if (j%2 == 0) {
                        keyBuffer[j] = key[BLOCK_SIZE*i + KEY_SIZE + j*2];
                    } else {
                        keyBuffer[j] = key[BLOCK_SIZE*i + j];
                    }
                }
                // iv 取自倒数第 i 个块
                if (j%4==0) {
                    // For i=0 the iv block starts at 192, so j=0 reads byte 192 and j=4 reads byte
                    // 194.
                    ivBuffer[j] = key[BLOCK_SIZE * (KEY_COUNT-i-1) + j/2];
                } else {
                    // For i=0, j=1 reads byte 192+16+1 = 209 and j=31 reads byte 239.
                    ivBuffer[j] = key[BLOCK_SIZE * (KEY_COUNT-i-1) + KEY_SIZE + j];
                }
            }
            // The buffers are reused across iterations; new String copies their current bytes,
            // using the platform default charset.
            KeyIv keyIv = new KeyIv(new String(keyBuffer), new String(ivBuffer));
            keys[i] = keyIv;
        }

        return keys;
    }
}
