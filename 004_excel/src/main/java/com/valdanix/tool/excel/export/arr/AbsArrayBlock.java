/*
 * Base for an array region in a template. Each placeholder cell found widens a row range and a
 * column range, and the block also carries the styles and sizes to reuse when the region is
 * filled. A value of -1 marks a range that has not yet seen a cell.
 */
package com.valdanix.tool.excel.export.arr;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 模板中的数组区域：由各占位单元格撑开的矩形范围，及其变量名、样式、行高和列宽
 */
public abstract class AbsArrayBlock {
    private String varName;
    /**
     * getRowStart, getRowEnd, getColStart and getColEnd return -1 until setRow or setCol has been
     * called.
     */
    private int rowStart = -1;
    private int rowEnd = -1;
    private int colStart = -1;
    private int colEnd = -1;
    private CellStyle cellStyle;
    private CellStyle rowStyle;
    private CellStyle colStyle;
    /**
     * A short, matching the type POI uses for row heights in twips.
     */
    private short rowHeight;
    private int colWidth;

    protected AbsArrayBlock(String varName) {
        this.varName = varName;
    }

    public String getVarName() {
        return varName;
    }

    /**
     * 把行纳入区域范围
     */
    public void setRow(int row) {
        // The first row replaces the -1 sentinel and later rows only widen the range: rows 5, 3, 7
        // give start 3 and end 7. Math.max needs no sentinel check because any row index exceeds
        // -1.
        rowStart = rowStart == -1 ? row : Math.min(rowStart, row);
        rowEnd = Math.max(rowEnd, row);
    }

    /**
     * 把列纳入区域范围
     */
    public void setCol(int col) {
        // Widens the column range the same way setRow widens rows.
        colStart = colStart == -1 ? col : Math.min(colStart, col);
        colEnd = Math.max(colEnd, col);
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowEnd() {
        return rowEnd;
    }

    public int getColStart() {
        return colStart;
    }

    public int getColEnd() {
        return colEnd;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(CellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    public CellStyle getRowStyle() {
        return rowStyle;
    }

    public void setRowStyle(CellStyle rowStyle) {
        this.rowStyle = rowStyle;
    }

    public CellStyle getColStyle() {
        return colStyle;
    }

    public void setColStyle(CellStyle colStyle) {
        this.colStyle = colStyle;
    }

    public short getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(short rowHeight) {
        this.rowHeight = rowHeight;
    }

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }
}
