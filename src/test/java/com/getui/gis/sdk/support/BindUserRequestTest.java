/*
 * Checks BindUserRequest.Builder: build gives null when a required field is empty or null, and an
 * empty optional field such as imei is left out of the data object.
 */
package com.getui.gis.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class BindUserRequestTest {

    /**
     * Sets the six fields the test treats as required, so each case varies just one of them.
     */
    private BindUserRequest.Builder complete() {
        return new BindUserRequest.Builder()
                .setAppId("app")
                .setGicId("key")
                .setGiUid("uid")
                .setPhoneModel("model")
                .setPackageName("com.example.host")
                .setGiVersion("GI-3.1.9.0");
    }

    @Test
    public void buildNeedsEveryRequiredField() throws Exception {
        assertNull(complete().setGicId("").build());
        assertNull(complete().setPhoneModel(null).build());

        JSONObject request = complete().setImei("").build().toJsonObject();
        assertEquals("bind_user", request.getString("action"));
        assertEquals("app", request.getJSONObject("data").getString("app_id"));
        assertFalse(request.getJSONObject("data").has("imei"));
    }
}
