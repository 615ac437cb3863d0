package com.valdanix.tool.waterpipe;

import java.util.List;

/**
 * 拓扑接口
 */
public interface IWaterPipelineTopology {
    /**
     * 生成拓扑结构
     */
    void build();

    /**
     * 生成的拓扑结构
     *
     * @return List of WaterPipeline
     */
    List<WaterPipeline> getPipelines();

    /**
     * 环路
     */
    List<List<String>> getCircles();

    /**
     * 环路上的管段，与getCircles一一对应
     */
    List<List<IWaterPipe>> getCirclePipes();

    /**
     * 孤点：既没有前向也没有后向，且没有点信息
     */
    List<IWaterNode> getIsolateNodes();

    /**
     * 孤点：没有前向也没有后向的点
     */
    List<IWaterPoint> getIsolatePoints();

    /**
     * 孤管：没有前向也没有后向的管
     */
    List<IWaterPipe> getIsolatePipes();

    /**
     * 特定的前向边
     */
    List<WaterPipeline> getByPipeStartNo(String startNo);

    /**
     * 特定的后向边
     */
    List<WaterPipeline> getByPipeEndNo(String endNo);

    /**
     * 通过管段编码获取拓扑节点
     */
    WaterPipeline getByPipeNo(String no);

    /**
     * 获取管信息
     */
    List<IWaterPipe> getPipes();

    /**
     * 获取点信息
     */
    List<IWaterPoint> getPoints();

    /**
     * 通过点编码获取点
     *
     * @param no 点编码
     */
    IWaterPoint getPointByNo(String no);

    /**
     * 管信息中出现但点信息中却是不存在的点
     */
    List<String> getNonExistPoints();

    /**
     * 正向遍历管线
     *
     * @param pipeline 需要遍历的管线
     * @param action 遍历后的操作
     */
    void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action);

    /**
     * 反向遍历管线
     *
     * @param pipeline 需要遍历的管线
     * @param action 遍历后的操作
     */
    void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action);

    /**
     * 最大最小经纬度
     */
    double getMinLon();
    /**
     * getMinLon, getMinLat, getMaxLon and getMaxLat together give the bounding rectangle of the
     * network. Read them only after build(), since that call produces the topology they describe.
     */
    double getMinLat();
    double getMaxLon();
    double getMaxLat();

    /**
     * 生成的拓扑的算法类型
     */
    TopologyType getType();
}
