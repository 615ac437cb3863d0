/*
 * Runs an in-process JDK HttpServer on a loopback port picked by the OS; it starts in the
 * constructor, so endpoint() works at once, and close() stops it. Each exchange is wrapped as a
 * proxy HttpServletRequest and then as a VtxHttpServletRequest. That request is checked by verify
 * and answered with echo JSON whose keys match the Echo fields. GetItem is a sample
 * VtxCloudRequest that tests send through VtxCloudClient.
 */
package com.valdanix.tool.httpclient;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.tool.httpclient.request.VtxCloudRequest;
import com.valdanix.tool.httpclient.request.VtxHttpServletRequest;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;
import com.valdanix.tool.httpclient.util.SignUtils;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The caller's own API in the tests: checks every request with the part's server-side classes
 * (HeaderAuthorization, VtxHttpServletRequest, Signer, SignUtils) and echoes it as JSON; 401 when
 * the check fails, 404 under /missing.
 */
public class SignCheckingServer implements AutoCloseable {

    /**
     * The only key verify accepts and the secret it signs with; tests build their VtxCredential
     * from these two values.
     */
    public static final String ACCESS_KEY = "ak-test";
    public static final String SECRET = "sk-test";

    private final Signer signer = new VtxV1Signer();
    private final HttpServer server;

    public SignCheckingServer() throws IOException {
        // Port 0 lets the OS choose a free port, and endpoint reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        VtxHttpServletRequest request = new VtxHttpServletRequest(servletRequest(ex));
        Map<String, Object> echo = new LinkedHashMap<>();
        // The /missing check runs only after verification passes, so an unsigned /missing call
        // still gets 401.
        int status = verify(request) ? 200 : 401;
        if (status == 200 && request.getUri().getPath().startsWith("/missing")) {
            status = 404;
        }
        String path = request.getUri().getPath();
        // The id is the last path segment: /items/42 gives "42".
        echo.put("id", path.substring(path.lastIndexOf('/') + 1));
        echo.put("method", request.getHttpMethod().name());
        echo.put("path", path);
        // The raw query is echoed, so tests see exactly the encoding the client sent, such as
        // q=a+b*.
        echo.put("query", ex.getRequestURI().getRawQuery());
        echo.put("host", request.getHeader("Host"));
        echo.put("contentType", request.getHeader("Content-Type"));
        echo.put("body", new String(request.getContent(), StandardCharsets.UTF_8));
        byte[] answer = JSON.toJSONString(echo).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // A known, non-zero length makes the reply fixed-length rather than chunked.
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Parse X-Vtx-Auth, recompute the signature with the key's secret, match the body to Content-MD5. */
    private boolean verify(VtxHttpServletRequest request) {
        String auth = request.getHeader("X-Vtx-Auth");
        if (auth == null) {
            return false;
        }
        HeaderAuthorization ha = new HeaderAuthorization(auth);
        byte[] content = request.getContent();
        // All three must hold: the expected key, a signature recomputed from the header's nonce
        // and timestamp, and a Content-MD5 match, which is checked only when a body exists.
        return ACCESS_KEY.equals(ha.getAccessKey())
            && signer.sign(request, ha.getNonce(), ha.getTimestamp(), SECRET).equals(ha.getSignature())
            && (content.length == 0 || SignUtils.md5(content).equals(request.getHeader("Content-MD5")));
    }

    /** The servlet request a container would hand in, over the exchange. */
    private static HttpServletRequest servletRequest(HttpExchange ex) {
        Headers headers = ex.getRequestHeaders();
        Map<String, String[]> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        // A null query yields no parameters. Repeated names append in arrival order, so
        // tag=x&tag=y becomes tag -> [x, y], and a name without '=' gets an empty value.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nv = pair.split("=", 2);
            // URLDecoder also turns '+' into a space, so q=a+b* decodes to "a b*".
            String name = URLDecoder.decode(nv[0], StandardCharsets.UTF_8);
            String[] values = params.getOrDefault(name, new String[0]);
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "";
            params.put(name, values);
        }
        InputStream body = ex.getRequestBody();
        // Reads go byte by byte to the exchange body, and the async methods do nothing.
        ServletInputStream in = new ServletInputStream() {
            public int read() throws IOException { return body.read(); }
            public boolean isFinished() { return false; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
        };
        // Only the listed methods answer; any other call throws UnsupportedOperationException
        // instead of quietly returning null.
        return (HttpServletRequest) Proxy.newProxyInstance(SignCheckingServer.class.getClassLoader(),
            new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                case "getParameterMap" -> Collections.unmodifiableMap(params);
                case "getHeaderNames" -> Collections.enumeration(headers.keySet());
                // Headers normalises key case, so lookups such as "content-type" still find the
                // header.
                case "getHeader" -> headers.getFirst((String) args[0]);
                case "getRequestURI" -> ex.getRequestURI().getRawPath();
                case "getMethod" -> ex.getRequestMethod();
                case "getInputStream" -> in;
                // Returns -1 when the header is absent, the servlet value for an unknown length.
                case "getContentLength" -> headers.containsKey("Content-Length")
                    ? Integer.parseInt(headers.getFirst("Content-Length")) : -1;
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The echo the server answers. */
    public static class Echo {
        /**
         * Public fields let fastjson fill each one from the echo key of the same name.
         */
        public String id;
        public String method;
        public String path;
        public String query;
        public String host;
        public String contentType;
        public String body;
    }

    /** A cloud API request of the caller's: GET /items/{id}. */
    public static class GetItem extends VtxCloudRequest<Echo> {
        public GetItem(String id) {
            super("/items/{id}", HttpMethodName.GET);
            // Fills {id} in the path template, so GetItem("42") requests /items/42.
            apiExpands(id);
        }

        @Override
        public ParameterizedTypeReference<Echo> responseType() {
            // The anonymous subclass is what lets ParameterizedTypeReference capture Echo.
            return new ParameterizedTypeReference<Echo>() { };
        }
    }
}
