/*
 * Evaluates a Double against a text comparison expression, with one enum constant per operator:
 * equality against a comma list, four ordered comparisons against a single number, a bracketed
 * range, and a constant that always matches. The ordered operators share doCheck for parsing.
 * BETWEEN reuses GT/GE and LT/LE on each bound, so its brackets choose strict or inclusive
 * comparisons.
 */
package com.valdanix.tool.wawa.logic;

import java.util.Objects;

/**
 * 逻辑操作的枚举定义
 *
 */
public enum DoubleLogicOpEnum implements ILogicOp<Double> {
    /**
     * =
     */
    EQ {
        @Override
        public boolean check(Double value, String comparesExpression) {
            // Each comma-separated item is tried as a number, and the first one equal to value
            // makes the result true; for example, value 2.5 with "1,2.5" matches on the second
            // item.
            String[] valueItems = comparesExpression.split(",");
            for (String c : valueItems) {
                if (c == null) continue;
                try {
                    double compareValue = Double.parseDouble(c);
                    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
                    // unlike ==.
                    if (Double.compare(compareValue, value) != 0) continue;
                    return true;
                } catch (Exception e) {
                    /**
                     * 当做字符来比较
                     */
                    if (Objects.equals(value, c)) return true;
                }
            }

            // An empty list or no matching item yields false.
            return false;
        }
    },

    /**
     * >
     */
    GT {
        @Override
        public boolean check(Double value, String comparesExpression) {
            return DoubleLogicOpEnum.doCheck(value, comparesExpression, (d1, d2) -> d1 > d2);
        }
    },

    /**
     * >=
     */
    GE {
        @Override
        public boolean check(Double value, String comparesExpression) {
            return DoubleLogicOpEnum.doCheck(value, comparesExpression, (d1, d2) -> d1 >= d2);
        }
    },

    /**
     * <
     */
    LT {
        @Override
        public boolean check(Double value, String comparesExpression) {
            return DoubleLogicOpEnum.doCheck(value, comparesExpression, (d1, d2) -> d1 < d2);
        }
    },

    /**
     * <=
     */
    LE {
        @Override
        public boolean check(Double value, String comparesExpression) {
            return DoubleLogicOpEnum.doCheck(value, comparesExpression, (d1, d2) -> d1 <= d2);
        }
    },

    /**
     * 介于某两个值之间 形如
     * 1)[10,20]， 表示10<=?<=20
     * 2)[10,20)，表示10<=?<20
     * 3)(10,20]，表示10<?<=20
     * 4)(10,20)，表示10<?<20
     */
    BETWEEN {
        @Override
        public boolean check(Double value, String comparesExpression) {
            // Splitting "[10,20)" gives "[10" and "20)"; an expression without exactly one comma
            // is rejected.
            String[] valueItems = comparesExpression.split(",");
            if (valueItems.length != 2) return false;

            try {
                // A round bracket on a bound makes it strict and anything else makes it inclusive,
                // so "(10,20]" checks value>10 and value<=20, and a bare "10,20" is treated as
                // closed.
                ILogicOp<Double> startOp = isOpenInterval(valueItems[0]) ? GT : GE;
                ILogicOp<Double> endOp = isOpenInterval(valueItems[1]) ? LT : LE;
                String startValue = getCompareValue(valueItems[0]);
                String endValue = getCompareValue(valueItems[1]);
                // Trace value 20 against "[10,20)": GE with "10" is true and LT with "20" is
                // false, so the result is false.
                return startOp.check(value, startValue) && endOp.check(value, endValue);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * 是否属于开区间
         */
        private boolean isOpenInterval(String expression) {
            return expression.contains(ILogicOp.LEFT_BRACKET) || expression.contains(ILogicOp.RIGHT_BRACKET);
        }

        /**
         * 去掉边界符号，剩下数值
         */
        private String getCompareValue(String expression) {
            return expression.replace(ILogicOp.LEFT_BRACKET, "")
                    .replace(ILogicOp.RIGHT_BRACKET, "")
                    .replace(ILogicOp.LEFT_SQUARE_BRACKET, "")
                    .replace(ILogicOp.RIGHT_SQUARE_BRACKET, "");
        }
    },

    /**
     * 表示任意
     */
    ANY {
        @Override
        public boolean check(Double value, String comparesExpression) {
            return true;
        }
    };

    /**
     * Parses the whole expression as one number; a non-numeric expression or a null value ends in
     * a caught exception and false, so no error reaches the caller.
     */
    private static boolean doCheck(Double value, String comparesExpression, ICompareDouble compareDouble) {
        try {
            Double compareValue = Double.parseDouble(comparesExpression);
            return compareDouble.compare(value, compareValue);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches constant names case-insensitively, so "between" gives BETWEEN; an unknown or null
     * name yields null instead of an exception.
     */
    public static ILogicOp<Double> parseByName(String op) {
        try {
            return DoubleLogicOpEnum.valueOf(op.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Function type of the operator lambdas passed to doCheck, where left is the live value and
     * right is the parsed bound.
     */
    interface ICompareDouble {
        boolean compare(Double left, Double right);
    }
}
