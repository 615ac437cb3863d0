/*
 * Adapts an incoming servlet request to the VtxRequest view that a Signer reads, so a server can
 * recompute a signature over what it received. Parameters merge the query-string map with form
 * fields parsed from the body. The body bytes are read from the servlet stream once and cached for
 * later calls, including the form parsing.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.exception.VtxException;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.core5.http.HttpEntity;

public class VtxHttpServletRequest implements VtxRequest {

  private HttpServletRequest request;

  /**
   * Set on the first read attempt so that getContent reads the servlet stream at most once.
   */
  private boolean isReadContent = false;

  private byte[] content;

  public VtxHttpServletRequest(HttpServletRequest request) {
    this.request = request;
  }

  @Override
  public Map<String, String[]> getParameters() {
    // Copied into a HashMap so that body fields can be added without touching the servlet's own
    // parameter map.
    Map<String, String[]> parameterMap = new HashMap<>(request.getParameterMap());
    extractBodyParameters(parameterMap);
    return parameterMap;
  }

  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> map = new HashMap<>();
    Enumeration<String> headerNames = request.getHeaderNames();
    while (headerNames.hasMoreElements()) {
      String name = headerNames.nextElement();
      // Names are lowercased so that getValueIgnoreCase finds them by lowercase key when signing;
      // for a repeated header, getHeader keeps only the first value.
      map.put(name.toLowerCase(), request.getHeader(name));
    }
    return map;
  }

  @Override
  public String getHeader(String name) {
    return request.getHeader(name);
  }

  @Override
  public URI getUri() {
    try {
      // Holds only the request path, without the query string; the query part of a signature comes
      // from getParameters.
      return new URI(request.getRequestURI());
    } catch (URISyntaxException e) {
      throw new VtxException(e);
    }
  }

  @Override
  public HttpMethodName getHttpMethod() {
    // Throws IllegalArgumentException when the method has no HttpMethodName constant.
    return HttpMethodName.valueOf(request.getMethod().toUpperCase());
  }

  @Override
  public byte[] getContent() {
    if (!isReadContent) {
      content = readBody();
    }
    return content;
  }

  @Override
  public HttpEntity getEntity() {

    return null;
  }

  private byte[] readBody() {
    try {
      isReadContent = true;
      ServletInputStream inputStream = request.getInputStream();
      int contentLen = request.getContentLength();
      // An unknown length (-1) or an empty body yields an empty array without reading.
      if (contentLen <= 0) {
        return new byte[0];
      }
      // Example: a length of 20000 is read in chunks of 8192, 8192 and 3616 bytes.
      int chunkSize = Math.min(contentLen, 8192);
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = contentLen;
      int len;
      // Stops at the declared length, or when read returns -1 or 0, so a short stream yields fewer
      // bytes than declared.
      while (remaining > 0
          && (len = inputStream.read(chunk, 0, Math.min(chunk.length, remaining))) > 0) {
        out.write(chunk, 0, len);
        remaining -= len;
      }
      return out.toByteArray();
    } catch (IOException e) {
      throw new VtxException(e);
    }
  }

  private void extractBodyParameters(Map<String, String[]> parameterMap) {
    // 解析FormBody参数
    String contentType = request.getHeader("Content-Type");
    // The header must equal this media type exactly; a value that carries parameters, such as a
    // charset, skips body parsing.
    if ("application/x-www-form-urlencoded".equals(contentType)) {
      String parameters = getContentStr();
      if (parameters != null) {
        String[] nameValues = parameters.split("&");
        for (String nameValue : nameValues) {
          // Example: "a=1,2&b&c=" adds a=[1,2], b=[""] and c=[""], because split drops the
          // trailing empty string. A pair with two '=' signs splits into three parts and is
          // skipped.
          String[] nameAndValue = nameValue.split("=");
          //url参数优先
          if (parameterMap.containsKey(nameAndValue[0])) {
            continue;
          }
          if (nameAndValue.length == 2) {
            parameterMap.put(nameAndValue[0], nameAndValue[1].split(","));
          } else if (nameAndValue.length == 1) {
            parameterMap.put(nameAndValue[0], new String[]{""});
          }
        }
      }
    }
  }

  private String getContentStr() {
    byte[] content = getContent();
    try {
      return new String(content, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException e) {
      throw new VtxException(e);
    }
  }


}
