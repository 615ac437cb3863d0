/*
 * A mutable request builder that holds parameters, headers, URI, method, body and timeouts, read
 * back through the VtxRequest getters. complete is the step between building and sending. On its
 * first call only, it checks that method and URI are set and adds the Host and Content-MD5
 * headers. Header names are stored lower-cased, so each name holds one value and a later set
 * replaces an earlier one whatever its case.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.util.HttpUtils;
import com.valdanix.tool.httpclient.util.SignUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.util.Asserts;
import org.apache.hc.core5.util.Timeout;
import org.springframework.util.StringUtils;

public class VtxHttpRequest implements VtxRequest {
    /**
     * Each name maps to all its values, in the order withParam added them.
     */
    private Map<String, String[]> parameters = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private URI uri;
    private HttpMethodName httpMethod;
    private HttpEntity entity;
    private RequestConfig requestConfig;
    private Timeout connectionRequestTimeout;
    private Timeout connectTimeout;
    private Timeout socketTimeout;
    /**
     * Set by the first complete; later calls return at once, so the headers it derived are not
     * recomputed after the URI or entity changes.
     */
    private boolean completeExecuted = false;

    /**
     * Appends rather than replaces: adding b to a name holding [a] copies the array to [a, b].
     */
    public VtxHttpRequest withParam(String param, String value) {
        String[] values =  parameters.get(param);
        if (values != null) {
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = value;
            parameters.put(param, values);
        } else {
            parameters.put(param, new String[]{value});
        }
        return this;
    }

    /**
     * Replaces all values under the name with the given array itself.
     */
    public VtxHttpRequest withParams(String param, String[] values) {
        parameters.put(param, values);
        return this;
    }

    public VtxHttpRequest withHeader(String header, String value) {
        headers.put(header.toLowerCase(), value);
        return this;
    }

    /**
     * Unlike withEntity, this does not set a Content-Type header.
     */
    public VtxHttpRequest withContent(byte[] content) {
        entity = new ByteArrayEntity(content, ContentType.APPLICATION_JSON);
        return this;
    }

    /**
     * A null entity fails at getContentType with NullPointerException.
     */
    public VtxHttpRequest withEntity(HttpEntity entity) {
        String contentType = entity.getContentType();
        if (StringUtils.hasText(contentType)) {
            withHeader("Content-Type", contentType);
        }
        this.entity = entity;
        return this;
    }

    public VtxHttpRequest withUri(URI uri) {
        this.uri = uri;
        return this;
    }

    public VtxHttpRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public VtxHttpRequest withRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
        return this;
    }

    /**
     * The int overloads take milliseconds.
     */
    public VtxHttpRequest withConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = Timeout.ofMilliseconds(connectionRequestTimeout);
        return this;
    }

    public VtxHttpRequest withConnectTimeout(int connectTimeout) {
        this.connectTimeout = Timeout.ofMilliseconds(connectTimeout);
        return this;
    }

    public VtxHttpRequest withSocketTimeout(int socketTimeout) {
        this.socketTimeout = Timeout.ofMilliseconds(socketTimeout);
        return this;
    }

    public VtxHttpRequest withConnectionRequestTimeout(Timeout connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
        return this;
    }

    public VtxHttpRequest withConnectTimeout(Timeout connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public VtxHttpRequest withSocketTimeout(Timeout socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }


    public static VtxHttpRequest build() {
        return new VtxHttpRequest();
    }

    /**
     * The flag, checked under synchronization, makes concurrent callers add the headers only once.
     * The assertions throw IllegalStateException when the method or URI is missing. Content-MD5 is
     * added only when the body has at least one byte.
     */
    public synchronized VtxHttpRequest complete() {
        if (completeExecuted) {
            return this;
        }
        Asserts.notNull(httpMethod, "未指定方法名");
        Asserts.notNull(uri, "未指定请求uri");
        withHeader("Host", HttpUtils.getHostHeader(uri));
        if (entity != null) {
            byte[] content = getContent();
            if (content != null && content.length > 0) {
                withHeader("Content-MD5", SignUtils.md5(content));
            }
        }
        completeExecuted = true;
        return this;
    }

    /**
     * The null check is a Java assertion, so without assertions enabled a null token becomes
     * Bearer null.
     */
    public VtxHttpRequest withBearerToken(String token) {
        assert token != null : "Token should be not null";
        withHeader("Authorization", "Bearer " + token);
        return this;
    }

    @Override
    public Map<String, String[]> getParameters() {
        return parameters;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getHeader(String name) {
        return HttpUtils.getValueIgnoreCase(name, headers);
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    /**
     * Throws VtxException if reading the entity throws IOException. This needs a non-null entity.
     */
    @Override
    public byte[] getContent() {
        // try-with-resources closes the stream. reset() on a stream without mark support throws
        // IOException, which surfaces as VtxException. The array is sized by available(), which
        // for a ByteArrayInputStream is the number of bytes left to read.
        try (final InputStream content = entity.getContent()) {
            content.reset();
            int available = content.available();
            byte[] contents = new byte[available];
            content.read(contents);
            return contents;
        } catch (IOException e) {
            throw new VtxException(e);
        }
    }

    /**
     * An explicit RequestConfig is used as a whole. Otherwise each unset timeout defaults on its
     * own, so with only connectTimeout 1000 set the result is 2000 ms to lease, 1000 ms to connect
     * and 30000 ms for response data.
     */
    public RequestConfig getRequestConfig() {
        if (requestConfig != null) {
            return requestConfig;
        }
        Timeout connRequestTimeout = connectionRequestTimeout;
        Timeout connTimeout = connectTimeout;
        Timeout sockTimeout = socketTimeout;

        if(connRequestTimeout == null) {
            connRequestTimeout = Timeout.ofMilliseconds(2000);
        }

        if(connTimeout == null) {
            connTimeout = Timeout.ofMilliseconds(5000);
        }

        if(sockTimeout == null) {
            sockTimeout = Timeout.ofMilliseconds(30000);
        }

        return RequestConfig.custom()
                .setConnectionRequestTimeout(connRequestTimeout)
                .setConnectTimeout(connTimeout)
                .setResponseTimeout(sockTimeout)
                .build();
    }
}
