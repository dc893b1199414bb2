/*
 * Tests HttpClientUtil against a JDK HttpServer on a loopback port. The server echoes each
 * request's method, Content-Type and body, so one string shows what the client sent. One test
 * checks a GET, a map POST sent as JSON and a name-value POST sent form-encoded. The other checks
 * that a port with no listener raises ConnectException.
 */
package com.fennoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    private HttpServer server;
    private String url;

    /** Answers each request with "METHOD content-type body". */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst returns null when the header is missing, which the GET case shows as
            // "null".
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestMethod() + " " + type + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            // A known length means the answer is sent with Content-Length, not chunked.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The URL is built after start from the port actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndBothPostsReachTheServer() throws Exception {
        // The query string isn't part of the body, so the echo ends in an empty body after the
        // space.
        assertEquals("GET null ", HttpClientUtil.httpClientGet(url + "?a=1"));
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "勇者");
        // A map is sent as JSON, with the Chinese value as raw UTF-8.
        assertEquals("POST application/json;charset=UTF-8 {\"name\":\"勇者\"}", HttpClientUtil.httpClientPost(url, map));
        // Form encoding keeps pair order and percent-encodes UTF-8 bytes: "勇者" becomes
        // %E5%8B%87%E8%80%85.
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 a=1&name=%E5%8B%87%E8%80%85",
                HttpClientUtil.httpClientPost(url, Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("name", "勇者"))));
    }

    @Test
    public void anUnreachableAddressThrows() throws Exception {
        int closed;
        // Binding and closing at once yields a port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        try {
            HttpClientUtil.httpClientGet("http://127.0.0.1:" + closed + "/");
            // Reached only if no exception is thrown; any exception other than ConnectException
            // also fails the test.
            fail("no exception");
        } catch (java.net.ConnectException expected) {
        }
    }
}
