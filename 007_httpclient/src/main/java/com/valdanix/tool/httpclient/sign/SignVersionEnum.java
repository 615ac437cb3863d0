package com.valdanix.tool.httpclient.sign;

/**
 * Signature versions. getVersion() is the text written in X-Vtx-Auth; HeaderAuthorization reads it
 * back with valueOf(text.toUpperCase()).
 */
public enum SignVersionEnum {

  V1("v1");

  private final String version;

  SignVersionEnum(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

}
