/*
 * Pairs the template row found in sheet 0 with its zero-based index, which UploadProcessor uses
 * both to erase that row and as the first data row index.
 */
package com.valdanix.tool.excel.upload;

import org.apache.poi.ss.usermodel.Row;

public class TemplateRow {
    private Integer position;
    private Row row;

    public TemplateRow(Integer position, Row row) {
        this.position = position;
        this.row = row;
    }

    public Integer getPosition() {
        return position;
    }

    public Row getRow() {
        return row;
    }
}
