/*
 * Classifies a series as rising, falling or neither by scanning neighbours: equal values are
 * skipped, and once both an increase and a decrease are seen it returns NONE_OBVIOUS at once.
 */
package com.valdanix.tool.wpsa;

import java.util.List;

public enum TrendType {
    //单调上升
    RISE,
    //单调下降
    FALL,
    //其他情况
    NONE_OBVIOUS;

    public static TrendType calTrend(List<Double> values) {
        boolean isFall = false;
        boolean isRaise = false;
        // values needs at least one element; one value or all-equal values return NONE_OBVIOUS.
        double pre = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            double current = values.get(i);
            if (current == pre) {
                continue;
            }
            if (current > pre) {
                isRaise = true;
            } else {
                isFall = true;
            }
            pre = current;
            if (isFall && isRaise) {
                return NONE_OBVIOUS;
            }
        }
        if (isRaise) {
            return TrendType.RISE;
        }
        if (isFall) {
            return TrendType.FALL;
        }
        return NONE_OBVIOUS;
    }
}
