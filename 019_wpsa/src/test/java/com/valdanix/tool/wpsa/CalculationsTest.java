/*
 * Checks the wpsa calculations against hand-worked numbers: pipe fill degree by area and by
 * height, the Chicago design storm, series similarity and clustering, FFT filtering and inflection
 * features, one-dimensional river quality, rainfall-driven river level, trends and next-value
 * prediction, moving filters and rain pattern by peak count. Doubles are compared within E unless
 * the expected result is exact.
 */
package com.valdanix.tool.wpsa;

import com.valdanix.tool.wpsa.algorithm.*;
import com.valdanix.tool.wpsa.filter.FilterType;
import com.valdanix.tool.wpsa.rainpattern.RainPatternEnum;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valdanix.tool.wpsa.algorithm.CirclePipeFillDegreeCalEnum.AREA;
import static com.valdanix.tool.wpsa.algorithm.CirclePipeFillDegreeCalEnum.HEIGHT;
import static org.junit.jupiter.api.Assertions.*;

/** 计算类，期望值均为手算 */
class CalculationsTest {
    /**
     * The hand-worked values are carried to six decimals, so 1e-6 is the matching tolerance.
     */
    static final double E = 1e-6;

    /** d=2, h=0.5：半角π/3，弓形面积 π/3-√3/4=0.614185，占比0.195501 */
    @Test
    void pipeFillDegree() {
        double seg = Math.PI / 3 - Math.sqrt(3) / 4;
        // The segment area 0.614185 divided by the full circle area π (radius 1) gives 0.195501.
        assertEquals(0.195501, AREA.calDegreeByLevel(0.5, 2), E);
        assertEquals(0.5, AREA.calDegreeByLevel(1, 2), E);
        // Level 1.5 mirrors level 0.5, so the result is 1-0.195501=0.804499; a level above the
        // diameter clamps to 1 and level 0 gives 0.
        assertEquals(0.804499, AREA.calDegreeByLevel(1.5, 2), E);
        assertEquals(1, AREA.calDegreeByLevel(3, 2));
        assertEquals(0, AREA.calDegreeByLevel(0, 2));
        // The inverse direction: area π/2 is half of π, so 0.5.
        assertEquals(0.5, AREA.calDegreeByArea(Math.PI / 2, 2), E);
        // HEIGHT is level/diameter, 0.5/2=0.25; by area it maps seg back to level 0.5, π/2 to
        // level 1, and area 4, larger than π, clamps to 1.
        assertEquals(0.25, HEIGHT.calDegreeByLevel(0.5, 2), E);
        assertEquals(0.25, HEIGHT.calDegreeByArea(seg, 2), E);
        assertEquals(0.5, HEIGHT.calDegreeByArea(Math.PI / 2, 2), E);
        assertEquals(1, HEIGHT.calDegreeByArea(4, 2));
        // 旧版
        assertEquals(0.195501, PipeFillDegreeCalEnum.AREA.calDegree(0.5, 2), E);
        assertEquals(0.804499, PipeFillDegreeCalEnum.AREA.calDegree(1.5, 2), E);
        assertEquals(0.5, PipeFillDegreeCalEnum.AREA.calDegree(1, 2), E);
        // The older enum clamps as well: level 1.5 in diameter 1 gives 1.
        assertEquals(1, PipeFillDegreeCalEnum.HEIGHT.calDegree(1.5, 1));
    }

    /** A1=167,C=1,P=10 ⇒ a=2；b=1,n=0.5,T=4,r=0.5：峰在2，x=4 ⇒ 2*3/5^1.5，x=2 ⇒ 2*2/3^1.5 */
    @Test
    void chicagoDesignStorm() {
        ChicagoRainShapeParam p = new ChicagoRainShapeParam();
        p.setParamA1(167);
        p.setParamC(1);
        p.setParamP(10);
        p.setB(1);
        p.setN(0.5);
        p.setT(4);
        List<Double> rain = ChicagoRainShape.generateRain(p);
        // Five values, peak a=2 at index 2 and mirrored around it: 2·3/5^1.5=0.536656 and
        // 2·2/3^1.5=0.769800.
        double[] expected = {0.536656, 0.769800, 2, 0.769800, 0.536656};
        assertEquals(5, rain.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], rain.get(i), E);
        }
    }

    /** 平移不改变斜率，相同形状为1；镜像后斜率反号，为0 */
    @Test
    void seriesSimilarityAndClusters() {
        // up is 0 up to index 9, rises by 1 to 10 at index 20, then stays at 10; upHigher is up+3
        // and down is 10-up.
        Double[] up = new Double[40], upHigher = new Double[40], down = new Double[40];
        for (int i = 0; i < 40; i++) {
            double v = i < 10 ? 0 : Math.min(i - 10, 10);
            up[i] = v;
            upHigher[i] = v + 3;
            down[i] = 10 - v;
        }
        LineSimilarParam param = new LineSimilarParam();
        assertEquals(1.0, LineSimilarCal.calSimilar(up, up, param), E);
        assertEquals(1.0, LineSimilarCal.calSimilar(up, upHigher, param), E);
        assertEquals(0.0, LineSimilarCal.calSimilar(up, down, param), E);

        List<Double[]> lines = Arrays.asList(up, down, upHigher);
        // Threshold 0.9 groups up with upHigher (similarity 1) and leaves down (similarity 0)
        // alone; the indexes refer to positions in lines.
        List<LineSimilarClusterCal.LineCluster> clusters = LineSimilarClusterCal.group(lines, 0.9, param);
        assertEquals(2, clusters.size());
        assertEquals(List.of(0, 2), clusters.get(0).getIndexes());
        assertEquals(List.of(1), clusters.get(1).getIndexes());
        // The two clusters compare at 0, the same as up against down.
        assertEquals(0.0, LineSimilarClusterCal.calSimilar(clusters.get(0), clusters.get(1), lines, param), E);

        // 阈值0.3滤掉波纹：up末段平(斜率0)，fall末段微降(×0.5后-0.155)；角差0.018+0.154，跨度23对34
        // ⇒ 1-0.172/π*0.8-0.2*tanh(2*11/57)=0.8825，与微升相当，而非0.56
        Double[] fall = new Double[40];
        for (int i = 0; i < 40; i++) {
            fall[i] = up[i] - (i > 20 ? 0.3 * (i - 20) : 0);
        }
        // param is mutated only here, so every earlier assertion used its default threshold.
        param.setStdThreshold(0.3);
        assertEquals(0.882547, LineSimilarCal.calSimilar(up, fall, param), E);
    }

    /** 低通保留对称频点，振幅不减半；同向两段相距超过窗口，各自保留 */
    @Test
    void fftFilterAndFeatures() {
        // Mean 5 plus a cosine of amplitude 2 with period 8 samples sits in frequency bin 1 and
        // its mirror bin 7; keeping both returns the input unchanged.
        Double[] cos = new Double[8];
        for (int i = 0; i < 8; i++) {
            cos[i] = 5 + 2 * Math.cos(Math.PI * i / 4);
        }
        List<Double> filtered = LineSimilarCal.fftFilter(cos, 1);
        for (int i = 0; i < 8; i++) {
            assertEquals(cos[i], filtered.get(i), E);
        }

        // 升7..21，平，升27..41，降45..59：第二段升不能丢，拐点7,21,27,41
        List<Double> points = new ArrayList<>();
        // Raw series: 0 up to index 7, rising to 10 at index 17, flat to 27, rising to 20 at 37,
        // flat to 45, falling to 10 at 55, then flat.
        for (int i = 0; i < 64; i++) {
            points.add(i < 8 ? 0.0 : i < 18 ? i - 7.0 : i < 28 ? 10.0 : i < 38 ? i - 17.0 : i < 46 ? 20.0 : i < 56 ? 65.0 - i : 10.0);
        }
        assertEquals(List.of(7, 21, 27, 41), LineSimilarCal.calFeature(points, 5, 0.01).stream()
                .map(LineSimilarCal.LineFeature::getInflectionPointIndex).toList());
    }

    /** ux=1,Dx=1,k=2天⁻¹·86400 ⇒ √(1+8)=3，指数 -r：C=10e^-1 */
    @Test
    void riverWaterQuality() {
        OneDimensionWaterQualityParam p = new OneDimensionWaterQualityParam();
        p.setParamC0(10);
        p.setUx(1);
        p.setParamDx(1);
        p.setK(2 * 86400);
        // With k taken as 2, √(1+4·k·Dx/ux²)=3, and the exponent ux·x/(2Dx)·(1-3) is -x, so x=1
        // gives 10·e^-1=3.678794 and x=0 gives C0=10.
        assertEquals(3.678794, OneDimensionWaterQuality.predictDensity(p, 1), E);
        assertEquals(10, OneDimensionWaterQuality.predictDensity(p, 0), E);
    }

    /**
     * 窗口2、底数2 ⇒ 权重2/3,1/3；22归一为16+6/3=18；吸收率10；消退：水位<2取0.01，否则0.02。
     * 1.0 + (18*2/3+3/3)/10 - 0.01 = 2.29；2.29 + (18/3)/10 - 0.02 = 2.87
     */
    @Test
    void riverLevelFromRainfall() {
        RiverLevelPredictParam2 p = new RiverLevelPredictParam2();
        p.setWindowSize(2);
        p.setBaseNum(2.0);
        p.setIsAdaptRatio(false);
        p.setBaseRatio(10);
        p.setRecedesRateLevels(new Double[]{2.0, 100.0});
        p.setRecedesRates(new Double[]{0.01, 0.02});
        // Four rain values with window 2 give two levels, and later one window-1 value out of two
        // inputs, consistent with len-window outputs.
        List<Double> levels = RiverLevelPredictCal2.predict(1.0, new ArrayList<>(List.of(0.0, 3.0, 22.0, 0.0)), p);
        assertEquals(2, levels.size());
        assertEquals(2.29, levels.get(0), E);
        assertEquals(2.87, levels.get(1), E);

        // 自适应吸收率：330-(3.5-3.0)*200=230；不归一：3.5+46/230-0.02=3.68
        p.setWindowSize(1);
        p.setIsAdaptRatio(true);
        p.setIsNormalizeRain(false);
        // Rounded to six decimals before comparing, because List.equals compares the doubles
        // exactly.
        assertEquals(List.of(3.68), RiverLevelPredictCal2.predict(3.5, new ArrayList<>(List.of(0.0, 46.0)), p).stream()
                .map(v -> Math.round(v * 1e6) / 1e6).toList());

        // p still holds window 1 here; a single rain value is expected to throw, and so is one
        // recession rate against two level bands.
        assertThrows(RuntimeException.class, () -> RiverLevelPredictCal2.predict(1.0, List.of(1.0), p));
        p.setRecedesRates(new Double[]{0.01});
        assertThrows(RuntimeException.class, () -> RiverLevelPredictCal2.predict(1.0, List.of(1.0, 2.0), p));
    }

    @Test
    void trendAndNextValue() {
        // One flat step inside an otherwise rising series is still RISE; a mixed series or a fully
        // flat one gives NONE_OBVIOUS.
        assertEquals(TrendType.RISE, TrendType.calTrend(List.of(1.0, 2.0, 2.0, 3.0)));
        assertEquals(TrendType.FALL, TrendType.calTrend(List.of(3.0, 2.0, 1.0)));
        assertEquals(TrendType.NONE_OBVIOUS, TrendType.calTrend(List.of(1.0, 3.0, 2.0)));
        assertEquals(TrendType.NONE_OBVIOUS, TrendType.calTrend(List.of(2.0, 2.0)));

        // 斜率[0, 0.1]，均值0.05：0.44*(1+0.05*0.5)=0.451
        assertEquals(0.451, new SimpleTrendPredict().predictNext(List.of(0.4, 0.4, 0.44)), E);
        // 斜率[-0.5, 0.1, 0.1]，反向的一段不计入：均值0.1，0.605*(1+0.1*0.5)=0.63525
        assertEquals(0.63525, new SimpleTrendPredict().predictNext(List.of(1.0, 0.5, 0.55, 0.605)), E);
        // 平滑因子1：0.44*(1+0.05)=0.462
        assertEquals(0.462, new SimpleTrendPredict(1).predictNext(List.of(0.4, 0.4, 0.44)), E);
    }

    @Test
    void seriesFilters() {
        // The window starts at each index: index 0 takes the median of 1,5,2=2, index 1 of
        // 5,2,8=5, index 2 of 2,8,3=3.
        assertEquals(List.of(2.0, 5.0, 3.0, 3.0, 3.0), FilterType.MIDDLE.filter(List.of(1.0, 5.0, 2.0, 8.0, 3.0), 3));
        List<Double> shortList = List.of(1.0, 2.0);
        // A list shorter than the window comes back as the same instance.
        assertSame(shortList, FilterType.MIDDLE.filter(shortList, 3));
        assertEquals(List.of(6.0, 6.0, 6.0, 6.0), FilterType.AVG.filter(List.of(6.0, 6.0, 6.0, 6.0), 3));
        // The forward window is cut at the end: (3+6)/2=4.5, (6+9)/2=7.5, and 9 alone.
        assertEquals(List.of(4.5, 7.5, 9.0), FilterType.AVG.filter(List.of(3.0, 6.0, 9.0), 2));
        // 空值不计入个数：[2,null,4]/2=3，[null,4]/1=4
        assertEquals(List.of(3.0, 4.0, 4.0), FilterType.AVG.filter(Arrays.asList(2.0, null, 4.0), 3));
    }

    @Test
    void rainPatternByPeaks() {
        // Peak counts 1, 2 and 3 map to their own patterns, 7 maps to MULTI, and 0 throws.
        assertEquals(RainPatternEnum.SINGLE, RainPatternEnum.calPattern(1));
        assertEquals(RainPatternEnum.DUAL, RainPatternEnum.calPattern(2));
        assertEquals(RainPatternEnum.TRIPLE, RainPatternEnum.calPattern(3));
        assertEquals(RainPatternEnum.MULTI, RainPatternEnum.calPattern(7));
        assertThrows(RuntimeException.class, () -> RainPatternEnum.calPattern(0));
    }
}
