/*
 * Converts a VtxHttpRequest into an Apache HttpClient request and expands path templates.
 * toHttpRequest appends the sorted, encoded parameters as the query string and picks the request
 * class by method. It attaches the entity for PUT and POST only, then copies entity and request
 * headers and sets the request config. The query comes from HttpUtils.getQueryString, the same
 * routine the V1 signer uses for its query part.
 */
package com.valdanix.tool.httpclient.util;

import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.HttpEntity;
import org.springframework.util.StringUtils;

public class RequestUtils {

  public static HttpUriRequestBase toHttpRequest(VtxHttpRequest request) {
    String uri = request.getUri().toASCIIString();
    // Example: path /a with parameters {x:[2,1]} becomes /a?x=1&x=2; with no parameters the URI
    // gets no '?'.
    String encodedParams = HttpUtils.getQueryString(request.getParameters());
    if (encodedParams != null && encodedParams.length() > 0) {
      uri = uri + "?" + encodedParams;
    }
    HttpUriRequestBase httpRequest = null;
    switch (request.getHttpMethod()) {
      case HEAD:
        httpRequest = new HttpHead(uri);
        break;
      case GET:
        httpRequest = new HttpGet(uri);
        break;
      case PUT:
        HttpPut putMethod = new HttpPut(uri);
        // The entity is attached only when present, and HEAD, GET and DELETE never carry it.
        if (request.getEntity() != null) {
          putMethod.setEntity(request.getEntity());
        }
        httpRequest = putMethod;
        break;
      case POST:
        HttpPost postMethod = new HttpPost(uri);
        if (request.getEntity() != null) {
          postMethod.setEntity(request.getEntity());
        }
        httpRequest = postMethod;
        break;
      case DELETE:
        httpRequest = new HttpDelete(uri);
        break;
      // Any other HttpMethodName constant is rejected here.
      default:
        throw new VtxException("unsupported HTTP method name: " + request.getHttpMethod());
    }

    copyHeaders(httpRequest, request);
    httpRequest.setConfig(request.getRequestConfig());
    return httpRequest;
  }

  private static void copyHeaders(HttpUriRequestBase httpRequest, VtxHttpRequest request) {
    HttpEntity entity = request.getEntity();
    // Entity Content-Type and Content-Encoding are set first, so same-named headers from the
    // request, copied next with setHeader, replace them.
    if (entity != null) {
      String contentType = entity.getContentType();
      String contentEncoding = entity.getContentEncoding();
      if (StringUtils.hasText(contentType)) {
        httpRequest.setHeader("Content-Type", contentType);
      }
      if (StringUtils.hasText(contentEncoding)) {
        httpRequest.setHeader("Content-Encoding", contentEncoding);
      }
    }
    for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
      httpRequest.setHeader(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Matches a brace pair around a name without '/', e.g. {id}; the lazy quantifier stops at the
   * first '}'.
   */
  private static final Pattern NAMES_PATTERN = Pattern.compile("\\{([^/]+?)\\}");

  /**
   * Replaces placeholders in order with the values; missing values become empty text and extra
   * values are ignored, e.g. "/u/{id}/{tab}" with ["7"] gives "/u/7/".
   */
  public static String templateExpands(String template, List<String> values) {
    Matcher matcher = NAMES_PATTERN.matcher(template);
    Iterator<String> itr = values.iterator();
    StringBuffer sb = new StringBuffer();
    String v;
    String replacement;
    while (matcher.find()) {
      v = (itr.hasNext() ? itr.next() : "");
      // quoteReplacement keeps any '$' and '\' in a value literal, so they are not read as group
      // references.
      replacement = Matcher.quoteReplacement(v);
      matcher.appendReplacement(sb, replacement);
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

}
