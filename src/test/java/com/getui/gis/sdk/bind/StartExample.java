/*
 * Runs a full start against a local bind server for example-app-id and prints what a host would
 * see. That is the listener's giuid or error, the broadcast if one was sent, and the decrypted
 * request.
 */
package com.getui.gis.sdk.bind;

import android.content.Intent;

import bindserver.BindServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example, not part of the test run: a host app starts the SDK against the bind
 * server stand-in and prints what it gets back.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        try (BindServer server = new BindServer("example-app-id")) {
            HostApp host = new HostApp(server.url());
            host.givePhoneImei("860000000000001");
            host.start("example-app-id", "example-app-key");
            host.awaitCallback();

            System.out.println("listener: giuid=" + host.giuid + " error=" + host.error);
            Intent broadcast = host.broadcast("example-app-id");
            // A failed bind sends no broadcast, so it is printed only when found.
            if (broadcast != null) {
                System.out.println("broadcast: " + broadcast.getAction()
                        + " action=" + broadcast.getStringExtra("action")
                        + " giuid=" + broadcast.getStringExtra("giuid"));
            }
            // toString(2) indents the JSON by two spaces.
            System.out.println("request the server decrypted: " + server.takeRequest().toString(2));
        }
    }
}
