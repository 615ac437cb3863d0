/*
 * Read-only view of an HTTP request as the signers and the request conversion use it: parameters,
 * headers, path, method, body bytes and entity.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;

import java.net.URI;
import java.util.Map;

import org.apache.hc.core5.http.HttpEntity;

public interface VtxRequest {

  Map<String, String[]> getParameters();

  Map<String, String> getHeaders();

  String getHeader(String name);

  URI getUri();

  HttpMethodName getHttpMethod();

  byte[] getContent();

  HttpEntity getEntity();

}
