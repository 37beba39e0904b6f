/*
 * Gives the detail screens' tests the reply the app received. It waits for the app's last POST to
 * be recorded by StandInServer, sends the same body again over HttpURLConnection, and parses the
 * answer as JSON. It must be called after the screen has started its request, or it times out
 * waiting.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertNotNull;

import com.dradenix.tcl.AppSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import stub.server.StandInServer;

/** What the detail screens' tests share: the server's reply to a request the app sent. */
public final class DetailSupport {
    private DetailSupport() {
    }

    /** Waits for the app's latest POST to this host and path, then sends its body again and returns what the server stand-in answers. */
    public static JSONObject replyTo(String host, String path) throws Exception {
        AppSupport.waitFor(path, () -> StandInServer.requests().last(host, path) != null);
        StandInServer.Request request = StandInServer.requests().last(host, path);
        // Only the path comes from the recorded request; the host is the caller's, and the scheme
        // is plain http.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + request.path).openConnection();
        // setDoOutput makes the connection send the recorded body as a POST, byte for byte.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.body);
        }
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8; a reply that is not JSON throws JSONException and
            // fails the test.
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertNotNull(reply);
            return reply;
        }
    }
}
