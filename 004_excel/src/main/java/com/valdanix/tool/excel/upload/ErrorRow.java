/*
 * Holds the row number and message of a failed upload row. Equality, hash and ordering use only
 * the row number, so inside UploadResult's TreeSet errors are sorted by row and a later error for
 * a row already recorded is discarded.
 */
package com.valdanix.tool.excel.upload;

/**
 * 错误描述，包含错误行和错误信息
 */
public class ErrorRow implements Comparable<ErrorRow> {
    private int rowNum;
    private String error;

    public ErrorRow(int rowNum, String error) {
        this.rowNum = rowNum;
        this.error = error;
    }

    public int getRowNum() {
        return rowNum;
    }

    public String getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ErrorRow errorRow = (ErrorRow) o;
        if (rowNum != errorRow.rowNum) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(rowNum).hashCode();
    }

    @Override
    public int compareTo(ErrorRow o) {
        return Integer.valueOf(rowNum).compareTo(o.rowNum);
    }
}
