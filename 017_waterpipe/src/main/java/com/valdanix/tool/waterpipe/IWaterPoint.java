/*
 * A well node with its number, water type, elevations and depth, plus inherited longitude and
 * latitude.
 */
package com.valdanix.tool.waterpipe;

import com.valdanix.tool.waterpipe.geo.IGpsPoint;

/**
 * 管井信息
 */
public interface IWaterPoint extends IWaterNode, IGpsPoint {
    String getNo();

    WaterType getWaterType();

    Double getGroundElev();

    Double getBottomElev();

    Double getDepth();
}
