package com.valdanix.tool.ddl.model;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents a column of a database table.
 */
public class Column implements IColumn {

    /** The name of the column. */
    private String name;

    /** The column's description. */
    private String description;

    /** Whether the column is part of the primary key. */
    private boolean primaryKey;

    /** Whether the column is required (NOT NULL). */
    private boolean required;

    /** Whether the column is an auto-increment column. */
    private boolean autoIncrement;

    /** The jdbc type code, see java.sql.Types. */
    private int type;

    /** The size of the column; zero or below means no size. */
    private int size;

    /** The number of digits after the decimal point. */
    private int scale;

    /** The default value as a string. */
    private String defaultValue;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Only the raw string default is held, so it is its own parsed value (null when there is none).
     */
    @Override
    public Object getParsedDefaultValue() {
        return defaultValue;
    }

    /**
     * Compares every field but the description, as Table.equals does.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Column other) {
            return new EqualsBuilder().append(name, other.name).append(primaryKey, other.primaryKey)
                    .append(required, other.required).append(autoIncrement, other.autoIncrement)
                    .append(type, other.type).append(size, other.size).append(scale, other.scale)
                    .append(defaultValue, other.defaultValue).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(name).append(primaryKey).append(required).append(autoIncrement)
                .append(type).append(size).append(scale).append(defaultValue).toHashCode();
    }
}
