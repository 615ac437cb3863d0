/*
 * Rain pattern categories by peak count, each holding that count as its value.
 */
package com.valdanix.tool.wpsa.rainpattern;

public enum RainPatternEnum {

    /**
     * 单峰
     */
    SINGLE(1),
    /**
     * 双峰
     */
    DUAL(2),
    /**
     * 三峰
     */
    TRIPLE(3),
    /**
     * 多峰
     */
    MULTI(4);

    private final int value;

    private RainPatternEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Counts 1 to 3 map to their own category, any count above 3 gives MULTI, and a count below 1
     * throws.
     */
    public static RainPatternEnum calPattern(int value) {
        if (value < SINGLE.getValue()) {
            throw new RuntimeException("not exist pattern");
        }else {
            switch (value) {
                case 1:
                    return SINGLE;
                case 2:
                    return DUAL;
                case 3:
                    return TRIPLE;
                default:
                    return MULTI;
            }
        }
    }
}
