package com.valdanix.tool.wpsa;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;

/**
 * 基于近期填充度分析预测管道情况
 */
public class SimpleTrendPredict {
    /**
     * 平滑因子，强度小的数据得到的拟合值可能很离谱。大于0小于1
     */
    private double smoothFactor = 0.5;

    public SimpleTrendPredict() {
    }

    public SimpleTrendPredict(double smoothFactor) {
        this.smoothFactor = smoothFactor;
    }

    /**
     * 计算下一时刻的填充度值
     *
     * @param values List(填充度值)
     * @return 预测值
     */
    public Double predictNext(List<Double> values) {
        // Needs at least two values: a single value leaves no slopes and the get below throws, and
        // an empty list already throws in calSlopes.
        List<Double> slopes = calSlopes(values);
        double last = slopes.get(slopes.size() - 1);
        int index = slopes.size() - 1;
        // Walks back from the newest slope until one has the opposite sign of the latest nonzero
        // slope; that opposing slope is left out of the averaged range.
        for (int i = slopes.size() - 1; i >= 0; i -= 1) {
            double current = slopes.get(i);
            if (current * last < 0) {
                // 最后一段的趋势消失
                break;
            }
            index = i;
            if (current != 0) {
                last = current;
            }
        }
        // 开始预测
        List<Double> tmp = new ArrayList<>(slopes.subList(index, slopes.size()));
        OptionalDouble avg = tmp.stream().filter(Objects::nonNull).mapToDouble(d -> d).average();
        if (avg.isPresent()) {
            // E.g. last value 0.4, average slope 0.1, factor 0.5 gives 0.4 * 1.05 = 0.42.
            return values.get(values.size() - 1) * (1 + avg.getAsDouble() * this.smoothFactor);
        }
        return null;
    }

    /**
     * 计算斜率
     *
     * @param values 数据
     * @return 斜率列表
     */
    private List<Double> calSlopes(List<Double> values) {
        List<Double> slopes = new ArrayList<>(values.size() - 1);
        double pre = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            double current = values.get(i);
            // Relative change, so a zero previous value yields an infinite or NaN slope.
            slopes.add((current - pre) / Math.abs(pre));
            pre = current;
        }
        return slopes;
    }

}
