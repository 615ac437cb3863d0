/*
 * Checks a value against an interval text such as "(2,]" using exact BigDecimal comparison.
 */
package com.valdanix.tool.water.service.util;

import com.valdanix.tool.water.api.dto.ItemRange;

import java.math.BigDecimal;

public class IntervalUtil {

	/**
	 * 值是否落在区间内；区间为 range.scope，如 "[6,7.5)"，[ ] 闭端，( ) 开端，端点留空为无界
	 */
	public static boolean isInTheIntervalByScope(BigDecimal value, ItemRange range) {
		String scope = range.getScope().trim();
		// split with limit -1 keeps an empty trailing end, so "[7.5,]" yields "7.5" and "" rather
		// than one element.
		String[] ends = scope.substring(1, scope.length() - 1).split(",", -1);
		String low = ends[0].trim();
		String high = ends[1].trim();
		if (!low.isEmpty()) {
			// compareTo ignores scale, so 6.00 equals the end 6.
			int c = value.compareTo(new BigDecimal(low));
			if (c < 0 || (c == 0 && scope.charAt(0) == '(')) {
				return false;
			}
		}
		if (!high.isEmpty()) {
			int c = value.compareTo(new BigDecimal(high));
			if (c > 0 || (c == 0 && scope.charAt(scope.length() - 1) == ')')) {
				return false;
			}
		}
		return true;
	}
}
