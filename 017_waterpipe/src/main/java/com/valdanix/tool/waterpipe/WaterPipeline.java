/*
 * Represents one graph node: a pipe with its start and end points, plus lists of upstream and
 * downstream nodes. Attaching a pipe marks it, and marks its points only while a pipe is present,
 * so points set before the pipe are marked by setPipe and points set after by their own setters.
 */
package com.valdanix.tool.waterpipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 拓扑节点：一段管线及其起止管井，parents为上游节点，children为下游节点
 * Equality is identity: nodes sit in HashSets and the graph may hold loops.
 * Linking a pipe and its points into a node marks them (see MarkedCount).
 */
public class WaterPipeline {
    /** 起点（上游管井） */
    private MarkedWaterPoint startPoint;
    /** 终点（下游管井） */
    private MarkedWaterPoint endPoint;
    /** 管段 */
    private MarkedWaterPipe pipe;
    /** 上游节点 */
    private List<WaterPipeline> parents = new ArrayList<>();
    /** 下游节点 */
    private List<WaterPipeline> children = new ArrayList<>();

    public MarkedWaterPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(MarkedWaterPoint startPoint) {
        this.startPoint = startPoint;
        markPoint(startPoint);
    }

    public MarkedWaterPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(MarkedWaterPoint endPoint) {
        this.endPoint = endPoint;
        markPoint(endPoint);
    }

    public MarkedWaterPipe getPipe() {
        return pipe;
    }

    /**
     * 每次挂上管段都会标记一次，同一管段被挂第二次时isMarkedMulti为真
     */
    public void setPipe(MarkedWaterPipe pipe) {
        this.pipe = pipe;
        // A null pipe marks nothing, and its points stay unmarked until a pipe is set.
        if (pipe != null) {
            pipe.mark();
            markPoint(startPoint);
            markPoint(endPoint);
        }
    }

    /**
     * 只有和管段连在一起的管井才算被标记
     */
    private void markPoint(MarkedWaterPoint point) {
        if (pipe != null && point != null) {
            point.mark();
        }
    }

    public List<WaterPipeline> getParents() {
        return parents;
    }

    public void setParents(List<WaterPipeline> parents) {
        // Keeps the given list itself rather than a copy, so later addParent calls write into the
        // caller's list.
        this.parents = parents;
    }

    public List<WaterPipeline> getChildren() {
        return children;
    }

    public void setChildren(List<WaterPipeline> children) {
        this.children = children;
    }

    public void addParent(WaterPipeline parent) {
        // No duplicate check: adding the same parent twice lists it twice.
        parents.add(parent);
    }

    public void addChild(WaterPipeline child) {
        children.add(child);
    }

}
