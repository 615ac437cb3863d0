package com.valdanix.tool.httpclient.exception;

/**
 * Unchecked failure of a call, a signature step or a request conversion.
 */
public class VtxException extends RuntimeException {

  public VtxException(String message) {
    super(message);
  }

  public VtxException(Throwable cause) {
    super(cause);
  }

}
