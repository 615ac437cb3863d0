/*
 * Infers a value kind from a field's exact Java class: integral types, booleans and both Date
 * classes give LONG, float and double give DOUBLE, and anything else, BigDecimal included, gives
 * STRING. Matching is by identity, so a java.sql.Timestamp field also gives STRING.
 */
package com.valdanix.tool.tsdb.orm.util;

import com.valdanix.tool.tsdb.orm.constant.ValueFieldType;

import java.util.Date;

public class TsdbValueTypeUtil {

    public static ValueFieldType getValueType(Class clazz) {
        if (clazz == int.class || clazz == Integer.class || clazz == byte.class || clazz == Byte.class
                || clazz == short.class || clazz == Short.class || clazz == long.class
                || clazz == Long.class || clazz == boolean.class || clazz == Boolean.class
                || clazz == Date.class || clazz == java.sql.Date.class) {
            return ValueFieldType.LONG;
        } else if(clazz == float.class || clazz == Float.class || clazz == double.class || clazz == Double.class) {
            return ValueFieldType.DOUBLE;
        }
        return ValueFieldType.STRING;
    }
}
