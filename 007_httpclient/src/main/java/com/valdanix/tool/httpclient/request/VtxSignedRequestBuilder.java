/*
 * Signs a VtxHttpRequest and turns it into an Apache HttpClient request. build creates an auth
 * record with a fresh nonce and a millisecond timestamp. It then completes the request, signs it
 * with the chosen Signer and the secret, adds the result as the X-Vtx-Auth header, and converts
 * the request through RequestUtils. The signer defaults to VtxV1Signer with HMAC, and a credential
 * must be set before build is called.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HeaderAuthorization;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;
import com.valdanix.tool.httpclient.util.RequestUtils;

import java.util.UUID;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;

public class VtxSignedRequestBuilder {

  private static final Signer DEFAULT_SIGNER = new VtxV1Signer();
  private static final SignMethod DEFAULT_SIGN_METHOD = SignMethod.HMAC;

  private VtxCredential credential;
  private Signer signer = DEFAULT_SIGNER;
  private SignMethod signMethod = DEFAULT_SIGN_METHOD;
  private VtxHttpRequest request;

  private VtxSignedRequestBuilder(VtxHttpRequest request) {
    this.request = request;
  }

  public static VtxSignedRequestBuilder create(VtxHttpRequest request) {
    return new VtxSignedRequestBuilder(request);
  }

  public VtxSignedRequestBuilder setCredential(VtxCredential credential) {
    this.credential = credential;
    return this;
  }

  public VtxSignedRequestBuilder setSigner(Signer signer) {
    this.signer = signer;
    return this;
  }

  public VtxSignedRequestBuilder setSignMethod(SignMethod signMethod) {
    this.signMethod = signMethod;
    return this;
  }

  public HttpUriRequestBase build() {
    if (credential == null) {
      throw new IllegalArgumentException("Credential is not specified");
    }

    HeaderAuthorization ha = new HeaderAuthorization()
        .withVersion(this.signer.getVersion())
        .withAccessKey(credential.getAccessKey())
        .withSignMethod(this.signMethod.name())
        .withNonce(UUID.randomUUID().toString().replace("-", ""))
        .withTimestamp(System.currentTimeMillis());

    // Runs before sign, so whatever complete sets on the request is seen by the signer.
    this.request.complete();
    String sign = signer.sign(request, ha.getNonce(), ha.getTimestamp(), credential.getAccessSecret());
    ha.withSignature(sign);
    // Added after signing, so this header is not present on the request while sign runs.
    this.request.withHeader("X-Vtx-Auth", ha.toAuthString());

    return RequestUtils.toHttpRequest(this.request);
  }

}
