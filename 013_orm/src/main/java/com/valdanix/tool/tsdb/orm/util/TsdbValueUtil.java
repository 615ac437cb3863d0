/*
 * Converts between bean field values and the stored time-series representation in both directions.
 * addValue turns a field value into a double, long or string point keyed by a millisecond time,
 * which getTime(Object) can derive from a time field. The reverse converters, getTime(Long, Class)
 * and the getValue overloads, turn stored numbers or text back into a field's Java type. Each
 * converter handles a fixed set of classes and throws NotSupportException for the rest, so a field
 * type must be covered in both directions to round-trip.
 */
package com.valdanix.tool.tsdb.orm.util;

import com.baidubce.services.tsdb.model.Datapoint;
import com.valdanix.tool.tsdb.orm.constant.ValueFieldType;
import com.valdanix.tool.tsdb.orm.exception.NotSupportException;

import java.math.BigDecimal;
import java.util.Date;

public class TsdbValueUtil {

    public static void addValue(Datapoint datapoint, Long time, Object value, ValueFieldType type) {
        // A null field value adds no point at all rather than a null or zero value.
        if (value == null) {
            return;
        }
        // The given type decides the conversion, not the object's class: an Integer 5 under DOUBLE
        // is written as 5.0.
        switch (type) {
            case DOUBLE:
                datapoint.addDoubleValue(time, getDouble(value));
                break;
            case LONG:
                datapoint.addLongValue(time, getLong(value));
                break;
            default:
                datapoint.addStringValue(time, getString(value));
                break;
        }
    }

    /**
     * Unlike getLong, Boolean and Date are not accepted here and throw NotSupportException, so a
     * Date field given type DOUBLE fails on write; text is parsed, and "abc" throws
     * NumberFormatException.
     */
    public static Double getDouble(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Double) {
            return (Double) o;
        } else if (o instanceof Float) {
            return Double.valueOf((Float) o);
        } else if (o instanceof BigDecimal) {
            return ((BigDecimal) o).doubleValue();
        } else if (o instanceof Long) {
            return Double.valueOf((Long) o);
        } else if (o instanceof Integer) {
            return Double.valueOf((Integer) o);
        } else if (o instanceof Short) {
            return Double.valueOf((Short) o);
        } else if (o instanceof Byte) {
            return Double.valueOf((Byte) o);
        } else if (o instanceof String) {
            return Double.valueOf((String) o);
        } else {
            throw new NotSupportException("can not convert " + o.getClass() + " to Double");
        }
    }

    /**
     * Fractional inputs are truncated toward zero, e.g. 3.9 gives 3 and -3.9 gives -3; booleans
     * become 1 or 0 and dates their epoch milliseconds.
     */
    public static Long getLong(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Double) {
            return ((Double) o).longValue();
        } else if (o instanceof Float) {
            return ((Float) o).longValue();
        } else if (o instanceof BigDecimal) {
            return ((BigDecimal) o).longValue();
        } else if (o instanceof Long) {
            return (Long) o;
        } else if (o instanceof Integer) {
            return Long.valueOf((Integer) o);
        } else if (o instanceof Short) {
            return Long.valueOf((Short) o);
        } else if (o instanceof Byte) {
            return Long.valueOf((Byte) o);
        } else if (o instanceof String) {
            return Long.valueOf((String) o);
        } else if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue() ? 1L : 0L;
        } else if (o instanceof Date) {
            return ((Date) o).getTime();
        } else if (o instanceof java.sql.Date) {
            return ((java.sql.Date) o).getTime();
        } else {
            throw new NotSupportException("can not convert " + o.getClass() + " to Long");
        }
    }

    /**
     * BigDecimal goes through double, so precision can drop: 12345678901234567890 becomes
     * "1.2345678901234567E19"; unlisted classes, Boolean and Date included, use toString.
     */
    public static String getString(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Double) {
            return String.valueOf(o);
        } else if (o instanceof Float) {
            return String.valueOf(o);
        } else if (o instanceof BigDecimal) {
            return String.valueOf(((BigDecimal) o).doubleValue());
        } else if (o instanceof Long) {
            return String.valueOf(o);
        } else if (o instanceof Integer) {
            return String.valueOf(o);
        } else if (o instanceof Short) {
            return String.valueOf(o);
        } else if (o instanceof Byte) {
            return String.valueOf(o);
        } else if (o instanceof String) {
            return (String) o;
        } else {
            return o.toString();
        }
    }

    /**
     * Accepts only Long and Date instances, java.sql.Date among them, returning epoch
     * milliseconds; an Integer time, for example, throws NotSupportException.
     */
    public static Long getTime(Object time) {
        if (time instanceof Long) {
            return (Long) time;
        } else if (time instanceof Date) {
            return ((Date)time).getTime();
        } else if (time instanceof java.sql.Date) {
            return ((java.sql.Date)time).getTime();
        } else {
            throw new NotSupportException("class type:" + time.getClass() + " not supported");
        }
    }

    /**
     * Reverse of getTime(Object) for the same field types, building a new Date or java.sql.Date
     * from the milliseconds.
     */
    public static Object getTime(Long time, Class clazz) {

        if (clazz == long.class || clazz == Long.class) {
            return time;
        } else if (clazz == Date.class) {
            return new Date(time);
        } else if (clazz == java.sql.Date.class) {
            return new java.sql.Date(time);
        } else {
            throw new NotSupportException("class type:" + clazz + " not supported");
        }
    }

    /**
     * Narrows the stored number to the field's type with the Number conversions, so values can
     * wrap or truncate: 300 into a byte field gives 44, and 2.7 into an int gives 2.
     */
    public static Object getValue(Number value, Class clazz) {
        if (value == null) {
            return value;
        }

        if (clazz == String.class) {
            return String.valueOf(value);
        } else if (clazz == double.class || clazz == Double.class) {
            return value.doubleValue();
        } else if (clazz == int.class || clazz == Integer.class) {
            return value.intValue();
        } else if (clazz == long.class || clazz == Long.class) {
            return value.longValue();
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            // Only a value whose int part is exactly 1 gives true: 1.7 gives true, 2 gives false.
            return value.intValue() == 1;
        } else if (clazz == Date.class) {
            return new Date(value.longValue());
        } else if (clazz == java.sql.Date.class) {
            return new java.sql.Date(value.longValue());
        } else if (clazz == float.class || clazz == Float.class) {
            return value.floatValue();
        } else if (clazz == byte.class || clazz == Byte.class) {
            return value.byteValue();
        }  else if (clazz == short.class || clazz == Short.class) {
            return value.shortValue();
        } else {
            throw new NotSupportException("class type:" + clazz + " not supported");
        }
    }

    /**
     * Parses stored text into the field's type with the boxed valueOf methods, so malformed text
     * throws NumberFormatException, e.g. "1.5" for an int field.
     */
    public static Object getValue(String value, Class clazz) {
        // Null, and the text "null" with any surrounding whitespace, are not converted: a String
        // field gets them as given, any other field gets null.
        if (value == null || "null".equals(value.trim())) {
            return clazz == String.class ? value : null;
        }
        if (clazz == String.class) {
            return value;
        } else if (clazz == double.class || clazz == Double.class) {
            return Double.valueOf(value);
        } else if (clazz == int.class || clazz == Integer.class) {
            return Integer.valueOf(value);
        } else if (clazz == long.class || clazz == Long.class) {
            return Long.valueOf(value);
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            // Boolean.valueOf is lenient: only "true" in any case gives true, so "1" gives false.
            return Boolean.valueOf(value);
        } else if (clazz == Date.class) {
            // Dates are expected as epoch-millisecond text; a formatted date throws
            // NumberFormatException.
            return new Date(Long.valueOf(value));
        } else if (clazz == java.sql.Date.class) {
            return new java.sql.Date(Long.valueOf(value));
        } else if (clazz == float.class || clazz == Float.class) {
            return Float.valueOf(value);
        } else if (clazz == byte.class || clazz == Byte.class) {
            return Byte.valueOf(value);
        } else if (clazz == short.class || clazz == Short.class) {
            return Short.valueOf(value);
        } else {
            throw new NotSupportException("class type:" + clazz + " not supported");
        }
    }
}
