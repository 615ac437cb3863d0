/*
 * Scores how alike the shapes of two numeric series are, with higher values meaning more alike.
 * Each series is first smoothed by keeping only its lowest Fourier components. It is then scanned
 * with a sliding window for runs of steady rise or fall, and those runs are merged and paired into
 * features that each describe a bend as a slope before and after an inflection index. The two
 * feature lists are aligned at every offset, each pair is scored by slope angle and span, and the
 * best of the per-offset worst scores is returned. All methods are static and share no state;
 * window size, deviation threshold, kept-bin count and slope multiplier come from the parameter
 * object.
 */
package com.valdanix.tool.wpsa.algorithm;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class LineSimilarCal {

    /**
     * 获取线片段相似度
     */
    public static double calSimilar(Double[] line1, Double[] line2, LineSimilarParam param){
        // Both series go through the same filter so their features are measured on equally
        // smoothed curves; the returned lists keep the original lengths even though the transform
        // runs on a padded array.
        List<Double> points1 = fftFilter(line1, param.getFftFilterNum());
        List<Double> points2 = fftFilter(line2, param.getFftFilterNum());

        System.out.println(points1);
        System.out.println(points2);
        List<LineFeature> features1 = calFeature(points1, param.getSlideWindow(), param.getStdThreshold());
        // Slopes are in value units per index step and scoring compares their arctangents, so the
        // multiplier sets angle sensitivity: with 100, slopes 0.01 and 0.02 become 1 and 2, whose
        // angles π/4 and about 1.107 differ by about 0.32 radians instead of about 0.01.
        for (LineFeature lf: features1){
            lf.slop1 = lf.slop1 * param.getMulti();
            lf.slop2 = lf.slop2 * param.getMulti();
        }
        List<LineFeature> features2 = calFeature(points2, param.getSlideWindow(), param.getStdThreshold());
        for (LineFeature lf: features2){
            lf.slop1 = lf.slop1 * param.getMulti();
            lf.slop2 = lf.slop2 * param.getMulti();
        }
        // Argument order only matters when the lengths tie; the private overload picks the longer
        // list itself.
        return calSimilar(features1, features2);
    }

    /**
     * 傅里叶变化滤波
     */
    public static List<Double> fftFilter(Double[] line, int topK){
        FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
        // Finds the first exponent whose power of two exceeds the length, so len below is the
        // largest power of two not above it.
        int idx = 1;
        while(true){
            if (Math.pow(2 , idx) > line.length){
                break;
            }
            idx++;
        }
        int len = new Double(Math.pow(2 , idx - 1)).intValue();
        double[] tem;
        // The transformer only accepts power-of-two lengths, so other lengths are padded up to the
        // next power: 69 points give idx 7, len 64 and a 128-slot array, while exactly 64 points
        // stay at 64.
        if (len != line.length){
            tem = new double[len * 2];
        }else{
            tem = new double[len];
        }
        for (int i=0; i<tem.length; i++){
            if (i < line.length){
                tem[i] = line[i];
            }else{
                // Padding mirrors the series backwards from its last point, so slot 69 repeats
                // line[68], slot 70 repeats line[67], and with 69 points slot 127 takes line[10];
                // the curve stays continuous where the real data ends.
                tem[i] = line[line.length - (i - line.length) - 1];
            }
        }
        Complex frequencyDomainData[] = transformer.transform(tem, TransformType.FORWARD);
        for (int i=0; i<frequencyDomainData.length; i++){
            // Keeps bins 0 through topK and their mirrored bins from length - topK up, so topK 3
            // leaves seven bins and the real part holds each kept component in full.
            if (i > topK && i < frequencyDomainData.length - topK){
                frequencyDomainData[i] = new Complex(0.0, 0.0);
            }
        }
        // STANDARD normalization divides the inverse by the length, so unfiltered bins would give
        // the input back; only the first line.length real parts are kept and the padding is
        // dropped.
        Complex timeDomainArr[] = transformer.transform(frequencyDomainData, TransformType.INVERSE);
        List<Double> points = new ArrayList<>();
        for (int i=0;i<timeDomainArr.length && i < line.length; i++){
            Complex complex = timeDomainArr[i];
            points.add(complex.getReal());
        }
        return points;
    }

    /**
     * Summary of one window: extreme values with the index of their first occurrence, plus total
     * and mean.
     */
    @Data
    private static class LineAgg {
        private double min;
        private double sum;
        private int minIndex;
        private double max;
        private int maxIndex;
        private double avg;
    }

    /**
     * Single pass; strict comparisons keep the first index on ties. An empty list leaves both
     * indices at -1 and the mean at NaN, since 0.0 divided by 0 is NaN in floating point.
     */
    private static LineAgg calLineAgg(List<Double> points){
        Double max = -Double.MAX_VALUE;
        Integer maxIndex = -1;
        Double min = Double.MAX_VALUE;
        Integer minIndex = -1;
        Double sum = 0.0D;
        for (int i=0; i<points.size(); ++i){
            Double p = points.get(i);
            if (max < p){
                max = p;
                maxIndex = i;
            }
            if (min > p){
                min = p;
                minIndex = i;
            }
            sum = sum + p;
        }
        Double avg = sum / points.size();
        LineAgg lineAgg = new LineAgg();
        lineAgg.avg = avg;
        lineAgg.max = max;
        lineAgg.maxIndex = maxIndex;
        lineAgg.min = min;
        lineAgg.minIndex = minIndex;
        lineAgg.sum = sum;
        return lineAgg;
    }

    /**
     * 获取相似度
     */
    private static double calSimilar(List<LineFeature> features1, List<LineFeature> features2) {
        // On equal lengths features2 becomes main and diff is 0, so pairs are matched one to one.
        List<LineFeature> main = features1.size() > features2.size() ? features1 : features2;
        List<LineFeature> compare = features1.size() > features2.size() ? features2 : features1;
        int diff = main.size() - compare.size();
        List<Double> similars = new ArrayList<>();
        // Each offset i lines compare up against main from main[i]; an offset scores its weakest
        // pair and the best offset wins. With main of 3 and compare of 2, offsets 0 and 1 pair
        // (m0,c0),(m1,c1) and (m1,c0),(m2,c1). An empty compare list gives 0.0 through orElse.
        for (int i = 0; i <= diff; i++) {
            List<Double> similar = new ArrayList<>();
            for (int j = 0; j < compare.size(); j++) {
                LineFeature f1 = main.get(j + i);
                LineFeature f2 = compare.get(j);
                similar.add(calSimilar(f1, f2));
            }
            similars.add(similar.stream().mapToDouble(d -> d).min().orElse(0.0));
        }
        return similars.stream().mapToDouble(d -> d).max().orElse(0.0);
    }

    /**
     * 获取线段特征的单点的相似度
     */
    private static double calSimilar(LineFeature f1, LineFeature f2) {
        // Opposite slope signs on either side of the bend score 0 outright; a zero slope, as set
        // on flat leading or trailing sides, multiplies to 0 and never triggers this.
        if (f1.slop1 * f2.slop1 < 0 || f1.slop2 * f2.slop2 < 0) {
            return 0;
        }

        // 计算跨度之间的偏移%
        int span1 = f1.getSpan();
        int span2 = f2.getSpan();
        // For spans 10 and 30 this gives -20 / 40 = -0.5.
        double diffSpan = (span1 - span2) * 1.0 / (span1 + span2);
        // 计算角度差 * 80%
        double diffAngle = (
                Math.abs(calAngleBySlop(f2.slop1) - calAngleBySlop(f1.slop1))
                + Math.abs(calAngleBySlop(f2.slop2) - calAngleBySlop(f1.slop2))
        ) / Math.PI;
        // 计算跨度偏移绝对值2倍的tanh * 20%
        double diffValue = 1 - (diffAngle * 0.8 + Math.tanh(Math.abs(diffSpan) * 2) * 0.2);

        // Worked case: equal angles with spans 10 and 30 give 1 - tanh(1) * 0.2 ≈ 1 - 0.152 =
        // 0.848; identical features give 1.
        return diffValue;
    }

    /**
     * 根据斜率计算角度
     */
    private static Double calAngleBySlop(Double slop){
        double angle = Math.atan(slop);
        // A negative slope s maps to -atan(s), so -1 and 1 both give π/4 and a slope near 0 gives
        // an angle near 0 on either side. Every angle lies in [0, π/2), which keeps diffAngle in
        // [0, 1).
        return Math.abs(angle);
    }

    /**
     * 计算斜率
     */
    private static double calSlop(double x, double y1, double y2){
        // x is an index distance, so this is value change per sample: rising from 1 to 5 over 8
        // samples gives 0.5.
        return (y2 - y1) / x;
    }

    /**
     * Min-max scaling: with min 2 and max 6, a value of 5 maps to 0.75.
     */
    private static List<Double> normalize(List<Double> points, double min, double max){
        return points.stream().map( d -> (d - min) / (max - min)).collect(Collectors.toList());
    }

    /**
     * Walks forward from startIndex while values keep rising (asc) or falling, ties counting as
     * continuing, and returns the last index of that run; endIndex is inclusive and capped at the
     * list end. The first point must reach v, so -1 comes back when it already breaks the run or
     * the range is empty. Example: v 1 and values 2, 3, 3, 2 with asc give the index of the second
     * 3.
     */
    private static int findExtremumValueIndex(double v, int startIndex, int endIndex, List<Double> points, boolean asc){
        int index = -1;
        double value = v;
        for (int i = startIndex; i <= endIndex && i < points.size(); i++){
            if(asc){
                if (points.get(i) >= value){
                    index = i;
                    value = points.get(i);
                }else{
                    break;
                }
            }else {
                if (points.get(i) <= value){
                    index = i;
                    value = points.get(i);
                }else{
                    break;
                }
            }
        }
        return index;
    }

    /**
     *
     * @param startIndex start index with point array, including.
     * @param endIndex end index with point array, including.
     * @param points line point array.
     * @param asc select the max value point's index when asc eq true. select the min value point's index when asc eq false.
     * @return the index of matched point.
     */
    private static int findExtremumValueIndex(int startIndex, int endIndex, List<Double> points, boolean asc){
        // Unlike the overload above, this scans the whole range without stopping at a turn and
        // returns the first index of the maximum (asc) or minimum; a negative start is clamped to
        // 0, and a range with no points returns that clamped start.
        Double v = null;
        Integer index = startIndex < 0 ? 0:startIndex;
        for (int i = index; i <= endIndex && i < points.size(); i++){
            Double value = points.get(i);
            if (v == null){
                index = i;
                v = value;
                continue;
            }

            if (asc){
                if (v < value){
                    index = i;
                    v = value;
                }
            }else{
                if (v > value){
                    index = i;
                    v = value;
                }
            }
        }
        return index;
    }

    /**
     * One bend of the curve: slop1 is the slope leading into inflectionPointIndex and slop2 the
     * slope leaving it, 0 for a flat side; indices refer to the filtered point list.
     */
    @Data
    public static class LineFeature{
        private int startIndex;
        private int inflectionPointIndex;
        private int endIndex;
        private double slop1;
        private double slop2;

        public int getSpan(){
            return endIndex - startIndex;
        }
    }

    /**
     * The steps must run in this order: detection yields raw runs, merging joins same-direction
     * runs and stretches them to their extremes, and pairing turns consecutive runs into bends.
     */
    public static List<LineFeature> calFeature(List<Double> points, int slideWindow, double stdThreshold){
        List<ContinuousChangeResult> results = calChangeResults(points, slideWindow, stdThreshold);
        System.out.println(results);
        List<ContinuousChangeResult> mergedResults = mergeResults(results, slideWindow, points);
        return calResultsFeatures(points, slideWindow, mergedResults);
    }

    private static List<LineFeature> calResultsFeatures(List<Double> points, int step, List<ContinuousChangeResult> mergedResults){
        // preResult is null on the first pass, so the first call builds a feature with a flat left
        // side; after the last run one more call adds one with a flat right side. A single run
        // yields up to two features, and no runs give an empty list.
        ContinuousChangeResult preResult = null;
        List<LineFeature> features = new ArrayList<>(mergedResults.size() * 2);
        for (int i = 0; i < mergedResults.size(); i++) {
            ContinuousChangeResult result = mergedResults.get(i);
            features.addAll(calFeature(preResult, result, step, points));
            if (i == mergedResults.size() - 1){
                features.addAll(calFeature(result, null, step, points));
            }
            preResult = result;
        }
        return features;
    }

    /**
     * Population standard deviation, dividing by the count rather than count - 1; an empty list
     * gives 0.
     */
    private static Double calStd(List<Double> points){
        double avg = points.stream().mapToDouble(d -> d).average().orElse(0);
        double variance = points.stream().mapToDouble(d -> Math.pow(d - avg, 2)).average().orElse(0);
        return Math.sqrt(variance);
    }

    /**
     * One monotone run from startIndex to endIndex; slopStatus true means rising, false falling.
     * The result flag is set to true wherever a run is created here.
     */
    @Data
    private static class ContinuousChangeResult {
        private boolean result;
        private boolean slopStatus;
        private int startIndex;
        private int endIndex;
    }

    private static List<ContinuousChangeResult> calChangeResults(List<Double> points, int slideWindow, double stdThreshold){
        List<ContinuousChangeResult> results = new ArrayList<>(points.size());
        // The run search may read index i + slideWindow, so the loop needs a full window plus one
        // point: with 69 points and a window of 5, i goes up to 63.
        for (int i = 0; i < points.size() && i + slideWindow < points.size(); i++){
            List<Double> subPoints = points.subList(i, i + slideWindow);
            // 计算方差，排除窗口数据是平直的点
            if (calStd(subPoints) <= stdThreshold){
                continue;
            }
            // The first point is the reference, so only the rest of the window is aggregated.
            LineAgg agg = calLineAgg(subPoints.subList(1, subPoints.size()));

            Double value = points.get(i);
            double minDiff = agg.min - value;
            double maxDiff = agg.max - value;
            // A window counts only when every later point lies strictly above the first (both
            // differences positive, rising) or strictly below it (both negative, falling); an
            // equal point or points on both sides give a product of 0 or less.
            if (minDiff * maxDiff <= 0){
                continue;
            }else {
                // Example with window 5: values 1, 2, 3, 4, 5 then 6, 5 give diffs 1 and 4, so
                // rising; the run reaches the 6 at i + 5, span 5, which survives the length
                // filter.
                ContinuousChangeResult result = new ContinuousChangeResult();
                result.startIndex = i;
                result.slopStatus = maxDiff > 0;
                result.result = true;
                // points[i + 1] already lies beyond the first value in the chosen direction, so
                // the returned end is at least i + 1 and at most i + slideWindow.
                result.endIndex = findExtremumValueIndex(value, i + 1, i + slideWindow, points, result.slopStatus);

                if (results.size() == 0){
                    results.add(result);
                }else{
                    ContinuousChangeResult last = results.get(results.size() - 1);
                    // A same-direction run starting within slideWindow of the previous end is
                    // folded into that entry by taking over its end, so overlapping windows of one
                    // slope are not listed again.
                    if (last.slopStatus == result.slopStatus){
                        if (result.startIndex - last.endIndex <= slideWindow){
                            // 子窗口左右交离至slideWindow数量内
                            last.endIndex = result.endIndex;
                        }else{
                            results.add(result);
                        }
                    }else{
                        results.add(result);
                    }
                }
            }
        }
        // Runs shorter than slideWindow indices are dropped; this can leave two same-direction
        // runs adjacent with the opposite run between them gone, which mergeResults then joins.
        return results.stream().filter(d -> d.getEndIndex() - d.getStartIndex() >= slideWindow).collect(Collectors.toList());
    }

    private static List<LineFeature> calFeature(ContinuousChangeResult preResult, ContinuousChangeResult result, int slideWindow, List<Double> points){
        List<LineFeature> features = new ArrayList<>();
        // A missing side means this is the first or last run of the list.
        if (preResult == null || result == null) {
            LineFeature feature = calSingleFeature(preResult, result, slideWindow, points);
            if (feature != null){
                features.add(feature);
            }
            return features;
        }

        // Runs within slideWindow of each other form one bend with the inflection at the earlier
        // run's end; farther apart, each gets its own half-flat feature, so a gap yields two
        // features instead of one.
        if (result.getStartIndex() - preResult.getEndIndex() <= slideWindow) {
            LineFeature feature = calSingleFeature(preResult, result, slideWindow, points);
            if (feature != null){
                features.add(feature);
            }
        } else {
            LineFeature f1 = calSingleFeature(preResult, null, slideWindow, points);
            if (f1 != null){
                features.add(f1);
            }
            LineFeature f2 = calSingleFeature(null, result, slideWindow, points);
            if (f2 != null){
                features.add(f2);
            }
        }
        return features;
    }

    private static LineFeature calSingleFeature(ContinuousChangeResult preResult, ContinuousChangeResult result, int slideWindow, List<Double> points) {
        if (preResult == null && result == null){
            return null;
        } else if (preResult == null) {
            // A leading feature needs slideWindow points of flat lead-in: a run from 12 to 20
            // rising from 1 to 5 with window 5 gives start 7, inflection 12 and slop2 0.5.
            if (result.getStartIndex() < slideWindow){
                return null;
            }
            int startIndex = result.getStartIndex() - slideWindow;
            LineFeature feature = new LineFeature();
            feature.setStartIndex(startIndex);
            feature.setSlop1(0);
            feature.setInflectionPointIndex(result.getStartIndex());
            feature.setEndIndex(result.getEndIndex());
            feature.setSlop2(calSlop(result.getEndIndex() - result.getStartIndex(), points.get(result.getStartIndex()), points.get(result.getEndIndex())));
            return feature;
        } else if (result == null) {
            // A trailing feature needs slideWindow points after the run; if those would reach the
            // end of the list, no feature is made.
            if (preResult.getEndIndex() + slideWindow >= points.size()){
                return null;
            }
            int endIndex = preResult.getEndIndex() + slideWindow;
            LineFeature feature = new LineFeature();
            feature.setStartIndex(preResult.getStartIndex());
            feature.setSlop1(calSlop(preResult.getEndIndex() - preResult.getStartIndex(), points.get(preResult.getStartIndex()), points.get(preResult.getEndIndex())));
            feature.setInflectionPointIndex(preResult.getEndIndex());
            feature.setSlop2(0);
            feature.setEndIndex(endIndex);
            return feature;
        }else{
            // slop2 is measured from result's own start, not from the inflection index, so any gap
            // between the two runs enters neither slope.
            LineFeature feature = new LineFeature();
            feature.setStartIndex(preResult.getStartIndex());
            feature.setSlop1(calSlop(preResult.getEndIndex() - preResult.getStartIndex(), points.get(preResult.getStartIndex()), points.get(preResult.getEndIndex())));
            feature.setInflectionPointIndex(preResult.getEndIndex());
            feature.setSlop2(calSlop(result.getEndIndex() - result.getStartIndex(), points.get(result.getStartIndex()), points.get(result.getEndIndex())));
            feature.setEndIndex(result.getEndIndex());
            return feature;
        }
    }

    private static List<ContinuousChangeResult> mergeResults(List<ContinuousChangeResult> results, int slideWindow, List<Double> points){

        int i = 0;
        List<ContinuousChangeResult> mergedResults = new ArrayList<>(results.size());
        // Greedy pass: each group starts at results[i] and absorbs following entries while the
        // direction matches and the gap is under slideWindow, stricter than the at-most rule in
        // calChangeResults. Setting i = j before each test makes a breaking entry start the next
        // group, and i++ after a merge moves past the absorbed one, so every entry lands in
        // exactly one group.
        while(i<results.size()){
            ContinuousChangeResult r = results.get(i++);

            for (int j=i;j<results.size();j++){ // 后向贪心
                i = j;
                ContinuousChangeResult nr = results.get(j);
                if (nr.isSlopStatus() != r.isSlopStatus()){
                    break;
                }
                // The merged r is compared here, so its stretched end from mergeToNew sets the gap
                // to the next candidate.
                if (nr.getStartIndex() - r.getEndIndex() < slideWindow){
                    // 相邻窗口间距在slideWindow内
                    r = mergeToNew(r, nr, slideWindow, points);  // 合并，并扩展到极值点
                    i++;
                }else{
                    // A run too far away starts the next group, like a direction change.
                    break;
                }
            }
            mergedResults.add(r);
        }
        return mergedResults;
    }

    private static ContinuousChangeResult mergeToNew(ContinuousChangeResult r, ContinuousChangeResult nr, int step, List<Double> points) {
        ContinuousChangeResult newR = new ContinuousChangeResult();
        newR.setResult(r.result);
        newR.setSlopStatus(r.slopStatus);
        newR.setStartIndex(r.startIndex);
        // Both ends move to true extremes: for a rising run the end becomes the first highest
        // point in [r.start, nr.end + step] and the start the first lowest point in [r.start -
        // step, nr.end]; falling runs swap max and min. With r.start 10, nr.end 30 and step 5, the
        // ranges are 10..35 and 5..30. The start set above is overwritten here.
        int endIndex = findExtremumValueIndex(r.startIndex, nr.endIndex + step, points, r.slopStatus);
        int startIndex = findExtremumValueIndex(r.startIndex - step, nr.endIndex, points, !r.slopStatus);
        newR.setEndIndex(endIndex);
        newR.setStartIndex(startIndex);
        return newR;
    }

    public static void main(String[] args) {
        // Two 69-point samples sharing their first twenty values; after that y1 climbs to a peak
        // near 4.7 and a later one near 10 before settling around 5, while y2 stays between 0 and
        // 1. Each is padded to 128 points for the transform.
        Double y1[] = {0.9703736820603736, 0.6516267887318342, 0.041084458478689245, 0.5290802035823895, 0.8945009628497811, 0.97835596122117, 0.8467807672387868, 0.3922427775447709, 0.6810157755523719, 0.3989147812893745, 0.6740824412067069, 0.9877646271049256, 0.13742398174586468, 0.8490374005477356, 0.20552386109560872, 0.705132720679107, 0.1693288618386296, 0.9320729113127743, 0.946477104413064, 0.9577876919744572, 1.5242668387760112, 2.071740048175654, 3.518248259816612, 4.408955280258465, 4.6802806451158165, 3.041035206584489, 2.908112741378946, 1.6100868956145469, 0.35754057920261384, 0.18556947167589555, 0.801439614480973, 0.5495452334613595, 0.7050769005191676, 0.8579340478079488, 0.39496657870437124, 0.703868002420079, 0.07667579145348957, 0.7126927940427032, 0.8608168833359225, 0.8120125390123415, 1.9346151924490171, 2.1817607446451674, 3.8076657002242777, 4.574066248421473, 5.054400737609191, 6.063555589994857, 7.890483492591244, 8.8462852368334, 9.217851922294244, 9.974629898069182, 8.672023480865464, 7.698049423284925, 6.379884568153745, 5.458160829337734, 5.687810797624464, 5.269118643392227, 5.351940763195666, 5.939292034615749, 5.768543535620817, 5.427297161779148, 5.101246222625425, 5.396272793729953, 5.891193775472803, 5.229525983735656, 5.1131012747334985, 5.525948586258274, 5.046413689448996, 5.460880126992464, 5.433280870238041};
        Double y2[] = {0.9703736820603736, 0.6516267887318342, 0.041084458478689245, 0.5290802035823895, 0.8945009628497811, 0.97835596122117, 0.8467807672387868, 0.3922427775447709, 0.6810157755523719, 0.3989147812893745, 0.6740824412067069, 0.9877646271049256, 0.13742398174586468, 0.8490374005477356, 0.20552386109560872, 0.705132720679107, 0.1693288618386296, 0.9320729113127743, 0.946477104413064, 0.9577876919744572, 0.5242668387760113, 0.07174004817565383, 0.5182482598166122, 0.4089552802584653, 0.6802806451158163, 0.041035206584489003, 0.9081127413789459, 0.6100868956145469, 0.35754057920261384, 0.18556947167589555, 0.801439614480973, 0.5495452334613595, 0.7050769005191676, 0.8579340478079488, 0.39496657870437124, 0.703868002420079, 0.07667579145348957, 0.7126927940427032, 0.8608168833359225, 0.8120125390123415, 0.9346151924490173, 0.18176074464516756, 0.8076657002242777, 0.5740662484214727, 0.05440073760919073, 0.06355558999485722, 0.8904834925912435, 0.8462852368334003, 0.21785192229424355, 0.9746298980691814, 0.6720234808654642, 0.6980494232849243, 0.3798845681537454, 0.45816082933773417, 0.6878107976244637, 0.26911864339222713, 0.3519407631956655, 0.9392920346157495, 0.7685435356208172, 0.42729716177914745, 0.10124622262542582, 0.3962727937299526, 0.891193775472803, 0.22952598373565647, 0.11310127473349807, 0.5259485862582731, 0.0464136894489956, 0.46088012699246395, 0.43328087023804096};

        LineSimilarParam param = new LineSimilarParam();
        // Runs with whatever values LineSimilarParam's no-argument constructor sets.
        System.out.println(calSimilar(y1, y2, param));
    }
}
