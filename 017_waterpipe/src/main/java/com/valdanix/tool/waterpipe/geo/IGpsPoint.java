package com.valdanix.tool.waterpipe.geo;

/**
 * 含有GPS的点
 */
public interface IGpsPoint {
    /**
     * 经度
     */
    Double getLon();

    /**
     * 纬度
     */
    Double getLat();
}
