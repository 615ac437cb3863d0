/*
 * Lets a pipe take part in mark counting while still acting as a pipe: each getter forwards to the
 * wrapped pipe, and the mark count lives only on this wrapper.
 */
package com.valdanix.tool.waterpipe;

/**
 * 可标记的管段
 */
public class MarkedWaterPipe extends MarkedCount<IWaterPipe> implements IWaterPipe {
    /**
     * Marks start at zero; only the reference is stored, so later changes to the wrapped pipe show
     * through the getters.
     */
    public MarkedWaterPipe(IWaterPipe pipe) {
        super(pipe);
    }

    /**
     * A null wrapped pipe makes each forwarding getter throw NullPointerException, since get() is
     * dereferenced without a check.
     */
    @Override
    public String getNo() {
        return get().getNo();
    }

    @Override
    public String getStartNo() {
        return get().getStartNo();
    }

    @Override
    public String getEndNo() {
        return get().getEndNo();
    }

    @Override
    public LineType getLineType() {
        return get().getLineType();
    }

    @Override
    public PipeType getPipeType() {
        return get().getPipeType();
    }

    @Override
    public WaterType getWaterType() {
        return get().getWaterType();
    }

    @Override
    public PipeDirection getDirection() {
        return get().getDirection();
    }

    @Override
    public Double getStartElev() {
        return get().getStartElev();
    }

    @Override
    public Double getEndElev() {
        return get().getEndElev();
    }

    @Override
    public Double getStartDepth() {
        return get().getStartDepth();
    }

    @Override
    public Double getEndDepth() {
        return get().getEndDepth();
    }

    @Override
    public Double getDiameter() {
        return get().getDiameter();
    }

    @Override
    public Double getLength() {
        return get().getLength();
    }
}
