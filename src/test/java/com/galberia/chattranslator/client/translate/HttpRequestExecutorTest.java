/*
 * Tests the HTTP helper against a loopback server that echoes each request and answers with the
 * status named by the request path.
 */
package com.galberia.chattranslator.client.translate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpRequestExecutorTest {
    private HttpServer server;
    private String base;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 picks a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the request body after the method and the header, with the status named by the path.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The path after the slash is the status code, so a request to base + "500" is
            // answered with 500.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void returnsTheWholeUtf8BodyOfA2xxAnswer() throws IOException {
        HttpRequestExecutor http = new HttpRequestExecutor(2000);
        // 1000 repeats of a 12-character phrase give 12000 characters, or 22000 UTF-8 bytes, which
        // checks that the whole body is read and decoded.
        String text = "привет всем ".repeat(1000);

        assertEquals("POST h " + text, http.postForm(base + "200", Map.of("X-Test", "h"), text));
        assertEquals("POST h {\"q\":\"да\"}", http.postJson(base + "201", Map.of("X-Test", "h"), "{\"q\":\"да\"}"));
        // Without the header, getFirst returns null, which string concatenation prints as "null";
        // the empty body leaves the trailing space.
        assertEquals("GET null ", http.get(base + "200", Map.of()));
    }

    @Test
    void throwsOnAStatusOutside2xx() {
        HttpRequestExecutor http = new HttpRequestExecutor(2000);

        assertThrows(IOException.class, () -> http.postJson(base + "500", Map.of(), "{}"));
        // A 3xx body reads like a 2xx one, so only the status check stops it.
        assertThrows(IOException.class, () -> http.get(base + "302", Map.of()));
    }
}
