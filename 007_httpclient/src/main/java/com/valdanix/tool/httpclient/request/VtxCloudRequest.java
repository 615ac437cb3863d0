/*
 * Base for typed API requests. A subclass supplies a path, may expand its template and attach a
 * JSON body, and names the response type that VtxCloudClient parses into. The parameter helpers
 * drop null values instead of storing them.
 */
package com.valdanix.tool.httpclient.request;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.ParameterizedTypeReference;
import com.valdanix.tool.httpclient.util.RequestUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.hc.client5.http.entity.EntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;

public abstract class VtxCloudRequest<T> extends VtxHttpRequest {

    private String path;

    /**
     * No HTTP method is set here, so one must be set with withHttpMethod before complete, whose
     * assertion fails otherwise.
     */
    public VtxCloudRequest(String path) {
        this.path = path;
    }

    public VtxCloudRequest(String path, HttpMethodName method) {
        this.path = path;
        super.withHttpMethod(method);
    }

    @Override
    public VtxCloudRequest<T> withParam(String name, String value) {
        if (value != null) {
            super.withParam(name, value);
        }
        return this;
    }

    public VtxCloudRequest<T> withParam(String name, Object value) {
        if (value != null) {
            super.withParam(name, value.toString());
        }
        return this;
    }

    /**
     * The values are copied into an array that replaces any earlier values under the name; null or
     * empty input leaves the parameters unchanged.
     */
    public VtxCloudRequest<T> withParams(String name, Iterable<String> values) {
        if (values != null) {
            Iterator<String> itr = values.iterator();
            LinkedList<String> vs = new LinkedList<>();
            while (itr.hasNext()) {
                vs.add(itr.next());
            }
            if (vs.size() > 0) {
                String[] pvs = vs.toArray(new String[]{});
                super.withParams(name, pvs);
            }
        }
        return this;
    }

    /**
     * The path is overwritten with the expanded template, so this must run before the path is
     * turned into a URI.
     */
    protected VtxCloudRequest<T> apiExpands(String... values) {
        path = RequestUtils.templateExpands(path, Arrays.asList(values));
        return this;
    }

    public String getPath() {
        return path;
    }

    /**
     * Builds the URI from path only when none is set, so a URI that a VtxCloudClient has resolved
     * against its endpoint is kept.
     */
    @Override
    public VtxHttpRequest complete() {
        if (getUri() == null) withUri(URI.create(path));
        return super.complete();
    }

    /**
     * withEntity already copies the entity's content type into the header. The next call
     * overwrites that same lower-cased key with the text of ContentType.APPLICATION_JSON.
     */
    protected VtxCloudRequest<T> withJsonContent(Object object) {
        HttpEntity entity = EntityBuilder.create()
                .setContentType(ContentType.APPLICATION_JSON)
                .setText(JSON.toJSONString(object))
                .build();
        withEntity(entity);
        withHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
        return this;
    }


    public abstract ParameterizedTypeReference<T> responseType();
}
