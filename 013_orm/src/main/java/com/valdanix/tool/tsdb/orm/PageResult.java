/*
 * Read-only pair for page-number queries; data holds one page while count totals all matches, so
 * callers can derive the page count.
 */
package com.valdanix.tool.tsdb.orm;

import java.util.List;

/**
 * 按页码查询的结果：本页数据和满足条件的总条数
 *
 * @param <T> 实体类
 */
public class PageResult<T> {

    private List<T> data;
    private Long count;

    public PageResult(List<T> data, Long count) {
        this.data = data;
        this.count = count;
    }

    public List<T> getData() {
        return data;
    }

    public Long getCount() {
        return count;
    }
}
