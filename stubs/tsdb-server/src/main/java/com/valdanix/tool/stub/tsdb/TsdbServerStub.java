// Stand-in for the hosted Baidu Cloud TSDB service (a cloud database that can't be had here), for tests.
// Serves the two calls the SDK's TsdbClient makes for writing and querying datapoints, on 127.0.0.1 with an
// ephemeral port: POST /v1/datapoint (JSON body, gzip or plain) and PUT /v1/datapoint?query. The data lives in
// a TsdbStore in memory; requests are not checked for signatures. Errors answer 400 with {"code","message"}.
package com.valdanix.tool.stub.tsdb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TsdbServerStub implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final TsdbStore store = new TsdbStore();

    public TsdbServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/datapoint", this::handle);
        server.start();
    }

    /** The endpoint to give BceClientConfiguration.withEndpoint. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public TsdbStore getStore() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try (InputStream raw = exchange.getRequestBody()) {
            InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(raw) : raw;
            JsonNode body = JSON.readTree(in);
            String params = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                store.write(body.path("datapoints"));
                answer = Map.of();
            } else if ("PUT".equals(method) && params != null && params.matches("(.*&)?query(=[^&]*)?(&.*)?")) {
                answer = Map.of("results", store.query(body.path("queries")));
            } else {
                throw new IllegalArgumentException("no such call: " + method + " " + exchange.getRequestURI());
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("code", "InvalidRequest", "message", String.valueOf(e.getMessage()), "requestId", "stub");
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
