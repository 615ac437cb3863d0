/*
 * Immutable value with zero-based sheet indexes: ColMerge(1, 1, 10) covers column B, and the list
 * export test sees it merged as B3:B4.
 */
package com.valdanix.tool.excel.export.conf;

/**
 * 列合并配置：第 colIndex 列中 startRow 到 endRow 行内相邻且相同的值合并
 */
public class ColMerge {
    private int colIndex;
    private int startRow;
    private int endRow;

    public ColMerge(int colIndex, int startRow, int endRow) {
        this.colIndex = colIndex;
        this.startRow = startRow;
        this.endRow = endRow;
    }

    public int getColIndex() {
        return colIndex;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }
}
