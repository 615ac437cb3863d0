/*
 * Holds water points and pipes, indexes them by number and turns them into a graph of
 * WaterPipeline nodes linked to parents and children. The constructors wrap each input, record the
 * coordinate bounding box and fill the lookup maps. build then asks the subclass for search points
 * and a recursive builder, builds pipes left unmarked, collects unmarked items as isolated and
 * strips pipe-less roots. Cycles are searched on the first getCircles call, starting from
 * pipelines the subclass put in circleMaybeSet, and the traversal helpers walk the built graph
 * through children or through parents.
 */
package com.valdanix.tool.waterpipe;

import com.valdanix.tool.waterpipe.utils.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWaterPipelineTopology implements IWaterPipelineTopology {
    private static final Logger log = LoggerFactory.getLogger(AbstractWaterPipelineTopology.class);

    /** 开始搜索的出发点 */
    protected List<MarkedWaterPoint> startSearchPoints = new LinkedList<>();
    /** 存储水点 */
    protected List<IWaterPoint> points = new ArrayList<>();
    /** 标记过的水点 */
    protected List<MarkedWaterPoint> markedPoints = new ArrayList<>();
    /** 存储管线 */
    protected List<IWaterPipe> pipes = new ArrayList<>();
    /** 标记过的管线 */
    protected List<MarkedWaterPipe> markedPipes = new ArrayList<>();
    /** 存储水管树对象，构建完成后赋值 */
    protected List<WaterPipeline> waterPipelines;
    /** 以起点号码为键的出水管Map */
    protected Map<String, List<WaterPipeline>> startNoMap = new HashMap<>();
    /** 以终点号码为键的入水管Map */
    protected Map<String, List<WaterPipeline>> endNoMap = new HashMap<>();
    /** 以管线号码为键的管线Map */
    protected Map<String, WaterPipeline> pipelineMap = new HashMap<>();
    /** 以水点号码为键的水点Map */
    protected Map<String, MarkedWaterPoint> pointsMap = new HashMap<>();
    /** 以起点号码为键的水管Map */
    protected Map<String, List<MarkedWaterPipe>> startNoPipesMap = new HashMap<>();
    /** 以终点号码为键的水管Map */
    protected Map<String, List<MarkedWaterPipe>> endNoPipesMap = new HashMap<>();
    /** 重复号码的水点对象 */
    protected Set<MarkedWaterPoint> repeatNoPoints = new HashSet<>();
    /** 可能成环的管线，遍历结束后找这些管线来找环 */
    protected Set<WaterPipeline> circleMaybeSet = new HashSet<>();
    /** 成环的水点编号路径 */
    protected List<List<String>> circles = null;
    /** 孤立的节点，包括水点和管线 */
    protected List<IWaterNode> isolateNodes = new ArrayList<>();
    /** 不存在的水点编号 */
    protected Set<String> nonExistPointNos = new HashSet<>();
    /** 最小经度 */
    private double minLon = 360;
    /** 最小纬度 */
    private double minLat = 360;
    /** 最大经度 */
    private double maxLon = -360;
    /** 最大纬度 */
    private double maxLat = -360;

    /**
     * Keeps the given lists themselves as points and pipes, then widens the bounding box only with
     * coordinates that are not null; with no coordinates at all the minimums stay 360 and the
     * maximums stay -360. Each point and pipe is wrapped once, and the maps and mark checks use
     * the wrapper, not the raw object.
     */
    public AbstractWaterPipelineTopology(List<IWaterPoint> points, List<IWaterPipe> pipes) {
        this.points = points;
        this.pipes = pipes;

        for (IWaterPoint p : this.points) {
            if (p.getLat() != null) {
                minLat = minLat < p.getLat() ? minLat : p.getLat();
                maxLat = maxLat < p.getLat() ? p.getLat() : maxLat;
            }
            if (p.getLon() != null) {
                minLon = minLon < p.getLon() ? minLon : p.getLon();
                maxLon = maxLon < p.getLon() ? p.getLon() : maxLon;
            }
            MarkedWaterPoint mp = new MarkedWaterPoint(p);
            markedPoints.add(mp);
            addPointsToMap(mp);
        }

        for (IWaterPipe pipe : this.pipes) {
            MarkedWaterPipe markedWaterPipe = new MarkedWaterPipe(pipe);
            markedPipes.add(markedWaterPipe);
            addPipeToMap(markedWaterPipe);
        }
    }

    /**
     * Sorts a mixed node list: points and pipes get the same handling as in the other constructor
     * and are appended to the initially empty lists, while a node that is neither is ignored.
     */
    public AbstractWaterPipelineTopology(List<IWaterNode> nodes) {
        for (IWaterNode node : nodes) {
            if (node instanceof IWaterPoint) {
                IWaterPoint p = (IWaterPoint)node;
                if (p.getLat() != null) {
                    minLat = minLat < p.getLat() ? minLat : p.getLat();
                    maxLat = maxLat < p.getLat() ? p.getLat() : maxLat;
                }
                if (p.getLon() != null) {
                    minLon = minLon < p.getLon() ? minLon : p.getLon();
                    maxLon = maxLon < p.getLon() ? p.getLon() : maxLon;
                }
                MarkedWaterPoint mp = new MarkedWaterPoint(p);
                points.add(p);
                markedPoints.add(mp);
                addPointsToMap(mp);
            } else if (node instanceof IWaterPipe) {
                MarkedWaterPipe pipe = new MarkedWaterPipe((IWaterPipe)node);
                pipes.add((IWaterPipe)node);
                markedPipes.add(pipe);
                addPipeToMap(pipe);
            }
        }
    }


    /**
     * The first point seen with a number owns the map entry; a later point with the same number is
     * left out of the map, and both it and the owner go into repeatNoPoints. For three points
     * numbered A, the map keeps the first and the set receives all three.
     */
    private void addPointsToMap(MarkedWaterPoint p) {
        MarkedWaterPoint pt = pointsMap.get(p.getNo());
        if (pt == null) {
            pointsMap.put(p.getNo(), p);
        } else {
            repeatNoPoints.add(pt);
            repeatNoPoints.add(p);
        }
    }

    /**
     * Groups every pipe under its start number and under its end number, whatever its direction,
     * so builders can find every pipe touching a point from either side.
     */
    private void addPipeToMap(MarkedWaterPipe pipe) {
        List<MarkedWaterPipe> startPipes = startNoPipesMap.get(pipe.getStartNo());
        if (startPipes == null) {
            startPipes = new ArrayList<>();
            startNoPipesMap.put(pipe.getStartNo(), startPipes);
        }
        startPipes.add(pipe);

        List<MarkedWaterPipe> endPipes = endNoPipesMap.get(pipe.getEndNo());
        if (endPipes == null) {
            endPipes = new ArrayList<>();
            endNoPipesMap.put(pipe.getEndNo(), endPipes);
        }
        endPipes.add(pipe);
    }


    /**
     * Indexes a built pipeline by start point number, end point number and pipe number, each only
     * when present; a pipeline that has only a start point is found only through startNoMap.
     */
    protected void addPipelineToMap(WaterPipeline pipeline) {
        if (pipeline.getStartPoint() != null) {
            String startNo = pipeline.getStartPoint().getNo();

            List<WaterPipeline> pipelines = startNoMap.get(startNo);
            if (pipelines == null) {
                pipelines = new ArrayList<>();
            }
            pipelines.add(pipeline);
            startNoMap.put(startNo, pipelines);
        }

        if (pipeline.getEndPoint() != null) {
            String endNo = pipeline.getEndPoint().getNo();
            List<WaterPipeline> pipelines = endNoMap.get(endNo);
            if (pipelines == null) {
                pipelines = new ArrayList<>();
            }
            pipelines.add(pipeline);
            endNoMap.put(endNo, pipelines);
        }

        if (pipeline.getPipe() != null) {
            pipelineMap.put(pipeline.getPipe().getNo(), pipeline);
        }
    }

    /**
     * 构建拓扑
     */
    @Override
    public void build() {
        // Only the first pipeline of each search point goes into this list; pipelines built below
        // it are reached through links and the maps.
        List<WaterPipeline> pipelines = new ArrayList<>();
        buildStartSearchPoints();

        for (MarkedWaterPoint searchPoint : startSearchPoints) {
            //用搜索起点初始化拓扑节点
            WaterPipeline pipeline = createFirstPipeline(searchPoint);

            // The root is indexed before building so the subclass can find it in the maps while
            // recursing.
            addPipelineToMap(pipeline);

            buildPipeline(pipeline);

            pipelines.add(pipeline);
        }

        //剩余的管线再构建一遍，再补充部分管线创建的节点
        handleRemainingNodes();

        // Isolation is judged only after both build passes, since anything still unmarked here
        // counts as isolated; checkNoExistPoints reads that result and must follow.
        checkIsolateNodes();

        checkNoExistPoints();

        //删除没有管线的节点
        removeNoPipeNodes(pipelines);
    }

    /**
     * 剩余的管线再构建一遍，再补充部分管线创建的节点
     */
    protected void handleRemainingNodes() {
        // Snapshot of the pipes still unmarked after the search-point pass.
        List<MarkedWaterPipe> remainingPipes = markedPipes.stream().filter(pipe -> !pipe.isMarked()).collect(Collectors.toList());
        log.info("remainingPipes size:{}", remainingPipes.size());
        handleRemainingNodes(remainingPipes);
    }

    protected void handleRemainingNodes(List<MarkedWaterPipe> remainingPipes) {
        if (remainingPipes == null || remainingPipes.size() == 0) {
            return;
        }
        for (MarkedWaterPipe markedWaterPipe : remainingPipes) {
            // The list was filtered before this loop, so a pipe may already be marked when it is
            // reached and is then skipped.
            if (markedWaterPipe.isMarked()) {
                continue;
            }
            // A pipe whose start or end number has no point yields null and is not built here.
            WaterPipeline pipeline = createPipelineByPipe(markedWaterPipe);
            if (pipeline != null) {
                addPipelineToMap(pipeline);
                buildPipeline(pipeline);
            }
        }
    }

    /**
     * 根据管线创建拓扑节点
     */
    private WaterPipeline createPipelineByPipe(MarkedWaterPipe waterPipe) {
        WaterPipeline pipeline = new WaterPipeline();
        // Returns null when either number is missing from pointsMap. For a BACK pipe the pipeline
        // runs from the pipe's end point to its start point, so a BACK pipe from A to B gives a
        // pipeline from B to A; any other direction keeps A to B.
        MarkedWaterPoint endPoint = pointsMap.get(waterPipe.getEndNo());
        MarkedWaterPoint startPoint = pointsMap.get(waterPipe.getStartNo());
        if (endPoint == null || startPoint == null) {
            return null;
        }

        if (PipeDirection.BACK.equals(waterPipe.getDirection())) {
            pipeline.setStartPoint(endPoint);
            pipeline.setEndPoint(startPoint);
        } else {
            pipeline.setStartPoint(startPoint);
            pipeline.setEndPoint(endPoint);
        }
        pipeline.setPipe(waterPipe);
        return pipeline;
    }

    /**
     * 删除没有管线的节点，并把与其相连的节点放入结果
     */
    private void removeNoPipeNodes(List<WaterPipeline> pipelines) {
        // waterPipelines is created here, so getPipelines returns null until build has run. Only
        // roots without a pipe are handled: a root with no end point is replaced by its parents,
        // whose children are cleared, and a root with no start point by its children, whose
        // parents are cleared; the root is also removed from the index list addPipelineToMap put
        // it in.
        waterPipelines = new ArrayList<>();
        for (WaterPipeline pipeline : pipelines) {
            //节点既无终点也无管线
            if (pipeline.getEndPoint() == null && pipeline.getPipe() == null) {
                for (WaterPipeline parent : pipeline.getParents()) {
                    parent.setChildren(new ArrayList<>());
                    waterPipelines.add(parent);
                }
                getByPipeStartNo(pipeline.getStartPoint().getNo()).remove(pipeline);
            }
            //节点既无起点也无管线
            if (pipeline.getStartPoint() == null && pipeline.getPipe() == null) {
                for (WaterPipeline child : pipeline.getChildren()) {
                    child.setParents(new ArrayList<>());
                    waterPipelines.add(child);
                }
                getByPipeEndNo(pipeline.getEndPoint().getNo()).remove(pipeline);
            }
        }
    }

    /**
     * 建立第一条拓扑数据
     */
    protected abstract WaterPipeline createFirstPipeline(MarkedWaterPoint searchPoint);

    private void checkIsolateNodes() {
        // Any point or pipe still unmarked after both passes is reported as isolated; points are
        // listed before pipes.
        List<IWaterPoint> isolatePoints = markedPoints.stream()
                .filter(point -> !point.isMarked())
                .map(point -> point.get())
                .collect(Collectors.toList());

        List<IWaterPipe> isolatePipes = markedPipes.stream()
                .filter(pipe -> !pipe.isMarked())
                .map(pipe -> pipe.get())
                .collect(Collectors.toList());
        isolateNodes.addAll(isolatePoints);
        isolateNodes.addAll(isolatePipes);
    }

    private void checkNoExistPoints() {
        // Only isolated pipes are checked: each start or end number without a point in pointsMap
        // is recorded, and the set drops repeats.
        for (IWaterNode node : isolateNodes) {
            if (node instanceof IWaterPipe) {
                String startNo = ((IWaterPipe)node).getStartNo();
                String endNo = ((IWaterPipe)node).getEndNo();
                if (pointsMap.get(startNo) == null) {
                    nonExistPointNos.add(startNo);
                }
                if (pointsMap.get(endNo) == null) {
                    nonExistPointNos.add(endNo);
                }
            }
        }
    }

    /**
     * 确定开始搜索的起点
     */
    protected abstract void buildStartSearchPoints();

    /**
     * 递归的构建Pipeline对象
     */
    protected abstract void buildPipeline(WaterPipeline pipeline);


    @Override
    public List<WaterPipeline> getPipelines() {
        // Null before build; afterwards the list made by removeNoPipeNodes.
        return waterPipelines;
    }

    @Override
    public synchronized List<List<String>> getCircles() {
        // Computed once and cached; synchronized so concurrent first calls do not compute it
        // twice. Later calls return the same list even if the graph changed since.
        if (circles != null) {
            return circles;
        }
        List<List<String>> circleLines = new ArrayList<>();
        // checkNos is shared by all candidates, so a point explored from one candidate is not
        // expanded again from another.
        Set<String> checkNos = new HashSet<>();
        for (WaterPipeline pipeline : circleMaybeSet) {
            findCircle(pipeline, circleLines, checkNos);
        }
        this.circles = removeDuplicate(circleLines);
        return circles;
    }

    @Override
    public List<List<IWaterPipe>> getCirclePipes() {
        List<List<String>> circleNodes = getCircles();
        List<List<IWaterPipe>> waterPipes = new ArrayList<>(circleNodes.size());
        for (List<String> circle : circleNodes) {
            List<IWaterPipe> circlePipes = new ArrayList<>(circle.size() + 1);
            // Cycles of fewer than two numbers are skipped and add no entry to the result.
            if (circle == null || circle.size() <= 1) {
                continue;
            }
            // Each consecutive pair of numbers is one pipe and the last number pairs back to the
            // first: cycle [A, B, C] is looked up as A to B, B to C and C to A. For each pair the
            // first pipeline from the start number that ends at the end number and has a pipe is
            // used; a pair with no such pipeline adds nothing.
            String firstNo = circle.get(0);
            for (int i = 0; i < circle.size(); i++) {
                String startNo = circle.get(i);
                String endNo = (i == circle.size() - 1 ? firstNo : circle.get(i + 1));
                List<WaterPipeline> pipelines = getByPipeStartNo(startNo);
                for (WaterPipeline pipeline : pipelines) {
                    if (pipeline.getEndPoint() != null && endNo.equals(pipeline.getEndPoint().getNo())) {
                        if (pipeline.getPipe() != null) {
                            circlePipes.add(pipeline.getPipe().get());
                            break;
                        }
                    }
                }
            }
            waterPipes.add(circlePipes);
        }

        return waterPipes;
    }

    @Override
    public List<IWaterNode> getIsolateNodes() {
        return isolateNodes;
    }

    @Override
    public List<IWaterPoint> getIsolatePoints() {
        // Builds a new list on each call by filtering isolated nodes down to points.
        return isolateNodes.stream()
                .filter(node -> node instanceof IWaterPoint)
                .map(node -> (IWaterPoint)node)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public List<IWaterPipe> getIsolatePipes() {
        return isolateNodes.stream()
                .filter(node -> node instanceof IWaterPipe)
                .map(node -> (IWaterPipe)node)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private void findCircle(WaterPipeline pipeline, List<List<String>> circleLines, Set<String> checkNos) {
        // A candidate whose end point was already explored is skipped. Otherwise both its points
        // are marked explored, the path starts as [start, end], and each child is searched on its
        // own copy of that path.
        if (checkNos.contains(pipeline.getEndPoint().getNo())) {
            return;
        }
        checkNos.add(pipeline.getStartPoint().getNo());
        checkNos.add(pipeline.getEndPoint().getNo());

        List<String> nodeNos = new ArrayList<>();
        nodeNos.add(pipeline.getStartPoint().getNo());
        nodeNos.add(pipeline.getEndPoint().getNo());
        for (WaterPipeline cp : pipeline.getChildren()) {
            doFindCircle(cp, new HashSet<>(nodeNos), new ArrayList<>(nodeNos), checkNos, circleLines);
        }
    }

    /**
     * 递归的环检测方法
     */
    private void doFindCircle(WaterPipeline pipeline, Set<String> nodeNoSet, List<String> nodeNos, Set<String> checkNos, List<List<String>> circleLines) {
        // A pipeline without a pipe ends the branch.
        if (pipeline.getPipe() == null) {
            return;
        }
        String endNo = pipeline.getEndPoint().getNo();
        // If the end number is already on this path a cycle is closed and the path from that
        // number onward is recorded. For path [A, B, C] and a pipeline ending at B, index becomes
        // 1 and [B, C] is added.
        if (nodeNoSet.contains(endNo)) {
            int index = 0;
            for (int i = 0; i < nodeNos.size(); i++) {
                if (nodeNos.get(i).equals(endNo)) {
                    index = i;
                }
            }
            circleLines.add(new ArrayList<>(nodeNos.subList(index, nodeNos.size())));
            return;
        }
        // A number explored on an earlier branch or from another candidate stops this branch
        // without recording a cycle.
        if (checkNos.contains(endNo)) {
            return;
        }
        nodeNoSet.add(endNo);
        nodeNos.add(endNo);
        checkNos.add(endNo);

        for (WaterPipeline cp : pipeline.getChildren()) {
            // Each child gets fresh copies of the path, so sibling branches do not see each
            // other's points, while checkNos stays shared.
            doFindCircle(cp, new HashSet<>(nodeNoSet), new ArrayList<>(nodeNos), checkNos, circleLines);
        }
    }

    private List<List<String>> removeDuplicate(List<List<String>> circleLines) {
        // Keeps a cycle only when ListUtil.isCircleIn does not find it among those already kept,
        // so the first of each group wins and order is preserved.
        List<List<String>> removedCircleLines = new ArrayList<>(circleLines.size());
        for (List<String> line : circleLines) {
            if (!ListUtil.isCircleIn(line, removedCircleLines)) {
                removedCircleLines.add(line);
            }
        }
        return removedCircleLines;
    }

    @Override
    public List<WaterPipeline> getByPipeStartNo(String startNo) {
        // Returns the list held in the map, or null for a number never indexed; removeNoPipeNodes
        // removes entries from this same list.
        return startNoMap.get(startNo);
    }

    @Override
    public List<WaterPipeline> getByPipeEndNo(String endNo) {
        return endNoMap.get(endNo);
    }

    @Override
    public WaterPipeline getByPipeNo(String no) {
        return pipelineMap.get(no);
    }

    @Override
    public List<IWaterPipe> getPipes() {
        // Returns the stored list itself, so changes made through it reach the topology; after the
        // first constructor this is the caller's list.
        return pipes;
    }

    @Override
    public List<IWaterPoint> getPoints() {
        return points;
    }

    @Override
    public IWaterPoint getPointByNo(String no) {
        return pointsMap.get(no);
    }

    @Override
    public List<String> getNonExistPoints() {
        // Returns a copy, in HashSet order.
        return new ArrayList<>(nonExistPointNos);
    }

    @Override
    public void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action) {
        if (pipeline == null) {
            return;
        }
        // Each call starts its own visited set.
        travelingForward(pipeline, action, new HashSet<>());
    }

    private void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action, Set<WaterPipeline> travelingSet) {
        // The visited set stops repeat visits around cycles and through shared children. The
        // action still runs on a node whose result is false, but its children are not followed
        // from it; they may still be reached by another path.
        if (travelingSet.contains(pipeline)) {
            return;
        }
        boolean result = action.doAction(pipeline);
        travelingSet.add(pipeline);
        if (result) {
            for (WaterPipeline pl : pipeline.getChildren()) {
                travelingForward(pl, action, travelingSet);
            }
        }
    }

    @Override
    public void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action) {
        if (pipeline == null) {
            return;
        }
        travelingBackward(pipeline, action, new HashSet<>());
    }

    private void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action, Set<WaterPipeline> travelingSet) {
        // Same walk as travelingForward, following parents instead of children.
        if (travelingSet.contains(pipeline)) {
            return;
        }
        boolean result = action.doAction(pipeline);
        travelingSet.add(pipeline);
        if (result) {
            for (WaterPipeline pl : pipeline.getParents()) {
                travelingBackward(pl, action, travelingSet);
            }
        }
    }

    @Override
    public double getMinLon() {
        // Stays 360 when no point has a longitude.
        return minLon;
    }

    @Override
    public double getMinLat() {
        return minLat;
    }

    @Override
    public double getMaxLon() {
        return maxLon;
    }

    public double getMaxLat() {
        return maxLat;
    }

}
