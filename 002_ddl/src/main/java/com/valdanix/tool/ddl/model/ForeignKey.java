/*
 * Mutable bean for a foreign key made of one local column that references one column of another
 * table, all held as four names. equals and hashCode are built from all four, so two keys set to
 * the same names are interchangeable in collections, and lookups or removals by value find either
 * one.
 */
package com.valdanix.tool.ddl.model;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents a single-column foreign key of a database table.
 */
public class ForeignKey implements IForeignKey {

    /** The name of the foreign key. */
    private String name;

    /** The name of the referenced table. */
    private String foreignTableName;

    /** The referenced column of the foreign table. */
    private String foreignColumnName;

    /** The referencing column of the local table. */
    private String localColumnName;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getForeignTableName() {
        return foreignTableName;
    }

    public void setForeignTableName(String foreignTableName) {
        this.foreignTableName = foreignTableName;
    }

    @Override
    public String getForeignColumnName() {
        return foreignColumnName;
    }

    public void setForeignColumnName(String foreignColumnName) {
        this.foreignColumnName = foreignColumnName;
    }

    @Override
    public String getLocalColumnName() {
        return localColumnName;
    }

    public void setLocalColumnName(String localColumnName) {
        this.localColumnName = localColumnName;
    }

    /**
     * All four names must match, with null matching only null. Anything that is not a ForeignKey,
     * including null, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ForeignKey other) {
            return new EqualsBuilder().append(name, other.name).append(foreignTableName, other.foreignTableName)
                    .append(foreignColumnName, other.foreignColumnName)
                    .append(localColumnName, other.localColumnName).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal keys always share a hash; 17 and 37 are
        // the builder's odd seed and multiplier.
        return new HashCodeBuilder(17, 37).append(name).append(foreignTableName).append(foreignColumnName)
                .append(localColumnName).toHashCode();
    }
}
