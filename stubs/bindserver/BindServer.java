/*
 * Stand-in for the SDK's bind server (the host in BuildConfig.URL_HTTP_SERVER), which can't be
 * reached here. It is the other end of the SDK's protocol, so it uses the SDK's own cipher classes:
 * it serves POST /bd on 127.0.0.1 at a free port, decrypts the body with the GT_C_T, GT_C_K and GT_T
 * request headers as StaticKeyCipher does, answers the bind, and encrypts its reply as
 * RandomKeyCipher does, sending the payload's params as response headers under their exact names.
 * Answers: 400 when the body is not a bind_user request; error 250 when data has no imei; error 300
 * when data.app_id is not one the server was started with; otherwise {"data":{"result":true}}.
 */
package bindserver;

import com.getui.gis.sdk.crypto.CipherRegistry;
import com.getui.gis.sdk.crypto.PayloadCipherRegistry;
import com.getui.gis.sdk.crypto.PayloadCipherRegistry.PayloadCipher.Payload;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BindServer implements Closeable {

    private final MockWebServer server = new MockWebServer();
    private final Set<String> appIds;
    private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();

    /**
     * Starts serving at once, for the given app ids.
     */
    public BindServer(String... appIds) throws IOException {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return server.url("/bd").toString();
    }

    /**
     * The next bind request the server decrypted, in the order they came; waits up to 20 s and
     * gives null when none came.
     */
    public JSONObject takeRequest() throws InterruptedException {
        return requests.poll(20, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/bd".equals(request.getPath())) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, String> params = new HashMap<>();
        for (String name : new String[] {"GT_C_T", "GT_C_K", "GT_T"}) {
            params.put(name, request.getHeader(name));
        }
        JSONObject bind;
        try {
            byte[] plain = CipherRegistry.create().getCipher("0").decrypt(request.getBody().readByteArray(), params);
            bind = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
        if (!"bind_user".equals(bind.optString("action"))) {
            return new MockResponse().setResponseCode(400);
        }
        requests.add(bind);

        JSONObject data = bind.optJSONObject("data");
        JSONObject reply = new JSONObject();
        try {
            if (data == null || !data.has("imei")) {
                reply.put("error_info", error("250", "imei is missing"));
            } else if (!appIds.contains(data.optString("app_id"))) {
                reply.put("error_info", error("300", "unknown app_id: " + data.optString("app_id")));
            } else {
                reply.put("data", new JSONObject().put("result", true));
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }

        Payload payload = PayloadCipherRegistry.create().getCipher("0").encrypt(reply.toString().getBytes(StandardCharsets.UTF_8));
        MockResponse response = new MockResponse().setBody(new Buffer().write(payload.getData()));
        for (Map.Entry<String, String> header : payload.getParams().entrySet()) {
            response.setHeader(header.getKey(), header.getValue());
        }
        return response;
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }
}
