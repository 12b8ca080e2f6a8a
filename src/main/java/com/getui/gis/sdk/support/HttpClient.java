/*
 * Sends an HTTP or HTTPS POST and returns the response body, or null on any failure or on a status
 * other than 200. When encrypt is set, the payload cipher's output replaces the body and the
 * cipher's parameters are merged into the request headers. The response is then decrypted using
 * the response headers. Connection, streams and errors are all handled inside, so callers only see
 * bytes or null.
 */
package com.getui.gis.sdk.support;

import com.getui.gis.sdk.crypto.CipherRegistry;
import com.getui.gis.sdk.crypto.PayloadCipherRegistry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求
 */
public class HttpClient {

    /**
     * Posts with the JSON content type.
     */
    public static byte[] post(String url, byte[] body, Map<String, String> header, boolean encrypt) {
        return postWithContentType(url, body, header, "application/json", encrypt);
    }

    public static byte[] postWithContentType(String url, byte[] body, Map<String, String> header, String contentType, boolean encrypt) {
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        InputStream responseInputStream = null;
        try {
            URL u = new URL(url);
            // An HTTPS connection gets a socket factory from a new SSLContext and the default
            // hostname verifier before any other setup.
            if (HttpsUtils.isHttps(url)) {
                connection = (HttpsURLConnection) u.openConnection();
                HttpsUtils.initSslSocketFactory((HttpsURLConnection) connection);
                HttpsUtils.useDefaultHostnameVerifier((HttpsURLConnection) connection);
            } else {
                connection = (HttpURLConnection) u.openConnection();
            }

            // Both timeouts are 30 seconds. Redirects are not followed, so a 3xx response ends in
            // the null return.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);

            connection.setRequestProperty("Content-Type", contentType);

            // When the caller passes a header map, the cipher's headers are added into it, so that
            // map is changed. With no map, the cipher's own map is used.
            if (encrypt) {
                // 数据加密
                PayloadCipherRegistry.PayloadCipher.Payload payload = PayloadCipherRegistry.create().getCipher("0").encrypt(body);
                Map<String, String> encryptHeader = payload.getParams();
                if (header == null) {
                    header = encryptHeader;
                } else {
                    header.putAll(encryptHeader);
                }
                // The encrypted bytes replace the original body, so the plain body is never
                // written to the connection.
                body = payload.getData();
                Logger.log("encrypt header:" + header);
            }

            //request header
            addRequestHeaders(connection, header);
            // A null body sends no request content.
            if (body != null) {
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(body, 0, body.length);
                dos.flush();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201 or 204, returns
            // null without reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            responseInputStream = connection.getInputStream();
            byte[] data = readFully(responseInputStream);
            if (encrypt) {
                //返回数据进行解密
                Map<String, String> headers = new HashMap<String, String>();
                // Each header is reduced to its first value. On HttpURLConnection the status line
                // appears under a null key, which HashMap accepts.
                for (String key : connection.getHeaderFields().keySet()) {
                    String value = connection.getHeaderFields().get(key).get(0);
                    headers.put(key, value);
                }
                Logger.log("decrypt header:" + headers);
                data = CipherRegistry.create().getCipher("0").decrypt(data, headers);
            }
            return data;
        } catch (Throwable t) {
            // Any exception, including one thrown during decryption, is logged and ends in the
            // null return below.
            Logger.logError(t);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
            if (responseInputStream != null) {
                try {
                    responseInputStream.close();
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }


    /**
     * Adds each map entry as a request property. A null map adds nothing.
     */
    private static void addRequestHeaders(HttpURLConnection connection,
                                          Map<String, String> headers) {
        if (connection == null || headers == null) {
            return;
        }
        for (String name : headers.keySet()) {
            connection.addRequestProperty(name, headers.get(name));
        }
    }

    /**
     * Reads the stream to its end and closes it. Returns null if reading fails.
     */
    public static byte[] readFully(InputStream is) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int wrote = 0;
            while ((wrote = is.read(buffer)) != -1) {
                baos.write(buffer, 0, wrote);
            }
            return baos.toByteArray();
        } catch (Throwable t) {
            Logger.logError(t);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }

    }
}
