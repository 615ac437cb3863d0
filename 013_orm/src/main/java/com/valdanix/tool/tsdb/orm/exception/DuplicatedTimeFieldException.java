/*
 * Unchecked exception BeanDescriberUtil throws when a bean class and its superclasses together
 * declare more than one time-annotated field.
 */
package com.valdanix.tool.tsdb.orm.exception;

public class DuplicatedTimeFieldException extends RuntimeException {

    public DuplicatedTimeFieldException() {
    }

    public DuplicatedTimeFieldException(String message) {
        super(message);
    }

    public DuplicatedTimeFieldException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicatedTimeFieldException(Throwable cause) {
        super(cause);
    }
}
