/*
 * Separates supply lines from drainage lines, the two kinds a pipe reports.
 */
package com.valdanix.tool.waterpipe;

/**
 * 管线类型
 */
public enum LineType {
    SUPPLY,
    DRAINAGE,
}
