/*
 * Finds runs in a series where the values change steadily in one direction. The values are
 * smoothed with filterType over window kz, then normalized. Consecutive one-step slopes are then
 * scanned. A run opens on a step whose slope magnitude exceeds rateThreshold and whose sign agrees
 * with the previous step. It closes on the first step that fails this test, giving a
 * FlowInOutResult with from and to indexes and the run's average slope.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.wpsa.filter.FilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FilterFlowInOut implements ISmartAnalyse<List<Double>, List<FlowInOutResult>> {
    /**
     * Tolerance below which the normalizing step is treated as zero, meaning the series is flat.
     */
    private static final double min_f=0.00001;
    private FilterType filterType;
    private int kz;
    private double rateThreshold;

    public FilterFlowInOut() {
        this(FilterType.MIDDLE);
    }

    public FilterFlowInOut(FilterType filterType) {
        this(filterType, 3);
    }

    public FilterFlowInOut(FilterType filterType, int kz) {
        this(filterType, kz, 0.1);
    }

    public FilterFlowInOut(FilterType filterType, int kz, double rateThreshold) {
        this.filterType = filterType;
        this.kz = kz;
        this.rateThreshold = rateThreshold;
    }

    @Override
    public List<FlowInOutResult> analyse(List<Double> values) {
        List<FlowInOutResult> results = new ArrayList<>();
        List<Double> filterValues = filterType.filter(values, kz);
        filterValues=normlize(filterValues);
        // a flat series has no flow changes
        if (filterValues == null) {
            return results;
        }
        int from = -1;
        double pre = filterValues.get(0);
        double preSlope = 0;
        for (int i = 1; i < filterValues.size(); i++) {
            double v = filterValues.get(i);
            double slope = calSlope(pre, v, 1);
            // The product test keeps a run to one sign; on the first step preSlope is 0, so any
            // steep step can open a run. Example with threshold 0.1 and values 0, 1, 2, 2: steps 1
            // and 2 have slope 1, and from becomes 0. Step 3 has slope 0 and closes the run with
            // to=3 and rate (2-0)/3 ≈ 0.67. The closing index is the first step that failed the
            // test.
            if (Math.abs(slope) > rateThreshold && slope*preSlope>=0) {
                if (from < 0) {
                    from = i - 1;
                }
            } else {
                if (from >= 0) {
                    FlowInOutResult result = new FlowInOutResult();
                    result.setFrom(from);
                    result.setTo(i);
                    result.setRate(calSlope(filterValues.get(result.getFrom()), filterValues.get(result.getTo())
                            , result.getTo() - result.getFrom()));
                    results.add(result);
                }
                from = -1;
            }
            pre = v;
            preSlope = slope;
        }
        // A run still open at the last value ends there.
        if (from >= 0) {
            FlowInOutResult result = new FlowInOutResult();
            result.setFrom(from);
            result.setTo(filterValues.size() - 1);
            result.setRate(calSlope(filterValues.get(from), filterValues.get(result.getTo()), result.getTo() - from));
            results.add(result);
        }

        return results;
    }

    private double calSlope(double a, double b, double distance) {
        return (b - a) / distance;
    }

    private List<Double> normlize(List<Double> filterValues) {
        double min=Double.MAX_VALUE,max=-Double.MAX_VALUE;
        for (Double v : filterValues) {
            if(v<min){
                min=v;
            }
            if(v>max){
                max=v;
            }
        }
        // Scales the values so that the full range spans as many units as there are samples; for
        // example, a range of 2 to 12 over 5 samples gives diff 2, and 12 becomes 6, so
        // rateThreshold is independent of the measuring unit.
        double diff = (max - min) / filterValues.size();
        if(Math.abs(diff-0.0)<=min_f){
            return null;
        }
        return filterValues.stream().map(v -> v / diff).collect(Collectors.toList());
    }
}
