/*
 * Traces pollution back from an end point. Each pipeline ending at the given point, or every
 * pipeline when no point is given, is followed through its parents while each start point's COD
 * reading is missing or above the threshold. Each chain that stops with at least one such point is
 * returned as a route of node numbers.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.waterpipe.IWaterPipelineTopology;
import com.valdanix.tool.waterpipe.WaterPipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * 污染源查找
 *
 */
public class PollutionSourceAnalyse implements ISmartAnalyse<PollutionSourceData, PollutionSourceResult> {

    private double codThreshold;
    /**
     * Called once per visited start point number; a null result counts as over the threshold.
     */
    private IDataFetcher<Double> codDataFetcher;


    /**
     * @param codThreshold   cod阈值
     * @param codDataFetcher 按节点编号获取cod值
     */
    public PollutionSourceAnalyse(double codThreshold, IDataFetcher<Double> codDataFetcher) {
        this.codThreshold = codThreshold;
        this.codDataFetcher = codDataFetcher;
    }


    /**
     * 污染源逆向追踪
     *
     * @param pollutionSourceData 污染源数据
     * @return PollutionSourceResult 污染链路
     */
    @Override
    public PollutionSourceResult analyse(PollutionSourceData pollutionSourceData) {
        IWaterPipelineTopology topology = pollutionSourceData.getTopology();
        List<WaterPipeline> pipelines;
        if (pollutionSourceData.getPointNo() != null) {
            pipelines = topology.getByPipeEndNo(pollutionSourceData.getPointNo());
        }else {
            pipelines = topology.getPipelines();
        }
        List<List<String>> pollutionLines = new ArrayList<>();
        List<String> nodeNos = new ArrayList<>();
        // The seed is the queried point itself, null when none was given, so a chain of size one
        // holds no polluted node and is dropped.
        nodeNos.add(pollutionSourceData.getPointNo());
        for (WaterPipeline pipeline : pipelines) {
            // Each starting pipeline gets its own copy of the seed list, so routes never share a
            // list.
            doFindPollutionSource(pipeline, new ArrayList<>(nodeNos), pollutionLines);
        }

        PollutionSourceResult result = new PollutionSourceResult();
        result.setRoutes(pollutionLines);

        return result;
    }

    /**
     * @param pipeline      当前管段
     * @param nodeNos       当前链路的节点编号，每个分支都要传入新建的列表
     * @param pollutionLines 污染链路
     */
    private void doFindPollutionSource(WaterPipeline pipeline, List<String> nodeNos, List<List<String>> pollutionLines) {

        // A pipe without a start point adds nothing and goes straight on to its parents.
        if (pipeline.getStartPoint() != null) {
            // 起点的cod值
            Double codValue = codDataFetcher.getData(pipeline.getStartPoint().getNo());
            // Equal to the threshold counts as clean: with a threshold of 50, a reading of 80
            // extends the chain and 50 ends it.
            if (codValue == null || codValue > codThreshold) {
                nodeNos.add(pipeline.getStartPoint().getNo());
            } else {
                // 链路中除起始点外还有节点时才记录
                if (nodeNos.size() > 1) {
                    pollutionLines.add(nodeNos);
                }
                return;
            }
        }

        // A null or empty parent list ends the chain here.
        if (pipeline.getParents() == null || pipeline.getParents().size() == 0) {
            // 当前管段是尽头
            // 链路中除起始点外还有节点时才记录
            if (nodeNos.size() > 1) {
                pollutionLines.add(nodeNos);
            }

            return;
        }

        for (WaterPipeline parent : pipeline.getParents()) {
            // Copying per parent lets sibling branches extend their own prefix, e.g. parents
            // reaching B and C from node A give [end, A, B] and [end, A, C].
            doFindPollutionSource(parent, new ArrayList<>(nodeNos), pollutionLines);
        }
    }


}
