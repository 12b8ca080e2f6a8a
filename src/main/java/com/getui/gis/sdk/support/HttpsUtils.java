/*
 * Helpers for HTTPS connections: a scheme check on the URL text, and two setters that apply a new
 * SSL socket factory and the platform's default hostname verifier.
 */
package com.getui.gis.sdk.support;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HttpsUtils
 */
public class HttpsUtils {

    public static boolean isHttps(String u) {
        return u.startsWith("https://");
    }

    public static void initSslSocketFactory(HttpsURLConnection con) {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // null trust managers: the platform's default certificate checks apply
            sc.init(null, null, new SecureRandom());
            con.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Throwable e) {
            // If the SSL context can't be built, the error is logged and the connection keeps its
            // existing socket factory.
            Logger.logError(e);
        }

    }

    public static void useDefaultHostnameVerifier(HttpsURLConnection con) {
        con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
