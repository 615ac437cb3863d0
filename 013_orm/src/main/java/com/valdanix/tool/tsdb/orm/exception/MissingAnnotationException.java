/*
 * Unchecked error for an entity class that lacks a required mapping annotation; the repository
 * test expects it for a class without Metric.
 */
package com.valdanix.tool.tsdb.orm.exception;

public class MissingAnnotationException extends RuntimeException {

    public MissingAnnotationException() {
    }

    public MissingAnnotationException(String message) {
        super(message);
    }

    public MissingAnnotationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingAnnotationException(Throwable cause) {
        super(cause);
    }
}
