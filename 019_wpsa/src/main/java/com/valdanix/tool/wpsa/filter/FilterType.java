package com.valdanix.tool.wpsa.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * @Description 过滤方式
 */
public enum FilterType implements IValueFilter {
    /**
     * 按照范围内的数值的中间值
     */
    MIDDLE {
        /**
         * 范围内的数值的中间值
         *
         * @param kz 滑动方格
         */
        @Override
        public List<Double> filter(List<Double> values, int kz) {
            // For an even kz this picks the upper of the two middle values.
            int mid = kz / 2;
            // A list shorter than the window is returned unfiltered, as the same instance.
            if (values.size() < kz) {
                return values;
            }
            List<Double>vs = new ArrayList<>(values.size());
            Double v = null;
            for (int i = 0; i < values.size(); i++) {
                if (i + kz <= values.size()) {
                    List<Double> tmp = new ArrayList<>(values.subList(i, i + kz));
                    Collections.sort(tmp);
                    v = tmp.get(mid);
                }
                // Positions without a full window repeat the last window's median, so the output
                // keeps the input length.
                vs.add(v);
            }
            return vs;
        }
    },
    /**
     * 范围内的数值的平均值
     */
    AVG {
        /**
         * 范围内的数值的平均值
         *
         * @param kz 滑动方格
         */
        @Override
        public List<Double> filter(List<Double> values, int kz) {
            List<Double>vs = new ArrayList<>(values.size());
            for (int i = 0; i < values.size(); i++) {
                int endIndex = i + kz <= values.size() ? i + kz : values.size();
                List<Double> tmp = new ArrayList<>(values.subList(i, endIndex));
                double total = tmp.stream().filter(Objects::nonNull).mapToDouble(value -> value).sum();
                // Each window divides by its count of non-null values, so short tail windows and
                // gaps are not pulled down, e.g. kz 3 over a last value of 6 gives 6.0.
                Double v = total / tmp.stream().filter(Objects::nonNull).count();
                vs.add(v);
            }
            return vs;
        }
    };

}
