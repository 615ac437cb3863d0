/*
 * Sends requests through Apache HttpClient 5 and signs each one on the way out. The execute
 * overloads all go through prepareExecute. It completes the request, defaults its Content-Type,
 * builds a HeaderAuthorization with a fresh nonce and timestamp, stores the signer's result in the
 * X-Vtx-Auth header and converts the request with RequestUtils. The credential, signer and HTTP
 * client are shared by every call, and signMethod stays HMAC because nothing here changes it.
 * executeSigned skips this path and sends the request as it stands.
 */
package com.valdanix.tool.httpclient;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxCredentialRequest;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.util.RequestUtils;
import com.valdanix.tool.httpclient.util.Spring4TypeResolvableHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.Timeout;

public class VtxHttpClient {
    public static final String DEFAULT_CONTENT_TYPE="application/json; charset=utf-8";
    private VtxCredential credential;
    private Signer signer;
    private CloseableHttpClient httpClient;
    private SignMethod signMethod = SignMethod.HMAC;

    /**
     * Any failure while building the client is wrapped in VtxException, including the
     * NullPointerException from switching on a null protocol.
     */
    public VtxHttpClient(VtxCredential credentials, Signer signer, Protocol protocol) {
        this.credential = credentials;
        this.signer = signer;
        try {
            this.httpClient = createHttpClient(protocol);
        } catch (Exception e) {
            throw new VtxException(e);
        }
    }

    public VtxHttpClient(VtxCredential credentials, Signer signer, CloseableHttpClient httpClient) {
        this.credential = credentials;
        this.signer = signer;
        this.httpClient = httpClient;
    }

    /**
     * Timeouts are 2 s to lease a pooled connection, 5 s to connect and 30 s to wait for response
     * data, the same values VtxHttpRequest.getRequestConfig falls back to. HTTPS gets the pooling
     * manager from connManager; HTTP and any other value keep the builder's own connection
     * manager.
     */
    private CloseableHttpClient createHttpClient(Protocol protocol) throws Exception {
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofSeconds(2))
                .setConnectTimeout(Timeout.ofSeconds(5))
                .setResponseTimeout(Timeout.ofSeconds(30))
                .build();
        CloseableHttpClient client;
        switch (protocol) {
            case HTTPS: client = HttpClients.custom()
                    .setDefaultRequestConfig(requestConfig)
                    .setConnectionManager(connManager())
                    .build();
                break;
            case HTTP:
            default: client = HttpClients.custom()
                    .setDefaultRequestConfig(requestConfig)
                    .build();
        }
        return client;
    }

    /**
     * The SSLContext is built with no added key or trust material, and the pooling manager uses it
     * for TLS sockets.
     */
    private static HttpClientConnectionManager connManager() throws Exception {
        SSLContext sslContext = SSLContextBuilder.create()
                .build();

        DefaultClientTlsStrategy tlsStrategy = new DefaultClientTlsStrategy(sslContext);

        return PoolingHttpClientConnectionManagerBuilder.create()
                .setTlsSocketStrategy(tlsStrategy)
                .build();
    }

    /**
     * Errors reach the caller as VtxException, because HttpResponseException is an IOException and
     * the handler's throws are caught below. A status of 300 or more uses the body as the message,
     * so a 404 with body not found gives HttpResponseException(404, not found). A response without
     * an entity throws even when its status is below 300, such as a bare 204.
     */
    public String execute(VtxHttpRequest request) {
        HttpUriRequestBase httpRequest = prepareExecute(request);
        try {
            return httpClient.execute(httpRequest, new HttpClientResponseHandler<String>() {
                @Override
                public String handleResponse(ClassicHttpResponse response) throws HttpException, IOException {
                    HttpEntity entity = response.getEntity();
                    int status = response.getCode();
                    String reasonPhrase = response.getReasonPhrase();
                    if (entity == null) throw new HttpResponseException(status, reasonPhrase);
                    if (status >= 300) {
                        String message = EntityUtils.toString(entity);
                        throw new HttpResponseException(status, message);
                    } else {
                        try {
                            return EntityUtils.toString(entity);
                        } catch (Exception e) {
                            throw new HttpResponseException(status, reasonPhrase);
                        }
                    }
                }
            });
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }

    /**
     * execute(request) reads the body as a String and fastjson parses it into the target type.
     * When the helper reports support, the type it returns replaces the plain class.
     */
    public <T> T execute(VtxHttpRequest request, Class<T> t) {
        Type type = t;
        if (Spring4TypeResolvableHelper.isSupport()) {
            type = Spring4TypeResolvableHelper.getType(t, null);
        }
        return JSON.parseObject(execute(request), type);
    }

    public <T> T execute(VtxHttpRequest request, ParameterizedTypeReference<T> responseType) {
        Type type = responseType.getType();
        if (Spring4TypeResolvableHelper.isSupport()) {
            type = Spring4TypeResolvableHelper.getType(type, null);
        }
        return JSON.parseObject(execute(request), type);
    }

    /**
     * The given handler decides what to do with the response; its return value is discarded, and
     * IOExceptions become VtxException.
     */
    public <T> void execute(VtxHttpRequest request, HttpClientResponseHandler<T> responseHandler) {
        HttpUriRequestBase httpRequest = prepareExecute(request);
        try {
            httpClient.execute(httpRequest, responseHandler);
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }

    /**
     * No X-Vtx-Auth header is added here, so the request must carry its own, which a
     * VtxCredentialRequest sets when complete calls sign.
     */
    public <T> void executeSigned(VtxCredentialRequest request, HttpClientResponseHandler<T> responseHandler) {
        try {
            HttpUriRequestBase httpRequest = RequestUtils.toHttpRequest(request);
            httpClient.execute(httpRequest, responseHandler);
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }

    /**
     * complete and checkHeader run first so that the Host, Content-MD5 and default Content-Type
     * headers are already on the request passed to signer.sign. The auth header is set only after
     * signing because it holds the signature.
     */
    private HttpUriRequestBase prepareExecute(VtxHttpRequest request) {
        request.complete();
        checkHeader(request);
        HeaderAuthorization headerAuthorization = createHeaderAuthorization(credential, signer);
        String signature = signer.sign(request, headerAuthorization.getNonce(), headerAuthorization.getTimestamp(), credential.getAccessSecret());
        headerAuthorization.withSignature(signature);
        request.withHeader("X-Vtx-Auth", headerAuthorization.toAuthString());
        return RequestUtils.toHttpRequest(request);
    }

    private void checkHeader(VtxHttpRequest request) {
        if (request.getHeader("Content-Type") == null) {
            request.withHeader("Content-Type", DEFAULT_CONTENT_TYPE);
        }
    }

    /**
     * The nonce is a random UUID with its dashes removed, 32 hex characters, and the timestamp is
     * in epoch milliseconds.
     */
    private HeaderAuthorization createHeaderAuthorization(VtxCredential credential, Signer signer) {
        return new HeaderAuthorization()
                .withVersion(signer.getVersion())
                .withAccessKey(credential.getAccessKey())
                .withSignMethod(signMethod.name())
                .withNonce(UUID.randomUUID().toString().replace("-", ""))
                .withTimestamp(System.currentTimeMillis());
    }
}
