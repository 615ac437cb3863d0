/*
 * Collects one import's outcome: errors sorted by row number with at most one per row, and
 * successful models in the order their rows were handled. The getters return the live collections.
 */
package com.valdanix.tool.excel.upload;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UploadResult<T> implements Serializable {
    Set<ErrorRow> errorRows = new TreeSet<ErrorRow>();
    List<T> successData = new LinkedList<T>();

    public Set<ErrorRow> getErrorRows() {
        return errorRows;
    }

    public List<T> getSuccessData() {
        return successData;
    }

    public void addErrorRow(ErrorRow errorRow) {
        errorRows.add(errorRow);
    }

    public void addSuccessData(T t) {
        successData.add(t);
    }
}
