/*
 * Describes a pipe segment by its own number and the numbers of its start and end nodes, plus
 * line, pipe and water type, direction, elevations, depths, diameter and length.
 */
package com.valdanix.tool.waterpipe;

/**
 * 管段：包括管井和管径
 */
public interface IWaterPipe extends IWaterNode {
    /**
     * 管段编码
     */
    String getNo();

    String getStartNo();

    String getEndNo();

    LineType getLineType();

    PipeType getPipeType();

    WaterType getWaterType();

    PipeDirection getDirection();

    Double getStartElev();

    Double getEndElev();

    Double getStartDepth();

    Double getEndDepth();

    Double getDiameter();

    Double getLength();
}
