/*
 * Array block that keeps the placeholder's expression and its bracketed name next to the range and
 * style tracking inherited from AbsArrayBlock.
 */
package com.valdanix.tool.excel.export.arr;

/**
 * 二维数组区域：变量的值为 List&lt;List&gt;，外层向下扩展行，内层向右扩展列
 */
public class TwoDimensionArrayBlock extends AbsArrayBlock {
    private String expression;
    private String absoluteArrName;

    public TwoDimensionArrayBlock(String varName, String expression, String absoluteArrName) {
        super(varName);
        this.expression = expression;
        this.absoluteArrName = absoluteArrName;
    }
}
