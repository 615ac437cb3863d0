/*
 * Pairs each URL scheme name with its standard default port: 80 for http, 443 for https.
 */
package com.valdanix.tool.httpclient;

public enum Protocol {

  HTTP("http", 80),
  HTTPS("https", 443);

  private final String protocol;

  private final int defaultPort;

  Protocol(String protocol, int defaultPort) {
    this.protocol = protocol;
    this.defaultPort = defaultPort;
  }

  public String getProtocol() {
    return protocol;
  }

  public int getDefaultPort() {
    return defaultPort;
  }

}
