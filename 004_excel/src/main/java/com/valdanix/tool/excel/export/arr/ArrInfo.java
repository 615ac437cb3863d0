/*
 * Immutable description of an array placeholder: the variable name, the full expression, and one
 * symbol per dimension.
 */
package com.valdanix.tool.excel.export.arr;

import java.util.List;

/**
 * 模板单元格中数组占位符的信息，如 "${obj.rows[...]}"：变量名 obj.rows，及各维下标
 */
public class ArrInfo {
    private String name;
    private String expression;
    private List<String> symbols;

    public ArrInfo(String name, String expression, List<String> symbols) {
        this.name = name;
        this.expression = expression;
        this.symbols = symbols;
    }

    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * 变量名加上各维下标，如 "obj.rows[...]"
     */
    public String getAbsoluteArrName() {
        // Appends each symbol in brackets, in order: name obj.rows with two symbols ... gives
        // obj.rows[...][...], and no symbols give the bare name.
        StringBuilder sb = new StringBuilder(name);
        for (String symbol : symbols) {
            sb.append('[').append(symbol).append(']');
        }
        return sb.toString();
    }
}
