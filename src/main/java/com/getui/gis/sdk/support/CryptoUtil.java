/*
 * crypt builds a fresh 256-entry state from the key on every call, then XORs each data byte with
 * the next keystream byte drawn from that state.
 */
package com.getui.gis.sdk.support;

/**
 * 对称流加密 (RC4): 同一调用既加密也解密
 */
public class CryptoUtil {

    public static byte[] crypt(byte[] data, byte[] key) {
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xff reads key bytes as 0..255, so byte -1 counts as 255; the key must be
            // non-empty, since its length is the divisor.
            j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
            swap(state, i, j);
        }
        byte[] result = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(state, i, j);
            result[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return result;
    }

    private static void swap(int[] state, int i, int j) {
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
}
