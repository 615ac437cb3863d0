package com.valdanix.tool.httpclient.credential;

/**
 * The caller's access key and the secret that signs with it.
 */
public class VtxCredential {

  private final String accessKey;

  private final String accessSecret;

  public VtxCredential(String accessKey, String accessSecret) {
    this.accessKey = accessKey;
    this.accessSecret = accessSecret;
  }

  public String getAccessKey() {
    return accessKey;
  }

  public String getAccessSecret() {
    return accessSecret;
  }

}
