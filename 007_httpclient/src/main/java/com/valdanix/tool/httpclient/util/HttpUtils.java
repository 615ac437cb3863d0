/*
 * Encoding helpers for signing and request building: host header derivation, canonical header and
 * query strings, and UTF-8 URL encoding. Query and header strings are sorted, so the same request
 * yields the same text on client and server whatever the map order.
 */
package com.valdanix.tool.httpclient.util;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.exception.VtxException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

  public static boolean isUsingProtocolDefaultPort(URI uri) {
    int port = uri.getPort();
    // Returns false for a URI with no explicit port (-1) or with a scheme other than the two
    // Protocol constants.
    if (port < 0) {
      return false;
    }
    String scheme = uri.getScheme();
    if (Protocol.HTTP.getProtocol().equals(scheme)) {
      return port == Protocol.HTTP.getDefaultPort();
    } else if (Protocol.HTTPS.getProtocol().equals(scheme)) {
      return port == Protocol.HTTPS.getDefaultPort();
    } else {
      return false;
    }
  }

  public static String getHostHeader(URI uri) {
    String host = uri.getHost();
    // Appends :port only for an explicit port that is not the scheme's default.
    if (uri.getPort() >= 0 && !HttpUtils.isUsingProtocolDefaultPort(uri)) {
      host = host + ":" + uri.getPort();
    }
    return host;
  }


  public static String getHeaderString(Map<String, String> params, Set<String> needToSigns) {
    // An empty header set throws instead of producing an empty header part.
    if (needToSigns == null || needToSigns.isEmpty()) {
      throw new VtxException("must indicate the sign headers");
    }
    List<String> paramsList = Lists.newArrayList();
    StringBuilder sb = new StringBuilder();

    for (String param : needToSigns) {
      String value = getValueIgnoreCase(param, params);
      if (value == null) {
        continue;
      }
      // Both name and value are lowercased before encoding, and headers missing from the map are
      // left out.
      sb.append(encode(param.toLowerCase())).append("=").append(encode(value.toLowerCase()));
      paramsList.add(sb.toString());
      sb.setLength(0);
    }
    Collections.sort(paramsList);
    return Joiner.on("&").join(paramsList);

  }

  public static String getValueIgnoreCase(String key, Map<String, String> params) {
    // Tries the exact key first, then the lowercase key, which matches the lowercased names from
    // VtxHttpServletRequest.getHeaders.
    String value = params.get(key);
    if (value == null) {
      value = params.get(key.toLowerCase());
    }
    return value;
  }

  public static String getQueryString(Map<String, String[]> params) {
    StringBuilder sb = new StringBuilder();
    // sort
    List<String> keyList = new ArrayList<>(params.keySet());
    Collections.sort(keyList);

    List<String> paramsList = new LinkedList<>();

    for (String key : keyList) {
      // Arrays.asList is backed by the array, so sorting here also reorders the caller's value
      // array.
      List<String> values = Arrays.asList(params.get(key));
      if (values.size() > 0) {
        Collections.sort(values);
      }
      for (String value : values) {
        // Example: {b:[2,1], a:[x]} gives "a=x&b=1&b=2"; a key with an empty array contributes
        // nothing.
        sb.append(encode(key)).append("=").append(encode(value));
        paramsList.add(sb.toString());
        sb.setLength(0);
      }
    }
    return Joiner.on("&").join(paramsList);
  }

  public static String normalize(final String path) {
    // URLEncoder writes a space as '+', leaves '*' bare and encodes '~', and these swaps turn that
    // into RFC 3986 style, e.g. "a b*~" becomes "a%20b%2A~".
    return HttpUtils.encode(path).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  public static String encode(final String value) {
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException e) {
      throw new VtxException(e);
    }
  }
}
