package com.valdanix.tool.httpclient.constant;

/**
 * The sign method named in X-Vtx-Auth.
 */
public enum SignMethod {
  HMAC
}
