/*
 * Immutable value with zero-based sheet indexes: RowMerge(3, 2, 3) covers row 4, columns C to D,
 * which the list export test sees merged as C4:D4.
 */
package com.valdanix.tool.excel.export.conf;

/**
 * 行合并配置：第 rowIndex 行中 startCol 到 endCol 列内相邻且相同的值合并
 */
public class RowMerge {
    private int rowIndex;
    private int startCol;
    private int endCol;

    public RowMerge(int rowIndex, int startCol, int endCol) {
        this.rowIndex = rowIndex;
        this.startCol = startCol;
        this.endCol = endCol;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndCol() {
        return endCol;
    }
}
