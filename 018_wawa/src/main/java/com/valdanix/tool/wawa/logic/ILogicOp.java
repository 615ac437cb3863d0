package com.valdanix.tool.wawa.logic;

/**
 * 逻辑操作接口
 */
public interface ILogicOp<T> {
    /**
     * BETWEEN reads these marks: round brackets make an end open, square brackets closed.
     */
    String LEFT_BRACKET = "(";
    String RIGHT_BRACKET = ")";
    String LEFT_SQUARE_BRACKET = "[";
    String RIGHT_SQUARE_BRACKET = "]";

    /**
     * 检查
     *
     * @param value             实时值
     * @param comparesExpression 比较表达式。可以是单值，多值，比如[10,20]
     * @return 表达式成立，返回true, 否则返回 false
     */
    boolean check(T value, String comparesExpression);
}
