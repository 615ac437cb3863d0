/*
 * Unchecked exception with the usual message and cause constructors, so it can be thrown without a
 * throws clause.
 */
package com.valdanix.tool.tsdb.orm.exception;

public class NoGetSetMethodException extends RuntimeException {
    public NoGetSetMethodException() {
    }

    public NoGetSetMethodException(String message) {
        super(message);
    }

    public NoGetSetMethodException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoGetSetMethodException(Throwable cause) {
        super(cause);
    }
}
