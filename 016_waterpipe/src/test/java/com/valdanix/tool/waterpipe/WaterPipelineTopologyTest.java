/*
 * Builds one small fixed drainage network and checks what BackwardWaterPipelineTopology derives
 * from it: the outlet, parent and child links, the single loop, isolated points and pipes, missing
 * point numbers, lookups, and traversals that stop where the action returns false. Each test
 * constructs a topology and calls build() before querying it. The static points() and pipes() are
 * also reused by the wpsa AnalysesTest, so changing them changes those expectations too.
 */
package com.valdanix.tool.waterpipe;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

public class WaterPipelineTopologyTest {

    /**
     * Record components named getNo, getLon and getLat generate accessors with exactly those
     * names, which serve as the IWaterPoint getters; the remaining getters return fixed values.
     */
    public record Point(String getNo, Double getLon, Double getLat) implements IWaterPoint {
        public WaterType getWaterType() { return WaterType.WS; }
        public Double getGroundElev() { return null; }
        public Double getBottomElev() { return null; }
        public Double getDepth() { return null; }
    }

    /**
     * Same accessor trick for getNo, getStartNo and getEndNo; every pipe is a forward gravity
     * drainage pipe with no elevations, depths or sizes.
     */
    public record Pipe(String getNo, String getStartNo, String getEndNo) implements IWaterPipe {
        public LineType getLineType() { return LineType.DRAINAGE; }
        public PipeType getPipeType() { return PipeType.GRAVITY_PIPE; }
        public WaterType getWaterType() { return WaterType.WS; }
        public PipeDirection getDirection() { return PipeDirection.FORWARD; }
        public Double getStartElev() { return null; }
        public Double getEndElev() { return null; }
        public Double getStartDepth() { return null; }
        public Double getEndDepth() { return null; }
        public Double getDiameter() { return null; }
        public Double getLength() { return null; }
    }

    /** 出口O；支线E→D→A；环A→C→B→A；Z不存在（Z→E）；I为孤点 */
    public static List<IWaterPoint> points() {
        // Coordinates span lon 119.8 (E) to 121.0 (I) and lat 29.9 (E) to 31.0 (I), the extremes
        // the delegate test expects.
        return List.of(new Point("O", 120.0, 30.0), new Point("A", 120.1, 30.1), new Point("B", 120.2, 30.2),
                new Point("C", 120.3, 30.05), new Point("D", 119.9, 30.3), new Point("E", 119.8, 29.9),
                new Point("I", 121.0, 31.0));
    }

    public static List<IWaterPipe> pipes() {
        // p7 starts at Z, which is not among the points, so p7 is expected as the isolated pipe
        // and Z as the non-existent point.
        return List.of(new Pipe("p1", "A", "O"), new Pipe("p2", "D", "A"), new Pipe("p3", "E", "D"),
                new Pipe("p4", "B", "A"), new Pipe("p5", "A", "C"), new Pipe("p6", "C", "B"), new Pipe("p7", "Z", "E"));
    }

    /**
     * Collected into a set because the order of parents is not asserted.
     */
    static Set<String> pipeNos(List<WaterPipeline> pipelines) {
        return pipelines.stream().map(p -> p.getPipe().getNo()).collect(Collectors.toSet());
    }

    @Test
    void buildsUpstreamTopology() {
        IWaterPipelineTopology t = new BackwardWaterPipelineTopology(points(), pipes());
        t.build();
        assertEquals(TopologyType.BACK, t.getType());

        // 出口只有一条：A→O，上游为D→A与B→A
        List<WaterPipeline> outlets = t.getPipelines();
        // Only p1 ends at O and no pipe starts at O, so p1 is expected as the single outlet, with
        // no children.
        assertEquals(1, outlets.size());
        WaterPipeline out = outlets.get(0);
        assertEquals("p1", out.getPipe().getNo());
        assertEquals("O", out.getEndPoint().getNo());
        assertTrue(out.getChildren().isEmpty());
        // Parents are the pipes ending at this pipe's start point: p1 starts at A, and p2 and p4
        // end at A.
        assertEquals(Set.of("p2", "p4"), pipeNos(out.getParents()));
        WaterPipeline d2a = t.getByPipeNo("p2");
        assertEquals(Set.of("p3"), pipeNos(d2a.getParents()));
        // Only p7 ends at E, and p7 is isolated because Z is missing, so p3 is expected to have no
        // parents.
        assertTrue(t.getByPipeNo("p3").getParents().isEmpty());

        // 环路：A→C→B→A，从任一点开始
        List<List<String>> circles = t.getCircles();
        assertEquals(1, circles.size());
        List<String> circle = new ArrayList<>(circles.get(0));
        // Rotating to start at A removes the arbitrary starting point; the order A, C, B follows
        // p5 (A→C), p6 (C→B) and p4 (B→A).
        Collections.rotate(circle, -circle.indexOf("A"));
        assertEquals(List.of("A", "C", "B"), circle);
        List<IWaterPipe> circlePipes = new ArrayList<>(t.getCirclePipes().get(0));
        assertEquals(Set.of("p4", "p5", "p6"), circlePipes.stream().map(IWaterPipe::getNo).collect(Collectors.toSet()));
        assertEquals(3, circlePipes.size());

        // 孤点、孤管和不存在的点
        assertEquals(List.of("I"), t.getIsolatePoints().stream().map(IWaterPoint::getNo).toList());
        assertEquals(List.of("p7"), t.getIsolatePipes().stream().map(IWaterPipe::getNo).toList());
        // Two isolate nodes match the one isolated point plus the one isolated pipe asserted
        // above.
        assertEquals(2, t.getIsolateNodes().size());
        assertEquals(List.of("Z"), t.getNonExistPoints());

        // 按编号查找
        assertEquals(Set.of("p1", "p5"), pipeNos(t.getByPipeStartNo("A")));
        assertEquals(Set.of("p2", "p4"), pipeNos(t.getByPipeEndNo("A")));
        assertTrue(t.getByPipeStartNo("O").isEmpty());
        assertEquals("B", t.getPointByNo("B").getNo());
        assertNull(t.getPointByNo("Z"));
        assertEquals(7, t.getPoints().size());
        assertEquals(7, t.getPipes().size());
    }

    @Test
    void walksUntilActionStops() {
        IWaterPipelineTopology t = new BackwardWaterPipelineTopology(points(), pipes());
        t.build();
        List<String> seen = new ArrayList<>();
        // 逆流而上，在D→A处停下，不再走到E→D；环上每个节点只走一次
        t.travelingBackward(t.getPipelines().get(0), p -> seen.add(p.getPipe().getNo()) && !"p2".equals(p.getPipe().getNo()));
        assertEquals(Set.of("p1", "p2", "p4", "p5", "p6"), Set.copyOf(seen));
        assertEquals(5, seen.size());

        seen.clear();
        // 顺流而下，从E→D出发，到A→C停下
        t.travelingForward(t.getByPipeNo("p3"), p -> seen.add(p.getPipe().getNo()) && !"p5".equals(p.getPipe().getNo()));
        assertEquals(Set.of("p3", "p2", "p1", "p5"), Set.copyOf(seen));
        assertEquals(4, seen.size());
    }

    @Test
    void delegateWrapsMixedNodeTopology() {
        // One mixed list of points and pipes goes to the single-argument constructor, which has to
        // split the nodes by kind.
        List<IWaterNode> nodes = new ArrayList<>(points());
        nodes.addAll(pipes());
        IWaterPipelineTopology t = new DelegateWaterPipelineTopology(new BackwardWaterPipelineTopology(nodes));
        t.build();
        assertEquals(119.8, t.getMinLon());
        assertEquals(29.9, t.getMinLat());
        assertEquals(121.0, t.getMaxLon());
        assertEquals(31.0, t.getMaxLat());
        assertEquals("p1", t.getPipelines().get(0).getPipe().getNo());
        assertEquals(List.of("Z"), t.getNonExistPoints());
        assertEquals(1, t.getCirclePipes().size());
        // getByPipeStartNo("C") yields p6 (C→B), whose parent is p5 (A→C); assertSame checks that
        // the lookups and the links share one node object per pipe.
        assertSame(t.getByPipeNo("p5"), t.getByPipeStartNo("C").get(0).getParents().get(0));
    }
}
