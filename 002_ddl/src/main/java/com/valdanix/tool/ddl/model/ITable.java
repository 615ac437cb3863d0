package com.valdanix.tool.ddl.model;

import java.util.Collection;
import java.util.List;

/**
 * Generic over the concrete column, index and foreign key types, so implementations can return
 * their own model classes.
 */
public interface ITable<COLUMN extends IColumn, INDEX extends IIndex, FK extends IForeignKey> {

    /** Returns the name of the table. */
    public String getName();

    /** Returns the (short) description of the table. */
    public String getDescription();

    /** Adds the given columns. */
    public void addColumns(Collection<COLUMN> columns);

    /** Removes all columns from the table. */
    public void clearColumns();

    /** Removes the given column. */
    public void remove(COLUMN column);

    /** Returns the columns. */
    public List<COLUMN> getColumns();

    /** Returns the column at the given index. */
    public COLUMN getColumn(int index);

    /** Returns the number of columns in the table. */
    public int getColumnCount();

    /** Returns the column with the given name. */
    public COLUMN findColumn(String name);

    public void addColumn(COLUMN column);

    /**
     * Inserts at the position and shifts later columns, which changes the column order in the
     * generated DDL.
     */
    public void addColumn(int index, COLUMN column);

    /**
     * Foreign keys in list order; the builders emit them in this order.
     */
    public List<FK> getForeignKeys();

    /** Returns the foreign key with the given index. */
    public FK getForeignKey(int index);

    /** Returns the number of foreign keys. */
    public int getForeignKeyCount();

    public void addForeignKey(FK fk);

    public void addForeignKey(int index, FK fk);

    /** Adds the given foreign keys. */
    public void addForeignKeys(Collection<FK> fks);

    /** Removes the given foreign key. */
    public void removeForeign(FK fk);

    /** Removes a foreign key at the given index. */
    public void removeForeign(int index);

    public List<INDEX> getIndices();

    /** Returns the index with the given index. */
    public INDEX getIndex(int index);

    /**
     * Only the indices whose isUnique is true, in list order.
     */
    public List<INDEX> getUniqueIndices();

    /** Returns the number of indices. */
    public int getIndexCount();

    public void addIndex(INDEX index);

    public void addIndex(int index, INDEX indexValue);

    /** Adds the given indices. */
    public void addIndices(Collection<INDEX> indices);

    /** Removes the given index. */
    public void removeIndex(INDEX index);

    /** Removes an index at the given index. */
    public void removeIndex(int index);

    /**
     * Columns with isPrimaryKey set, in column order. A composite key yields several entries.
     */
    public List<COLUMN> getPrimaryKeyColumns();

    /**
     * Columns with isAutoIncrement set, in column order; empty if there are none.
     */
    public List<COLUMN> getAutoIncrementColumns();
}
