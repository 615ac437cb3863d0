package com.valdanix.tool.httpclient;

/**
 * HTTP method names. RequestUtils sends GET, POST, PUT, DELETE and HEAD; VtxHttpServletRequest maps
 * an incoming method by name.
 */
public enum HttpMethodName {
  GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS
}
