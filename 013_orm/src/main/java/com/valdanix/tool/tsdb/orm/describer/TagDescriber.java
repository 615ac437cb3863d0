package com.valdanix.tool.tsdb.orm.describer;

import java.lang.reflect.Field;

/**
 * A tag field with its tag name in storage; the name defaults to the field name.
 */
public class TagDescriber extends BeanFieldDescriber {

    private String tagName;

    public TagDescriber() {

    }

    public TagDescriber(String tagName, String beanFieldName, Class beanFieldType, Field field) {
        super(beanFieldName, beanFieldType, field);
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
