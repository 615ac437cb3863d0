/*
 * Contract for request signers. The default salt is the nonce followed by the decimal timestamp,
 * so "ab" and 1000 give "ab1000".
 */
package com.valdanix.tool.httpclient.sign;

import com.valdanix.tool.httpclient.request.VtxRequest;

public interface Signer {

  SignVersionEnum getVersion();

  SignOptions getOptions();

  String sign(VtxRequest request, String nonce, long timestamp, String secret);

  default String generateSalt(String nonce, long timestamp) {
    return nonce + timestamp;
  }

}
