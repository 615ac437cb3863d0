/*
 * Runs the wpsa analyses on small hand-built inputs: flow steps after filtering, siltation from
 * history and by Manning's equation, blockage thresholds, water balance, a device flow tree that
 * discounts closed branches, and pollution back-tracing over the network from
 * WaterPipelineTopologyTest. Each analysis takes a data object filled through setters. A
 * HistorySedimentAnalyse instance keeps history between calls, so its second result reflects the
 * first call's input.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.waterpipe.*;
import com.valdanix.tool.wpsa.TrendType;
import com.valdanix.tool.wpsa.filter.FilterType;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class AnalysesTest {

    /** 中值滤波[0,0,10,20,30,30,30,30]，按(30-0)/8=3.75归一：1到5升8，速率2 */
    @Test
    void flowSteps() {
        List<FlowInOutResult> steps = new FilterFlowInOut().analyse(List.of(0.0, 0.0, 0.0, 10.0, 20.0, 30.0, 30.0, 30.0));
        assertEquals(1, steps.size());
        assertEquals(1, steps.get(0).getFrom());
        assertEquals(5, steps.get(0).getTo());
        // 8 normalised units over the 4 steps from 1 to 5 gives rate 2.
        assertEquals(2.0, steps.get(0).getRate(), 1e-9);
        // A constant series yields no step.
        assertTrue(new FilterFlowInOut(FilterType.AVG).analyse(List.of(4.0, 4.0, 4.0, 4.0)).isEmpty());

        // 均值滤波[0,10/3,10,20,25,30]，按5归一：升到末尾也要记下，0到5速率6/5
        List<FlowInOutResult> rising = new FilterFlowInOut(FilterType.AVG).analyse(List.of(0.0, 0.0, 0.0, 10.0, 20.0, 30.0));
        assertEquals(1, rising.size());
        assertEquals(0, rising.get(0).getFrom());
        assertEquals(5, rising.get(0).getTo());
        // 6 units over the 5 steps from 0 to 5 gives 1.2.
        assertEquals(1.2, rising.get(0).getRate(), 1e-9);
    }

    @Test
    void siltationFromHistory() {
        HistorySedimentAnalyse analyse = new HistorySedimentAnalyse();
        analyse.analyse(data(List.of(3.0, 3.0, 3.0, 3.0, 3.0), List.of(1.0, 1.0, 1.0, 1.0, 1.0)));
        // Falling speeds with rising levels are what mayBeSiltation is expected to flag.
        HistorySedimentResult result = analyse.analyse(data(List.of(2.0, 2.0, 2.0, 2.0, 2.0), List.of(2.0, 2.0, 2.0, 2.0, 2.0)));
        // 速度[3,3,2,2]下降，水位[1,1,2,2]上升
        assertEquals(List.of(3.0, 3.0, 2.0, 2.0), result.getWaterSpeeds());
        assertTrue(result.mayBeSiltation());

        // 短于窗口不滤波：速度[1,3]与水位[1,3]同升，不是淤积
        HistorySedimentResult once = new HistorySedimentAnalyse().analyse(data(List.of(1.0, 2.0, 3.0), List.of(1.0, 2.0, 3.0)));
        assertEquals(TrendType.RISE, once.getSpeedTrend());
        assertFalse(once.mayBeSiltation());
    }

    private static HistorySedimentData data(List<Double> speeds, List<Double> levels) {
        HistorySedimentData d = new HistorySedimentData();
        d.setWaterSpeeds(speeds);
        d.setWaterLevels(levels);
        return d;
    }

    /** 半满d=1：R=0.25，S=(1*0.0125/0.25^(2/3))²=0.00099213；实际坡度0.01，差0.0090079 */
    @Test
    void siltationByManning() {
        ManningSedimentData d = new ManningSedimentData();
        d.setWaterSpeeds(List.of(1.0, 1.0, 1.0));
        d.setWaterDeeps(List.of(0.5, 0.5, 0.5));
        d.setN(0.0125);
        d.setDiameter(1);
        d.setStartElevation(10.0);
        // A drop of 0.01 over length 1 is an actual slope of 0.01.
        d.setEndElevation(9.99);
        d.setPipeLength(1);
        // The difference 0.0090079 clears 0.0090 but not 0.0091.
        assertTrue(new ManningSedimentAnalyse(0.0090).analyse(d));
        assertFalse(new ManningSedimentAnalyse(0.0091).analyse(d));
        // With the end higher, the result is expected false even at threshold -1, which a
        // difference of about -0.011 would exceed, so the threshold alone does not decide.
        d.setEndElevation(10.01);
        assertFalse(new ManningSedimentAnalyse(-1).analyse(d));
    }

    @Test
    void blockageAndBalance() {
        // Only level 2, above 1.5, is flagged: with it, speed -0.05 is flagged and 0.2 is not.
        PipeBlockAnalyse block = new PipeBlockAnalyse(1.5, -0.1);
        assertTrue(block.analyse(blockData(2, -0.05)));
        assertFalse(block.analyse(blockData(2, 0.2)));
        assertFalse(block.analyse(blockData(1, 0.05)));

        WaterBalanceData b = new WaterBalanceData();
        b.setIn(100);
        b.setOut(80);
        // out/in = 80/100 = 0.8.
        assertEquals(0.8, new WaterBalanceAnalyse().analyse(b), 1e-9);
    }

    private static PipeBlockData blockData(double level, double speed) {
        PipeBlockData d = new PipeBlockData();
        d.setWaterLevel(level);
        d.setWaterSpeed(speed);
        return d;
    }

    /**
     * Minimal IActiveStatus: the flag starts false until calStatus sets it.
     */
    static class Line implements IActiveStatus {
        boolean active;
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    /** 根10：关闭的子3（其下有孙2），开着的子4（其下关闭的孙1）：根10-3-1=6，子4-1=3 */
    @Test
    void deviceFlowTree() {
        DeviceFlowAnalyseNode<Line> root = node(10, true), closed = node(3, false), grand = node(2, true),
                open = node(4, true), closedGrand = node(1, false);
        root.addChild(closed);
        closed.addChild(grand);
        root.addChild(open);
        open.addChild(closedGrand);
        root.cal();
        // Closed values come off every ancestor: closedGrand's 1 comes off both open and root,
        // while the open grand is not subtracted from closed.
        assertEquals(6.0, root.getCalValue());
        assertEquals(3.0, closed.getCalValue());
        assertEquals(3.0, open.getCalValue());

        root.calStatus();
        // A line is active only when its node and every ancestor are open: grand is open but sits
        // under closed, so its line stays inactive, and it reports not open and not operable.
        assertTrue(root.getUpstreamLines().get(0).isActive());
        assertTrue(open.getUpstreamLines().get(0).isActive());
        assertFalse(closed.getUpstreamLines().get(0).isActive());
        assertFalse(grand.getUpstreamLines().get(0).isActive());
        assertFalse(grand.isOpen());
        assertFalse(grand.isCanBeOperate());
        assertFalse(closedGrand.getUpstreamLines().get(0).isActive());
    }

    /**
     * Each node gets one fresh upstream line, inactive until calStatus runs.
     */
    private static DeviceFlowAnalyseNode<Line> node(double value, boolean open) {
        DeviceFlowAnalyseNode<Line> n = new DeviceFlowAnalyseNode<>();
        n.setValue(value);
        n.setOpen(open);
        n.addUpstreamLine(new Line());
        return n;
    }

    /** 016 的测试管网：出口O；E→D→A→O；环A→C→B→A；Z→E（Z不存在）；孤点I。COD阈值50：A、B超标，D无读数（视为超标），C、E干净 */
    @Test
    void pollutionBackTrace() {
        IWaterPipelineTopology topology = new BackwardWaterPipelineTopology(
                WaterPipelineTopologyTest.points(), WaterPipelineTopologyTest.pipes());
        topology.build();
        // D has no entry, so cod::get returns null for it, which counts as over the threshold.
        Map<String, Double> cod = Map.of("O", 99.0, "A", 90.0, "B", 80.0, "C", 10.0, "E", 5.0);
        PollutionSourceData data = new PollutionSourceData();
        data.setPointNo("O");
        data.setTopology(topology);
        PollutionSourceResult result = new PollutionSourceAnalyse(50, cod::get).analyse(data);
        // Routes run upstream through points over the threshold and end before a clean one: D
        // stops at clean E, and B stops at clean C.
        assertEquals(Set.of(List.of("O", "A", "D"), List.of("O", "A", "B")), Set.copyOf(result.getRoutes()));
        assertEquals(2, result.getRoutes().size());

        // 查询点上游即干净：没有链路
        data.setPointNo("B");
        // Only the clean C lies upstream of B, so even though B is over the threshold no route
        // starts.
        assertTrue(new PollutionSourceAnalyse(50, cod::get).analyse(data).getRoutes().isEmpty());
    }
}
