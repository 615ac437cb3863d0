/*
 * Exercises the client side against one SignCheckingServer shared by the whole class. It covers
 * VtxHttpClient.execute with a class or a type reference, VtxCloudClient.doAction, requests
 * pre-signed by VtxSignedRequestBuilder and sent by a plain Apache client, and a self-signing
 * VtxCredentialRequest. A 200 means the server's verification passed. Tampered bodies and wrong
 * secrets show up as 401 and /missing as 404, and execute turns these statuses into a VtxException
 * carrying the code.
 */
package com.valdanix.tool.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdanix.tool.httpclient.SignCheckingServer.Echo;
import com.valdanix.tool.httpclient.SignCheckingServer.GetItem;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxCloudClient;
import com.valdanix.tool.httpclient.request.VtxCredentialRequest;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.request.VtxSignedRequestBuilder;
import com.valdanix.tool.httpclient.sign.SignVersionEnum;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VtxHttpClientTest {

    static SignCheckingServer server;
    static final VtxCredential CREDENTIAL = new VtxCredential(SignCheckingServer.ACCESS_KEY, SignCheckingServer.SECRET);
    /**
     * Formats the result as "<code> <body>", so tests read the status from the first three
     * characters.
     */
    static final HttpClientResponseHandler<String> STATUS_AND_BODY =
        response -> response.getCode() + " " + EntityUtils.toString(response.getEntity());

    @BeforeAll
    static void start() throws Exception {
        server = new SignCheckingServer();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * V1 signing over plain HTTP; only the credential varies, which is how the wrong-secret cases
     * are built.
     */
    private VtxHttpClient client(VtxCredential credential) {
        return new VtxHttpClient(credential, new VtxV1Signer(), Protocol.HTTP);
    }

    private URI uri(String path) {
        return URI.create(server.endpoint() + path);
    }

    @Test
    void signedGetWithParamsIsVerifiedAndParsedIntoClass() {
        // Params are added as tag=y, tag=x and q, yet the echoed raw query is q=a+b*&tag=x&tag=y.
        // The client therefore sends them sorted by name and then by value, encodes the space as
        // '+' and leaves '*' as it is.
        Echo echo = client(CREDENTIAL).execute(VtxHttpRequest.build().withHttpMethod(HttpMethodName.GET)
            .withUri(uri("/items/7")).withParam("tag", "y").withParam("tag", "x").withParam("q", "a b*"), Echo.class);
        assertEquals("GET /items/7", echo.method + " " + echo.path);
        assertEquals("q=a+b*&tag=x&tag=y", echo.query);
        // No Content-Type was given, so the client's default is sent.
        assertEquals(VtxHttpClient.DEFAULT_CONTENT_TYPE, echo.contentType);
    }

    @Test
    void signedPostKeepsCallersContentTypeAndParsesIntoTypeReference() {
        // A non-ASCII body checks that the UTF-8 bytes, and the MD5 taken over them, survive the
        // round trip.
        String json = "{\"name\":\"阀门\"}";
        Map<String, String> echo = client(CREDENTIAL).execute(VtxHttpRequest.build().withHttpMethod(HttpMethodName.POST)
                .withUri(uri("/items")).withHeader("Content-Type", "application/vnd.vtx+json")
                .withContent(json.getBytes(StandardCharsets.UTF_8)),
            new ParameterizedTypeReference<Map<String, String>>() { });
        assertEquals("application/vnd.vtx+json", echo.get("contentType"));
        assertEquals(json, echo.get("body"));
    }

    @Test
    void doActionResolvesRelativePathAgainstEndpoint() {
        VtxCloudClient client = new VtxCloudClient(CREDENTIAL, new VtxV1Signer(), Protocol.HTTP, server.endpoint());
        Echo echo = client.doAction(new GetItem("42"));
        assertEquals("/items/42 " + server.endpoint().substring(7), echo.path + " " + echo.host);
    }

    @Test
    void preSignedPutIsVerified() throws Exception {
        // The builder returns an Apache request that already carries the auth and MD5 headers, so
        // a default client with no signing of its own gets 200.
        HttpUriRequestBase put = VtxSignedRequestBuilder.create(VtxHttpRequest.build().withHttpMethod(HttpMethodName.PUT)
            .withUri(uri("/items/3")).withContent("{\"n\":1}".getBytes(StandardCharsets.UTF_8)))
            .setCredential(CREDENTIAL).build();
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            assertEquals("200", http.execute(put, STATUS_AND_BODY).substring(0, 3));
        }
    }

    @Test
    void formBodyParameterMissingFromQueryIsVerified() throws Exception {
        HttpUriRequestBase post = VtxSignedRequestBuilder.create(VtxHttpRequest.build().withHttpMethod(HttpMethodName.POST)
            .withUri(uri("/items")).withParam("b", "2")
            .withEntity(new StringEntity("b=2", ContentType.create("application/x-www-form-urlencoded"))))
            .setCredential(CREDENTIAL).build();
        // The proxy's parameter map is built from the query only and is empty here, so the 200
        // depends on b=2 being recovered from the form body.
        post.setUri(uri("/items"));   // b travels in the form body only
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            assertEquals("200", http.execute(post, STATUS_AND_BODY).substring(0, 3));
        }
    }

    @Test
    void selfSigningRequestIsVerified() {
        VtxCredentialRequest request = new VtxCredentialRequest();
        request.withHttpMethod(HttpMethodName.DELETE).withUri(uri("/items/9")).withParam("force", "true");
        request.withCredential(CREDENTIAL);
        request.complete();
        // The lambda cannot assign a local, so the handler stores its result here and returns
        // null.
        AtomicReference<String> answer = new AtomicReference<>();
        // the client's own credential is wrong: the request signs itself
        client(new VtxCredential(SignCheckingServer.ACCESS_KEY, "wrong"))
            .executeSigned(request, response -> { answer.set(STATUS_AND_BODY.handleResponse(response)); return null; });
        assertEquals("200", answer.get().substring(0, 3));
    }

    @Test
    void tamperedBodyOrWrongSecretFailsVerification() throws Exception {
        HttpUriRequestBase post = VtxSignedRequestBuilder.create(VtxHttpRequest.build().withHttpMethod(HttpMethodName.POST)
            .withUri(uri("/items")).withContent("{\"n\":1}".getBytes(StandardCharsets.UTF_8)))
            .setCredential(CREDENTIAL).build();
        // Swapping the body after signing leaves Content-MD5 stale, so the server answers 401.
        post.setEntity(new StringEntity("{\"n\":2}"));
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            assertEquals("401", http.execute(post, STATUS_AND_BODY).substring(0, 3));
        }
        VtxHttpRequest get = VtxHttpRequest.build().withHttpMethod(HttpMethodName.GET).withUri(uri("/items/1"));
        // A secret the server does not share gives a signature mismatch, and execute raises the
        // 401 as a VtxException.
        VtxException e = assertThrows(VtxException.class,
            () -> client(new VtxCredential(SignCheckingServer.ACCESS_KEY, "wrong")).execute(get));
        assertEquals(true, e.getMessage().contains("401"));
    }

    @Test
    void clientErrorStatusThrows() {
        // /missing passes verification and then returns 404, which execute must raise.
        VtxHttpRequest request = VtxHttpRequest.build().withHttpMethod(HttpMethodName.GET).withUri(uri("/missing/1"));
        VtxException e = assertThrows(VtxException.class, () -> client(CREDENTIAL).execute(request));
        assertEquals(true, e.getMessage().contains("404"));
    }

    @Test
    void authHeaderRoundTripsAndRejectsShortText() {
        // Builds a header, renders it with toAuthString and parses it back; each field, including
        // a signature containing '/', must come back unchanged.
        HeaderAuthorization parsed = new HeaderAuthorization(new HeaderAuthorization().withVersion(SignVersionEnum.V1)
            .withSignMethod("HMAC").withAccessKey("ak").withTimestamp(123L).withNonce("n1").withSignature("s/ig").toAuthString());
        assertEquals("V1 HMAC ak 123 n1 s/ig", String.join(" ", parsed.getVersion().name(), parsed.getSignMethod(),
            parsed.getAccessKey(), String.valueOf(parsed.getTimestamp()), parsed.getNonce(), parsed.getSignature()));
        // Text that is too short is rejected with VtxException.
        assertThrows(VtxException.class, () -> new HeaderAuthorization("vtx-auth/v1/HMAC/ak"));
    }
}
