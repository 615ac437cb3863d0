/*
 * Describes one value field: besides the base field data it keeps the stored value name, the
 * ValueFieldType chosen for it, and whether it is a count field. BeanDescriberUtil fills it
 * through the setters, and BeanDescriber reads the names and count flags to build its name lists.
 */
package com.valdanix.tool.tsdb.orm.describer;

import com.valdanix.tool.tsdb.orm.constant.ValueFieldType;

import java.lang.reflect.Field;

public class ValueDescriber extends BeanFieldDescriber {

    private String valueName;
    private ValueFieldType valueType;
    private boolean isCount;

    public ValueDescriber() {

    }

    public ValueDescriber(String valueName, ValueFieldType valueType, String beanFieldName, Class beanFieldType, Field field, boolean isCountField) {
        super(beanFieldName, beanFieldType, field);
        this.valueName = valueName;
        this.valueType = valueType;
        this.isCount = isCountField;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public ValueFieldType getValueType() {
        return valueType;
    }

    public void setValueType(ValueFieldType valueType) {
        this.valueType = valueType;
    }

    public boolean isCount() {
        return isCount;
    }

    public void setCount(boolean count) {
        isCount = count;
    }
}
