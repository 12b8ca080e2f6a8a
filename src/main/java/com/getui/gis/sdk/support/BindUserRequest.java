/*
 * Builds the JSON body of a "bind_user" request. The Builder collects app and device fields, build
 * checks the required ones, and toJsonObject wraps the result as {"action": "bind_user", "data":
 * {...}}. build returns null when any of appId, gicId, giUid, phoneModel, packageName or giVersion
 * is empty. Optional identifiers are copied into the data object only when non-empty, while the
 * other fields are always put.
 */
package com.getui.gis.sdk.support;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建绑定请求
 */
public class BindUserRequest {

    /**
     * Set only by Builder.build. Holds the fields sent under the "data" key.
     */
    private JSONObject data;

    public String getAction() {
        return "bind_user";
    }

    /**
     * Creates a new wrapper object on each call, but the same data object is placed in every
     * wrapper, so a later change to it shows in all of them.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", getAction());
        object.put("data", data);
        return object;
    }

    @Override
    public String toString() {
        // Yields only the data fields, without the "action" key that toJsonObject adds.
        return data.toString();
    }

    /**
     * Collects request fields through setters. Most setters return the builder for chaining, but
     * setPhoneBrand, setCid, setDeviceId, setMac and setAdvertisingId return void and must be
     * called as separate statements.
     */
    public static class Builder {
        private String appId;
        private String gicId;
        private String giUid;
        private String imei;
        private String imsi;
        private String phoneModel;
        private String packageName;
        private String systemVersion;
        private String androidId;
        private String giVersion;
        private String gtcVersion;
        private int versionCode;
        private String sdkVersion;
        /**
         * Defaults to 0 and is always written into the payload, even when setPlatform is never
         * called.
         */
        private int platform = 0;
        private String mac;
        private String versionName;
        private String channel;
        private String phoneBrand;
        private String cid;
        private String deviceId;
        private String advertisingId;
        private String sign;      

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public void setPhoneBrand(String phoneBrand) {
            this.phoneBrand = phoneBrand;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Builder setAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder setGiVersion(String giVersion) {
            this.giVersion = giVersion;
            return this;
        }

        public Builder setGtcVersion(String gtcVersion) {
            this.gtcVersion = gtcVersion;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setGicId(String gicId) {
            this.gicId = gicId;
            return this;
        }

        public Builder setGiUid(String giUid) {
            this.giUid = giUid;
            return this;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public Builder setPhoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
            return this;
        }

        /**
         * The Integer is unboxed into an int field, so passing null throws a NullPointerException
         * here.
         */
        public Builder setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public void setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public BindUserRequest build() {
            // Any null or empty required field makes build return null instead of a partial
            // request, so callers must check the result.
            if (TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(gicId)
                    || TextUtils.isEmpty(giUid)
                    || TextUtils.isEmpty(phoneModel)
                    || TextUtils.isEmpty(packageName)
                    || TextUtils.isEmpty(giVersion)
            ) {
                return null;
            }
            // Each put has its own try, so a failing field is logged and skipped while the
            // remaining fields are still written.
            JSONObject data = new JSONObject();
            try {
                data.put("app_id", appId);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("gicid", gicId);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("giuid", giUid);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                // org.json's put removes the key when the value is null. An unset sign or
                // systemVersion is therefore left out of the payload rather than sent as null.
                data.put("sign", sign);
            } catch (Exception e) {
                Logger.logError(e);
            }
            // From here each identifier is optional: an empty string is treated like null and its
            // key is left out.
            if (!TextUtils.isEmpty(cid)) {
                try {
                    data.put("cid", cid);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    data.put("device_id", deviceId);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (!TextUtils.isEmpty(androidId)) {
                try {
                    data.put("android_id", androidId);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (!TextUtils.isEmpty(imei)) {
                try {
                    data.put("imei", imei);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (!TextUtils.isEmpty(imsi)) {
                try {
                    data.put("imsi", imsi);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            try {
                data.put("phone_model", phoneModel);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("pkg", packageName);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("system_version", systemVersion);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                // versionCode and platform are ints, so they are always written, as 0 when not
                // set.
                data.put("version_code", versionCode);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("sdk_version", sdkVersion);
            } catch (Exception e) {
                Logger.logError(e);
            }
            try {
                data.put("platform", platform);
            } catch (Exception e) {
                Logger.logError(e);
            }
            if (!TextUtils.isEmpty(mac)) {
                try {
                    data.put("mac", mac);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (!TextUtils.isEmpty(channel)) {
                try {
                    data.put("channel", channel);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if (!TextUtils.isEmpty(versionName)) {
                try {
                    data.put("version_name", versionName);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if (!TextUtils.isEmpty(phoneBrand)) {
                try {
                    data.put("phone_brand", phoneBrand);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if (!TextUtils.isEmpty(advertisingId)) {
                try {
                    data.put("advertising_id", advertisingId);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            // Unlike the snake_case keys above, both version fields use camel-case keys.
            if (!TextUtils.isEmpty(giVersion)) {
                try {
                    data.put("giVersion", giVersion);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (!TextUtils.isEmpty(gtcVersion)) {
                try {
                    data.put("gtcVersion", gtcVersion);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            BindUserRequest request = new BindUserRequest();
            request.data = data;
            return request;
        }
    }
}
