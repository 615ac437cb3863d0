/*
 * Base record for one mapped bean field: its Java name, declared type and reflective Field,
 * extended by the time, value and tag describers. BeanDescriberUtil makes the Field accessible
 * before storing it, so holders can read and write it directly.
 */
package com.valdanix.tool.tsdb.orm.describer;

import java.lang.reflect.Field;

public class BeanFieldDescriber {

    private String beanFieldName;
    private Class beanFieldType;
    private Field field;

    public BeanFieldDescriber() {

    }

    public BeanFieldDescriber(String beanFieldName, Class beanFieldType, Field field) {
        this.beanFieldName = beanFieldName;
        this.beanFieldType = beanFieldType;
        this.field = field;
    }

    public String getBeanFieldName() {
        return beanFieldName;
    }

    public void setBeanFieldName(String beanFieldName) {
        this.beanFieldName = beanFieldName;
    }

    public Class getBeanFieldType() {
        return beanFieldType;
    }

    public void setBeanFieldType(Class beanFieldType) {
        this.beanFieldType = beanFieldType;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
