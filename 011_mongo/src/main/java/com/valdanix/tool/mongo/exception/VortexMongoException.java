/*
 * Unchecked exception thrown by the Mongo configuration and shard selection code for bad dbs
 * strings, failed template creation and keys with no matching template.
 */
package com.valdanix.tool.mongo.exception;

public class VortexMongoException  extends RuntimeException {

    public VortexMongoException() {
    }

    public VortexMongoException(String message) {
        super(message);
    }

    public VortexMongoException(String message, Throwable cause) {
        super(message, cause);
    }

    public VortexMongoException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes the suppression and stack-trace flags straight to RuntimeException, so a caller can
     * build the exception without a stack trace.
     */
    public VortexMongoException(String message,
                                Throwable cause,
                                boolean enableSuppression,
                                boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }



}
