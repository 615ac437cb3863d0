/*
 * Immutable pair of a bean property name and the value taken from one uploaded column.
 */
package com.valdanix.tool.excel.upload;

/**
 * 一列导入后的成员变量名及其值
 */
public class PropertyValue {
    private String property;
    private Object value;

    public PropertyValue(String property, Object value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
