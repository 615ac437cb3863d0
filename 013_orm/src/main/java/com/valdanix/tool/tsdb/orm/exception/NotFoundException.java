/*
 * Unchecked error for a lookup with no match, such as an unknown sort name passed to
 * Sort.getOrder.
 */
package com.valdanix.tool.tsdb.orm.exception;

public class NotFoundException extends RuntimeException {

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
