/*
 * Unchecked error for an unsupported operation or case; the four constructors mirror
 * RuntimeException's, so a cause can be wrapped.
 */
package com.valdanix.tool.tsdb.orm.exception;

public class NotSupportException extends RuntimeException {

    public NotSupportException() {
    }

    public NotSupportException(String message) {
        super(message);
    }

    public NotSupportException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportException(Throwable cause) {
        super(cause);
    }
}
