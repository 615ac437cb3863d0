package com.valdanix.tool.httpclient.sign;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a Signer includes besides method, salt, path and query: the names of the signed headers.
 */
public class SignOptions {

  private final Set<String> headerOptions = new LinkedHashSet<>();

  public static SignOptions build() {
    return new SignOptions();
  }

  public SignOptions headerOption(String name) {
    headerOptions.add(name);
    return this;
  }

  public Set<String> getHeaderOptions() {
    return headerOptions;
  }

}
