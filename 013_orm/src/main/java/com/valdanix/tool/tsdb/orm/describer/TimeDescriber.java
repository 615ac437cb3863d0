/*
 * Marks the single time field of a bean; it adds nothing to the base field data.
 */
package com.valdanix.tool.tsdb.orm.describer;

import java.lang.reflect.Field;

public class TimeDescriber extends BeanFieldDescriber {


    public TimeDescriber() {

    }

    public TimeDescriber(String beanFieldName, Class beanFieldType, Field field) {
        super(beanFieldName, beanFieldType, field);
    }
}
