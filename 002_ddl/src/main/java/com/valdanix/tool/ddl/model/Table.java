/*
 * Holds an in-memory table definition: a name, a description and three ordered, mutable lists of
 * columns, foreign keys and indices, with add, remove, lookup and filtered views over them. The
 * add methods skip null arguments, and the bulk add methods route each element through the single
 * add so the same rule holds. The list getters return the backing lists themselves, so callers
 * that change them change the table. Equality and hashing look at the name, the column order and
 * the sets of foreign keys and indices, but not at the description.
 */
package com.valdanix.tool.ddl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents a database table.
 */
public class Table implements ITable<Column, Index, ForeignKey> {

    /** The name of the table. */
    private String name;

    /** The table's description. */
    private String description;

    /** The columns making up this table. */
    private List<Column> columns = new ArrayList<Column>();

    /** The foreign keys of this table. */
    private List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();

    /** The indices for this table. */
    private List<Index> indices = new ArrayList<Index>();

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

    /**
     * Returns the backing list, not a copy, so adding to or removing from the result changes this
     * table.
     */
    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public Column getColumn(int index) {
        return columns.get(index);
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public void addColumn(Column column) {
        // Null columns are silently dropped, which lets addColumns pass any collection element
        // through.
        if (column != null) {
            columns.add(column);
        }
    }

    @Override
    public void addColumn(int idx, Column column) {
        // A null column is ignored; a non-null one is inserted at idx, shifting later columns
        // right, and an idx outside 0..size throws IndexOutOfBoundsException from the list.
        if (column != null) {
            columns.add(idx, column);
        }
    }

    @Override
    public void addColumns(Collection<Column> newColumns) {
        // A null collection adds nothing; each element goes through addColumn, so null elements
        // are skipped as well.
        if (newColumns != null) {
            newColumns.forEach(this::addColumn);
        }
    }

    @Override
    public Column findColumn(String name) {
        // Matches names case-insensitively and returns the first hit, or null when none matches;
        // with columns named Id and ID, a lookup of "id" yields whichever was added first.
        return columns.stream().filter(column -> column.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(null);
    }

    @Override
    public void clearColumns() {
        columns.clear();
    }

    @Override
    public void remove(Column column) {
        // Uses the list's equals-based remove, so only the first equal column is taken out and an
        // absent column leaves the list unchanged.
        columns.remove(column);
    }

    @Override
    public List<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    @Override
    public ForeignKey getForeignKey(int index) {
        return foreignKeys.get(index);
    }

    @Override
    public int getForeignKeyCount() {
        return foreignKeys.size();
    }

    @Override
    public void addForeignKey(ForeignKey foreignKey) {
        if (foreignKey != null) {
            foreignKeys.add(foreignKey);
        }
    }

    @Override
    public void addForeignKey(int index, ForeignKey foreignKey) {
        if (foreignKey != null) {
            foreignKeys.add(index, foreignKey);
        }
    }

    @Override
    public void addForeignKeys(Collection<ForeignKey> newFks) {
        if (newFks != null) {
            newFks.forEach(this::addForeignKey);
        }
    }

    @Override
    public void removeForeign(ForeignKey foreignKey) {
        // Null keys are skipped; otherwise only the first equal key is removed.
        if (foreignKey != null) {
            foreignKeys.remove(foreignKey);
        }
    }

    @Override
    public void removeForeign(int index) {
        // Because the parameter is an int, this removes by position and throws
        // IndexOutOfBoundsException for a position outside the list.
        foreignKeys.remove(index);
    }

    @Override
    public List<Index> getIndices() {
        return indices;
    }

    @Override
    public Index getIndex(int index) {
        return indices.get(index);
    }

    @Override
    public List<Index> getUniqueIndices() {
        // Builds a fresh list on each call, so changing the result does not change the table's
        // indices.
        return indices.stream().filter(IIndex::isUnique).collect(Collectors.toList());
    }

    @Override
    public int getIndexCount() {
        return indices.size();
    }

    @Override
    public void addIndex(Index index) {
        if (index != null) {
            indices.add(index);
        }
    }

    @Override
    public void addIndex(int idx, Index index) {
        if (index != null) {
            indices.add(idx, index);
        }
    }

    @Override
    public void addIndices(Collection<Index> newIndices) {
        if (newIndices != null) {
            newIndices.forEach(this::addIndex);
        }
    }

    @Override
    public void removeIndex(Index index) {
        if (index != null) {
            indices.remove(index);
        }
    }

    @Override
    public void removeIndex(int idx) {
        indices.remove(idx);
    }

    @Override
    public List<Column> getPrimaryKeyColumns() {
        // Keeps column order, so a composite key comes out in the order its columns were added.
        return columns.stream().filter(IColumn::isPrimaryKey).collect(Collectors.toList());
    }

    @Override
    public List<Column> getAutoIncrementColumns() {
        return columns.stream().filter(IColumn::isAutoIncrement).collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Table other) {
            // Columns are compared in order, while foreign keys and indices are copied into hash
            // sets so their order and duplicates are ignored; the description takes no part.
            return new EqualsBuilder().append(name, other.name).append(columns, other.columns)
                    .append(new HashSet(foreignKeys), new HashSet(other.foreignKeys))
                    .append(new HashSet(indices), new HashSet(other.indices)).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields and the same set copies as equals, so tables that are equal get the
        // same hash code.
        return new HashCodeBuilder(17, 37).append(name).append(columns).append(new HashSet(foreignKeys))
                .append(new HashSet(indices)).toHashCode();
    }

    @Override
    public String toString() {
        // For a table named orders with three columns this yields "Table [name=orders; 3
        // columns]".
        StringBuilder result = new StringBuilder();

        result.append("Table [name=");
        result.append(getName());
        result.append("; ");
        result.append(getColumnCount());
        result.append(" columns]");
        return result.toString();
    }
}
