/*
 * Forwards every topology call to a wrapped topology and keeps no state of its own, so building
 * through the delegate builds the wrapped topology and every result comes from it.
 */
package com.valdanix.tool.waterpipe;

import java.util.List;

public class DelegateWaterPipelineTopology implements IWaterPipelineTopology {
    /**
     * Set once by the constructor; every method reads it.
     */
    private IWaterPipelineTopology topology;

    public DelegateWaterPipelineTopology(IWaterPipelineTopology topology) {
        this.topology = topology;
    }

    @Override
    public void build() {
        topology.build();
    }

    @Override
    public List<WaterPipeline> getPipelines() {
        return topology.getPipelines();
    }

    @Override
    public List<List<String>> getCircles() {
        return topology.getCircles();
    }

    @Override
    public List<List<IWaterPipe>> getCirclePipes() {
        return topology.getCirclePipes();
    }

    @Override
    public List<IWaterNode> getIsolateNodes() {
        return topology.getIsolateNodes();
    }

    @Override
    public List<IWaterPoint> getIsolatePoints() {
        return topology.getIsolatePoints();
    }

    @Override
    public List<IWaterPipe> getIsolatePipes() {
        return topology.getIsolatePipes();
    }

    @Override
    public List<WaterPipeline> getByPipeStartNo(String startNo) {
        return topology.getByPipeStartNo(startNo);
    }

    @Override
    public List<WaterPipeline> getByPipeEndNo(String endNo) {
        return topology.getByPipeEndNo(endNo);
    }

    @Override
    public WaterPipeline getByPipeNo(String no) {
        return topology.getByPipeNo(no);
    }

    @Override
    public List<IWaterPipe> getPipes() {
        return topology.getPipes();
    }

    @Override
    public List<IWaterPoint> getPoints() {
        return topology.getPoints();
    }

    @Override
    public IWaterPoint getPointByNo(String no) {
        return topology.getPointByNo(no);
    }

    @Override
    public List<String> getNonExistPoints() {
        return topology.getNonExistPoints();
    }

    @Override
    public void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action) {
        topology.travelingForward(pipeline, action);
    }

    @Override
    public void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action) {
        topology.travelingBackward(pipeline, action);
    }

    @Override
    public double getMinLon() {
        return topology.getMinLon();
    }

    @Override
    public double getMinLat() {
        return topology.getMinLat();
    }

    @Override
    public double getMaxLon() {
        return topology.getMaxLon();
    }

    /**
     * Returns whatever the wrapped topology reports; for a subclass of
     * AbstractWaterPipelineTopology that is -360 when no point has a latitude.
     */
    public double getMaxLat() {
        return topology.getMaxLat();
    }

    @Override
    public TopologyType getType() {
        return topology.getType();
    }
}
