package com.valdanix.tool.waterpipe;

/**
 * 水类型
 */
public enum WaterType {
    /**
     * Rainwater, sewage, or combined. Used on both pipes and points.
     */
    YS,//雨水
    WS,//污水
    YWHL//雨污合流
}
