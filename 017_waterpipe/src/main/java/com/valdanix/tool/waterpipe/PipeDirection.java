/*
 * Gives the two directions, forward and back, that a pipe can report.
 */
package com.valdanix.tool.waterpipe;

/**
 * 管线方向
 */
public enum PipeDirection {
    FORWARD,
    BACK,
}
