/*
 * Builds a BeanDescriber from an annotated class by reflection. createBeanDescriber checks the
 * class-level Metric annotation and records the metric name and class. parseClassToBeanDescriber
 * then walks the hierarchy, superclasses before subclasses, and turns each annotated field into a
 * tag, time or value describer. Value types come either from the annotation's type text, via
 * ValueFieldType, or from the field's Java type, via TsdbValueTypeUtil.
 */
package com.valdanix.tool.tsdb.orm.util;

import com.valdanix.tool.tsdb.orm.annotation.Metric;
import com.valdanix.tool.tsdb.orm.annotation.TagField;
import com.valdanix.tool.tsdb.orm.annotation.TimeField;
import com.valdanix.tool.tsdb.orm.annotation.ValueField;
import com.valdanix.tool.tsdb.orm.constant.ValueFieldType;
import com.valdanix.tool.tsdb.orm.describer.BeanDescriber;
import com.valdanix.tool.tsdb.orm.describer.TagDescriber;
import com.valdanix.tool.tsdb.orm.describer.TimeDescriber;
import com.valdanix.tool.tsdb.orm.describer.ValueDescriber;
import com.valdanix.tool.tsdb.orm.exception.DuplicatedTimeFieldException;
import com.valdanix.tool.tsdb.orm.exception.MissingAnnotationException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * bean describer helper class.
 */
public class BeanDescriberUtil {


    /**
     * create BeanDescriber from bean class
     * @param clazz
     * @return
     */
    public static BeanDescriber createBeanDescriber(Class clazz) {
        // The annotation must be on the class itself: Metric is not marked inherited, so a
        // subclass of an annotated class fails here.
        Metric metric = (Metric) clazz.getAnnotation(Metric.class);
        if (metric == null) {
            throw new MissingAnnotationException("missing metric annotation in the class " + clazz.getName());
        }

        BeanDescriber beanDescriber = new BeanDescriber();

        // An omitted name is stored as the empty string; no fallback to the class name happens
        // here.
        beanDescriber.setMetric(metric.name());
        beanDescriber.setClassName(clazz.getTypeName());
        beanDescriber.setClazz(clazz);
        // 解析信息
        parseClassToBeanDescriber(clazz, beanDescriber);

        return beanDescriber;
    }

    /**
     * 递归向上解析
     * @param clazz
     * @param beanDescriber
     */
    private static void parseClassToBeanDescriber(Class clazz, BeanDescriber beanDescriber) {

        // Ends the recursion at Object; interfaces contribute no fields either.
        if (clazz.isInterface() || clazz.equals(Object.class)) {
            return;
        }

        Class superClass = clazz.getSuperclass();
        // Recursing before reading this class's fields puts superclass describers ahead of
        // subclass ones in the appended lists.
        parseClassToBeanDescriber(superClass, beanDescriber);

        List<TagDescriber> tagDescribers = new ArrayList<>();
        List<ValueDescriber> valueDescribers = new ArrayList<>();

        for (Field field : clazz.getDeclaredFields()) {
            // Every declared field, annotated or not and including statics, is made accessible so
            // its Field can later be read and written.
            field.setAccessible(true);
            String fieldName = field.getName();
            Class fieldType = field.getType();
            // Annotations are checked independently, so a field carrying both tag and value
            // annotations yields one describer of each.
            for (Annotation annotation : field.getAnnotations()) {
                if (annotation instanceof TagField) {
                    TagField tagField = (TagField) annotation;
                    String tagName = StringUtil.getDefaultIfEmpty(tagField.name(), fieldName);
                    tagDescribers.add(new TagDescriber(tagName, fieldName, fieldType, field));
                } else if (annotation instanceof TimeField) {
                    // At most one time field across the hierarchy: a superclass time field plus
                    // one in the subclass throws.
                    if (beanDescriber.getTimeDescriber() != null) {
                        throw new DuplicatedTimeFieldException("time field must be one, duplicated time field found");
                    }
                    beanDescriber.setTimeDescriber(new TimeDescriber(fieldName, fieldType, field));
                } else if (annotation instanceof ValueField) {
                    ValueField valueField = (ValueField) annotation;
                    String valueName = StringUtil.getDefaultIfEmpty(valueField.name(), fieldName);
                    ValueDescriber valueDescriber = new ValueDescriber();
                    valueDescriber.setBeanFieldName(fieldName);
                    valueDescriber.setBeanFieldType(fieldType);
                    valueDescriber.setField(field);
                    valueDescriber.setValueName(valueName);
                    // An explicit type wins over inference: a double field annotated with type
                    // "long" is stored as LONG, and unknown text throws NotFoundException.
                    if (!StringUtil.isEmpty(valueField.type())) {
                        valueDescriber.setValueType(ValueFieldType.getType(valueField.type()));
                    } else {
                        valueDescriber.setValueType(TsdbValueTypeUtil.getValueType(fieldType));
                    }
                    valueDescriber.setCount(valueField.isCount());

                    valueDescribers.add(valueDescriber);
                }
            }
        }

        beanDescriber.addTagDescribers(tagDescribers);
        beanDescriber.addValueDescribers(valueDescribers);
    }
}
