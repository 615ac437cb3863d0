package com.valdanix.tool.waterpipe;

import java.util.List;

/**
 * 拓扑建造器接口
 */
public interface IWaterPipelineTopologyBuilder {
    /**
     * 构建拓扑结构
     *
     * @param nodes 管网节点：管井和管径
     */
    IWaterPipelineTopology build(List<IWaterNode> nodes);

    /**
     * 构建拓扑结构
     *
     * @param pipes 管段
     * @param points 管井/窖井/检修井
     */
    IWaterPipelineTopology build(List<IWaterPipe> pipes, List<IWaterPoint> points);
}
