/*
 * Encrypts outgoing data with a key derived on each call. It picks one of the five KeyIv pairs at
 * random, hashes the cipher id, that pair's iv and the current time in milliseconds, and feeds the
 * hash bytes to CryptoUtil.crypt. The pair's key and the timestamp travel in the payload
 * parameters, so StaticKeyCipher can rebuild the same hash. Use create(), because init fills the
 * random source and the key table.
 */
package com.getui.gis.sdk.crypto.cipher;

import com.getui.gis.sdk.crypto.PayloadCipherRegistry.PayloadCipher;
import com.getui.gis.sdk.support.CryptoUtil;
import com.getui.gis.sdk.support.HashUtil;
import com.getui.gis.sdk.support.Logger;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class RandomKeyCipher implements PayloadCipher {

    private Random random;
    private KeyIv[] keys;

    private RandomKeyCipher() {}

    @Override
    public String getId() {
        return "0";
    }

    @Override
    public PayloadCipher.Payload encrypt(byte[] plain) {
        // Null input, no key, a failed crypt or a failed parameter map each end in a null payload
        // rather than an exception.
        if (plain == null) return null;
        KeyIv keyIv = pickKey();
        if (keyIv == null) return null;
        long timestamp = System.currentTimeMillis();
        byte[] cipherText = null;
        try {
            cipherText = CryptoUtil.crypt(plain, deriveKey(timestamp, keyIv.getIv()).getBytes());
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (cipherText == null) return null;
        Map<String, String> params = null;
        try {
            // TreeMap keeps the parameters sorted by name, which gives the stable order GT_C_K,
            // GT_C_T, GT_T.
            params = new TreeMap();
            params.put("GT_C_T", getId());
            // Only the key half is sent. The iv that went into the hash stays local, and the
            // receiver looks it up by this key.
            params.put("GT_C_K", keyIv.getKey());
            params.put("GT_T", String.valueOf(timestamp));
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (params == null) return null;
        return new PayloadCipher.Payload(params, cipherText);
    }

    /**
     * The hash input is the id, the iv and the time joined in that order, for example "0" + iv +
     * the timestamp digits; StaticKeyCipher joins them in the same order.
     */
    private String deriveKey(long timestamp, String staticKey) {
        return HashUtil.digest(getId() + staticKey + timestamp);
    }

    private KeyIv pickKey() {
        int count = keys.length;
        if (count == 0) return null;
        // Picks a uniform index in 0..count-1, so with five keys each one is chosen about a fifth
        // of the time.
        int index = random.nextInt(count);
        return keys[index];
    }

    public static RandomKeyCipher create() {
        RandomKeyCipher cipher= new RandomKeyCipher();
        cipher.init();
        return cipher;
    }

    private void init() {
        // Seeded with the creation time, so two instances created in the same millisecond pick the
        // same sequence of keys.
        random = new Random(System.currentTimeMillis());
        keys = KeyIv.loadKeys();
    }
}
