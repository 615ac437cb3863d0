/*
 * Builds the topology upstream: search points are downstream ends, and from each one the builder
 * recursively adds, as parents, the pipelines whose water flows into the current start point. A
 * point is a search point when no FORWARD pipe starts at it and no BACK pipe ends at it, so no
 * pipe carries water away from it. A pipe reporting isMarkedMulti is put in circleMaybeSet instead
 * of being expanded, which ends recursion there.
 */
package com.valdanix.tool.waterpipe;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackwardWaterPipelineTopology extends AbstractWaterPipelineTopology {
    private static final Logger log = LoggerFactory.getLogger(BackwardWaterPipelineTopology.class);

    public BackwardWaterPipelineTopology(List<IWaterPoint> points, List<IWaterPipe> pipes) {
        super(points, pipes);
    }

    public BackwardWaterPipelineTopology(List<IWaterNode> nodes) {
        super(nodes);
    }


    @Override
    protected WaterPipeline createFirstPipeline(MarkedWaterPoint searchPoint) {
        WaterPipeline pipeline = new WaterPipeline();
        pipeline.setStartPoint(searchPoint);
        return pipeline;
    }

    @Override
    protected void buildStartSearchPoints() {
        // Iterates a HashMap, so search point order is not fixed. Example: a FORWARD pipe from A
        // to B excludes A, while B stays a search point unless some other pipe carries water out
        // of it.
        nextPoint:
        for (Map.Entry<String, MarkedWaterPoint> entry : pointsMap.entrySet()) {
            String no = entry.getKey();
            //如果下游没有管线
            List<MarkedWaterPipe> pipes = startNoPipesMap.get(no);
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    //为下游管线
                    if (pipe.getDirection() == PipeDirection.FORWARD) {
                        continue nextPoint;
                    }
                }
            }
            pipes = endNoPipesMap.get(no);
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    if (pipe.getDirection() == PipeDirection.BACK) {
                        continue nextPoint;
                    }
                }
            }
            //是搜索起点
            startSearchPoints.add(entry.getValue());
        }
    }

    @Override
    protected void buildPipeline(WaterPipeline pipeline) {
        // Roots have no pipe and are always expanded; a pipeline whose pipe reports isMarkedMulti
        // is saved for getCircles and not expanded.
        if (pipeline.getPipe() != null && pipeline.getPipe().isMarkedMulti()) {
            circleMaybeSet.add(pipeline);
            return;
        }

        buildParents(pipeline);

    }


    /**
     * 构建上游管线
     */
    private void buildParents(WaterPipeline pipeline) {
        MarkedWaterPoint startPoint = pipeline.getStartPoint();
        if (startPoint == null) {
            return;
        }

        // A BACK pipe starting at this point flows into it from its end number; a FORWARD pipe
        // ending here flows in from its start number.
        List<MarkedWaterPipe> startPipes = startNoPipesMap.get(startPoint.getNo());
        if (startPipes != null) {
            buildParentsFromPipe(pipeline, startPoint, startPipes, PipeDirection.BACK);
        }

        List<MarkedWaterPipe> endPipes = endNoPipesMap.get(startPoint.getNo());
        if (endPipes != null) {
            buildParentsFromPipe(pipeline, startPoint, endPipes, PipeDirection.FORWARD);
        }
    }

    private void buildParentsFromPipe(WaterPipeline pipeline, IWaterPoint startPoint, List<MarkedWaterPipe> pipes, PipeDirection direction) {
        for (MarkedWaterPipe pipe : pipes) {
            if (pipe.getDirection() != direction) {
                continue;
            }
            WaterPipeline parent = null;
            // An already marked pipe reuses an existing pipeline that ends at this same point
            // object and starts at the pipe's upstream number; with several matches the last wins,
            // and with none the pipe is skipped.
            if (pipe.isMarked()) {
                //管线已处理过，从已创建的节点中查找上游节点
                for (WaterPipeline pl : endNoMap.get(startPoint.getNo())) {
                    if (pl.getEndPoint() == pipeline.getStartPoint() &&
                            pl.getStartPoint().getNo().equals(direction==PipeDirection.BACK ? pipe.getEndNo(): pipe.getStartNo())) {
                        parent = pl;
                    }
                }
                if (parent != null) {
                    parent.setPipe(pipe);
                    parent.setEndPoint(pipeline.getStartPoint());
                }
            } else {
                parent = new WaterPipeline();
                String pNo = null;
                if (direction==PipeDirection.BACK) {
                    pNo = pipe.getEndNo();
                } else if (direction==PipeDirection.FORWARD) {
                    pNo = pipe.getStartNo();
                }
                if (pNo == null) {
                    continue;
                }
                MarkedWaterPoint pt = pointsMap.get(pNo);
                // An upstream number without a point is recorded as missing and the pipe gets no
                // parent.
                if (pt == null) {
                    nonExistPointNos.add(pNo);
                    continue;
                }
                parent.setStartPoint(pt);
                parent.setPipe(pipe);
                parent.setEndPoint(pipeline.getStartPoint());
                // The new parent is indexed before recursing so a marked pipe met later can find
                // it in endNoMap.
                addPipelineToMap(parent);
            }
            if (parent == null) {
                continue;
            }
            //添加上下游节点相互指向
            pipeline.addParent(parent);
            parent.addChild(pipeline);
            buildPipeline(parent);
        }
    }

    @Override
    public TopologyType getType() {
        return TopologyType.BACK;
    }

}
