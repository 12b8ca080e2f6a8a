/*
 * Encrypts a bind-like JSON with the request cipher 0 and checks that reply cipher 0 restores it
 * from the data plus the params map. A changed GT_C_K or a missing GT_T param makes decrypt give
 * null.
 */
package com.getui.gis.sdk.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.getui.gis.sdk.crypto.PayloadCipherRegistry.PayloadCipher.Payload;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The rule the bind rests on: what the request cipher encrypts, the reply cipher turns back.
 */
public class CipherRoundTripTest {

    private final byte[] plain = "{\"action\":\"bind_user\"}".getBytes();

    @Test
    public void payloadComesBackWholeWithItsParams() {
        Payload payload = PayloadCipherRegistry.create().getCipher("0").encrypt(plain);

        // Ciphertext that differs from the input shows encryption really happened before the round
        // trip.
        assertFalse(Arrays.equals(plain, payload.getData()));
        byte[] back = CipherRegistry.create().getCipher("0").decrypt(payload.getData(), payload.getParams());
        assertArrayEquals(plain, back);
    }

    @Test
    public void unknownKeyIdOrMissingParamGivesNull() {
        Payload payload = PayloadCipherRegistry.create().getCipher("0").encrypt(plain);
        CipherRegistry.Cipher cipher = CipherRegistry.create().getCipher("0");

        // Each case edits a copy, so the payload's own params stay intact for the other case.
        Map<String, String> wrongKey = new HashMap<>(payload.getParams());
        wrongKey.put("GT_C_K", "not-a-key-id");
        assertNull(cipher.decrypt(payload.getData(), wrongKey));

        Map<String, String> noTime = new HashMap<>(payload.getParams());
        noTime.remove("GT_T");
        assertNull(cipher.decrypt(payload.getData(), noTime));
    }
}
