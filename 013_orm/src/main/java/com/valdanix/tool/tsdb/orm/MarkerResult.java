/*
 * Read-only pair for marker paging: callers pass getNextMarker into the next query and stop once
 * it comes back null.
 */
package com.valdanix.tool.tsdb.orm;

import java.util.List;

/**
 * 按分页标记查询的结果：本页数据和下一页的标记（没有下一页时为null）
 *
 * @param <T> 实体类
 */
public class MarkerResult<T> {

    private List<T> data;
    private String nextMarker;

    public MarkerResult(List<T> data, String nextMarker) {
        this.data = data;
        this.nextMarker = nextMarker;
    }

    public List<T> getData() {
        return data;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
