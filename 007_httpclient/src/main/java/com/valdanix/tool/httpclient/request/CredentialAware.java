package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;

/**
 * A request that carries its own credential and signs itself.
 */
public interface CredentialAware {

  void withCredential(VtxCredential credential);

  void withSigner(Signer signer);

  void withSignMethod(SignMethod signMethod);

  VtxCredential credential();

  Signer signer();

  SignMethod signMethod();

  void sign();

}
