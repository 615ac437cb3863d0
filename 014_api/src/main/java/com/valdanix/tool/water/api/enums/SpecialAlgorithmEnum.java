/*
 * Averages a list of readings and rounds the mean to len places, using a strategy chosen by the
 * constant. NORMAL rounds half-up in one step. Both banker variants first round half-up to len+2
 * places and then round half-even. The special variant also takes the integer digits out of the
 * scale once the mean is 1 or more. An empty list averages to 0.
 */
package com.valdanix.tool.water.api.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 特殊需求
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SpecialAlgorithmEnum {
    NORMAL("普通四舍五入", "普通四舍五入") {
        @Override
        public BigDecimal calculate(List<Double> list, Integer len) {
            // Example: readings [2.0, 2.1] with len 1 give a mean of 2.05, which rounds half-up to
            // 2.1. Passing through a double drops trailing zeros.
            return BigDecimal.valueOf(fixNumber(list.stream().mapToDouble(Double::doubleValue).average().orElse(0d), len).doubleValue());
        }
    },

    BANKER_ALGORITHM("银行家算法", "通用算法,有效位是小数点后面数字") {
        @Override
        public BigDecimal calculate(List<Double> list, Integer len) {
            // Rounding first to two extra places removes double noise before the half-even step.
            BigDecimal bd = BigDecimal.valueOf(
                    fixNumber(
                            list.stream().mapToDouble(Double::doubleValue)
                                    .average().orElse(0d),
                            len.intValue() + 2
                    ).doubleValue()
            );
            // Example: a mean of 0.125 with len 2 gives 0.12, because the half-even rule rounds
            // toward the even digit 2.
            return bd.setScale(len.intValue(), RoundingMode.HALF_EVEN);
        }
    },

    /**
     * 主要使用在氨氮、总磷
     */
    SPECIAL_BANKER_ALGORITHM("特殊银行家算法", "有效位需要包括整数部分") {
        @Override
        public BigDecimal calculate(List<Double> list, Integer len) {

            BigDecimal bd = BigDecimal.valueOf(
                    fixNumber(
                            list.stream().mapToDouble(Double::doubleValue)
                                    .average().orElse(0d),
                            len.intValue() + 2).doubleValue());

            // Below 1 the integer part adds no significant digits, so len is used directly as the
            // number of decimal places.
            if (bd.compareTo(new BigDecimal(1)) < 0) {
                return bd.setScale(len.intValue(), RoundingMode.HALF_EVEN);
            }
            else {
                //整数部分的位数计入有效位
                int t = countDigits((int)bd.doubleValue());
                // Example: a mean of 12.3456 with len 3 gives t=2 and scale 1, so the result is
                // 12.3. When t exceeds len the scale goes negative, so 123.4 with len 2 gives
                // 1.2E+2.
                return bd.setScale(len.intValue()-t, RoundingMode.HALF_EVEN);
            }
        }
    },

    ;

    void Formula(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    ;

    /** 算法名称 */
    private String name;

    /** 算法表达式 */
    private String expression;

    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * len is unboxed inside every implementation, so it must not be null.
     */
    public abstract BigDecimal calculate(List<Double> list, Integer len);

    /**
     * 保留小数后的位数（四舍五入）
     *
     * @param num 算数
     * @param len 保留小数后的有效位
     */
    public static Double fixNumber(Double num, int len) {
        // BigDecimal.valueOf rounds the double's decimal string form, not its exact binary value.
        BigDecimal bd = BigDecimal.valueOf(num).setScale(len, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static int countDigits(int number) {
        //首先转为绝对值，避免负号被计入位数
        //如果输入Int的最小值，绝对值取出来的仍是负数
        number = Math.abs(number);
        final String numStr = Integer.toString(number);
        // Returns 1 for 0 and 2 for 12.
        return numStr.length();
    }


    SpecialAlgorithmEnum(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }
}
