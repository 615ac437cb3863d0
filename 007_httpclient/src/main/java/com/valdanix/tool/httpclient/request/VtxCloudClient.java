package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.VtxHttpClient;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;

import java.net.URI;

import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

public class VtxCloudClient extends VtxHttpClient {

    private URI baseUri;

    public VtxCloudClient(VtxCredential credentials, Signer signer, Protocol protocol, String endpoint) {
        super(credentials, signer, protocol);
        this.baseUri = URI.create(endpoint);
    }

    public <T> T doAction(VtxCloudRequest<T> request) {
        completeRequest(request, baseUri);
        return execute(request, request.responseType());
    }

    public <T> void doAction(VtxCloudRequest<T> request, HttpClientResponseHandler<T> responseHandler) {
        completeRequest(request, baseUri);
        execute(request, responseHandler);
    }

    private static void completeRequest(VtxCloudRequest request, URI baseUri) {
        request.withUri(URI.create(request.getPath()));
        // A relative request path is resolved against the endpoint before complete(), so Host and
        // the signature come from the URI that is sent; an absolute URI is left as given.
        if (!request.getUri().isAbsolute()) {
            URI overrideUri = URIUtils.resolve(baseUri, request.getUri());
            request.withUri(overrideUri);
        }
        request.complete();
    }

}
