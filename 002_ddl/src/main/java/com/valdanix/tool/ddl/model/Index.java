package com.valdanix.tool.ddl.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents an index of a database table; its columns are held by name.
 */
public class Index implements IIndex {

    /** The name of the index. */
    private String name;

    /** Whether the index is unique. */
    private boolean unique;

    /** The names of the indexed columns, in order. */
    private List<String> columns = new ArrayList<String>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void addColumn(String columnName) {
        columns.add(columnName);
    }

    @Override
    public List<String> getColumns() {
        return columns;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * The order of the columns within the index counts.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Index other) {
            return new EqualsBuilder().append(name, other.name).append(unique, other.unique)
                    .append(columns, other.columns).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(name).append(unique).append(columns).toHashCode();
    }
}
