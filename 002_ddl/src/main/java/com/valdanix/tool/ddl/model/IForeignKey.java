package com.valdanix.tool.ddl.model;

/**
 * A single-column foreign key: one local column references one column of the foreign table.
 * Builders skip keys whose foreign table name is null.
 */
public interface IForeignKey {

    /** Returns the name of the foreign key. */
    public String getName();

    /** Returns the name of the foreign table. */
    public String getForeignTableName();

    /** Returns the name of corresponding column in the foreign table. This doesn't verify the
     * consistency with the foreign table's definition.
     * 
     * @return The column name */
    public String getForeignColumnName();

    /** Returns the name of the local column of this key. This doesn't verify the consistency with the
     * local table's definition.
     * 
     * @return The column name */
    public String getLocalColumnName();

}
