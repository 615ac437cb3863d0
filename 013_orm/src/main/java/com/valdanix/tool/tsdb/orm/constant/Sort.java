package com.valdanix.tool.tsdb.orm.constant;

import com.valdanix.tool.tsdb.orm.exception.NotFoundException;

/**
 * 查询结果按时间排序的方式，order为TSDB查询使用的排序词
 */
public enum Sort {

    DESC("Desc"),
    ASC("Asc");

    private final String order;

    Sort(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    /**
     * Matches the enum name or the order word ignoring case, so "desc" gives "Desc". Unknown or
     * null names throw NotFoundException.
     */
    public static String getOrder(String name) {
        for (Sort sort : Sort.values()) {
            if (sort.name().equalsIgnoreCase(name)) {
                return sort.getOrder();
            }
        }
        throw new NotFoundException("not found order: " + name);
    }
}
