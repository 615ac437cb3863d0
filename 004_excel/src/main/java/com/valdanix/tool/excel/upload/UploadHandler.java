/*
 * Per-row callback; returning null means success, and any other string becomes the row's error.
 */
package com.valdanix.tool.excel.upload;

import org.apache.poi.ss.usermodel.Row;

public interface UploadHandler<T> {
    String handle(T model, int rowIndex, Row row, UploadResult<T> uploadResult);
}
