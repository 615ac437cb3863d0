/*
 * Wraps a well so it can be mark-counted yet still be passed wherever a well or GPS point is
 * expected; each getter, longitude and latitude included, forwards to the wrapped well.
 */
package com.valdanix.tool.waterpipe;

/**
 * 可标记的管井
 */
public class MarkedWaterPoint extends MarkedCount<IWaterPoint> implements IWaterPoint {
    /**
     * Starts unmarked; the well reference is held, not copied.
     */
    public MarkedWaterPoint(IWaterPoint point) {
        super(point);
    }

    @Override
    public String getNo() {
        return get().getNo();
    }

    @Override
    public WaterType getWaterType() {
        return get().getWaterType();
    }

    @Override
    public Double getGroundElev() {
        return get().getGroundElev();
    }

    @Override
    public Double getBottomElev() {
        return get().getBottomElev();
    }

    @Override
    public Double getDepth() {
        return get().getDepth();
    }

    @Override
    public Double getLon() {
        return get().getLon();
    }

    @Override
    public Double getLat() {
        return get().getLat();
    }
}
