/*
 * Sends cloud requests through the inherited HTTP client, first making each request's path a URI,
 * resolving it against the endpoint given at construction when relative, then completing the
 * request. One overload returns the request's declared response type; the other passes the
 * response to a caller's handler.
 */
package com.valdanix.tool.httpclient;

import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.request.VtxCloudRequest;
import com.valdanix.tool.httpclient.sign.Signer;

import java.net.URI;

import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

public class VtxCloudClient extends VtxHttpClient {

    private URI baseUri;

    public VtxCloudClient(
        VtxCredential credentials,
        Signer signer,
        Protocol protocol,
        String endpoint
    ) {
        super(credentials, signer, protocol);
        // URI.create throws IllegalArgumentException on a malformed endpoint, so the failure
        // surfaces when the client is built.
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

    @SuppressWarnings("unchecked")
    private static void completeRequest(
        VtxCloudRequest request,
        URI baseUri
    ) {
        // The URI is built from the path and resolved before complete(), so Host and the
        // signature come from the URI that is sent.
        request.withUri(URI.create(request.getPath()));
        if (!request.getUri().isAbsolute()) {
            URI overrideUri =
                URIUtils.resolve(baseUri, request.getUri());
            request.withUri(overrideUri);
        }
        request.complete();
    }
}
