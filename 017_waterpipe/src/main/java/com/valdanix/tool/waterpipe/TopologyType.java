/*
 * The two kinds, back and forward, a built topology reports as its type.
 */
package com.valdanix.tool.waterpipe;

/**
 * 拓扑类型
 */
public enum TopologyType {
    BACK,
    FORWARD,
}
