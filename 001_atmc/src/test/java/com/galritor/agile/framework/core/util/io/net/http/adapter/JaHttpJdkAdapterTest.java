/*
 * Sends a POST with a header and a JSON body through JaHttpJdkAdapter to a local HttpServer that
 * echoes the method, the X-Ja and Content-Type headers and the body, then checks the status and
 * the echoed text. The request sets no Content-Type, so the expected
 * application/json;charset=UTF-8 must come from the adapter.
 */
package com.galritor.agile.framework.core.util.io.net.http.adapter;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.util.io.net.http.JaHttpRequest;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The JDK HTTP adapter against a server of the test's own on this machine. */
class JaHttpJdkAdapterTest {

    @Test
    void postsBodyAndHeadersAndReadsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The reply joins method, X-Ja, Content-Type and body with single spaces, so one
            // string comparison checks all four.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Ja") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // 201 rather than 200 checks that the adapter passes the real status through; the
            // length is the byte count of the already encoded body.
            exchange.sendResponseHeaders(201, body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            JaHttpResponse response = JaHttpJdkAdapter.execute(JaHttpRequest.builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/echo").method(JaHttpRequest.Method.POST)
                    .headers(Collections.singletonMap("X-Ja", "1")).body("{\"a\":1}").build());
            assertThat(response.getStatus()).isEqualTo(201);
            assertThat(new String(response.getBody(), StandardCharsets.UTF_8))
                    .isEqualTo("POST 1 application/json;charset=UTF-8 {\"a\":1}");
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            server.stop(0);
        }
    }
}
