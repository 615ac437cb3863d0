/*
 * A checked exception that carries only a message text.
 */
package com.valdanix.tool.waterpipe.exception;

/**
 * 管线重复异常
 */
public class DuplicateException extends Exception {
    public DuplicateException(String message) {
        super(message);
    }
}
