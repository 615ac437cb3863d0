/*
 * Holds the mapping read from one annotated bean class: its metric name, class, optional time
 * field, and the tag and value field lists. BeanDescriberUtil fills it, appending superclass
 * fields before subclass fields through the add methods. The name getters then derive ordered
 * lists from those describers. The tag and value lists stay null until set or added to, so the
 * derived getters need them filled first.
 */
package com.valdanix.tool.tsdb.orm.describer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BeanDescriber {

    private String className;
    private String metric;
    private Class clazz;

    private TimeDescriber timeDescriber;
    private List<TagDescriber> tagDescribers;
    private List<ValueDescriber> valueDescribers;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public List<TagDescriber> getTagDescribers() {
        return tagDescribers;
    }

    public void setTagDescribers(List<TagDescriber> tagDescribers) {
        this.tagDescribers = tagDescribers;
    }

    /**
     * Creates the list lazily and appends, so repeated calls, one per class in the hierarchy,
     * accumulate rather than replace; an empty argument still leaves a non-null list.
     */
    public void addTagDescribers(List<TagDescriber> tagDescribers) {
        if (this.tagDescribers == null) {
            this.tagDescribers = new ArrayList<>();
        }
        this.tagDescribers.addAll(tagDescribers);
    }

    public List<ValueDescriber> getValueDescribers() {
        return valueDescribers;
    }

    public void setValueDescribers(List<ValueDescriber> valueDescribers) {
        this.valueDescribers = valueDescribers;
    }

    public void addValueDescribers(List<ValueDescriber> valueDescribers) {
        if (this.valueDescribers == null) {
            this.valueDescribers = new ArrayList<>();
        }
        this.valueDescribers.addAll(valueDescribers);
    }

    public TimeDescriber getTimeDescriber() {
        return timeDescriber;
    }

    public void setTimeDescriber(TimeDescriber timeDescriber) {
        this.timeDescriber = timeDescriber;
    }

    public List<String> getValueNames() {
        final List<String> valueNames = new ArrayList<>(valueDescribers.size());
        valueDescribers.forEach(new Consumer<ValueDescriber>() {
            @Override
            public void accept(ValueDescriber valueDescriber) {
                valueNames.add(valueDescriber.getValueName());
            }
        });
        return valueNames;
    }

    public List<String> getTagNames() {
        final List<String> tagNames = new ArrayList<>(tagDescribers.size());
        tagDescribers.forEach(new Consumer<TagDescriber>() {
            @Override
            public void accept(TagDescriber tagDescriber) {
                tagNames.add(tagDescriber.getTagName());
            }
        });
        return tagNames;
    }

    /**
     * Values come first, then tags; the time describer is not included, so callers handle it
     * separately.
     */
    public List<BeanFieldDescriber> getBeanFieldDescribers() {
        List<BeanFieldDescriber> beanFieldDescribers = new ArrayList<>(valueDescribers.size() + tagDescribers.size());
        beanFieldDescribers.addAll(valueDescribers);
        beanFieldDescribers.addAll(tagDescribers);

        return beanFieldDescribers;
    }

    /**
     * Collects the names of value fields flagged isCount, e.g. values a, b(count), c(count) give
     * [b, c].
     */
    public List<String> getCountNames() {

        List<String> countNames = new ArrayList<>();
        for (ValueDescriber valueDescriber : valueDescribers) {
            if (valueDescriber.isCount()) {
                countNames.add(valueDescriber.getValueName());
            }
        }
        // With no flagged field the first value name is used, e.g. [a, b, c] gives [a]; with no
        // value describers at all, get(0) throws IndexOutOfBoundsException.
        if (countNames.size() == 0) {
            countNames.add(valueDescribers.get(0).getValueName());
        }

        return countNames;
    }

}
