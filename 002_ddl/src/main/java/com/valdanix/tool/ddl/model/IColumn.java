package com.valdanix.tool.ddl.model;

/**
 * Read-only view of one column. The SQL builders compare getType with java.sql.Types codes and
 * write a DEFAULT clause only when getParsedDefaultValue is non-null.
 */
public interface IColumn {

    /** Returns the name of the column. */
    public String getName();

    /** Returns the (short) description of the column. */
    public String getDescription();

    /** Determines whether this column is part of the table's primary key. */
    public boolean isPrimaryKey();

    /** Determines whether this column is required. */
    public boolean isRequired();

    /** Determines whether this column is an auto-increment column. */
    public boolean isAutoIncrement();

    /** Returns the jdbc type code of this column. */
    public int getType();

    /** Returns the size of this column. */
    public int getSize();

    /** If the column type is a decimal type, then this method returns the number of digits after the
     * decimal point. */
    public int getScale();

    /** Returns the string representation of the default value. */
    public String getDefaultValue();

    /** Returns the parsed default value. */
    public Object getParsedDefaultValue();
}
