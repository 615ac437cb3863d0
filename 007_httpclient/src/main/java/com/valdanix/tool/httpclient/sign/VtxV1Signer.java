/*
 * Version 1 signer: it builds a sign text from the request and hashes it with the secret through
 * SignUtils.hmac.
 */
package com.valdanix.tool.httpclient.sign;

import com.google.common.base.Joiner;
import com.valdanix.tool.httpclient.request.VtxRequest;
import com.valdanix.tool.httpclient.util.HttpUtils;
import com.valdanix.tool.httpclient.util.SignUtils;

public class VtxV1Signer implements Signer {

  /**
   * Names Content-MD5 as the header to sign; when the request lacks that header, the header part
   * is empty and the sign text ends with '&'.
   */
  private SignOptions options = SignOptions.build().headerOption("Content-MD5");

  @Override
  public SignVersionEnum getVersion() {
    return SignVersionEnum.V1;
  }

  @Override
  public SignOptions getOptions() {
    return options;
  }

  @Override
  public String sign(VtxRequest request, String nonce, long timestamp, String secret) {
    // 签名串 = method&salt&uri&query&headers，规范化后做 HmacSHA256（十六进制）
    String method = HttpUtils.encode(request.getHttpMethod().name());
    String salt = generateSalt(nonce, timestamp);
    String canonicalUri = HttpUtils.encode(request.getUri().getPath());
    String queryString = HttpUtils.getQueryString(request.getParameters());
    String headerString = HttpUtils.getHeaderString(request.getHeaders(), getOptions().getHeaderOptions());
    // Each part is already URL-encoded, and normalize encodes the joined text again, so the '&'
    // separators become %26 and a verifier must rebuild exactly the same string.
    String signText = Joiner.on("&").join(method, salt, canonicalUri, queryString, headerString);
    String normalizedStr = HttpUtils.normalize(signText);
    return SignUtils.hmac(secret, normalizedStr);
  }

}
