package com.valdanix.tool.waterpipe;

/**
 * 管径类型
 */
public enum PipeType {
    /**
     * Pipe kind by how water moves: pressure-driven or gravity-driven.
     */
    PRESSURE_PIPE,//压力
    GRAVITY_PIPE;//重力
}
